/*
 * Posts the edited image to Facebook and lists the user's albums and album photos for import, all
 * through one shared AsyncFacebookRunner. Answers arrive off the UI thread in BaseListener, which
 * parses the JSON for a subclass. Subclasses build results in locals and change the static lists
 * and the screen only inside runOnUiThread. Those lists carry results to the screens started next,
 * and fbOperation lets another screen ask for an immediate post on creation.
 */
package com.bralelio.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.AlbumItem;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.PhotoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The Facebook screen: posts the final image to the user's photos, and lists the user's albums so
 * that a photo can be imported from one.
 */
public class Example extends Activity {
    /**
     * Replaced whole, on the UI thread, by each SamplePictureListener answer; never appended to.
     */
    public static ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
    public static ArrayList<AlbumItem> myAlbums = new ArrayList<AlbumItem>();
    public static AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner();
    public static Example instance;
    /** What to do on opening: 2 posts the final image. */
    public static int fbOperation = 0;
    TextView mText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook);
        instance = this;
        mText = (TextView) findViewById(R.id.txt);

        findViewById(R.id.requestButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mAsyncRunner.request("me/albums", new AlbumListener());
            }
        });
        findViewById(R.id.uploadButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                postImage();
            }
        });

        // The flag is cleared before posting so that a later onCreate, such as after a rotation,
        // does not post the image again.
        if (fbOperation == 2) {
            fbOperation = 0;
            postImage();
        }
    }

    /**
     * Encodes ImageActivity.saveShareBitamp as a JPEG at quality 100 in memory and sends the bytes
     * as the "picture" parameter of a POST to "me/photos"; a missing "id" or a failed request is
     * shown through BaseListener instead.
     */
    void postImage() {
        mText.setText("Posting the image...");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ImageActivity.saveShareBitamp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        Bundle params = new Bundle();
        params.putByteArray("picture", stream.toByteArray());
        mAsyncRunner.request("me/photos", params, "POST", new BaseListener() {
            void onResponse(JSONObject response) throws JSONException {
                showText("Posted photo " + response.getString("id"));
            }
        }, null);
    }

    /**
     * Listener callbacks arrive off the UI thread, so the text change is posted to it.
     */
    void showText(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                mText.setText(text);
            }
        });
    }

    /**
     * Parses the answer off the UI thread; a failed request or an unreadable answer is shown in the
     * text.
     */
    abstract class BaseListener implements AsyncFacebookRunner.RequestListener {
        abstract void onResponse(JSONObject response) throws JSONException;

        /**
         * An answer that is not a JSON object, or lacks a field a subclass reads, becomes one
         * JSONException and is shown rather than thrown.
         */
        public void onComplete(String response, Object state) {
            try {
                onResponse(new JSONObject(response));
            } catch (JSONException e) {
                showText("Unreadable answer: " + e.getMessage());
            }
        }

        public void onIOException(IOException e, Object state) {
            showText("Request failed: " + e.getMessage());
        }
    }

    /** Fills myAlbums from "me/albums" and lists them. */
    class AlbumListener extends BaseListener {
        /**
         * Every entry of "data" needs both "id" and "name", or the whole list is dropped as
         * unreadable; an empty "data" still opens the list screen with no albums.
         */
        void onResponse(JSONObject response) throws JSONException {
            JSONArray data = response.getJSONArray("data");
            final ArrayList<AlbumItem> albums = new ArrayList<AlbumItem>();
            for (int i = 0; i < data.length(); i++) {
                albums.add(new AlbumItem(data.getJSONObject(i).getString("id"), data.getJSONObject(i).getString("name")));
            }
            // The shared list is swapped just before the list screen starts, so that screen finds
            // it filled.
            runOnUiThread(new Runnable() {
                public void run() {
                    myAlbums.clear();
                    myAlbums.addAll(albums);
                    startActivity(new Intent(Example.this, ListFacebookAlbums.class));
                }
            });
        }
    }

    /** Fills photos from "<album id>/photos" and shows them in the gallery. */
    public class SamplePictureListener extends BaseListener {
        /**
         * One entry without "source" drops the whole answer, as in AlbumListener.
         */
        void onResponse(JSONObject response) throws JSONException {
            JSONArray data = response.getJSONArray("data");
            final ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();
            for (int i = 0; i < data.length(); i++) {
                items.add(new PhotoItem(data.getJSONObject(i).getString("source")));
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    photos.clear();
                    photos.addAll(items);
                    startActivity(new Intent(Example.this, GalleryActivity.class));
                }
            });
        }
    }
}
