package com.tencent.upload.task;

import com.tencent.upload.common.UploadTaskManager;

import java.io.File;

/** Stand-in for the storage client's task: work on the storage folder, outcomes through manager. */
public interface ITask {
    enum TaskState {
        SENDING, SUCCEED, FAILED
    }

    void run(File storage, UploadTaskManager manager);
}
