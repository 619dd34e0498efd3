// Stand-in for Firebase Storage's FileDownloadTask (not served here); only its snapshot type is used.
package com.google.firebase.storage;

public class FileDownloadTask {
    public static class TaskSnapshot {
    }
}
