/*
 * Main screen that loads an interstitial ad and shows it as soon as it arrives, and asks Xmlvalues
 * to display a badge in the main layout. It offers three buttons: pick an image from the device,
 * or open one of two store searches. A picked image's URI is turned into a file path in the static
 * selectedImagePath, the gallery flag is cleared, and ImageActivity is started. The back key opens
 * a dialog: its OK opens a store search under request code 5, and when that returns
 * onActivityResult finishes this activity, while its Cancel finishes at once.
 */
package com.bralelio.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.evnonex.badgeads.Xmlvalues;

public   class OpenActivity extends Activity
implements AdListener {
	/**
	 * Request code for the image picker, kept apart from the 5 used by the dialog's store search.
	 */
	private static final int SELECT_PICTURE = 1;
	private String sFreeApps = "market://search?q=pub:Sample Developer";
	private String sMoreApps = "market://search?q=pub:Example Studio";
	public static String selectedImagePath;
	RelativeLayout addbtn_layout;
	final Xmlvalues obj=new Xmlvalues();
	String URL1="http://badges.example/BadgeAd/Android/getconfiguration.php?id=com.bralelio.splash";


	private InterstitialAd interstitial;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainscreen);
		Button btnstart = (Button)findViewById(R.id.btnstart);
		Button btnfreeapps= (Button)findViewById(R.id.btnfreeapps);
		Button btnfunnyapps = (Button)findViewById(R.id.btnfunnyapps);
		//google ads //
		interstitial =  new InterstitialAd(this, "YOUR_AD_UNIT_ID"); 
		interstitial.setAdListener(this);
		AdRequest adRequest = new AdRequest(); 
		// Loading is asynchronous; the ad is only shown later, from onReceiveAd.
		interstitial.loadAd(adRequest);
		
		//Xml code
	
		addbtn_layout = (RelativeLayout)findViewById(R.id.mainlayout);

        Display display = getWindowManager().getDefaultDisplay(); 
		int height = display.getHeight();  // deprecated
		
		
		obj.DisplayBadge(OpenActivity.this, URL1, addbtn_layout,height);


		
		btnstart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				// EXTRA_LOCAL_ONLY was added in API 11 (HONEYCOMB), so it is only set from that
				// level up; it asks for items that are already on the device.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true); }
				startActivityForResult(Intent.createChooser(intent, "Select Picture"),SELECT_PICTURE);


			}
		});

		
		
		

		btnfreeapps.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(sFreeApps) );
                startActivity( browse ); }

		
		});

		btnfunnyapps.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(sMoreApps) );
                startActivity( browse );  }
		});

	}
	
	public void launchAlertDidalog(){
		
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setTitle("Thanks for using this app");
		myAlertDialog.setMessage("Would you like to try more.");
		
		
		  // The negative slot carries the OK label and opens the store, while the positive slot
		  // carries Cancel and closes the screen.
		  myAlertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener(){
		   public void onClick(DialogInterface dialog, int which) {
		    
		    Intent intent_moreapps= new Intent(Intent.ACTION_VIEW);
		    intent_moreapps.setData(Uri.parse("market://search?q=pub:Sample+Developer"));
		    // Started for a result, so coming back from the store reaches onActivityResult with
		    // code 5 and closes this activity.
		    startActivityForResult(intent_moreapps, 5);   
		   }});
		  
		  myAlertDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener(){
		   public void onClick(DialogInterface dialog, int which) {
		    OpenActivity.this.finish();
		    return;
		   }});
  
		 myAlertDialog.show();
		}
	


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// No early return is needed here, since 5 never equals SELECT_PICTURE and the branch below
		// cannot also run.
		if(requestCode==5){

			this.finish();

		}



		if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
			Uri selectedImageUri = data.getData();
			if (null != selectedImageUri) {
				try{
					// If the path lookup throws, the method returns without starting
					// ImageActivity, and selectedImagePath keeps its previous value.
					selectedImagePath = getPath(selectedImageUri);
				}catch(Exception E){
					return;
				}

				// Clears the flag GalleryActivity sets, marking this selection as a device image.
				GalleryActivity.isFbImageSelected = false;
				Intent ImageIntent=new Intent(OpenActivity.this,ImageActivity.class);
				startActivity(ImageIntent);

			}
		}
	}

	/**
	 * Queries the content provider with a single-column projection (DATA) and returns that column
	 * from the first row.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Only the first down event of a back press opens the dialog, and returning true consumes
		 // it so the default back handling does not close the screen; repeated events go to super.
		 if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {	    	  
			  launchAlertDidalog();  
			  return true;
	   }	
	 return super.onKeyDown(keyCode, event);
	}
	
	//GoogleAds
	@Override
	public void onDismissScreen(Ad arg0) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
		
	}

	@Override
	public void onPresentScreen(Ad arg0) {
		
	}

	@Override
	public void onReceiveAd(Ad arg0) {
		// Only the interstitial created in onCreate is shown; any other ad reported here is
		// ignored.
		if(arg0 == interstitial) {
		
			interstitial.show();
		}
		
	}

}
