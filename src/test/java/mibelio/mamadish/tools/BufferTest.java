/*
 * Robolectric tests of Buffer: files are stored through FirebaseStorage under Buffer's own url
 * scheme, fetched through getDrawable or getSound, and every callback is recorded. This lets the
 * tests tell a result handed over during the call ("now") from one delivered after the main looper
 * runs ("wait"), and check whether the same object is handed over again. Each test stores under a
 * different name, because stored files are not cleared between tests.
 */
package mibelio.mamadish.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BufferTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** What each caller was handed: "now" or "wait", and the object. */
    private final List<String> calls = new ArrayList<>();
    /**
     * Kept in step with calls: index i of both lists describes the same callback.
     */
    private final List<Object> handed = new ArrayList<>();

    /**
     * One class answers both callback interfaces, so image and sound tests share the same
     * recording.
     */
    private class Caller implements Buffer.GetDrawable, Buffer.GetSound {
        private void got(String how, Object what) {
            calls.add(how);
            handed.add(what);
        }

        public void getDrawableNow(Drawable drawable) { got("now", drawable); }
        public void getDrawableWait(Drawable drawable) { got("wait", drawable); }
        public void getSoundNow(File sound) { got("now", sound); }
        public void getSoundWait(File sound) { got("wait", sound); }
    }

    /**
     * The reference is returned so the test can later delete the file from storage.
     */
    private static StorageReference stored(String url, byte[] bytes) {
        StorageReference ref = FirebaseStorage.getInstance().getReference().child(url);
        ref.putBytes(bytes);
        return ref;
    }

    /**
     * A blank 40 by 30 PNG, so the decoded drawable's intrinsic width can be checked against 40.
     */
    private static byte[] image() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anImageIsDownloadedOnceForEveryWaitingCallerThenServedFromTheCache() throws Exception {
        String url = Buffer.getImageUrl("buffer-user", "cached");
        StorageReference ref = stored(url, image());
        Buffer.getDrawable(context, url, new Caller());
        Buffer.getDrawable(context, url, new Caller());
        // Nothing is delivered during the calls; a first download answers only once the looper
        // runs, and the second caller joins that same wait.
        assertTrue(calls.isEmpty());
        idle();
        assertEquals(Arrays.asList("wait", "wait"), calls);
        // Both waiting callers get the same Drawable instance, so one download served them both.
        assertSame(handed.get(0), handed.get(1));
        assertEquals(40, ((Drawable) handed.get(0)).getIntrinsicWidth());

        // gone from storage, still in the cache
        ref.delete();
        Buffer.getDrawable(context, url, new Caller());
        assertEquals("now", calls.get(2));
        assertSame(handed.get(0), handed.get(2));

        Buffer.getDrawable(context, Buffer.getImageUrl("buffer-user", "missing"), new Caller());
        idle();
        // A name that was never stored produces no callback at all, even after idling.
        assertEquals(3, calls.size());
    }

    @Test
    public void aSoundFileIsHandedToEveryCallerOnceDownloaded() throws Exception {
        String url = Buffer.getSoundUrl("buffer-user", "hello");
        // Arbitrary bytes are enough, because a sound is handed over as a File and is never
        // decoded here.
        byte[] sound = {7, 8, 9};
        stored(url, sound);
        Buffer.getSound(context, url, new Caller());
        Buffer.getSound(context, url, new Caller());
        idle();
        Buffer.getSound(context, url, new Caller());
        // The third call, made after the download, is answered now with the same File the first
        // caller got.
        assertEquals(Arrays.asList("wait", "wait", "now"), calls);
        assertSame(handed.get(0), handed.get(2));
        // The file on disk holds exactly the stored bytes.
        assertArrayEquals(sound, Files.readAllBytes(((File) handed.get(0)).toPath()));
    }

    @Test
    public void deletingAnImageRemovesItFromStorageAndTheCache() throws Exception {
        String url = Buffer.getImageUrl("buffer-user", "deleted");
        stored(url, image());
        Buffer.getDrawable(context, url, new Caller());
        idle();
        // deleteImage must also drop the cached drawable, or the next call would be answered "now"
        // from the cache.
        Buffer.deleteImage(url);
        Buffer.getDrawable(context, url, new Caller());
        idle();
        // Only the first fetch is answered; after deletion the image is neither cached nor stored,
        // so the second fetch gets no callback.
        assertEquals(Arrays.asList("wait"), calls);
    }
}
