package com.facebook.android;

/**
 * One photo of an album, known by the URL its image is fetched from.
 */
public class PhotoItem {
    /**
     * Also the key under which ImageCache keeps the fetched image.
     */
    private final String sourceUrl;

    public PhotoItem(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }
}
