/*
 * Scales an image file down to fit given bounds and writes it in a chosen format and quality, and
 * loads an image from a URL into an ImageView off the main thread. Failures give false for the
 * compression and only a log line for the loading.
 */
package com.tapcrowd.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class ImageUtils {

    private ImageUtils() {
    }

    /** Scales the image down to fit the bounds and writes it in the format and quality; false when it can't. */
    public static boolean compressImage(String sourcePath, String targetPath, Bitmap.CompressFormat format, int quality,
                                        float maxWidth, float maxHeight) {
        Bitmap image = BitmapFactory.decodeFile(sourcePath);
        if (image == null) {
            return false;
        }
        // The image is never scaled up: 4000x3000 with 1000x1000 bounds gives min(0.25, 0.333) =
        // 0.25 and becomes 1000x750, while a smaller image keeps scale 1.
        float scale = Math.min(1f, Math.min(maxWidth / image.getWidth(), maxHeight / image.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale),
                Math.round(image.getHeight() * scale), true);
        try (FileOutputStream out = new FileOutputStream(targetPath)) {
            // compress's own result is returned, so a failed encoding gives false as well.
            return scaled.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Shows the image at the URL once it is loaded. */
    public static void loadImage(ImageView view, String url) {
        // Each call starts a new thread; the decoded bitmap is posted to the main thread, since
        // views may only be changed there.
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap image = BitmapFactory.decodeStream(in);
                new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(image));
            } catch (IOException e) {
                // Only an IOException is caught here, and the view keeps whatever it showed
                // before.
                AppLog.Logger.error("ImageUtils", "Can't load " + url + ": " + e.getMessage());
            }
        }).start();
    }
}
