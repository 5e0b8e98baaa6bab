/*
 * Decodes images from files, Uris and assets, samples and compresses them, and crops them around
 * the centre. Streams are always closed through close, and most failures come back as null rather
 * than an exception.
 */
package com.ixsatra.sports.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * 图片的读取、缩放、压缩和裁剪
 */
public class BitmapUtility {
	private static final int MAX_COMPRESSED_SIZE = 100 * 1024;

	/** 文件不存在或无法解码时返回 null */
	public static Bitmap LoadBitmapFromFile(String path) {
		// Zero sizes skip the sampling loop, so the file is decoded at full size.
		return decodeSampledBitmapFromResource(path, 0, 0);
	}

	public static void DeleteFile(String path) {
		if (!StringUtils.isEmpty(path)) {
			// The result of delete is ignored, so a missing file is not an error.
			new File(path).delete();
		}
	}

	/** 以一半的尺寸解码（相册或相机的 Uri） */
	public static Bitmap scaleToHalf(Context context, Uri uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With an inSampleSize of 2, a 4000x3000 photo decodes as 2000x1500.
		options.inSampleSize = 2;
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Wraps the path in a file Uri and uses the content resolver path above.
	 */
	public static Bitmap scaleToHalf(Context context, String path) {
		return scaleToHalf(context, Uri.fromFile(new File(path)));
	}

	/** 逐步降低 JPEG 质量，直到不超过 100KB */
	public static Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality drops by 10 each round. Once it reaches 10 the loop stops even if the result is
		// still over the limit, so there are at most ten encodes.
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > MAX_COMPRESSED_SIZE && quality > 10) {
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// The returned bitmap is decoded from the JPEG bytes, so it carries the compression loss.
		// It is a new object, not the input.
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}

	/** 从文件按所需尺寸抽样解码；尺寸为 0 时按原大小 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		// A missing path or file returns null before any decoding.
		if (StringUtils.isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size into outWidth and outHeight.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// The sample size doubles while both halved sides still reach the request. For 4000x3000
		// with a request of 1000x700, it goes 1 → 2 → 4, then stops because 4000/8 is less than
		// 1000, so the result is 1000x750.
		while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** 居中裁剪为 宽/高 = ratio */
	public static Bitmap cropImage(Bitmap bitmap, float ratio) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// For 400x300 with a ratio of 1, the width is too big, so w = 300 and x = 50, which gives
		// the middle 300x300. Otherwise the height is trimmed in the same way.
		if (width > height * ratio) {
			int w = (int) (height * ratio);
			return Bitmap.createBitmap(bitmap, (width - w) / 2, 0, w, height);
		}
		int h = (int) (width / ratio);
		return Bitmap.createBitmap(bitmap, 0, (height - h) / 2, width, h);
	}

	/** 居中裁剪为正方形并写回原文件，再像裁剪界面那样回到调用者：onActivityResult(requestCode, RESULT_OK)，"data" 为该文件路径 */
	public static void cropPhoto(final Activity activity, String path, final int requestCode) throws IOException {
		// Throws if the file cannot be decoded, because cropImage needs a non-null bitmap.
		Bitmap square = cropImage(LoadBitmapFromFile(path), 1);
		// Overwrites the source file with the square image.
		FileOutputStream out = new FileOutputStream(path);
		try {
			square.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
		final Intent data = new Intent().putExtra("data", path);
		// Posted to the main looper so the result is delivered on the UI thread, even when this is
		// called from a worker thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					result.setAccessible(true);
					result.invoke(activity, requestCode, Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
