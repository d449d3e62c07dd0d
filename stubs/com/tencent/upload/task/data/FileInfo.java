package com.tencent.upload.task.data;

/** Stand-in for the storage client's record of a stored file. */
public class FileInfo {
    public String url;
}
