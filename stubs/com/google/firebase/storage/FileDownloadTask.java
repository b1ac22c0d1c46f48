package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage's download-to-file task.
 */
public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    /**
     * Empty here; Firebase's snapshot reports byte counts.
     */
    public class TaskSnapshot {
    }
}
