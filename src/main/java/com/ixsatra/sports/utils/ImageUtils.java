/*
 * Saves bitmaps as JPEG, either to a path or to the app's private file storage, and reads them
 * back. It can also shrink an image to fit the screen width. Every write goes through write, which
 * closes the stream even if compress throws.
 */
package com.ixsatra.sports.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 大图的保存、缓存读取和按屏幕缩放
 */
public class ImageUtils {

	public static void saveImageToSD(Context context, String filePath, Bitmap bitmap, int quality) throws IOException {
		write(new FileOutputStream(filePath), bitmap, quality);
	}

	/**
	 * Gives a 32-character hex name from Tool.getUUID.
	 */
	public static String getTempFileName() {
		return Tool.getUUID();
	}

	/** 从程序的文件目录读取缓存的图片 */
	public static Bitmap getBitmap(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.openFileInput(fileName);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public static void saveImage(Context context, String fileName, Bitmap bitmap) throws IOException {
		// Writes at full quality in private mode, overwriting any file with the same name.
		write(context.openFileOutput(fileName, Context.MODE_PRIVATE), bitmap, 100);
	}

	private static void write(OutputStream out, Bitmap bitmap, int quality) throws IOException {
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

	/** 比屏幕宽的图片按屏幕宽度等比缩小 */
	public static Bitmap reDrawBitMap(Activity activity, Bitmap bitmap) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (bitmap.getWidth() <= dm.widthPixels) {
			return bitmap;
		}
		// Multiplying before dividing keeps integer precision. A 2160x1440 image on a
		// 1080-pixel-wide screen becomes 1080x720.
		int height = bitmap.getHeight() * dm.widthPixels / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, dm.widthPixels, height, true);
	}
}
