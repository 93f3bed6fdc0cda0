package com.facebook.android;

/**
 * One of the user's Facebook albums, as listed by "me/albums".
 */
public class AlbumItem {
    /**
     * Kept as given in the answer; neither is checked.
     */
    private final String id;
    private final String name;

    public AlbumItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
