/*
 * Loads a URL or an external-storage path into a TouchImageView subclass. It uses the same
 * three-way source choice in loadImage and the same single-task download with a URL check in
 * applyResult. Cache hits are found with isCached and taken without a recycled check. Every
 * decoded or downloaded bitmap goes into the image cache, and also into the soft cache while
 * shouldCacheSoft is set. displayBitmap records the bitmap and shows it as a background in
 * showLoading mode or as the image otherwise.
 */
package com.ixsatra.sports.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.app.AppCache;
import com.ixsatra.sports.utils.BitmapUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

public class RemoteImageZoomView extends TouchImageView {

	private String currentUrl = null;
	private int placeholderId = 0;
	private Bitmap currentBitmap;
	private boolean isLoading = false;
	private boolean shouldCompress = true;
	private boolean showLoading = false;
	private Integer backgroundResId;
	/**
	 * Gates only the soft cache; the image cache is written regardless.
	 */
	private boolean shouldCacheSoft = true;
	private ListView listView;
	private int listPosition;

	public RemoteImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RemoteImageZoomView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing exceptions are swallowed and trigger a reload of currentUrl.
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			if (currentUrl != null) {
				loadImage(currentUrl);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			super.draw(canvas);
		} catch (Exception e) {
			if (currentUrl != null) {
				loadImage(currentUrl);
			}
		}
	}

	private void showPlaceholder() {

		if (backgroundResId != null) {
			setBackgroundResource(backgroundResId);

		} else if (showLoading) {
			// With showLoading and no explicit resource, this drawable is the placeholder.
			setBackgroundResource(R.drawable.share_photo);

		}
	}

	public void loadImage(String url) {
		if (url != null && url.length() >= 1) {
			if (!url.equals(currentUrl)) {
				currentUrl = url;
			}

			AppCache.ImageCache imgCache = AppCache.getInstance().getImageCache();
			// The key is the URL plus the compress flag, e.g. a.jpgtrue; isCached and get are two
			// separate lookups of it.
			if (imgCache.isCached(url + String.valueOf(shouldCompress))) {
				this.displayBitmap(imgCache.get(url + String.valueOf(shouldCompress)));

			} else if (url.indexOf(Environment.getExternalStorageDirectory().getPath() + File.separator) != -1) {

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;

				opts.inPreferredConfig = Bitmap.Config.RGB_565;

				// Decoded synchronously on the calling thread in RGB_565.
				Bitmap bmp = BitmapFactory.decodeFile(url, opts);
				if (shouldCompress) {
					bmp = BitmapUtility.compressImage(bmp);
				}
				if (bmp != null) {
					// Stored so the next loadImage for the same key is a cache hit.
					AppCache.getInstance().getImageCache().put(url + String.valueOf(shouldCompress), bmp);
					if (shouldCacheSoft) {
						WeakReference<Bitmap> softbmp = new WeakReference<Bitmap>(bmp);
						AppCache.getInstance().getSoftImageCache().put(url + String.valueOf(shouldCompress), softbmp);
					}
					this.displayBitmap(bmp);
				} else {
					showPlaceholder();

				}

			} else {
				showPlaceholder();

				try {
					// Only one download per view; a newer URL waits until applyResult finds the
					// mismatch and reloads.
					if (!isLoading) {
						isLoading = true;
						new ZoomImageLoadTask().execute(new String[] { url });
					}
				} catch (RejectedExecutionException e) {
					// Lets a later call retry when the executor refuses the task.
					isLoading = false;
				}
			}

		} else {
			showPlaceholder();
			currentUrl = null;
		}
	}

	private void displayBitmap(Bitmap bitmap) {
		// Recorded first so scheduleLongPress can recycle whatever is shown.
		setCurrentBitmap(bitmap);
		if (showLoading) {
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			this.setBackgroundDrawable(bd);
		} else {
			this.setImageBitmap(bitmap);
		}
	}

	public void setImageUrl(String url) {
		loadImage(url);
	}

	public void setCacheEnabled(boolean enabled) {
		shouldCacheSoft = enabled;
	}

	public void setShouldCompress(boolean isCompress) {
		shouldCompress = isCompress;
	}

	public void setShowLoading(boolean isFullScreen) {
		showLoading = isFullScreen;
	}

	public void setCurrentBitmap(Bitmap bitmap) {
		currentBitmap = bitmap;
	}

	/**
	 * Frees the displayed bitmap and drops the reference; a draw that then fails reloads through
	 * onDraw.
	 */
	public void scheduleLongPress() {
		if (currentBitmap != null) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
	}

	class ZoomImageLoadTask extends AsyncTask {
		private String requestUrl;
		private Bitmap loadedBitmap;

		@Override
		public Object doInBackground(Object[] params) {
			return loadBitmap((String[]) params);
		}

		@Override
		public void onPostExecute(Object result) {
			applyResult((String) result);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		public String loadBitmap(String... urls) {
			this.requestUrl = urls[0];
			InputStream stream = null;
			boolean hasStream = false;
			try {
				String url = this.requestUrl;
				// Runs off the UI thread and writes the task's own loadedBitmap, which applyResult
				// reads on the UI thread.
				loadedBitmap = BitmapUtil.GetBitmap(url, 100);
				if (loadedBitmap != null) {
					// Every successful download is cached here, whatever shouldCacheSoft says.
					AppCache.getInstance().getImageCache().put(requestUrl + String.valueOf(shouldCompress), loadedBitmap);
					if (shouldCacheSoft) {
						WeakReference<Bitmap> softbmp = new WeakReference<Bitmap>(loadedBitmap);
						AppCache.getInstance().getSoftImageCache().put(requestUrl + String.valueOf(shouldCompress), softbmp);
					}
				} 
			} catch (Exception e) {
				if (loadedBitmap != null) {
					if (loadedBitmap.isRecycled()) {
						loadedBitmap.recycle();
					}
				}
				loadedBitmap = null;
				// An empty result with loadedBitmap null means nothing is displayed.
				return "";
			} finally {
				if (hasStream) {
					try {
						stream.close();
					} catch (IOException e) {

					}
				}
			}

			return this.requestUrl;
		}

		public void applyResult(String url) {
			super.onPostExecute(url);

			// Reset before the URL check so the reload branch can start a new task.
			isLoading = false;
			boolean isvisable = true;
			if (loadedBitmap != null) {
				// Skip list rows that have scrolled out of view
				if (listView != null) {
					if (listPosition < listView.getFirstVisiblePosition() || listPosition > listView.getLastVisiblePosition()) {
						isvisable = false;
					}
				}
				if (isvisable) {
					// If the requested URL matches the current one then display the image right away
					if (currentUrl != null && url.equals(currentUrl)) {
						RemoteImageZoomView.this.setBackgroundDrawable(null);
						RemoteImageZoomView.this.displayBitmap(loadedBitmap);
					} else {
						// Otherwise load the current URL again
						if (currentUrl != null && currentUrl.length() > 1) {
							// Restarts with the newest URL requested while this task ran.
							RemoteImageZoomView.this.loadImage(currentUrl);
						}
					}
				}
			}
		}
	}
}
