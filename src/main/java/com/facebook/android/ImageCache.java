package com.facebook.android;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps fetched images in memory by URL, so each is fetched once.
 */
public class ImageCache {
    /**
     * Entries are never removed, so the map grows with every distinct url fetched.
     */
    private static final Map<String, Bitmap> images = new HashMap<String, Bitmap>();

    public static synchronized Bitmap get(String url) {
        return images.get(url);
    }

    public static synchronized void put(String url, Bitmap bitmap) {
        images.put(url, bitmap);
    }

    /**
     * Returns the url's image, checking the cache first so that the same url is fetched over the
     * network only once; returns null when it cannot be fetched.
     */
    public static Bitmap getOrFetch(String url) {
        // get and put are separate locked calls, so the check and the later put are not one step.
        Bitmap bitmap = get(url);
        if (bitmap == null) {
            try {
                bitmap = HttpFetch.fetchBitmap(url);
            } catch (IOException e) {
                // Failures are not cached, so the url is tried again on the next call.
                return null;
            }
            put(url, bitmap);
        }
        return bitmap;
    }
}
