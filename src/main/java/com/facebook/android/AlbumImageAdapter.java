/*
 * Feeds a Gallery with one ImageView per album photo. Each view's bitmap is fetched through
 * ImageCache by an AsyncTask started from getView and set when the task finishes. Item backgrounds
 * come from the theme's gallery attribute, read once.
 */
package com.facebook.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bralelio.splash.R;

import java.util.List;

/**
 * Gallery adapter over album photos: each item is its PhotoItem, shown as its image.
 */
public class AlbumImageAdapter extends BaseAdapter {
    private final Context context;
    private final List<PhotoItem> photos;
    private final int itemBackground;

    public AlbumImageAdapter(Context context, List<PhotoItem> photos) {
        this.context = context;
        this.photos = photos;
        TypedArray attributes = context.obtainStyledAttributes(R.styleable.AlbumGallery);
        // 0 when the theme does not set the attribute; the TypedArray is recycled right after this
        // single read.
        itemBackground = attributes.getResourceId(R.styleable.AlbumGallery_android_galleryItemBackground, 0);
        attributes.recycle();
    }

    public int getCount() {
        return photos.size();
    }

    public Object getItem(int position) {
        return photos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is never reused: each call builds a new view and starts a new fetch, though a
     * URL already in ImageCache is not fetched again.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImageView view = new ImageView(context);
        final String url = photos.get(position).getSourceUrl();
        // The photo is fetched off the UI thread and shown when it arrives.
        new AsyncTask<Void, Void, Bitmap>() {
            protected Bitmap doInBackground(Void... params) {
                return ImageCache.getOrFetch(url);
            }

            protected void onPostExecute(Bitmap bitmap) {
                // A photo that cannot be fetched leaves its item empty.
                view.setImageBitmap(bitmap);
            }
        }.execute();
        // Every item is 150 by 100 pixels, and FIT_XY stretches the photo to that whatever its
        // aspect.
        view.setLayoutParams(new Gallery.LayoutParams(150, 100));
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setBackgroundResource(itemBackground);
        return view;
    }
}
