/*
 * Full-screen image viewer that loads the picture named by the img_url extra on a background
 * thread, then lets the user drag and pinch-zoom it through an ImageView matrix. The picture comes
 * from a bundled default, a local file cache or the network. The thread passes the bitmap to a
 * Handler on the main thread, which fits it to the screen width, centres it and switches the
 * ViewSwitcher to the image. onTouch rebuilds imageMatrix from savedMatrix, captured at each
 * gesture start, and constrainZoom then clamps the scale and re-centres. A save button writes the
 * loaded bitmap out as a JPEG.
 */
package com.ixsatra.sports.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.ixsatra.sports.R;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.utils.FileUtils;
import com.ixsatra.sports.utils.ImageUtils;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.Tool;

import java.io.File;
import java.io.IOException;

public class ImageZoomDialog extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {

	DisplayMetrics displayMetrics;
	private ImageView imageView;

	/**
	 * imageMatrix is the live transform shown on the image; savedMatrix holds its value at the
	 * start of the current drag or pinch, so each move event starts from it instead of piling up
	 * deltas.
	 */
	Matrix imageMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	PointF startPoint = new PointF();
	PointF midPoint = new PointF();

	/**
	 * oldDist is the finger spacing when the pinch started; minScale is set by fitToScreen and is
	 * the lowest scale a pinch may reach.
	 */
	float oldDist = 1f;
	float minScale;

	private Bitmap scaledBitmap;
	private Bitmap bitmap;
	private Button zoomInButton;
	private Button zoomOutButton;
	private ViewSwitcher viewSwitcher;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private int lastState = 0;

	/**
	 * 0 means no gesture, 1 a one-finger drag, 2 a two-finger pinch.
	 */
	int touchMode = 0;
	private Button saveButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_dialog);
		initViews();
		loadImage();
	}

	private void initViews() {
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		imageView = (ImageView) findViewById(R.id.imagezoomdialog_image);
		imageView.setOnTouchListener(this);
		viewSwitcher = (ViewSwitcher) findViewById(R.id.imagezoomdialog_view_switcher);

		saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Saves the original bitmap at quality 100 under a temporary name with a .jpg
					// suffix; the path is joined by plain concatenation, so the directory string
					// has to end with a separator.
					String saveImagePath = Tool.getFileDir();
					ImageUtils.saveImageToSD(ImageZoomDialog.this, saveImagePath
							+ ImageUtils.getTempFileName() + ".jpg", bitmap,
							100);
					showToast("保存成功");
				} catch (IOException e) {
					e.printStackTrace();
					showToast("保存失败");
				}
			}
		});
	}

	// 加载大图
	private void loadImage() {
		final String imgURL = getIntent().getStringExtra("img_url");
		final String ErrMsg = getString(R.string.msg_load_image_fail);
		// Created on the main thread, so handleMessage runs there and may touch views. A what of 1
		// with a non-null bitmap shows the image; a null result from every source or an exception
		// (what -1) shows the load-fail text and closes the screen.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					bitmap = (Bitmap) msg.obj;
					imageView.setImageBitmap(bitmap);
					// fitToScreen must run first: it sets minScale and the starting scale that
					// constrainZoom then centres, and only the finished matrix is applied.
					fitToScreen();
					constrainZoom();
					imageView.setImageMatrix(imageMatrix);
					viewSwitcher.showNext();
					saveButton.setVisibility(View.VISIBLE);
				} else {
					showToast(ErrMsg);
					AppManager.getAppManager().finishActivity(ImageZoomDialog.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				Bitmap bmp = null;
				String filename = FileUtils.getFileName(imgURL);
				try {

					// Sources are tried in order, each only while bmp is still null: the bundled
					// default face for portrait.gif or empty urls, then a file under getFilesDir()
					// named from the url, then a download.
					if (imgURL.endsWith("portrait.gif")
							|| StringUtils.isEmpty(imgURL)) {
						// 默认头像处理
						bmp = BitmapFactory.decodeResource(imageView
								.getResources(), R.drawable.widget_dface);
					}
					if (bmp == null) {
						String filepath = getFilesDir() + File.separator
								+ filename;
						File file = new File(filepath);
						if (file.exists()) {
							bmp = ImageUtils.getBitmap(imageView.getContext(),
									filename);
						}
					}
					if (bmp == null) {
						// A downloaded bitmap is cached under the same file name before
						// reDrawBitMap runs; a failed cache write is only logged, and the image is
						// still shown.
						bmp = ApiClient.getNetBitmap(imgURL);
						if (bmp != null) {
							try {
								ImageUtils.saveImage(imageView.getContext(),
										filename, bmp);
							} catch (IOException e) {

								e.printStackTrace();
							}
							bmp = ImageUtils.reDrawBitMap(
									ImageZoomDialog.this, bmp);

						}
					}
					msg.what = 1;
					msg.obj = bmp;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView imgView = (ImageView) v;
		// Masking with ACTION_MASK strips the pointer index bits, so second-finger down and up
		// events match ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(imageMatrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = 1;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// A pinch starts only when the fingers are more than 10 px apart, which keeps the
			// ratio newDist / oldDist away from tiny divisors; otherwise touchMode is unchanged.
			if (oldDist > 10f) {
				savedMatrix.set(imageMatrix);
				calcMidPoint(midPoint, event);
				touchMode = 2;
			}
			break;

		case MotionEvent.ACTION_MOVE:

			if (touchMode == 1) {
				imageMatrix.set(savedMatrix);
				imageMatrix.postTranslate(event.getX() - startPoint.x, event
						.getY()
						- startPoint.y);
			} else if (touchMode == 2) {

				// The scale is relative to the pinch start and pivots on the saved midpoint:
				// fingers moving from 100 px to 150 px apart give 1.5 applied to savedMatrix.
				float newDist = spacing(event);
				if (newDist > 10f) {
					imageMatrix.set(savedMatrix);
					float scale = newDist / oldDist;
					imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		}

		imgView.setImageMatrix(imageMatrix);

		constrainZoom();
		return true;// indicate event was handled
	}

	private void constrainZoom() {

		float[] values = new float[9];
		imageMatrix.getValues(values);

		// Scale limits apply only during a pinch: below minScale the matrix is reset to a pure
		// scale of minScale, and above 4 it reverts to the pinch-start matrix. Drags are only
		// re-centred.
		if (touchMode == 2) {
			if (values[Matrix.MSCALE_X] < minScale) {
				imageMatrix.setScale(minScale, minScale);
			}

			if (values[Matrix.MSCALE_X] > 4f) {
				imageMatrix.set(savedMatrix);
			}
		}

		centerImage();
	}

	private void fitToScreen() {

		// Only images at least as wide as the display are shrunk: a 2160 px bitmap on a 1080 px
		// display gives minScale 0.5, and narrower images keep scale 1.
		if (bitmap.getWidth() >= displayMetrics.widthPixels) {
			minScale = (float) displayMetrics.widthPixels / bitmap.getWidth();
		} else {
			minScale = 1.0f;
		}

		if (minScale < 1.0) {
			imageMatrix.postScale(minScale, minScale);
		}

	}

	private void centerImage() {
		moveIntoView(true, true);
	}

	/**
	 * Maps the bitmap bounds through a copy of imageMatrix, then translates so the image is
	 * centred on an axis where it is smaller than the display, and otherwise leaves no gap at
	 * either edge. Example: width 540 on a 1080 px screen with left at 100 gives deltaX = (1080 -
	 * 540) / 2 - 100 = 170.
	 */
	protected void moveIntoView(boolean isHorizetal, boolean Vertical) {
		Matrix copyMatrix = new Matrix();
		copyMatrix.set(imageMatrix);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		copyMatrix.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;

		if (Vertical) {
			int screenHeight = displayMetrics.heightPixels;
			if (height < screenHeight) {
				deltaY = (screenHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeight) {
				deltaY = imageView.getHeight() - rect.bottom;
			}
		}

		if (isHorizetal) {
			int screenWidth = displayMetrics.widthPixels;
			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < screenWidth) {
				deltaX = screenWidth - rect.right;
			}
		}

		imageMatrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * Distance between the first two pointers; it is called only on pointer-down or during a
	 * pinch, when two pointers are present.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void calcMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2f, y / 2f);
	}

	@Override
	public void onClick(View v) {

		if (v == zoomInButton) {
			zoomIn();
		} else if (v == zoomOutButton) {
			zoomOut();
		}
	}

	/**
	 * Builds a new bitmap from the original at a cumulative scale; each call multiplies by 0.8
	 * while zoomIn multiplies by 1.25, so one zoomOut cancels one zoomIn.
	 */
	private void zoomOut() {

		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		scaleX = (float) (scaleX * 0.8);
		scaleY = (float) (scaleY * 0.8);
		Matrix scale = new Matrix();
		scale.postScale(scaleX, scaleY);
		scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
				scale, true);
		imageView.setImageBitmap(scaledBitmap);
	}

	private void zoomIn() {
		try {
			int bmpWidth = bitmap.getWidth();
			int bmpHeight = bitmap.getHeight();
			scaleX = (float) (scaleX * 1.25);
			scaleY = (float) (scaleY * 1.25);
			Matrix scale = new Matrix();
			scale.postScale(scaleX, scaleY);
			scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth,
					bmpHeight, scale, true);
			imageView.setImageBitmap(scaledBitmap);
		} catch (Exception e) {
		}
	}
}
