/*
 * Lets the user pick a head photo from the gallery or take one with the camera, then passes it to
 * a crop step and returns the cropped result to the caller. onCreate reads the mode from the
 * "pick_app" extra, and onResume starts the matching picker once. onActivityResult scales the
 * returned image with BitmapUtility.scaleToHalf, writes it as TEMPIMG.jpeg and starts cropPhoto
 * with request code 3. The crop's result comes back with code 3 and is passed on as the "data"
 * extra. Static helpers read the EXIF rotation of a file and rotate a bitmap.
 */
package com.ixsatra.sports.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ixsatra.sports.R;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.utils.BitmapUtility;
import com.ixsatra.sports.utils.DebugLog;
import com.ixsatra.sports.utils.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PickHeadPhotoActivity extends BaseActivity{

	/**
	 * Points at TEMPIMG.jpeg in Tool.getFileDir(), where the camera is told to write its capture.
	 */
	private Uri photoUri = null;
	public static final int PICKED_WITH_DATA = 1;
	public static final int CAMERA_WITH_DATA = 2;

	/**
	 * onResume runs again whenever a picker or the crop screen returns, so this flag stops a
	 * second picker from starting; exitPick clears it.
	 */
	private boolean pickStarted = false;
	private Bitmap headPhoto = null;
	/**
	 * 1 opens the gallery, 2 opens the camera, and any other value (including the default 0)
	 * finishes at once.
	 */
	private int pickMode = 0; 
	private boolean needCrop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabcamera);
		if(getIntent()==null){
			AppManager.getInstance().finishActivity(this);
		}else{
			pickMode = getIntent().getIntExtra("pick_app",0);
			needCrop = getIntent().getBooleanExtra("is_crop",false);
		}
	}

	private void startPicker(){
		switch(pickMode){
		case 1:
			startGallery();break;
		case 2:
			startCamera();break;
		default:
			AppManager.getInstance().finishActivity(this);
			break;
		}
	}

  /**
   * Maps the EXIF orientation tag to clockwise degrees, e.g. ORIENTATION_ROTATE_270 gives 270; any
   * other tag value or an IOException gives 0.
   */
  public static int readPictureDegree( String path){  
      int degree  = 0;
      try {
              ExifInterface exifInterface = new ExifInterface(path);
              int oritentation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
            		  ExifInterface.ORIENTATION_NORMAL);
              switch (oritentation) {
                  case ExifInterface.ORIENTATION_ROTATE_90:
                      degree = 90;
                      break;
                  case ExifInterface.ORIENTATION_ROTATE_180:
                      degree = 180;
                      break;
                  case ExifInterface.ORIENTATION_ROTATE_270:
                      degree = 270;
                      break;
              }
      }catch (IOException e) {
              e.printStackTrace();
      }
      return degree;
  }


/**
 * Returns the input unchanged when degrees is 0, the bitmap is null, or createBitmap runs out of
 * memory.
 */
public static Bitmap rotate(Bitmap b, int degrees) {
 if (degrees != 0 && degrees != 0 && b != null) {
     Matrix m = new Matrix();
     m.setRotate(degrees, b.getWidth(), b.getHeight());
     try {
         Bitmap b2 = Bitmap.createBitmap(
                     b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        // createBitmap may hand back the same instance, and recycling it then would destroy the
        // result.
        if (b != b2) {
            b.recycle();
             b = b2;
         }
     } catch (OutOfMemoryError ex) {
     }
 }
return b;
}

	
	@Override
	protected void onResume() {
		super.onResume();
		if(!pickStarted){
			pickStarted = true;
			startPicker();
		}
	}

	private void startCamera(){
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String path = Tool.getFileDir();
	    // A fixed file name lets onActivityResult rebuild the same URI without relying on this
	    // field.
	    photoUri = Uri.fromFile(new File(path,"TEMPIMG.jpeg"));
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(cameraIntent, CAMERA_WITH_DATA);
	}

	private void startGallery(){
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PICKED_WITH_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result, including a cancelled crop, ends the screen with RESULT_CANCELED.
		if (resultCode != RESULT_OK) {
			setResult(RESULT_CANCELED);
			exitPick();
		} else {
			switch (requestCode) {
			case PICKED_WITH_DATA:
				if (data.getData() != null) {
					headPhoto = BitmapUtility.scaleToHalf(this,data.getData());
				}
				break;
			case CAMERA_WITH_DATA:{
				String path = Tool.getFileDir();
			    photoUri = Uri.fromFile(new File(path,"TEMPIMG.jpeg"));
				if (photoUri != null) {
					headPhoto = BitmapUtility.scaleToHalf(this,photoUri);
				}
				// The capture is deleted once scaled; the same name is reused below as the crop
				// input.
				BitmapUtility.DeleteFile(path+"TEMPIMG.jpeg");
			}
				break;
			// Code 3 matches the request code passed to cropPhoto below, so the crop's "data"
			// string is handed to the caller unchanged.
			case 3:{
				// result of the crop started by cropPhoto
				String tempPhotopath=data.getStringExtra("data");
				setResult(RESULT_OK, new Intent().putExtra("data", tempPhotopath));
				exitPick();
				return;
			}
			}

			// Both sources end here: JPEG at quality 100, then the crop is started and the
			// activity stays open for its result.
			if (headPhoto != null) {
				DebugLog.logd("Head picture  return tempPhoto Width："+headPhoto.getWidth()+"  Height:"+headPhoto.getHeight());
				String path = Tool.getFileDir();
				String picPath = path + "TEMPIMG.jpeg";
				try{
					FileOutputStream out = new FileOutputStream(picPath);
					headPhoto.compress(Bitmap.CompressFormat.JPEG, 100, out);
					BitmapUtility.cropPhoto(this,picPath,3);
				}catch (Exception e){
					e.printStackTrace();
					exitPick();
					return;
				}
				// headPhoto is not cleared here, so the later call in onDestroy relies on the
				// isRecycled check.
				recycleBitmap(headPhoto);
			} else {
				exitPick();
			}
		}
	}
	
	
	private void exitPick(){
		pickStarted = false;
		AppManager.getInstance().finishActivity(this);
	}
	
	/**
	 * Skips null and already recycled bitmaps, so calling it twice is harmless.
	 */
	private void recycleBitmap(Bitmap tempPhoto){
		if(tempPhoto!=null && !tempPhoto.isRecycled()){
			tempPhoto.recycle();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleBitmap(headPhoto);
	}
	
}
