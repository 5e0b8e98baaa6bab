/*
 * Writes a bitmap to the given path as a PNG at quality 100 through BitmapUtil.writeBitmap; no
 * cropping happens here.
 */
package com.ixsatra.sports.widget.crop;

import android.graphics.Bitmap;

import com.ixsatra.sports.widget.BitmapUtil;

import java.io.File;

/**
 * Writes an already cropped bitmap as a PNG file for upload.
 */
public class ImageCropper {

	/**
	 * Returns the file at path, or null when it could not be written.
	 */
	public static File saveBitmap(Bitmap bitmap, String path) {
		return BitmapUtil.writeBitmap(bitmap, new File(path), Bitmap.CompressFormat.PNG, 100);
	}

	/**
	 * crop, saveBitmapToFile, saveCroppedImage and cropBitmap only delegate to saveBitmap with the
	 * same arguments.
	 */
	public static File crop(Bitmap bitmap, String path) {
		return saveBitmap(bitmap, path);
	}

	public static File saveBitmapToFile(Bitmap bitmap, String path) {
		return saveBitmap(bitmap, path);
	}

	public static File saveCroppedImage(Bitmap bitmap, String path) {
		return saveBitmap(bitmap, path);
	}

	public static File cropBitmap(Bitmap bitmap, String path) {
		return saveBitmap(bitmap, path);
	}
}
