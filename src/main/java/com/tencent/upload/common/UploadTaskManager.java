package com.tencent.upload.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs upload work on a thread of its own, one piece at a time, and hands each outcome to the
 * main thread through a CallbackRunnable.
 */
public class UploadTaskManager {
    public interface Callback {
        void invoke();
    }

    /** One outcome waiting for the main thread. */
    static final class UploadTask {
        final Callback callback;

        UploadTask(Callback callback) {
            this.callback = callback;
        }
    }

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "UploadTaskManager");
        thread.setDaemon(true);
        return thread;
    });

    public void execute(Runnable work) {
        worker.execute(work);
    }

    public void deliver(Callback callback) {
        mainThread.post(new CallbackRunnable(new UploadTask(callback)));
    }
}
