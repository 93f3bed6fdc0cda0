/*
 * Shows the photos in Example.photos in a Gallery, and a tap loads the tapped photo's bitmap
 * through ImageCache on a background task. On success the bitmap goes into the static fbBitmap,
 * isFbImageSelected is set, and ImageActivity is started. These public static fields are state
 * shared across activities: OpenActivity clears isFbImageSelected when a picture is picked from
 * the device instead.
 */
package com.bralelio.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.Toast;

import com.facebook.android.AlbumImageAdapter;
import com.facebook.android.ImageCache;
import com.facebook.android.PhotoItem;

public class GalleryActivity extends Activity {
    Gallery gallery;
    Context myContext;
    public static boolean isFbImageSelected = false;
    /**
     * Written as soon as a photo is tapped, before the fetch, so it points at that photo even if
     * loading then fails.
     */
    public static PhotoItem selectedPhoto;
    public static Bitmap fbBitmap = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        myContext = getBaseContext();
        gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setAdapter(new AlbumImageAdapter(this, Example.photos));

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    			  selectedPhoto=(PhotoItem) gallery.getItemAtPosition(position);
    			  // Copied into a final local so the anonymous task can read it on its worker
    			  // thread.
    			  final String url = selectedPhoto.getSourceUrl();
    			  // The fetch runs off the UI thread; the result comes back in onPostExecute.
    			  new AsyncTask<Void, Void, Bitmap>() {
    				  protected Bitmap doInBackground(Void... params) {
    					  return ImageCache.getOrFetch(url);
    				  }

    				  protected void onPostExecute(Bitmap bitmap) {
    					  // A failed fetch is told and changes neither fbBitmap nor the flag.
    					  if (bitmap == null) {
    						  Toast.makeText(GalleryActivity.this, "Photo could not be loaded!", Toast.LENGTH_LONG).show();
    						  return;
    					  }
    					  fbBitmap = bitmap;
    					  isFbImageSelected = true;
    					  Intent ImageIntent=new Intent(myContext,ImageActivity.class);
    					  startActivity(ImageIntent);
    				  }
    			  }.execute();
    		  }
    	});

    }
}
