/*
 * Shows every photo of one share or demand item as a vertical list of remote images, and a long
 * press on any image offers to save it to the device gallery. In onCreate, parseIntentData picks
 * the source from the "share" or "demand" extra (a JSON string) and parses it; onResume then
 * builds one image view per photo. Saving runs in SaveImageTask off the main thread: it downloads
 * the bitmap, inserts it into MediaStore and requests a media scan. It reports the outcome through
 * handler12, which shows a toast and dismisses the loading indicator that the confirm button
 * started.
 */
package com.ixsatra.sports.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.DemandInfo;
import com.ixsatra.sports.bean.Photo;
import com.ixsatra.sports.bean.ShareInfo;
import com.ixsatra.sports.widget.RemoteImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowPhotoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Compared with sourceType to choose whose photo list loadData reads.
	 */
	private static int TYPE_SHARE = 0;
	private static int TYPE_DEMAND = 1;

	private Button backButton;
	private TextView titleView;
	private JSONObject itemJson;
	private ShareInfo shareInfo;
	private DemandInfo demandInfo;
	/**
	 * Defaults to 0, the value of TYPE_SHARE, and becomes TYPE_DEMAND only when the demand extra
	 * parses without a JSONException.
	 */
	private int sourceType;
	private LinearLayout photosLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_photo_layout);
		parseIntentData();
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume; loadData replaces the photos shown before.
		loadData();
	}

	/* 加载并显示图片 */
	private void loadData() {
		ArrayList<Photo> photos;
		// Any sourceType other than TYPE_SHARE is treated as a demand item.
		if (sourceType == TYPE_SHARE) {
			photos = shareInfo.getPhotos();
		} else {
			photos = demandInfo.getPhotos();
		}
		photosLayout.removeAllViews();
		for (int i = 0; i < photos.size(); i++) {
			RemoteImageView photoImage = new RemoteImageView(this);
			photoImage.setBackgroundResId(null);
			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height = getWindowManager().getDefaultDisplay().getHeight();
			// Each image spans the full width of the list, and its height follows the loaded
			// image.
			photoImage.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			photoImage.setImageUrl(photos.get(i).mainUrl);
			String url = photos.get(i).mainUrl;
			// The URL rides on the view's tag so the long-click listener can tell from the pressed
			// view alone which photo to save.
			photoImage.setTag(url);
			photoImage.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String url = (String) v.getTag();
					showSaveDialog(url);
					// Returning false leaves the long press unconsumed, so Android may still run
					// its own long-click handling on the view.
					return false;
				}
			});
			photosLayout.addView(photoImage);
		}
	}

	private void showSaveDialog(final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("保存图片？");
		// The positive slot carries the cancel label and only dismisses; the save is wired to the
		// negative slot below, which carries the ok label.
		builder.setPositiveButton(R.string.common_cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.common_ok,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The loading indicator shown here is dismissed by handler12 on both the
						// success and the failure message.
						showNetLoading();
						new SaveImageTask().execute(url);
					}
				});
		builder.create().show();
	}

	/* 解析上一页传递的信息 */
	private void parseIntentData() {
		Intent intent = this.getIntent();
		Bundle data = intent.getExtras();
		// The "share" key is checked first, so when both keys are present the demand item is
		// ignored; a JSONException leaves the item null and sourceType unchanged.
		if (data.containsKey("share")) {
			try {
				itemJson = new JSONObject(data.getString("share"));
				shareInfo = ShareInfo.praseSingleData(itemJson);
				sourceType = TYPE_SHARE;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (data.containsKey("demand")) {
			try {
				itemJson = new JSONObject(data.getString("demand"));
				demandInfo = DemandInfo.praseSingleData(itemJson);
				sourceType = TYPE_DEMAND;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/* 初始化界面显示 */
	private void initViews() {
		/* 导航栏显示 */
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("分享图片");
		photosLayout = (LinearLayout) findViewById(R.id.ll_photos);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		}
	}

	/**
	 * Runs on the main thread; the background save posts what=1 (saved) or 2 (failed) here so the
	 * toast and the loading dismissal happen on the UI thread.
	 */
	private Handler handler12 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// isFinishing is checked so no toast is shown once the screen is closing;
				// dismissNetLoading runs either way.
				if (ShowPhotoActivity.this != null
						&& !ShowPhotoActivity.this.isFinishing()) {
					Toast.makeText(ShowPhotoActivity.this, "保存图片成功！",
							Toast.LENGTH_SHORT).show();
				}
				dismissNetLoading();
				break;
			case 2:
				if (!ShowPhotoActivity.this.isFinishing()) {
					Toast.makeText(ShowPhotoActivity.this, "保存图片失败！",
							Toast.LENGTH_SHORT).show();
				}
				dismissNetLoading();
				break;
			}
		}
	};

	/**
	 * Inner class, so it reaches the outer activity's content resolver, scanMediaFile and
	 * handler12 directly.
	 */
	class SaveImageTask extends AsyncTask<String, Void, String> {

		private String url;
		private Bitmap bitmap = null;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public String doInBackground(String... params) {
			return downloadAndSave(params);
		}

		public String downloadAndSave(String... urls) {
			url = urls[0];
			InputStream in = null;
			try {
				URL url_ = new URL(url);
				in = url_.openStream();
				Bitmap mBitmap = BitmapFactory.decodeStream(in);
				// Stores the decoded bitmap in the system image collection, using the URL as its
				// title and an empty description.
				MediaStore.Images.Media.insertImage(
						ShowPhotoActivity.this.getContentResolver(), mBitmap,
						url, "");
				// The scan path is the public DCIM directory path joined with "/" and the full
				// image URL.
				ShowPhotoActivity.this.scanMediaFile(Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM).getPath()
						+ "/" + url);
				// Message 1 is posted only after both the insert and the scan call have returned.
				handler12.sendEmptyMessage(1);
			} catch (IOException e) {
				handler12.sendEmptyMessage(2);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			return url;
		}
	}
}
