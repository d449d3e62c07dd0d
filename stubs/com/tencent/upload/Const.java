package com.tencent.upload;

/** Stand-in for the cloud storage client's constants. */
public class Const {
    public enum FileType {
        Photo
    }
}
