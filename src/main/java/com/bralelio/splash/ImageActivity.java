/*
 * Turns a picked photo into a pencil sketch that the user rubs away with a finger to reveal a
 * colour, grey or tinted version beneath, and can build a larger copy of the result for export.
 * Setup decodes the source at view size with its EXIF rotation, derives the sketch, and stacks two
 * views. The lower view shows the background for the current mode, and the upper one shows the
 * mutable overlay that strokes erase through pcanvas. Each stroke is also mirrored onto two
 * view-size records, qualityBitmap for colour choices and smallSketch for where the sketch
 * survives. createFinalImage later scales both records up onto a share-size decode of the source.
 * Mode buttons call drawMode with the previous and new mode, and zoom mode sends touches to both
 * views for panning instead of drawing.
 */
package com.bralelio.splash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrinia.android.ImageViewTouch;
import com.talrinia.android.ImageViewTouchAndDraw;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Registered as the touch listener of the upper view, so onTouch gets every touch on it, whether
 * it is drawing or zooming.
 */
public class ImageActivity extends Activity implements View.OnTouchListener{

	// Define Class Variables.
    int imageViewWidth = 0, imageViewHeight = 0, maxResolution = 0;
	
    /**
     * Pixel size of the source as stored, before any EXIF rotation.
     */
    float origWidth = 0,origHeight = 0;
	/**
	 * When true, touches pan and zoom both views instead of drawing; every button other than zoom
	 * clears it.
	 */
	boolean isZoomRequired = false;
	
    /**
     * original is the view-size source, grayscale the pencil sketch, bitmap the overlay the user
     * erases, and myCombinedBitmap the flattened layers built on a mode change. Colored and
     * Colorized are the hue-only and full-tint backgrounds.
     */
    Bitmap original = null,grayscale = null,bitmap = null,myCombinedBitmap = null,Colored = null,Colorized = null;
	/**
	 * qualityBitmap records per-pixel colour choices, smallSketch records where the sketch
	 * survives, and originalSizeBitmap holds the share-size source for the export.
	 */
	Bitmap qualityBitmap = null, blackBmp = null,resized =null, originalSizeBitmap = null, smallSketch = null;
	
	/**
	 * Last touch point in view coordinates, used as the control point of the next curve segment.
	 */
	protected float mX, mY;
	
	ProgressDialog dialog;
	

	/**
	 * Lower view, showing the background picture for the current mode.
	 */
	protected ImageViewTouch mImageView;
	
	/**
	 * Upper view, showing the overlay; its touch listener drives both drawing and zoom.
	 */
	protected ImageViewTouch mImageView1;

	
	/**
	 * Set by initFunction so that the first drawMode call only fills the views with their reset
	 * variant and leaves the overlay untouched.
	 */
	boolean isFirstTimeLaunch = false;
	
	ImageButton btncolor,btngray,btncolorize,btnzoom;
		
	/**
	 * Screen size in pixels, filled in onCreate.
	 */
	public static int height, width;
	
	/**
	 * Source file path, copied from OpenActivity on create and read by every decode from disk.
	 */
	public static String ImagePath;

	public static boolean isReload = false;

	/**
	 * saveShareBitamp holds the export built by createFinalImage; being static, it can be reached
	 * without an instance of this screen.
	 */
	public static Bitmap myTopImage = null,saveShareBitamp = null;
	
	private OpenCV myOpencv;
   
    /**
     * Mode values: 1 is colour, 2 grey, 3 a full tint with myColor and 4 a hue shift with myColor;
     * previousMode can also be 5, from the reload button. Both fields are static, so the last mode
     * carries over to a later instance of this screen.
     */
    public static int currentMode = 1, previousMode = 1;
    
    /**
     * Colour chosen in the picker, read by toColor and toColorHue and by tint-mode strokes.
     */
    public static int myColor;
    
	/**
	 * Static reference to the running instance, set in onCreate.
	 */
	public static ImageActivity imgActivity = null;
	
	Context myContext;
    
	static String extStorageDirectory;

	Paint sPaint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.imageview);
		
		// Read before initFunction, which decodes from this path.
		ImagePath = OpenActivity.selectedImagePath;
	
		Display display = getWindowManager().getDefaultDisplay(); 
	    height = display.getHeight();  // deprecated
	    width = display.getWidth();  // deprecated
	    
	    imgActivity = this;
	    myOpencv = new OpenCV();
	    ImageButton btnshare = (ImageButton)findViewById(R.id.btnshare);
		ImageButton btnsettings = (ImageButton)findViewById(R.id.btnsettings);
		ImageButton btnreload = (ImageButton)findViewById(R.id.btnreload);
		btnzoom = (ImageButton)findViewById(R.id.btnzoom);
		btncolor = (ImageButton)findViewById(R.id.btncolormode);
		btngray = (ImageButton)findViewById(R.id.btngraymode);
		btncolorize = (ImageButton)findViewById(R.id.btncolorize);

		mImageView = (ImageViewTouchAndDraw) findViewById(R.id.image);
		
		mImageView1 = (ImageViewTouchAndDraw) findViewById(R.id.image1);
		mImageView1.setOnTouchListener(this);	
		
		myContext = this.getBaseContext();
		
		// The 20 pixel margin keeps the longer side of the view-size image under the screen width;
		// a 720 pixel wide screen gives 700.
		maxResolution = width - 20;

		// Highlights the button of the mode kept from an earlier instance, because currentMode is
		// static.
		if(ImageActivity.currentMode == 1){		
			btncolor.setColorFilter(Color.MAGENTA, PorterDuff.Mode.MULTIPLY);
		}else if(ImageActivity.currentMode == 2){
			btngray.setColorFilter(Color.MAGENTA, PorterDuff.Mode.MULTIPLY);
		}else if(ImageActivity.currentMode == 3){
			btncolorize.setColorFilter(Color.MAGENTA, PorterDuff.Mode.MULTIPLY);
		}
		
		// A gallery bitmap has no file to read EXIF from, so its rotation stays 0.
		if(!GalleryActivity.isFbImageSelected)
			rotation = getImageOrientation(ImagePath);
		
		//Fill variable to turn on the functionality.
		initFunction();
		
		//Share ImageView.
		btnshare.setOnClickListener(new View.OnClickListener() {
			
	          @Override
	          public void onClick(View v) {
	        	  
	        	  
		            	// Leaving the screen to share turns zoom off, so drawing is active on
		            	// return.
		            	btnzoom.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		  	        	isZoomRequired = false;
		  	        	
					// The request code is not acted on, because onActivityResult does nothing.
					Intent myIntent = new Intent(myContext,UploadPhotoActivity.class);	
				
					startActivityForResult(myIntent, 5);
	          }
	  });	
	
	//settingActivity.
	
	btnsettings.setOnClickListener(new View.OnClickListener() {
	
		        @Override
		        public void onClick(View v) {
		        	
		        	isZoomRequired = false;
		        	btnzoom.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		           	// Settings changes need no result handling: touch_start and drawCircle read
		           	// SettingsActivity.brushsize again on every stroke.
		           	Intent myIntent = new Intent(v.getContext(),SettingsActivity.class);	
					startActivityForResult(myIntent, 3);
		        }
		});
	
	btnreload.setOnClickListener(new View.OnClickListener() {
	
	        @Override
		    public void onClick(View v) {
		        	
		        	//Redraw grayscale bitmap on ImageView.
		    			btnzoom.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		        		isZoomRequired = false;
		        		// Mode 5 as the previous mode makes drawMode rebuild the overlay from the
		        		// plain sketch and reset both records, which wipes all strokes, before
		        		// showing currentMode again.
		        		drawMode(5,currentMode);
		    }
	    });
	
	
	//Color Mode.
	
	btncolor.setOnClickListener(new View.OnClickListener() {
		
        @Override
        public void onClick(View v) {
        	
        	        btncolor.setColorFilter(Color.MAGENTA, PorterDuff.Mode.MULTIPLY);
        	        btnzoom.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
           			btngray.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
           			btncolorize.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
           			isZoomRequired  = false;
           			currentMode = 1;
        	    	// Pressing the active mode again does nothing, so the overlay is not flattened
        	    	// for no reason.
        	    	if(previousMode!= currentMode){
	     	        	drawMode(previousMode,currentMode);
	     	        }
	     	      // Updated only after drawMode, which needs the old value to flatten the previous
	     	      // background into the overlay.
	     	      previousMode = 1;
	     	      
            }
		});

//Gray Mode.

		
	btngray.setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View v) {
		        	        
		        	        btngray.setColorFilter(Color.MAGENTA, PorterDuff.Mode.MULTIPLY);
		        	        btnzoom.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		           			btncolor.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		           			btncolorize.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		           			
		           			isZoomRequired  = false;
		           			currentMode = 2;
		        	    	if(previousMode!= currentMode){
			     	        	drawMode(previousMode,currentMode);
			     	        }
		      				previousMode= 2;
		      	
		          }
		});


	btncolorize.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	        	
	        	          isZoomRequired  = false;
	        			  // The mode and picture change only when the user confirms a colour;
	        			  // cancelling leaves everything as it is.
	        			  colorpicker();
	           }
	 });
	
	btnzoom.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	        	
	         // Toggles zoom, and the button tint shows whether zoom is on.
	         if(!isZoomRequired){
	        	 btnzoom.setColorFilter(Color.MAGENTA, PorterDuff.Mode.MULTIPLY);
	        	  isZoomRequired  = true;
	          }else{
	        	  btnzoom.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        	      isZoomRequired  = false;
			  }
	        
	          }
	});

	}

	/**
	 * Nothing returned from sharing or settings is read here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	
	/**
	 * EXIF rotation in degrees, applied by every resize method. initFunction and createFinalImage
	 * set it to 0 once the source has been turned, so later resizes of bitmaps that are already
	 * rotated do not turn them again.
	 */
	float rotation;
	
	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees, which the resize methods pass to
	 * Matrix.postRotate.
	 */
	float getImageOrientation(String filename){
		
		float roatation = 0f;
		
		try {
			ExifInterface ei = new ExifInterface(filename);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		
			// Any other orientation, or a file that cannot be read, leaves the rotation at zero.
			if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
				 roatation = 90f;
			else if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
				 roatation = 180f;
			else if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
				 roatation = 270f;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	
		return roatation;
	}
	
	/**
	 * Copies the pixels row by row into an int array of width times height for
	 * OpenCV.convertSketch. The bytes it returns are decoded as an encoded image, and two multiply
	 * passes then darken that image.
	 */
	public Bitmap toPencilSketch(Bitmap bitmap) {
		
		    int width = bitmap.getWidth();
	        int height = bitmap.getHeight();
	        int[] pixels = new int[width * height];
	        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

	        byte[] byteArray = myOpencv.convertSketch(pixels, width, height);
	        
	        Bitmap myBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
	        
	        myBitmap = multiplyDodge(myBitmap);
	        
	        // The second pass darkens further: a mid grey of 128 becomes about 64 after one pass
	        // and about 16 after two, while white stays 255, so the lines stand out against the
	        // paper.
	        myBitmap = multiplyDodge(myBitmap);
	        
	        return myBitmap;
	}

	/**
	 * Returns a mutable ARGB_8888 copy in which each channel is multiplied by itself over 255. The
	 * input bitmap is recycled, so callers must use only the returned bitmap.
	 */
	public Bitmap multiplyDodge(Bitmap baseX) {
		Bitmap result = baseX.copy(Bitmap.Config.ARGB_8888, true);
		if(baseX != null)
			baseX.recycle();
	    Paint p = new Paint();
	    p.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.MULTIPLY));
	    // The shader samples the copy itself, so MULTIPLY blends each pixel with its own value: a
	    // channel of 200 becomes 200*200/255, about 157.
	    p.setShader(new BitmapShader(result, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	    Canvas c = new Canvas();
	        c.setBitmap(result);
	       
	        // Draws the copy onto itself unchanged before the multiply rectangle.
	        c.drawBitmap(result, 0, 0, null);
	        c.drawRect(0, 0, result.getWidth(), result.getHeight(), p);
	        return result;
	}
	/**
	 * Flattens bmp1 with bmp2 on top into myCombinedBitmap, then replaces the overlay with a new
	 * bitmap holding that flattening and points pcanvas at it. drawMode uses this on a mode
	 * change, so areas already erased keep the old mode's picture instead of switching to the new
	 * one.
	 */
	protected void combinedTopImage(Bitmap bmp1,Bitmap bmp2){

		if(myCombinedBitmap!=null){
			myCombinedBitmap.recycle();
			myCombinedBitmap = null;
		}
		
		// The size comes from imageViewWidth and imageViewHeight, so both inputs are expected at
		// view size; they are drawn at the origin.
		myCombinedBitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        myCombineCanvas = new Canvas();
        myCombineCanvas.setBitmap(myCombinedBitmap);
        myCombineCanvas.drawBitmap(bmp1, 0, 0, null);
    
        // bmp2 is the overlay field itself in every call from drawMode, so it has to be drawn here
        // before it is recycled below.
        myCombineCanvas.drawBitmap(bmp2, 0, 0, null);
        
        if(bitmap!=null){
		bitmap.recycle();
		bitmap = null;
		bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        }
        // pcanvas gets no matrix here; onTouch sets one on every touch before drawing.
        pcanvas = new Canvas();
        pcanvas.setBitmap(bitmap);
        pcanvas.drawBitmap(myCombinedBitmap, 0, 0, null); 
	}
	
	   /**
	    * Writes myImage as a JPEG at the given quality, 0 to 100, into the sketchmeeffects folder
	    * on external storage. It then asks the media scanner to index the file, and it returns
	    * false on a file or write error.
	    */
	   public boolean SaveImage(String nameFile, int quality, Bitmap myImage)
	    {
	           String extStorageDirectory = Environment.getExternalStorageDirectory().toString() + "/sketchmeeffects/";
	        // If the folder cannot be created, opening the stream below throws
	        // FileNotFoundException and the method returns false.
	        new File(extStorageDirectory).mkdirs();
	        
	            FileOutputStream fileOutputStream = null;
	            File isfile;
	            try {
	            	  
		                // The static path is set before the write, so it names the target file
		                // whether or not the write succeeds.
		                shareImageFileName = extStorageDirectory + nameFile+ ".jpg";
		                isfile = new File(extStorageDirectory, nameFile + ".jpg");
              
	                    fileOutputStream = new FileOutputStream(isfile);

	                    BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

	                    myImage.compress(Bitmap.CompressFormat.JPEG, quality, bos);

	                    bos.flush();
	                    bos.close();
	                   
	                    // The scan makes the new file visible to gallery apps; the listener
	                    // ignores the scan result.
	                    MediaScannerConnection.scanFile( this, new String[] { isfile.toString() }, null,
	                    		new MediaScannerConnection.OnScanCompletedListener() {

							@Override
							public void onScanCompleted(String path, Uri uri) {
							     
							}
	        		    });
	             
	            }
	            catch (FileNotFoundException e) {
	            	return false;
	            }
	            catch (IOException e) {
	            	return false;
	            }
	            finally {
	            	// Closes the file on the error paths too; after bos.close() this does nothing.
	            	try {
	            		if (fileOutputStream != null)
	            			fileOutputStream.close();
	            	} catch (IOException e) {
	            	}
	            }
	      
	        return true;
	    }
	
	public static String shareImageFileName = null;
	
	/**
	 * Decodes the source file to view size with the EXIF rotation, stores the result in original
	 * and also returns it. The first pass reads only the bounds, and the second decodes the pixels
	 * with power-of-two subsampling.
	 */
	public Bitmap getResizedOriginalBitmap(){

	        try
			{
	        	
	        	  BitmapFactory.Options options = new BitmapFactory.Options();
	  	        
	  	             // A bounds-only decode fills outWidth and outHeight without allocating any
	  	             // pixels.
	  	             options.inJustDecodeBounds = true;
	  	          
		  	        FileInputStream boundsStream = new FileInputStream(ImagePath);
		  	        BitmapFactory.decodeStream(boundsStream, null, options);
		  	        boundsStream.close();

				    int midDestWidth = imageViewWidth;
					
					int midDestHeight = imageViewHeight;
					 
					int midSrcWidth = options.outWidth;
					int midSrcHeight = options.outHeight;
					
					int mniSampleSize = 1;
					// Halves the size while half the width still exceeds the target, so the
					// subsampled width never drops below it. Example: 4000 by 3000 fitted to 700
					// by 525 stops at 1000 by 750 with sample size 4. A source narrower than the
					// target keeps sample size 1 and is scaled up.
					while (midSrcWidth / 2 > midDestWidth) {
						midSrcWidth /= 2;
						midSrcHeight /= 2;
						mniSampleSize *= 2;
					}
					// The scale comes from the predicted subsampled size, so the output lands at
					// about the target size before rotation. Continuing the example, both scales
					// are 0.7, and a 90 degree turn makes 700 by 525 into 525 by 700.
					final float midXScale = ((float) midDestWidth) / midSrcWidth;
					final float midYScale = ((float) midDestHeight) / midSrcHeight;
	
					options.inJustDecodeBounds = false;

					options.inDither = false;
					options.inSampleSize = mniSampleSize;
					// inScaled false turns off density scaling, so the decoded size depends only
					// on inSampleSize.
					options.inScaled = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					FileInputStream pixelStream = new FileInputStream(ImagePath);
					Bitmap sampledSrcBitmap = BitmapFactory.decodeStream(pixelStream, null, options);
					pixelStream.close();
					// A file that holds no image decodes to null, which initFunction reports like a
					// missing file.
					if (sampledSrcBitmap == null)
						return null;

					Matrix matrix = new Matrix();
					matrix.postScale(midXScale, midYScale);
					// Rotation follows scaling, and createBitmap sizes its output to the bounds of
					// the transformed image.
					matrix.postRotate(rotation);
					original = Bitmap.createBitmap(sampledSrcBitmap, 0, 0, sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(), matrix, true);
					return original;
			}
			catch (IOException e) 
			{
			}
	    return null;
		
	}
	
/**
 * Resizes a bitmap held in memory the same way getResizedOriginalBitmap resizes a file. It encodes
 * the bitmap to lossless PNG and decodes it back, so inSampleSize can subsample it, and it also
 * applies the rotation field.
 */
public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {

		 BitmapFactory.Options options = new BitmapFactory.Options();
	  	        
  	        options.inJustDecodeBounds = true;
  	        
  	        
	        ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        
	        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
	        
	        byte[] byteArray = stream.toByteArray();
	  	        
  	          BitmapFactory.decodeStream(new ByteArrayInputStream(byteArray), null, options);

				int midDestWidth = newWidth;
				
				int midDestHeight = newHeight;
				 
				// The source size is read from bm itself rather than from the bounds decode.
				int midSrcWidth = bm.getWidth();
				int midSrcHeight = bm.getHeight();
				
				int mniSampleSize = 1;
				while (midSrcWidth / 2 > midDestWidth) {
					midSrcWidth /= 2;
					midSrcHeight /= 2;
					mniSampleSize *= 2;
				}
				final float midXScale = ((float) midDestWidth) / midSrcWidth;
				final float midYScale = ((float) midDestHeight) / midSrcHeight;

				options.inJustDecodeBounds = false;

				options.inDither = false;
				options.inSampleSize = mniSampleSize;
				options.inScaled = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap sampledSrcBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArray), null, options);

				
				Matrix matrix = new Matrix();
				matrix.postScale(midXScale, midYScale);
				matrix.postRotate(rotation);
				return Bitmap.createBitmap(sampledSrcBitmap, 0, 0, sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(), matrix, true);
				}
	
/**
 * Recolours every pixel with the hue and saturation of color while keeping the pixel's own
 * brightness. Alpha is dropped, so the result is fully opaque. Example: a pure red tint (hue 0,
 * saturation 1) turns a pixel of brightness 0.5 into about (128, 0, 0).
 */
public Bitmap toColor(Bitmap bmpOriginal,int color)
	{        
	        int height, width,R,G,B;     
	        height = bmpOriginal.getHeight();
	        width = bmpOriginal.getWidth();  
	        
	        //get bitmap pixel array 
	        
	        int[] pix = new int[width * height]; 
	        bmpOriginal.getPixels(pix, 0, width, 0, 0, width, height); 
	        
	        //initial result bitmap
	      
	        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

	        int index; 
	        
	        float[] hsvOrigColor = new float[3];
	          
	        float[] hsvTintColor = new float[3];
		        
		    float[] hsvRecolor = new float[3];

	        //target color
	        
		    Color.colorToHSV(color, hsvTintColor);

	        for(int y = 0; y < height; y++)
	        {
	            for(int x = 0; x < width; x++)
	            {
	                index = y * width + x;
	                
	                R = (pix[index] >> 16) & 0xff; // red of original pixel
	                
	                G = (pix[index] >> 8) & 0xff; // green of original pixel
	                
	                B = pix[index] & 0xff; // blue of original pixel
	             
	                Color.RGBToHSV(R, G, B, hsvOrigColor);
	         
	                hsvRecolor[0] = hsvTintColor[0];
		                
		            hsvRecolor[1] = hsvTintColor[1];
		                
		            hsvRecolor[2] = hsvOrigColor[2];
		              
		            pix[index] = Color.HSVToColor(hsvRecolor);
		                
		             resultBitmap.setPixel(x, y,pix[index]);
	            }
	        }

	        return resultBitmap;
	 	}
/**
 * Works like toColor but also keeps the pixel's own saturation and changes only its hue, so grey
 * pixels, whose saturation is 0, stay grey.
 */
public Bitmap toColorHue(Bitmap bmpOriginal,int color)
{        
        int height, width,R,G,B;     
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();  
        
        //get bitmap pixel array 
        
        int[] pix = new int[width * height]; 
        bmpOriginal.getPixels(pix, 0, width, 0, 0, width, height); 
        
        //initial result bitmap
      
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        int index; 
        
        float[] hsvOrigColor = new float[3];
          
        float[] hsvTintColor = new float[3];
	        
	    float[] hsvRecolor = new float[3];

        //target color
        
	    Color.colorToHSV(color, hsvTintColor);

        for(int y = 0; y < height; y++)
        {
            for(int x = 0; x < width; x++)
            {
                index = y * width + x;
                
                R = (pix[index] >> 16) & 0xff; // red of original pixel
                
                G = (pix[index] >> 8) & 0xff; // green of original pixel
                
                B = pix[index] & 0xff; // blue of original pixel
             
                Color.RGBToHSV(R, G, B, hsvOrigColor);
         
                hsvRecolor[0] = hsvTintColor[0];
	                
	            hsvRecolor[1] = hsvOrigColor[1];
	                
	            hsvRecolor[2] = hsvOrigColor[2];
	              
	            pix[index] = Color.HSVToColor(hsvRecolor);
	                
	            resultBitmap.setPixel(x, y,pix[index]);
            	}
        }

        return resultBitmap;
 	}

	/**
	 * Makes a desaturated copy through a ColorMatrix with saturation 0, drawn into RGB_565, which
	 * has no alpha channel.
	 */
	public Bitmap toGrayscale(Bitmap bmpOriginal)
	{        
	    int height = bmpOriginal.getHeight();
	    int width = bmpOriginal.getWidth();   
	    
	    // create output bitmap
	  
	    Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	    
	    Canvas c = new Canvas(bmpGrayscale);
	    Paint paint = new Paint();
	    ColorMatrix cm = new ColorMatrix();
	     cm.setSaturation(0);
	    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
	    paint.setColorFilter(f);
	   
	    c.drawBitmap(bmpOriginal, 0, 0, paint);
	    
	    return bmpGrayscale;
	  }
	
	/**
	 * Returns the 3 by 3 matrix in row order; callers read indexes 0 and 4 as the x and y scale
	 * and indexes 2 and 5 as the x and y translation.
	 */
	public static float[] getMatrixValues(Matrix m) {
	    float[] values = new float[9];
	    m.getValues(values);
	    return values;
	  }
	
	
		/**
		 * Eraser for the overlay: with alpha 0 and DST_IN the destination is multiplied by the
		 * paint's alpha, so pixels under the stroke turn fully transparent and show the lower
		 * view.
		 */
		private Paint mPaint;
		/**
		 * pcanvas draws into the overlay, qualityCanvas into qualityBitmap and sketchCanvas into
		 * smallSketch; during a stroke all three carry the same view-to-bitmap matrix.
		 */
		Canvas pcanvas,myCombineCanvas,qualityCanvas,finalCanvas,sketchCanvas;
  		 
		/**
		 * Returns true for drawing touches and the upper view's own result in zoom mode.
		 */
		@Override
	 	public boolean onTouch(View v, MotionEvent event) {
		
		boolean dealt =false;
		
		final ImageViewTouchAndDraw touchImageView = (ImageViewTouchAndDraw) v;
        	
        	// The MATRIX scale type makes getImageMatrix reflect the current pan and zoom, which
        	// the mapping below depends on.
        	touchImageView.setScaleType(ImageView.ScaleType.MATRIX);
        	mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        
       if(!isZoomRequired) {
	        	
			// Builds a view-to-bitmap mapping from the image matrix: it undoes the translation,
			// then applies the inverse scale. Example: with scale 2 and translation (10, 20), a
			// touch at (30, 40) maps to (10, 10). Any rotation or skew in the image matrix is not
			// part of this mapping.
			final Matrix mInvertedMatrix = new Matrix();
			final Matrix m1 = new Matrix(touchImageView.getImageMatrix());

	     	mInvertedMatrix.reset();
	     	float[] v1 = getMatrixValues(m1);
	     	m1.invert(m1);
	     	float[] v2 = getMatrixValues(m1);
			mInvertedMatrix.postTranslate(-v1[2], -v1[5]);
			mInvertedMatrix.postScale(v2[0],v2[4]);
			
			// Map touch coordinates from view space into bitmap space.
			pcanvas.setMatrix(mInvertedMatrix);
			// getMatrix returns a copy of the mapping just set, so all three canvases share the
			// same transform.
			qualityCanvas.setMatrix(pcanvas.getMatrix());
			sketchCanvas.setMatrix(pcanvas.getMatrix());

			switch (event.getAction()) {
		    
			case MotionEvent.ACTION_DOWN:
		    
			touch_start(event.getX(), event.getY());
		    
			break;
		    
			case MotionEvent.ACTION_MOVE:
		    
			touch_move(event.getX(), event.getY());
		    
			break;
		    
			case MotionEvent.ACTION_UP:
		    
			touch_up();
		    
			break;
		  	}  
			
			// Setting the overlay again makes the view show the newly erased pixels.
			touchImageView.setImageBitmap(bitmap);
		    dealt = true;
        }
        	else{

        		((ImageViewTouchAndDraw)mImageView).setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
        		((ImageViewTouchAndDraw)mImageView1).setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
        		
        		// Both views receive the same event, the lower one first, so they pan and zoom
        		// together; only the upper view's result is returned.
        		mImageView.onTouchEvent(event);
        		dealt = touchImageView.onTouchEvent(event);
         	}
		 
		  return dealt;
		}

	/**
	 * Changes the background shown under the overlay. On first launch it only fills both views
	 * with the reset variant. Otherwise it first flattens the old background into the overlay, or
	 * for 5 resets the overlay and records, and then sets the views for the new mode. Modes 3 and
	 * 4 rebuild their tinted bitmap from original each time, so a new myColor takes effect.
	 */
	public void drawMode(int previousMode,int currentMode){

		//Current Mode Condition.	
	    
    	       	
    	if(isFirstTimeLaunch){
    		
    		isFirstTimeLaunch = false;
    	
    		switch(currentMode){
    		
    		case 1:

    			mImageView.setImageBitmapReset(original, true, null);
    			mImageView1.setImageBitmapReset(bitmap, true, null);	
        	 break;
    		case 2:
        	    mImageView.setImageBitmapReset(grayscale, true, null);
        		mImageView1.setImageBitmapReset(bitmap, true, null);	
 		    break;
    		case 3:{
        		// The previous tint is recycled before a new one of the same size is built.
        		if(Colorized != null){	
        			 Colorized.recycle();
        			 Colorized = null;
        		}
         		Colorized = toColor(original,myColor);
         		
     			mImageView.setImageBitmapReset(Colorized, true, null);
     			mImageView1.setImageBitmapReset(bitmap, true, null);	
     		}
        	 break;
    		case 4:{
         		if(Colored != null){	
        			 Colored.recycle();
        			 Colored = null;
        		}
        		Colored = toColorHue(original,myColor);
     			mImageView.setImageBitmapReset(Colored, true, null);
     			mImageView1.setImageBitmapReset(bitmap, true, null);	
     		}
        	break;
    		}
    		
    	}else{		

    		//Previous / present Mode Condition.
    		
    	switch(previousMode){
    			
    		case 1:
    			          	
					// Burns the old background into the overlay: wherever the user erased, the
					// overlay now shows the previous mode's picture.
					combinedTopImage(original,bitmap);
    				break;
    				
    		case 2:	
   					combinedTopImage(grayscale,bitmap);
    				break;
    				
    		case 3:	
    			        
    					combinedTopImage(Colorized,bitmap);
    				break;
    				
    		case 4:	
    					combinedTopImage(Colored,bitmap);
    				break;

    		// Reload builds a fresh overlay filled with the sketch, then createQualityCanvas
    		// resets both records, so every stroke is lost.
    		case 5:	
   			
    			     if(bitmap !=null){
    		  				bitmap.recycle();
    		  				bitmap = null;		
    		          }
    				 bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
	                 pcanvas = new Canvas();
		             pcanvas.setBitmap(bitmap);
		             pcanvas.drawBitmap(grayscale, 0, 0, null); 
    					
    				createQualityCanvas();
    				break;
    			}

    		//current Mode Condition.
    		
    		switch(currentMode){
    	
	    		case 1:
	    			
	    			mImageView.setImageBitmap(original);
	    			mImageView1.setImageBitmap(bitmap);	
	  		        // Replaces the listener with the same one that onCreate set.
	  		        mImageView1.setOnTouchListener(this);
  		        	
				break;
				
	    		case 2:
	   		      mImageView.setImageBitmap(grayscale);
	   		      mImageView1.setImageBitmap(bitmap);	
	   		      mImageView1.setOnTouchListener(this);
	    		break;
	    		
	    		case 3:{
	    			 
	    		 if(Colorized != null){	
		        		 Colorized.recycle();
		        		 Colorized = null;
		          }
	    			Colorized = toColor(original,myColor);
	    			mImageView.setImageBitmap(Colorized);
	    			mImageView1.setImageBitmap(bitmap);	
    			 	mImageView1.setOnTouchListener(this);
    			}break;
	    			
	    		case 4:{
	    			
		    		 if(Colored != null){	
			        		 Colored.recycle();
			        		 Colored = null;
			          }
		    		
		    		Colored = toColorHue(original,myColor);
	    			mImageView.setImageBitmap(Colored);
	    			mImageView1.setImageBitmap(bitmap);	
	    			mImageView1.setOnTouchListener(this);
	    		}
	    		break;

    		}
    		    		}
	}
	
	/**
	 * Applies the same view-to-bitmap mapping as onTouch, but to pcanvas only.
	 */
	void setCanvasMatrix(){
		 final Matrix mInvertedMatrix = new Matrix();
		 final Matrix m1 = new Matrix(mImageView1.getImageMatrix());
		 mInvertedMatrix.reset();
	     float[] v1 = getMatrixValues(m1);
	     m1.invert(m1);
	     float[] v2 = getMatrixValues(m1);
	     mInvertedMatrix.postTranslate(-v1[2], -v1[5]);
	     mInvertedMatrix.postScale(v2[0],v2[4]);
	     pcanvas.setMatrix(mInvertedMatrix);
	}
	
	/**
	 * Fits the source aspect ratio into a square of side maxResolution: the longer side gets
	 * maxResolution and the other side is derived. With maxResolution 700, 4000 by 3000 gives 700
	 * by 525 and 3000 by 4000 gives 525 by 700. A square source takes the else branch and gives
	 * 700 by 700.
	 */
	public void getAspectRatio(){
		
		   if(GalleryActivity.isFbImageSelected){
			   origWidth = GalleryActivity.fbBitmap.getWidth();
 	           origHeight = GalleryActivity.fbBitmap.getHeight();
		   }else{
			   
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = true;
		        // A bounds-only decode reads just the header of the file.
		        BitmapFactory.decodeFile(ImagePath, options);
		 
		        origWidth = options.outWidth;
		        origHeight = options.outHeight;
		   }
		   float scaleFactor = origWidth/origHeight;

           float  scaleWidth = 0f, scaleHeight = 0f;
		   
		   if(scaleFactor > 1){
		   
	           scaleWidth = maxResolution;
		       scaleHeight = scaleWidth/scaleFactor;
		   
		   }else{
		   
			   scaleHeight = maxResolution;
			   scaleWidth = scaleHeight * scaleFactor;
		   }
		
		   imageViewWidth = (int) scaleWidth;
		   imageViewHeight = (int) scaleHeight;
	}
	
	/**
	 * Builds all state in order: view size, view-size original, share-size copy, sketch, eraser
	 * paint, overlay, first display, then the records. createQualityCanvas needs both original and
	 * grayscale, so it runs last.
	 */
	public void initFunction()
	{
		getAspectRatio();

		if(GalleryActivity.isFbImageSelected)
			original = getResizedBitmap(GalleryActivity.fbBitmap, imageViewWidth, imageViewHeight);
		else
			original = getResizedOriginalBitmap();
		
		// The picked file is gone or holds no image: say so and go back to the start screen.
		if(original == null){
			Toast.makeText(this, "Image could not be opened!", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		// The sizes are read again from the decoded bitmap, because rotation may have swapped them
		// and rounding may move them by a pixel.
		imageViewWidth = original.getWidth();
		   
		imageViewHeight = original.getHeight();
		   
		// The share size comes from origWidth and origHeight, which are still unrotated; the
		// decode scales to that size before applying rotation.
		getShareDimensions();
		   
		if(GalleryActivity.isFbImageSelected){
			
			myBitmap = getResizedBitmap(GalleryActivity.fbBitmap, shareWidth, shareHeight);
		}else
			myBitmap = getRealBitmap();
		
		 // Both original and myBitmap are rotated by now, so zeroing the rotation keeps the later
		 // resizes in createFinalImage from turning the records again.
		 rotation = 0;
		
         // The sketch is built from original, so it matches the view size.
         grayscale = toPencilSketch(original);
         
         mPaint = new Paint();
         // Alpha 0 combined with DST_IN makes this paint an eraser.
         mPaint.setAlpha(0);
         mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
         mPaint.setAntiAlias(true);
         mPaint.setStyle(Paint.Style.STROKE);
         mPaint.setStrokeJoin(Paint.Join.ROUND);
         mPaint.setStrokeCap(Paint.Cap.ROUND);
         mPaint.setStrokeWidth(SettingsActivity.brushsize + 5);
         mPaint.setFilterBitmap(false);
           
         
         bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
         pcanvas = new Canvas();
         pcanvas.setBitmap(bitmap);
         // The overlay starts as a full copy of the sketch, which hides the background completely.
         pcanvas.drawBitmap(grayscale, 0, 0, null);
           
         isFirstTimeLaunch = true;
         
         // The previous mode passed here is 0, because the first-launch branch ignores it.
         drawMode(0,currentMode);
         
		 createQualityCanvas();
	}
	int shareWidth = 0, shareHeight = 0;
	
	/**
	 * Caps the export at 600 pixels on the longer side and keeps the aspect ratio; smaller sources
	 * keep their size. Example: 4000 by 3000 gives 600 by 450, while 500 by 400 stays as it is.
	 */
	public void getShareDimensions(){
			   
		   shareWidth = (int) origWidth;
		   
		   shareHeight = (int) origHeight;
		   
		   int maxSize = 600;
		   
		   if(shareWidth > maxSize || shareHeight > maxSize){
				
		    float scaleFactor = origWidth/origHeight;

            float  scaleWidth = 0f, scaleHeight = 0f;
		   
		   if(scaleFactor > 1){
		   
	           scaleWidth = maxSize;
		       scaleHeight = scaleWidth/scaleFactor;
		   
		   }else{
		   
			   scaleHeight = maxSize;
			   scaleWidth = scaleHeight * scaleFactor;
		   }
		
		   shareWidth = (int) scaleWidth;
		   shareHeight = (int) scaleHeight;
		   
		   }
	          
	}
	
	 /**
	  * Recolours bmpOriginal in place and returns it. Wherever the matching qualityBitmap pixel
	  * has nonzero alpha, the pixel takes that pixel's hue and saturation and keeps its own
	  * brightness; transparent record pixels leave it unchanged. Both bitmaps must be the same
	  * size, and bmpOriginal must be mutable.
	  */
	 public Bitmap colorBlending(Bitmap bmpOriginal,Bitmap qualityBitmap) {
	        int height, width, R, G, B, A;
	        
	        height = bmpOriginal.getHeight();
	        width = bmpOriginal.getWidth();  
	        
	        //get bitmap pixel array 
	        int[] pix = new int[width * height]; 
	        bmpOriginal.getPixels(pix, 0, width, 0, 0, width, height); 
	        
	        int index; 
	        
	        float[] hsvOrigColor = new float[3];
	          
	        float[] hsvTintColor = new float[3];
		        
		    float[] hsvRecolor = new float[3];

	        for(int y = 0; y < height; y++)
	        {
	            for(int x = 0; x < width; x++)
	            {
	                index = y * width + x;
	                
	                R = (pix[index] >> 16) & 0xff; // red of original pixel
	                
	                G = (pix[index] >> 8) & 0xff; // green of original pixel
	                
	                B = pix[index] & 0xff; // blue of original pixel
	                
	                Color.RGBToHSV(R, G, B, hsvOrigColor);
	                
	                A = (qualityBitmap.getPixel(x,y) >> 24) & 0xff; // alpha of painted pixel
            // Colour strokes erase the record to alpha 0, so those pixels stay in colour. Grey
            // strokes are black, with saturation 0, and give a grey of the original brightness.
            // Tint strokes carry myColor's hue and saturation, and untouched record pixels hold
            // the view-size original, so they give back about the same colours.
            if (A != 0 ){
	                
	                	pix[index] = qualityBitmap.getPixel(x,y);

	                	//Colorize 
	                	Color.colorToHSV(pix[index], hsvTintColor);
	                    
	      	            hsvRecolor[0] = hsvTintColor[0];
	      	                
	      	            hsvRecolor[1] = hsvTintColor[1];
	      	                
	      	            hsvRecolor[2] = hsvOrigColor[2];
	      	              
	      	            pix[index] = Color.HSVToColor(hsvRecolor);
            }
	            }
	        }
	         
	        // Writing the pixels back needs a mutable bitmap; createFinalImage passes one that it
	        // created itself.
	        bmpOriginal.setPixels(pix, 0, width, 0, 0, width, height);
	        return bmpOriginal;
	    }
	 
	 /**
	  * Works in place on bmpOriginal: every pixel with nonzero alpha is replaced by the same pixel
	  * of the second bitmap, and transparent pixels stay as they are. createFinalImage uses it to
	  * turn smallSketch back into sketch pixels wherever strokes did not erase it, since grey
	  * strokes painted it black.
	  */
	 public Bitmap setAlpha(Bitmap bmpOriginal,Bitmap qualityBitmap) {
	        int height, width, A;
	        
	        height = bmpOriginal.getHeight();
	        width = bmpOriginal.getWidth();  
	        
	        //get bitmap pixel array 
	        int[] pix = new int[width * height]; 
	        bmpOriginal.getPixels(pix, 0, width, 0, 0, width, height); 
	        
	        int index; 

	        for(int y = 0; y < height; y++)
	        {
	            for(int x = 0; x < width; x++)
	            {
	                index = y * width + x;
	                
	                A = (pix[index] >> 24) & 0xff; // alpha of original pixel
  
	                if (A != 0 ){
	                
	                	pix[index] =  qualityBitmap.getPixel(x,y);
	                }
	            }
	        }
	         
	        bmpOriginal.setPixels(pix, 0, width, 0, 0, width, height);
	        return bmpOriginal;
	    }
	 
	/**
	 * Starts a stroke at the touch point in view coordinates; the canvas matrix set in onTouch
	 * maps it to bitmap pixels. The width is read again so a brush size changed in settings
	 * applies from the next stroke.
	 */
	private void touch_start(float x, float y) {
	    mPaint.setStrokeWidth(SettingsActivity.brushsize + 5);
	    tmpPath.reset();
	    tmpPath.moveTo(x, y);
	    mX = x;
	    mY = y;
	}
    
	/**
	 * Minimum move in view pixels, on either axis, before a segment is drawn, so small jitter does
	 * not add segments.
	 */
	protected static final float TOUCH_TOLERANCE = 4;
	/**
	 * Holds only the current segment, in view coordinates.
	 */
	protected Path tmpPath = new Path();
	
	private void touch_move(float x, float y) {
	    float dx = Math.abs(x - mX);
	    float dy = Math.abs(y - mY);
	    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	        
	    	// Curves from the last midpoint, through the previous touch point, to the midpoint of
	    	// the new one, so that joined segments stay smooth. Example: a stroke starting at (0,
	    	// 0) that moves to (10, 0) draws up to (5, 0); the next segment starts at (5, 0), and
	    	// mX becomes 10.
	    	tmpPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	        pcanvas.drawPath(tmpPath, mPaint);
	        drawCircle();
	        // The path is cleared so the next call draws only the new piece; it then restarts at
	        // the midpoint where this segment ended.
	        tmpPath.reset();
	        tmpPath.moveTo((x + mX)/2, (y + mY)/2);
	        mX = x;
	        mY = y;
	    }
	}
	
	/**
	 * Only clears the path; the piece from the last midpoint to the point where the finger lifts
	 * is not drawn.
	 */
	private void touch_up() {
	   
		tmpPath.reset();
	}
	
	/**
	 * Copies the current segment onto the two records with a paint chosen for the current mode;
	 * mode 4 draws nothing. Fresh paints are made on each call, so an xfermode set for one mode
	 * does not carry over to the next.
	 */
	void drawCircle(){
		  
		Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setFilterBitmap(false);
        mPaint.setStrokeWidth(SettingsActivity.brushsize + 5);
        
        Paint sPaint = new Paint();
        sPaint.setAntiAlias(true);

        sPaint.setStyle(Paint.Style.STROKE);
        sPaint.setStrokeJoin(Paint.Join.ROUND);
        sPaint.setStrokeCap(Paint.Cap.ROUND);
        sPaint.setFilterBitmap(false);
        sPaint.setStrokeWidth(SettingsActivity.brushsize + 5);
		
		switch (currentMode) {
		
		// Colour mode erases both records, so the export keeps the colour there and drops the
		// sketch.
		case 1: 
			
			    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				mPaint.setAlpha(0);
				qualityCanvas.drawPath(tmpPath, mPaint);
		    	
				sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				sPaint.setAlpha(0);
		    	sketchCanvas.drawPath(tmpPath, sPaint);
				
				break;
				
		// Grey mode draws opaque black, the default paint colour, on both records. colorBlending
		// turns black record pixels grey, and setAlpha later swaps the black sketch pixels back
		// for sketch.
		case 2: 
				
				mPaint.setAlpha(255);
				qualityCanvas.drawPath(tmpPath, mPaint);
            	
				sPaint.setAlpha(255);
            	sketchCanvas.drawPath(tmpPath, sPaint);				
				
				break;
				
		// Tint mode paints myColor on the quality record and erases the sketch record, so the
		// export shows the tinted original without sketch there.
		case 3: 
				mPaint.setAlpha(255);
				mPaint.setColor(myColor);
				qualityCanvas.drawPath(tmpPath, mPaint);
				
				sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			    sPaint.setAlpha(0);
			    sketchCanvas.drawPath(tmpPath, sPaint);
				
				break;
				
				}	
		
	}
	
	/**
	 * Resets both records to their untouched state at view size: qualityBitmap becomes a copy of
	 * original and smallSketch a copy of the sketch. Their canvases start with the identity matrix
	 * until the next touch sets one.
	 */
	public void createQualityCanvas(){
	
		if(qualityBitmap!=null){
			qualityBitmap.recycle();
			qualityBitmap = null;
		}
		qualityCanvas = new Canvas();
		qualityBitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
		qualityCanvas.setBitmap(qualityBitmap);
		qualityCanvas.drawBitmap(original, 0, 0, null);
		
		Bitmap sketch = grayscale.copy(Bitmap.Config.ARGB_8888, true);
		
		sketchCanvas = new Canvas();
		smallSketch = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
		sketchCanvas.setBitmap(smallSketch);
		sketchCanvas.drawBitmap(sketch, 0, 0, null);
	
	}
	
	Bitmap myBitmap = null;
	
	/**
	 * Builds the export at share size. It copies myBitmap into a mutable bitmap and colour-blends
	 * that with the quality record scaled up. It then draws the surviving sketch, also scaled up,
	 * on top and leaves the result in saveShareBitamp. It needs initFunction to have run and uses
	 * the records as they stand.
	 */
	public void createFinalImage(){
	
		if(saveShareBitamp!=null){
			saveShareBitamp.recycle();
			saveShareBitamp = null;
		}
		if(originalSizeBitmap!=null){
			originalSizeBitmap.recycle();
			originalSizeBitmap = null;
		}
			int realWidth  = 	myBitmap.getWidth();
		   
		    int realHeight  = 	myBitmap.getHeight();
		
	               originalSizeBitmap = Bitmap.createBitmap(realWidth, realHeight, Bitmap.Config.ARGB_8888);
	               Canvas finalCanvas = new Canvas();
	               finalCanvas.setBitmap(originalSizeBitmap);
	               finalCanvas.drawBitmap(myBitmap, 0, 0, null);
	               // Zeroed again so the resizes below do not rotate the view-size records.
	               rotation = 0;
	            
	               // The view-size record is scaled to the export size so colorBlending can read
	               // it pixel by pixel.
	               Bitmap resizedQuality = getResizedBitmap(qualityBitmap, realWidth, realHeight); 
	               
	          	   saveShareBitamp = colorBlending(originalSizeBitmap,resizedQuality);
	          	   
	          	   // A fresh copy of the sketch supplies the pixels for setAlpha, which changes
	          	   // smallSketch in place.
	          	   Bitmap bmp = grayscale.copy(Bitmap.Config.ARGB_8888, true);
	          	   
			   	   Bitmap bmp1 = setAlpha(smallSketch, bmp);
			   	   
			   	   Bitmap topSketch = getResizedBitmap(bmp1, realWidth, realHeight); 
			   	   
	          	   Canvas highCanvas = new Canvas();
	          	   highCanvas.setBitmap(saveShareBitamp);
	          	   // Transparent pixels of topSketch, where strokes erased the sketch, let the
	          	   // colour-blended image show through.
	          	   highCanvas.drawBitmap(topSketch, 0, 0, null);
	          	               
	}
		
	/**
	 * Uses the same two-pass decode as getResizedOriginalBitmap, but to share size and without
	 * storing the result; it returns null on a read error.
	 */
	public Bitmap getRealBitmap()
	{
	        try
			{
	        	
	        	  BitmapFactory.Options options = new BitmapFactory.Options();
	  	        
	  	             options.inJustDecodeBounds = true;
	  	          
	  	        
		  	        FileInputStream boundsStream = new FileInputStream(ImagePath);
		  	        BitmapFactory.decodeStream(boundsStream, null, options);
		  	        boundsStream.close();

				    int midDestWidth = shareWidth;
					
					int midDestHeight = shareHeight;
					 
					int midSrcWidth = options.outWidth;
					int midSrcHeight = options.outHeight;
					
					int mniSampleSize = 1;
					while (midSrcWidth / 2 > midDestWidth) {
						midSrcWidth /= 2;
						midSrcHeight /= 2;
						mniSampleSize *= 2;
					}
					final float midXScale = ((float) midDestWidth) / midSrcWidth;
					final float midYScale = ((float) midDestHeight) / midSrcHeight;
	
					options.inJustDecodeBounds = false;

					options.inDither = false;
					options.inSampleSize = mniSampleSize;
					options.inScaled = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					FileInputStream pixelStream = new FileInputStream(ImagePath);
					Bitmap sampledSrcBitmap = BitmapFactory.decodeStream(pixelStream, null, options);
					pixelStream.close();

					Matrix matrix = new Matrix();
					matrix.postScale(midXScale, midYScale);
					matrix.postRotate(rotation);
					return Bitmap.createBitmap(sampledSrcBitmap, 0, 0, sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(), matrix, true);
			}
			catch (IOException e) 
			{
			}
	    return null;
	}
	
	/**
	 * Recycles the view-size and working bitmaps held in instance fields; the static bitmaps are
	 * left as they are.
	 */
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	  	if(original != null)
	  	{
	  		original.recycle();
	  		original = null;
	  	}
	  	
	  	if(grayscale != null)
	  	{
	  		grayscale.recycle();
	  		grayscale = null;
	  	}
	  	
	  	if(bitmap!=null)
	  	{
	  		bitmap.recycle();
	  		bitmap = null;
	  	}


	  	if(myCombinedBitmap!=null){
	  		myCombinedBitmap.recycle();
	  		myCombinedBitmap = null;
	  	}
	  	

	  	if(Colored!=null){
	  		Colored.recycle();
	  		Colored = null;
	  	}
	  	
	  	if(Colorized!=null){
	  		Colorized.recycle();
	  		Colorized = null;
	  	}
	  	
	  	if(qualityBitmap!=null){
	  		qualityBitmap.recycle();
	  		qualityBitmap = null;
	  	}
	  	
	  	if(blackBmp!=null){
	  		blackBmp.recycle();
	  		blackBmp = null;
	  	}
	  
	  	if(resized!=null){
	  		resized.recycle();
	  		resized = null;
	  	}
	  		
	  	if(originalSizeBitmap!=null){
	  		originalSizeBitmap.recycle();
	  		originalSizeBitmap = null;
	  	}
	
	}
 	 
	/**
	 * Opens a colour picker that starts at green; on confirm it stores the colour, switches to
	 * mode 3 and redraws. drawMode runs even when mode 3 is already active, which flattens the old
	 * tint into the overlay before the new colour is built.
	 */
	public void colorpicker(){
	        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this,Color.GREEN, new AmbilWarnaDialog.OnAmbilWarnaListener() {

	                 @Override
	                 public void onCancel(AmbilWarnaDialog dialog) {
	                }

	                @Override
	                public void onOk(AmbilWarnaDialog dialog, int color) {
	                     
	   	                myColor = color;
	   	                currentMode = 3;
	                  	drawMode(previousMode,currentMode);
	      	        	previousMode = 3;
	      	        	
	    	       btncolorize.setColorFilter(Color.MAGENTA, PorterDuff.Mode.MULTIPLY);
    	           btnzoom.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
       			   btngray.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    			   btncolor.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
      	        	
	                }

	       });

	        dialog.show();

	}
}
