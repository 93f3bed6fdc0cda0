/*
 * Fetches a badge configuration XML off the UI thread, downloads the image it names and adds it to
 * a caller's RelativeLayout as a button that shakes. DisplayBadge starts Asyntaskforphoto: its
 * doInBackground calls getBadgeInfo, and its onPostExecute calls getlayoutinfor on the UI thread,
 * which then starts the shake timer. These steps pass data through the activity's fields, with c,
 * myUrl, height1, myBitmap and timer each written by one step and read by a later one.
 */
package com.evnonex.badgeads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Xmlvalues extends Activity 
{ 
	Context c;
	// All static variables
	static final String KEY_ITEM2 = "Configuration"; // parent node
	static final String KEY_SUCESS = "success";
	static final String KEY_ITEM = "result"; // parent node
	static final String KEY_DESC = "description";
	static final String KEY_IMAGE = "linkToImage";
	static final String KEY_URL = "linkToOpen";
	/**
	 * Holds the configuration URL until getBadgeInfo runs, then the linkToOpen value of the last
	 * Configuration node, which the click handler uses as a market package id.
	 */
	String myUrl;
	Bitmap myBitmap = null;
	Handler mHandler = new Handler();
	Timer   timer            =  null;
	  int     height;
	  int    height1;
     
	
    


    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_main);
        

    }
	
	
	
	  /* reads the badge configuration: the image link and the link to open,
	   *  then downloads the badge image
	   */
	     public Bitmap getBadgeInfo(String u)
	      {
		      XMLParser parser  = new XMLParser();
		      String xml        = parser.getXmlFromUrl(u); // getting XML
		      Document doc      = parser.getDomElement(xml); // getting DOM element
		      NodeList nl       = doc.getElementsByTagName(KEY_ITEM2);
		      // looping through all Configuration nodes
		      for (int i = 0; i < nl.getLength(); i++) 
		      {
			      // Each Configuration node overwrites myUrl, and also myBitmap when its download
			      // succeeds, so the last node wins; a failed download keeps the earlier bitmap.
			      Element e     = (Element) nl.item(i);
			      String s = parser.getValue(e, KEY_IMAGE); 
			      myUrl         = parser.getValue(e, KEY_URL);	

				  try {
					URL url = new URL(s);
					InputStream in = (InputStream)url.getContent();
					myBitmap = BitmapFactory.decodeStream(in);
					in.close();
					
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}             
		    }
			return myBitmap;
	       }

       /*  this is to display the badge button and size it
		according to the given height
        */
		public void getlayoutinfor(RelativeLayout rLayout, final Context c, int height)
		{
			// The button is a square a quarter of the height on each side, with a top margin of a
			// tenth: height 800 gives 200 by 200 pixels, 80 down and 20 from the right.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height/4,height/4);

			ImageButton btn = new ImageButton(c);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.rightMargin=20;
			params.topMargin=height/10;
			btn.setLayoutParams(params);
			btn.setBackgroundColor(Color.TRANSPARENT);
			btn.setScaleType(ImageView.ScaleType.FIT_XY);
			btn.setImageBitmap(myBitmap);
			rLayout.addView(btn,params);
			// Only the first button added through this instance gets a shake timer, because the
			// field is checked here and never reset.
			if(timer==null)
			startTimer(c,btn);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + myUrl));
					c.startActivity(intent);
				}
			});
		}
		
		private void timerMethod(final Context c, final ImageButton btn) 
		{
			// TimerTask runs on the Timer's own thread, so the animation is posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Animation anim = AnimationUtils.loadAnimation(c,R.anim.shake);
					btn.startAnimation(anim); // display badge animation
				}
			});
		}
        
		//start animation timer for a given button
		 public void startTimer(final Context c, final ImageButton btn)
	        {
	           // The first shake comes at 1 s, then 3 s, 5 s and so on.
	           final  int    delay    = 1000; // 1000ms before task to be run
	    	   final int    period   = 2000; // repeat every 2000ms

	    	    timer = new Timer();
	    	 
	    	    // The shake repeats every two seconds until the button leaves its window, as when
	    	    // the hosting screen is destroyed.
	    	    timer.scheduleAtFixedRate(new TimerTask() {
	    	 
	    	        @Override
	    	        public void run() {
	    	            timerMethod(c,btn);
	    	        }
	    	 
	    	    }, delay, period);
	    	    btn.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
	    	        public void onViewAttachedToWindow(View v) {
	    	        }

	    	        public void onViewDetachedFromWindow(View v) {
	    	            timer.cancel();
	    	        }
	    	    });
	        	
	        }
      
	/*
	 * here we retrive the images from  Url
	 */
   public void DisplayBadge(Context c, String url, RelativeLayout r,  int _height)
    {
		// Any exception from starting the task is swallowed, so no badge appears and no error is
		// shown.
		try
		{
			(new Asyntaskforphoto(c,url,r,_height)).execute(); // AsyncTask for background work

		}
		
		catch(Exception e) {}

    }

 private class Asyntaskforphoto extends AsyncTask<String, String, String>
   {  
	    RelativeLayout rLayout;
		/**
		 * Writes into the activity's fields, not the task's, so a second task started before the
		 * first ends overwrites what the first reads.
		 */
		public Asyntaskforphoto(Context c1,String u,RelativeLayout r,int _height)
		{
			super();
			c = c1;
			myUrl = u;
			height1 = _height;
			rLayout = r;
		}
		protected String doInBackground(String... f_url) 
		{
			try 
			{	
               // The returned bitmap is ignored, because onPostExecute reads myBitmap instead.
               getBadgeInfo(myUrl);
					
			} catch (Exception e) 
			{
				System.out.println("Exception block");

				
			}
			return null;
		}
		
		protected void onPostExecute(String file_url) 
		{
			super.onPostExecute(file_url);

            try{
            	if (myBitmap!=null)
            	getlayoutinfor(rLayout,c, height1);
            }
            catch (Exception e){}
		}
		
				
	}
}
