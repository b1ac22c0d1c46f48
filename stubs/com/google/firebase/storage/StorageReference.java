/*
 * Holds bytes in FirebaseStorage's in-memory map and finishes each task before returning it,
 * unlike the real library's asynchronous network transfers.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for Firebase Storage's reference to one path. Each call does its work at once; the
 * task it returns tells its listeners on the main thread.
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public UploadTask putBytes(byte[] bytes) {
        storage.files.put(path, bytes.clone());
        UploadTask task = new UploadTask();
        task.finish(task.new TaskSnapshot(), null);
        return task;
    }

    /**
     * Writes the stored bytes into destinationFile; fails when the path holds nothing.
     */
    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask();
        byte[] bytes = storage.files.get(path);
        if (bytes == null) {
            // Fails with FileNotFoundException, as delete does; the real library uses
            // StorageException.
            task.finish(null, new FileNotFoundException("Object does not exist at location: " + path));
            return task;
        }
        try (FileOutputStream out = new FileOutputStream(destinationFile)) {
            out.write(bytes);
        } catch (IOException e) {
            task.finish(null, e);
            return task;
        }
        task.finish(task.new TaskSnapshot(), null);
        return task;
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (storage.files.remove(path) != null) {
            source.setResult(null);
        } else {
            source.setException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return source.getTask();
    }
}
