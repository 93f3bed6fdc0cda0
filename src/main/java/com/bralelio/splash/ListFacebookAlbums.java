/*
 * Builds one table row per album in Example.myAlbums, each showing the album name, with the row
 * backgrounds alternating between two translucent greens. Tapping a row requests that album's
 * photos through Example.mAsyncRunner, with a SamplePictureListener receiving the answer. The
 * index field i drives the loop and is also stored as each row's tag, which is how a click finds
 * its album.
 */
package com.bralelio.splash;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.android.AlbumItem;

public class ListFacebookAlbums extends Activity {

	   /**
	    * Read from the display and used as both the row width and the text's maximum width.
	    */
	   public int width;
	   public int height;
	   
	   public  int i = 0;
	   int j = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.fbalbums);
        
       	TableLayout table=(TableLayout) findViewById(R.id.TableLayout01);
        
        @SuppressWarnings("deprecation")
		Display display = getWindowManager().getDefaultDisplay(); 
   		height = display.getHeight();  // deprecated
   		width = display.getWidth();  // deprecated
       	// ARGB values with alpha 0x33 = 51/255 (about 20%) and 0x66 = 102/255 (about 40%) over
       	// pure green.
       	final int colorpalegreen = 0x3300ff00;
    	final int colorgreen =  0x6600ff00;


        
        
        // An empty album list adds no rows at all.
        while (i < Example.myAlbums.size())
      {
       	TableRow row = new TableRow(this);
       	
       	row.setLayoutParams(new TableLayout.LayoutParams(width, TableLayout.LayoutParams.FILL_PARENT));
       	
       	// j is bumped before the test, so the first row (j = 1) gets colorpalegreen and the second
       	// colorgreen.
       	j++;
       	
       	if (j % 2 == 0 )
 	  	{
       		row.setBackgroundColor(colorgreen);
 	  	}
       	else
       	{
       		row.setBackgroundColor(colorpalegreen);
       	}
       	
       	TextView tv = new TextView(this);
       	
       	AlbumItem albitem = Example.myAlbums.get(i);
        tv.setText(albitem.getName());
        tv.setTextSize(26);
        tv.setMaxWidth(width);
        tv.setPadding(0, 8, 0, 8);
  		row.addView(tv);
  		
  		// The listener reads this tag rather than i, because i is a field that keeps changing; the
  		// tag fixes each row to the album index it had when it was built.
  		row.setTag(Integer.valueOf(i));
  		
  		table.addView(row, new TableLayout.LayoutParams(width,TableLayout.LayoutParams.FILL_PARENT));
  		
    row.setOnClickListener(new View.OnClickListener() {
  			 
    	  public void onClick(View v) {
    		AlbumItem albitem = Example.myAlbums.get((Integer) v.getTag());
       	  	// The request path is the album id followed by "/photos", so id 123 gives
       	  	// "123/photos".
       	  	String albumID = albitem.getId() + "/photos";
    	    Example.mAsyncRunner.request(albumID, Example.instance.new SamplePictureListener());
    	   
    	  }
    	  

      		});  
  		
  		i++;
       
      }
        
        
    }
    
}
