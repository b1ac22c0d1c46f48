/*
 * Reads the image twice through the content resolver: first only its bounds, to choose a
 * power-of-two sample size, then the sampled pixels, which are scaled once more when they are
 * still larger than the limit.
 */
package mibelio.mamadish.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from content uris at a bounded size.
 */
public class ImageTool {

    /**
     * Decodes the image at uri, scaled down so that its longer side is at most maxSize; null when it
     * can't be read or decoded.
     */
    public static Bitmap reduce(Context context, Uri uri, int maxSize) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            // A failed bounds decode leaves the sizes at zero or below, so null is returned
            // without trying a second read.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            // Powers of two first, as the decoder samples cheaply, then an exact scale.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            // For 1800 by 1200 with maxSize 800: 1800 / 2 = 900 is at least 800, so the size
            // becomes 2; 1800 / 4 = 450 is below 800, so the loop stops and the decoder yields 900
            // by 600.
            while (longer / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            // The uri is opened again because the bounds pass has already consumed the first
            // stream.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longer <= maxSize) {
                return bitmap;
            }
            // Continuing the example, 800 / 900 gives about 0.889, so 900 by 600 becomes 800 by
            // 533 (533.3 rounded); Math.max keeps a very thin side from shrinking to 0.
            float scale = (float) maxSize / longer;
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
