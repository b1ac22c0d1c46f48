/*
 * Its snapshot is empty, unlike the real one with metadata and byte counts.
 */
package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage's upload task.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    public class TaskSnapshot {
    }
}
