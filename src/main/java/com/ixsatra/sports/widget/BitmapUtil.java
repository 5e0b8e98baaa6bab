/*
 * Fetches remote bitmaps through a process-wide LRU cache keyed by URL, and writes bitmaps to
 * files as JPEG or another format. Failures in both directions come back as null, not exceptions.
 */
package com.ixsatra.sports.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.LruCache;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads bitmaps through a small memory cache, and writes bitmaps to files.
 */
public class BitmapUtil {

	/** Sized by entries: callers recycle the bitmaps they were given, and a recycled bitmap has no byte count. */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

	/**
	 * Blocks while it downloads, so it runs off the UI thread. A quality under 100 decodes at a
	 * smaller sample size; null means failure.
	 */
	public static Bitmap GetBitmap(String url, int quality) {
		// The cache key is the URL alone, so a bitmap cached at one quality is returned for a
		// later call that asks for a different quality. A null URL skips the cache lookup, and new
		// URL(null) then throws MalformedURLException, which returns null.
		Bitmap bitmap = url == null ? null : cache.get(url);
		// A cached bitmap that a caller has recycled is treated as a miss and downloaded again.
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		InputStream in = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The sample size is 100 divided by quality, using integer division. Quality 50 gives
			// 2, 30 gives 3, and 0 or anything over 100 gives 1.
			opts.inSampleSize = Math.max(1, 100 / Math.max(1, quality));
			in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
		if (bitmap != null) {
			// Only successful decodes are cached, so failures are retried on the next call.
			cache.put(url, bitmap);
		}
		return bitmap;
	}

	public static void deleteCache() {
		cache.evictAll();
	}

	/**
	 * Saves a JPEG to DCIM/.nomedia/fileName, the path the callers then media-scan.
	 */
	public static void saveBmpToSd(Bitmap bitmap, String fileName, int quality) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".nomedia");
		dir.mkdirs();
		// Any failure is ignored here, because the File that writeBitmap returns is not used.
		writeBitmap(bitmap, new File(dir, fileName), Bitmap.CompressFormat.JPEG, quality);
	}

	/**
	 * Returns the file written, or null on failure.
	 */
	public static File writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The file is opened before the null check, so a null bitmap still creates or
			// truncates the file before null is returned.
			return bitmap != null && bitmap.compress(format, quality, out) ? file : null;
		} catch (IOException e) {
			return null;
		} finally {
			close(out);
		}
	}

	private static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}
