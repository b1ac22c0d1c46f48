/*
 * Keeps static in-memory caches of images and sounds from Firebase Storage, keyed by storage path,
 * and merges concurrent requests for the same path into one download. getDrawable and getSound
 * answer a cached path at once through the "Now" callback. A path already being fetched only has
 * the callback added to its waiting list. Otherwise they may first empty the caches when heap
 * headroom is low, then register the waiting list and download into a temp file. On success the
 * result is cached and every waiting callback gets the "Wait" call. On failure the waiting list is
 * dropped and its callbacks are never called.
 */
package mibelio.mamadish.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches images and sounds downloaded from Firebase Storage.
 */
public class Buffer {
    /**
     * Decoded images by storage path; an entry lasts until clearBuffer or deleteImage removes it.
     */
    private static Map<String, Drawable> drawableMap = new HashMap<>();
    /**
     * A key here marks a download in progress; its list holds the callbacks to notify with
     * getDrawableWait.
     */
    private static Map<String, List<GetDrawable>> waitingDrawableMap = new HashMap<>();
    /**
     * Headroom threshold in MB, compared with checkMemory before each new download.
     */
    private static final int MINIMALMEMORY = 15;

    /**
     * Headroom is max heap minus used heap (total minus free), in MB, with integer division.
     * Example: max 256 MB, total 100 MB, free 40 MB gives used 60 and a result of 196.
     */
    public static long checkMemory() {
        Runtime runtime = Runtime.getRuntime();
        long usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
        long maxHeapSizeInMB = runtime.maxMemory() / 1048576L;
        long availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB;
        Log.i("MEMORY", "availHeapSizeInMB: " + availHeapSizeInMB);
        return availHeapSizeInMB;
    }

    /**
     * Empties only the result caches, not the waiting maps, so downloads in flight still finish
     * and refill them; System.gc is only a request.
     */
    public static void clearBuffer() {
        Log.i("MEMORY", "clear buffer");
        drawableMap.clear();
        soundMap.clear();
        System.gc();
    }

    /**
     * The cached drawable is dropped at once; the delete task's result is not observed, so a
     * failed remote delete goes unreported.
     */
    public static void deleteImage(final String url) {
        drawableMap.remove(url);
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        StorageReference imageRef = storageRef.child(url);
        imageRef.delete();
    }

    /**
     * Récupère un drawable depuis une URL, le stocke dans le buffer et le transmet au callback.
     *
     * @param context
     * @param url     URL de l'image
     */
    public static void getDrawable(final Context context, final String url, final GetDrawable callback) {
        // Cache hit: the callback runs synchronously, before getDrawable returns.
        if (drawableMap.containsKey(url)) {
            callback.getDrawableNow(drawableMap.get(url));
        } else if (waitingDrawableMap.containsKey(url)) {
            // A second request during a download is only queued; no second download starts, and it
            // is answered through getDrawableWait.
            waitingDrawableMap.get(url).add(callback);
        } else {
            // free the cache when memory is low
            if (checkMemory() < MINIMALMEMORY) {
                clearBuffer();
            }
            // start
            final List<GetDrawable> callbackList = new ArrayList<>();
            callbackList.add(callback);
            // The list is registered before the download starts, so requests that arrive meanwhile
            // join it instead of starting another.
            waitingDrawableMap.put(url, callbackList);

            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReference();
            StorageReference imageRef = storageRef.child(url);
            try {
                // createTempFile throws IOException on failure, which the outer catch handles; the
                // suffix is "jpg" with no dot.
                final File localFile = File.createTempFile(new Date().toString(), "jpg");
                imageRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath(), options);
                            // The temp file is deleted once decoded, so the image lives only in
                            // memory.
                            localFile.delete();
                            Drawable drawable = new BitmapDrawable(bitmap);

                            // Cached before the callbacks run, so a callback that requests the
                            // same path again takes the synchronous branch.
                            drawableMap.put(url, drawable);
                            for (GetDrawable callback : waitingDrawableMap.get(url)) {
                                callback.getDrawableWait(drawable);
                            }
                            waitingDrawableMap.remove(url);
                        } catch (Exception e) {
                            FirebaseCrash.report(new Exception("Image buffer is full"));
                            waitingDrawableMap.remove(url);
                            clearBuffer();
                        } catch (Error e) {
                            FirebaseCrash.report(new Exception("Image buffer is full"));
                            waitingDrawableMap.remove(url);
                            clearBuffer();
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The waiting callbacks are never called; with the entry gone, the next
                        // request for this path downloads again.
                        Log.w(getClass().getCanonicalName(), "loadImage:failure: " + url);
                        waitingDrawableMap.remove(url);
                    }
                });
            } catch (Exception e) {
                // Printed, and the entry removed so that a later request tries again; no callback
                // is called.
                e.printStackTrace();
                waitingDrawableMap.remove(url);
            } catch (Error e) {
                e.printStackTrace();
                waitingDrawableMap.remove(url);
            }
        }
    }


    /**
     * getDrawableNow runs synchronously on a cache hit; getDrawableWait runs once per queued
     * callback after a download; neither runs when loading fails.
     */
    public interface GetDrawable {
        void getDrawableNow(Drawable drawable);

        void getDrawableWait(Drawable drawable);
    }

    /**
     * Holds the downloaded temp File itself, which is not deleted; clearBuffer forgets the entries
     * but leaves the files on disk.
     */
    private static Map<String, File> soundMap = new HashMap<>();
    /**
     * Same role as waitingDrawableMap, for sounds.
     */
    private static Map<String, List<GetSound>> waitingSoundMap = new HashMap<>();

    /**
     * Mirrors getDrawable, but caches the downloaded file as is, without decoding.
     */
    public static void getSound(final Context context, final String url, final GetSound callback) {
        if (soundMap.containsKey(url)) {
            callback.getSoundNow(soundMap.get(url));
        } else if (waitingSoundMap.containsKey(url)) {
            waitingSoundMap.get(url).add(callback);
        } else {
            // free the cache when memory is low
            if (checkMemory() < MINIMALMEMORY) {
                clearBuffer();
            }
            // start
            final List<GetSound> callbackList = new ArrayList<>();
            callbackList.add(callback);
            waitingSoundMap.put(url, callbackList);

            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReference();
            StorageReference soundRef = storageRef.child(url);
            try {
                // The prefix is the current epoch time in milliseconds; the suffix is "gpp" with
                // no dot.
                final File localFile = File.createTempFile(String.valueOf(new Date().getTime()), "gpp");
                soundRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        try {
                            // Every caller gets the same File object for this path.
                            soundMap.put(url, localFile);
                            for (GetSound callback : waitingSoundMap.get(url)) {
                                callback.getSoundWait(localFile);
                            }
                            waitingSoundMap.remove(url);
                        } catch (Exception e) {
                            Log.w(getClass().getCanonicalName(), "loadImage:failure: memory :" + url);
                            FirebaseCrash.report(new Exception("Sound buffer is full"));
                            // As on the image path, only this path's waiting list is dropped.
                            waitingSoundMap.remove(url);clearBuffer();
                        } catch (Error e) {
                            Log.w(getClass().getCanonicalName(), "loadImage:failure: memory :" + url);
                            FirebaseCrash.report(new Exception("Sound buffer is full"));
                            waitingSoundMap.remove(url);clearBuffer();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // No log here; the waiting callbacks are dropped uncalled, and a later
                        // request retries.
                        waitingSoundMap.remove(url);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                waitingSoundMap.remove(url);
            } catch (Error e) {
                e.printStackTrace();
                waitingSoundMap.remove(url);
            }
        }
    }

    /**
     * Same contract as GetDrawable: Now on a hit, Wait after a download, nothing on failure.
     */
    public interface GetSound {
        void getSoundNow(File sound);

        void getSoundWait(File sound);
    }

    /**
     * The result is both the storage path and the cache key. Example: userID "u1" and imageID "42"
     * give "mamadish/users/u1/image-42.jpg".
     */
    public static String getImageUrl(String userID, String imageID) {
        return "mamadish/users/" + userID + "/image-" + imageID + ".jpg";
    }

    /**
     * Same scheme as getImageUrl with the "sound-" prefix and ".mpg4" extension.
     */
    public static String getSoundUrl(String userID, String soundID) {
        return "mamadish/users/" + userID + "/sound-" + soundID + ".mpg4";
    }
}
