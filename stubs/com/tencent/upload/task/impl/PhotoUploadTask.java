/*
 * Copies the photo into a folder under the local storage directory, where the real client sends it
 * over the network to cloud storage; the auth and busiMsg values are stored here but never read.
 */
package com.tencent.upload.task.impl;

import android.net.Uri;

import com.tencent.upload.common.UploadTaskManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the storage client's photo upload: copies the file to bucket/fileId in the storage
 * folder, reporting progress as it copies, and succeeds with a file:// url of the copy.
 */
public class PhotoUploadTask implements ITask {
    public static final int ERROR_NO_FILE = -1;
    public static final int ERROR_IO = -2;

    private final String path;
    private final IUploadTaskListener listener;
    private String bucket;
    private String fileId;
    private String auth;
    private String busiMsg;

    public PhotoUploadTask(String path, IUploadTaskListener listener) {
        this.path = path;
        this.listener = listener;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setBusiMsg(String busiMsg) {
        this.busiMsg = busiMsg;
    }

    @Override
    public void run(File storage, UploadTaskManager manager) {
        File source = new File(path);
        if (!source.isFile()) {
            fail(manager, ERROR_NO_FILE, "no such file: " + path);
            return;
        }
        final File target = new File(new File(storage, bucket), fileId);
        target.getParentFile().mkdirs();
        final long total = source.length();
        manager.deliver(() -> listener.onUploadStateChange(TaskState.SENDING));
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            long sent = 0;
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                sent += read;
                final long sendSize = sent;
                manager.deliver(() -> listener.onUploadProgress(total, sendSize));
            }
        } catch (IOException e) {
            fail(manager, ERROR_IO, e.getMessage());
            return;
        }
        final FileInfo info = new FileInfo();
        info.url = Uri.fromFile(target).toString();
        manager.deliver(() -> {
            listener.onUploadStateChange(TaskState.SUCCEED);
            listener.onUploadSucceed(info);
        });
    }

    private void fail(UploadTaskManager manager, final int code, final String message) {
        manager.deliver(() -> {
            listener.onUploadStateChange(TaskState.FAILED);
            listener.onUploadFailed(code, message);
        });
    }
}
