/*
 * Deletes storage/bucket/fileId. Through manager.deliver it reports success only when that path
 * was a file and was deleted, and ERROR_NO_FILE otherwise.
 */
package com.tencent.upload.task.impl;

import com.tencent.upload.Const;
import com.tencent.upload.common.UploadTaskManager;
import com.tencent.upload.task.ITask;

import java.io.File;

/** Stand-in for the storage client's delete: removes bucket/fileId from the storage folder. */
public class FileDeleteTask implements ITask {
    public static final int ERROR_NO_FILE = -1;

    public interface IListener {
        void onSuccess(Void result);

        void onFailure(int ret, String msg);
    }

    private final String fileId;
    private final String bucket;
    private final IListener listener;
    private String auth;

    public FileDeleteTask(String fileId, Const.FileType fileType, String bucket, IListener listener) {
        this.fileId = fileId;
        this.bucket = bucket;
        this.listener = listener;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    @Override
    public void run(File storage, UploadTaskManager manager) {
        File target = new File(new File(storage, bucket), fileId);
        if (target.isFile() && target.delete()) {
            manager.deliver(() -> listener.onSuccess(null));
        } else {
            manager.deliver(() -> listener.onFailure(ERROR_NO_FILE, "no such file: " + bucket + "/" + fileId));
        }
    }
}
