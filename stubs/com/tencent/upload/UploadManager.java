package com.tencent.upload;

import android.content.Context;

import com.tencent.upload.common.UploadTaskManager;
import com.tencent.upload.task.ITask;

import java.io.File;

/**
 * Stand-in for the cloud photo storage client. The storage is the folder "upload" in the app's
 * files dir; tasks run through UploadTaskManager.
 */
public class UploadManager {
    private final Context context;
    private final UploadTaskManager taskManager = new UploadTaskManager();

    public UploadManager(Context context, String appId, Const.FileType fileType, String persistenceId) {
        this.context = context;
    }

    public void upload(ITask task) {
        run(task);
    }

    public void sendCommand(ITask task) {
        run(task);
    }

    private void run(final ITask task) {
        taskManager.execute(() -> task.run(new File(context.getFilesDir(), "upload"), taskManager));
    }
}
