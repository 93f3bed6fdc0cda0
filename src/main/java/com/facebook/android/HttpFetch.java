package com.facebook.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches an image from a URL.
 */
public class HttpFetch {

    /**
     * Opens the URL and decodes what it gives; throws IOException when it cannot be read or is no
     * image.
     */
    public static Bitmap fetchBitmap(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode; turning that into an
            // IOException gives callers one failure path.
            if (bitmap == null) {
                throw new IOException("no image at " + url);
            }
            return bitmap;
        } finally {
            // Closed on success and on failure.
            in.close();
        }
    }
}
