package com.facebook.android;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps fetched images in memory by URL, so each is fetched once.
 */
public class ImageCache {
    private static final Map<String, Bitmap> images = new HashMap<String, Bitmap>();

    public static synchronized Bitmap get(String url) {
        return images.get(url);
    }

    public static synchronized void put(String url, Bitmap bitmap) {
        images.put(url, bitmap);
    }
}
