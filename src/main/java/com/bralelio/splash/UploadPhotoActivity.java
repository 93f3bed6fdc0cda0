/*
 * Prepares and distributes the final edited image. On creation, taskCreateFinalImage shows a
 * progress dialog while ImageActivity.imgActivity.createFinalImage() runs on a worker thread. The
 * three rows then act on ImageActivity's static saveShareBitamp. One sets Example.fbOperation to 2
 * and starts Example, one saves the image as a JPEG under external storage, and one saves it
 * through ImageActivity and sends it with ACTION_SEND.
 */
package com.bralelio.splash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TableRow;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class UploadPhotoActivity extends Activity {
	Context myContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadphoto);
		TableRow albumrow = (TableRow)findViewById(R.id.albumrow);
		TableRow fbrow = (TableRow)findViewById(R.id.fbrow);
		TableRow sharerow = (TableRow)findViewById(R.id.sharerow);
		myContext = getBaseContext();
		taskCreateFinalImage task = new taskCreateFinalImage();
		// Started before the row listeners are set; the rows read the bitmap that ImageActivity
		// holds.
		task.execute("");

		fbrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Example.fbOperation = 2;
				Intent facebookIntent=new Intent(myContext,Example.class);
				startActivity(facebookIntent);
			}
		});

		albumrow.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				// A random UUID name keeps each save from overwriting an earlier file.
				String fieName = UUID.randomUUID().toString();
				StoreByteImage(fieName, 100, ImageActivity.saveShareBitamp);
				
			
				
			}
		});

		sharerow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				
				String fieName = UUID.randomUUID().toString();
				// The share only proceeds when SaveImage reports success; otherwise a toast
				// explains and nothing is sent.
				if (!ImageActivity.imgActivity.SaveImage(fieName, 100, ImageActivity.saveShareBitamp)) {
					Toast.makeText(UploadPhotoActivity.this, "Save Failed!", Toast.LENGTH_LONG).show();
					return;
				}
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra("sms_body", "Sketch Me Effects Image");
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ ImageActivity.shareImageFileName));
				sendIntent.setType("image/png");
				sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sketch Me Effects Image");
				startActivity(Intent.createChooser(sendIntent,""));
				
			}

			

	
		});

	
	}

	
	public boolean StoreByteImage( String nameFile,int quality, Bitmap myImage) {
		String message="Save Success!";
		// Files go in a folder under the external storage root; mkdirs is harmless when the folder
		// already exists.
		String myPath = Environment.getExternalStorageDirectory().toString()+"/sketchmeeffects/";
		File dir = new File(myPath);
		dir.mkdirs(); //added to  make dirrectory
		FileOutputStream fileOutputStream = null;

		try {

			File isfile=new File(myPath,nameFile+".jpg");

			fileOutputStream=new FileOutputStream(isfile);
			BufferedOutputStream bos=new BufferedOutputStream(fileOutputStream);
			// The JPEG quality runs from 0 to 100, and the album row passes 100.
			myImage.compress(Bitmap.CompressFormat.JPEG, quality, bos);

			bos.flush();
			bos.close();

			// Asks the media scanner to index the new file so that gallery apps can list it; the
			// completion callback does nothing.
			MediaScannerConnection.scanFile(this, new String[]{isfile.toString()}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {
				}
			});

		} catch (FileNotFoundException e) {
			message="Save Failed!";
		} catch (IOException e) {
			message="Save Failed!";
		} finally {
			// Closes the file on the error paths too; after bos.close() this does nothing.
			try {
				if (fileOutputStream != null)
					fileOutputStream.close();
			} catch (IOException e) {
			}
		}
		// The toast shows success unless one of the catch blocks replaced the message.
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		return true;
	}


	  
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private class taskCreateFinalImage extends AsyncTask<String, Void, String>
	{
        /**
         * Created along with the task and tied to this activity, so onPreExecute and onPostExecute
         * show and dismiss the same dialog.
         */
        ProgressDialog dialog=new ProgressDialog(UploadPhotoActivity.this);    

        public taskCreateFinalImage() 
        { 
        } 
        
        protected void onPreExecute()
        { 
        	this.dialog.setMessage("Generating high resolution quality image please wait few seconds ..."); 
            this.dialog.show();    
        } 

		@Override
		protected String doInBackground(String... params) {
			String message="Save Success  !!!";
			// Runs on the worker thread; the returned message is not used by onPostExecute.
			ImageActivity.imgActivity.createFinalImage();
			return message;	
			
		}
		
		 /**
		  * Runs on the UI thread after the work, closing the dialog opened in onPreExecute.
		  */
		 protected void onPostExecute(String result) {
			 	this.dialog.dismiss();
	       }
		
		}
		
	}
