/*
 * Adapts an UploadTaskManager.UploadTask to Runnable; running it invokes the task's callback.
 */
package com.tencent.upload.common;

final class CallbackRunnable implements Runnable {
    private UploadTaskManager.UploadTask task;

    CallbackRunnable(UploadTaskManager.UploadTask uploadTask) {
        this.task = uploadTask;
    }

    @Override
    public final void run() {
        this.task.callback.invoke();
    }
}
