/*
 * Shows an image given by a URL or a file path, and loadImage picks one of three sources. It first
 * checks an in-memory cache entry keyed by the URL plus the compress flag. A path under external
 * storage is decoded at once, and anything else goes to a background ImageLoadTask. The task's
 * applyResult runs on the UI thread, clears isLoading, and displays the bitmap only if the view
 * still wants that URL; otherwise it restarts loadImage with the newer currentUrl. displayBitmap
 * sets the bitmap as the image, or as a cropped background in showLoading mode, and records it so
 * recycleBitmap can free it.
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

public class RemoteImageView extends DragImageView {

	/**
	 * The URL the view should show now; a finished download is compared against it, and null means
	 * no image is wanted.
	 */
	private String currentUrl = null;
	private int placeholderId = 0;
	private Bitmap currentBitmap;
	/**
	 * True while an ImageLoadTask runs; at most one task per view is started, and later requests
	 * only update currentUrl.
	 */
	private boolean isLoading = false;
	private boolean shouldCompress = true;
	/**
	 * Switches display to background mode, where the bitmap is cropped and set as the background,
	 * and selects the loading drawable as the placeholder.
	 */
	private boolean showLoading = false;
	private boolean recyclable = true;
	private boolean shouldCrop = true;
	private boolean cacheEnabled = true;
	private Integer backgroundResId;
	/**
	 * Set only by the list overload of loadImage; applyResult uses it with listPosition to skip
	 * rows that are off screen.
	 */
	private ListView listView;
	private int listPosition;

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RemoteImageView(Context context) {
		super(context);
	}

	public void setBackgroundResId(Integer resId) {
		backgroundResId = resId;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Any exception while drawing, such as one from a recycled bitmap, is swallowed and the
		// current URL is loaded again, from cache or by a new download.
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

		// An explicit background resource wins over the loading drawable; with neither, the
		// current background is left as is.
		if (backgroundResId != null) {
			setBackgroundResource(backgroundResId);

		} else if (showLoading) {
			setBackgroundResource(R.drawable.loadingsmall);

		}
	}

	public void loadImage(String url, int listPosition2, ListView mainListView) {

		this.listPosition = listPosition2;
		this.listView = mainListView;
		loadImage(url);
	}

	public void loadImage(String url) {
		// A null or empty URL clears currentUrl, so a pending download will not be displayed.
		if (url != null && url.length() >= 1) {
			if (!url.equals(currentUrl)) {
				currentUrl = url;
			}

			AppCache.ImageCache imgCache = AppCache.getInstance().getImageCache();
			// Cache keys append the compress flag, so one URL compressed and uncompressed gives
			// two separate entries; for example a.jpg with compression becomes a.jpgtrue. A
			// recycled entry counts as a miss.
			Bitmap cacheBitmap = cacheEnabled ? imgCache.get(url + String.valueOf(shouldCompress)) : null;
			if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
				this.displayBitmap(cacheBitmap);

			} else if (url.indexOf(Environment.getExternalStorageDirectory().getPath() + File.separator) != -1) {

				// A path under external storage is decoded on the calling thread as RGB_565 (two
				// bytes per pixel, no alpha) and never reaches the download task.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;

				opts.inPreferredConfig = Bitmap.Config.RGB_565;

				Bitmap bmp = BitmapFactory.decodeFile(url, opts);
				if (shouldCompress) {
					bmp = BitmapUtility.compressImage(bmp);
				}
				if (bmp != null) {
					WeakReference<Bitmap> softbmp = new WeakReference<Bitmap>(bmp);
					AppCache.getInstance().getSoftImageCache().put(url + String.valueOf(shouldCompress), softbmp);
					this.displayBitmap(bmp);
				} else {
					showPlaceholder();

				}

			} else {
				// The placeholder shows until the download completes.
				showPlaceholder();

				try {
					// If a download is already running, only currentUrl changes; when that task
					// finishes, its URL no longer matches and applyResult calls loadImage again
					// for the newer one.
					if (!isLoading) {
						isLoading = true;
						new ImageLoadTask().execute(new String[] { url });
					}
				} catch (RejectedExecutionException e) {
					// execute throws this when the executor refuses the task; clearing the flag
					// lets the next call try again.
					isLoading = false;
				}
			}

		} else {
			showPlaceholder();
			currentUrl = null;
		}
	}

	public void setImageUrl(String url) {
		loadImage(url);
	}

	public void setListImageUrl(String url, int listPosition, ListView listView) {
		loadImage(url, listPosition, listView);
	}

	/**
	 * Empties the view before its slot is reused; a pending download is then not shown.
	 */
	public void clearImage() {
		currentUrl = null;
		setImageDrawable(null);
		setBackgroundDrawable(null);
	}

	/**
	 * Off, loads skip the image cache and downloads are not stored in it.
	 */
	public void setCacheEnabled(boolean enabled) {
		cacheEnabled = enabled;
	}

	public void setMemoryCacheEnabled(boolean enabled) {
		setCacheEnabled(enabled);
	}

	public void setDiskCacheEnabled(boolean enabled) {
		setCacheEnabled(enabled);
	}

	public void setShouldCrop(boolean isToCrop) {
		this.shouldCrop = isToCrop;
	}

	public void displayBitmap(Bitmap bitmap) {
		if (this.showLoading) {
			if (shouldCrop) {
				float temp;
				// The crop ratio is width over height, e.g. a 400 by 200 view gives 2.0; before
				// measurement it defaults to 1, so nothing is divided by zero.
				if (this.getMeasuredWidth() == 0 || this.getMeasuredHeight() == 0) {
					temp = 1;
				} else {
					temp = (float) this.getMeasuredWidth() / (float) this.getMeasuredHeight();
				}
				bitmap = BitmapUtility.cropImage(bitmap, temp);
			}
			// Recorded so recycleBitmap frees exactly what is on screen.
			setCurrentBitmap(bitmap);
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			this.setBackgroundDrawable(bd);
		} else {
			setCurrentBitmap(bitmap);
			this.setImageBitmap(bitmap);
		}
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

	public void setRecyclable(boolean isReleaseable) {
		recyclable = isReleaseable;
	}

	/**
	 * After recycling, the next draw fails and onDraw reloads the URL; loadImage skips cache
	 * entries that are recycled.
	 */
	public void recycleBitmap() {
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
	}

	class ImageLoadTask extends AsyncTask {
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
				// This runs on the background thread and stores the result in the task's own
				// loadedBitmap. applyResult reads it later on the UI thread.
				loadedBitmap = BitmapUtil.GetBitmap(url, 100);
				// Downloads go into the soft cache only while caching is enabled, under the same
				// URL-plus-flag key form as loadImage.
				if (loadedBitmap != null && cacheEnabled) {
					WeakReference<Bitmap> softbmp = new WeakReference<Bitmap>(loadedBitmap);
					AppCache.getInstance().getSoftImageCache().put(requestUrl + String.valueOf(shouldCompress), softbmp);
				}
			} catch (Exception e) {
				if (loadedBitmap != null) {
					if (loadedBitmap.isRecycled()) {
						loadedBitmap.recycle();
					}
				}
				loadedBitmap = null;
				// An empty string signals failure. loadedBitmap is null by then, so applyResult
				// shows nothing.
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

			// Cleared before any display decision so the reload below can start a new task.
			isLoading = false;
			boolean isvisable = true;
			if (loadedBitmap != null) {
				// Skip list rows that have scrolled out of view
				if (listView != null) {
					// Example: with rows 3 to 8 visible, a result for row 10 is dropped and
					// nothing is drawn.
					if (listPosition < listView.getFirstVisiblePosition() || listPosition > listView.getLastVisiblePosition()) {
						isvisable = false;
					}
				}
				if (isvisable) {
					// If the requested URL matches the current one then display the image right away
					if (currentUrl != null && url.equals(currentUrl)) {
						// Removes the placeholder background before the bitmap goes in.
						RemoteImageView.this.setBackground(null);
						RemoteImageView.this.displayBitmap(loadedBitmap);
					} else {
						// Otherwise load the current URL again
						if (currentUrl != null && currentUrl.length() > 1) {
							// Retries with the URL requested while this task ran, so the newest
							// request wins.
							RemoteImageView.this.loadImage(currentUrl);
						}
					}
				}
			}
		}
	}
}
