/*
 * Lets the user pick a head photo, preview it and upload it as their portrait. Tapping the
 * portrait, or the upload button before anything is picked, shows a chooser panel. The gallery and
 * camera buttons launch PickHeadPhotoActivity with cropping on, and onActivityResult loads the
 * cropped file into tempPhoto and sets picked. Once picked is set, the same button runs
 * UploadPortraitTask instead: the task writes the bitmap to a PNG, posts it, and on a "1" result
 * stores the returned photo URL and opens MainActivity.
 */
package com.ixsatra.sports.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.constants.NetConsts;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.network.HttpUploader;
import com.ixsatra.sports.utils.BitmapUtility;
import com.ixsatra.sports.utils.DebugLog;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.Tool;
import com.ixsatra.sports.utils.ToastHelper;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.crop.ImageCropper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPortraitActivity extends BaseActivity implements View.OnClickListener {

	private TextView actionButton;
	private ImageView backButton;
	private TextView titleView;
	private ImageView portraitImage;

	private Button picButton;
	private RelativeLayout picLayout;
	private Button cancelButton, galleryButton, cameraButton;
	
	/**
	 * Cropped photo decoded in onActivityResult, shown in portraitImage and handed to
	 * UploadPortraitTask; null until a crop loads.
	 */
	private Bitmap tempPhoto;
	/**
	 * Request code given to startActivityForResult in pickHeadPhoto and matched in
	 * onActivityResult; results for any other code are ignored.
	 */
	public static final int PHOTO_CROP_DATA = 3;
	/**
	 * Set only after a cropped bitmap loads; decides whether btn_pic uploads or just opens the
	 * chooser panel.
	 */
	private boolean picked = false;
	
	// 是否从推荐界面输入的用户信息
	private boolean fromRecommend = false;
	private Bundle extras;
	/**
	 * Read from the "data" extra only when FROM is "recommend"; otherwise it stays null.
	 */
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_portrait_layout);
		Intent i = this.getIntent();
		extras = i.getExtras();
		// The null check on getString keeps equals from running on null; any other FROM value
		// leaves fromRecommend false.
		if (extras != null && extras.getString("FROM") != null
				&& extras.getString("FROM").equals("recommend")) {
			fromRecommend = true;
			user = (User) extras.getSerializable("data");
		}
		initViews();
	}

	private void initViews() {
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("跳过");
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("设置头像");
	
		// The portrait preview doubles as a button: its click opens the chooser panel.
		portraitImage = (ImageView)findViewById(R.id.btn_camara);
		portraitImage.setOnClickListener(this);
		
		picButton = (Button)findViewById(R.id.btn_pic);
		picButton.setOnClickListener(this);
		
		picLayout = (RelativeLayout) findViewById(R.id.pic_layout);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		galleryButton = (Button) findViewById(R.id.btn_pic_gallery);
		cameraButton = (Button) findViewById(R.id.btn_pic_camara);
		cancelButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}	

	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		switch (btnId) {
		case R.id.btn_pic_camara:
			// Passes 2 for the camera button and 1 for the gallery button as the "pick_app" extra.
			pickHeadPhoto(2);
			break;
		case R.id.btn_pic_gallery:
			pickHeadPhoto(1);
			break;
		case R.id.btn_cancel:
			picLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_camara:
			picLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:
			// 跳过
			UIHelper.startActivity(MainActivity.class);
			break;
		case R.id.btn_pic:
			// 上传头像
			if(picked){
				if (tempPhoto != null) {
					// Uploads the same Bitmap object the preview shows; onDestroy recycles it, so it
					// must still be live when the task runs.
					new UploadPortraitTask(tempPhoto).execute(new HashMap[0]);
				} else {
					DebugLog.loge("Head picture tempPhoto is null!");
				}
			}else{
				// Before any crop has loaded, the upload button behaves like tapping the portrait.
				picLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestCode()) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event finishes the screen through AppManager and consumes it; key
		// repeats fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			AppManager.getInstance().finishActivity(SetPortraitActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	// 选择头像
	public void pickHeadPhoto(int app) {
		// "is_crop" set to true asks the picker for a cropped image, which comes back under
		// PHOTO_CROP_DATA.
		Intent pickApp = new Intent(SetPortraitActivity.this, PickHeadPhotoActivity.class);
		pickApp.putExtra("pick_app", app);
		pickApp.putExtra("is_crop", true);
		this.startActivityForResult(pickApp, PHOTO_CROP_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the previous photo, button text and picked flag as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_CROP_DATA:
				// The old reference is dropped first, so a failed load leaves tempPhoto null
				// rather than the previous photo.
				this.tempPhoto = null;
				String cropPath = "";
				if (data != null)
					cropPath = data.getStringExtra("data");
				this.tempPhoto = BitmapUtility.LoadBitmapFromFile(cropPath);
				// The cropped file is removed right after decoding; from here on the in-memory
				// bitmap is the only copy.
				BitmapUtility.DeleteFile(cropPath);
				// On failure only a retry toast is shown; the button text, panel and picked flag
				// are not touched.
				if (this.tempPhoto == null) {
					ToastHelper.show(this, "获取头像失败，请重试！");
					return;
				}
				portraitImage.setImageBitmap(this.tempPhoto);
				picButton.setText("上传");
				picLayout.setVisibility(View.GONE);
				picked = true;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		// Frees the preview bitmap once the screen is gone; the upload task checks isRecycled
		// before showing it again.
		if (this.tempPhoto != null && !this.tempPhoto.isRecycled()) {
			this.tempPhoto.recycle();
		}
		super.onDestroy();
	}
	
	// 上传头像
	private final class UploadPortraitTask extends AsyncTask {

		/**
		 * portraitFile is the temporary PNG written in the background; user is a new User that
		 * only receives the returned face URL.
		 */
		private Bitmap bitmap = null;
		private File portraitFile = null;
		private User user = new User();

		public UploadPortraitTask(Bitmap bmp) {
			bitmap = bmp;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the upload; handleUploadResult dismisses this loading
			// indicator.
			showNetLoading();
		}

		@SuppressWarnings("unchecked")
		protected String uploadPortrait(
				HashMap<String, Object>... params) {
			if (bitmap != null) {
				String dir = Tool.getFileDir();
				try {
					Tool.delFolder(dir + "TEMPIMG.jpeg");
				} catch (Exception e) {
					// A failed delete is only printed, so the PNG is still saved.
					e.printStackTrace();
				}
				portraitFile = ImageCropper.saveBitmap(bitmap, dir
						+ Tool.getUUID() + ".png");
			}
			if (portraitFile == null) {
				return NetConsts.UPLOAD_RESULT;
			} else {
				String result = NetConsts.UPLOAD_RESULT;
				// No plain form fields are sent, only the portrait file.
				Map<String, String> upLoadParams = new HashMap<String, String>();
				Map<String, File> upLoadFileParams = new HashMap<String, File>();
				upLoadFileParams.put("portrait", portraitFile);
				
				try {
					String url = "http://api.example/v1/user/info/portrait";
					result = HttpUploader.upload(upLoadParams,
							upLoadFileParams, url, ".png");
				} catch (IOException e) {
				}
				return result;
			}
		}

		@Override
		protected Object doInBackground(Object[] os) {
			return uploadPortrait((HashMap[])os);
		}

		@Override
		protected void onPostExecute(Object o) {
			handleUploadResult((String) o);
		}

		/**
		 * Dismisses the loading indicator in every case. Any result other than UPLOAD_RESULT is
		 * parsed as JSON; a missing "result" key throws JSONException, which is printed. "1" means
		 * success: the photo_url is stored and MainActivity opens. Any other value shows error_msg
		 * as a toast.
		 */
		protected void handleUploadResult(String result) {
			dismissProgressDialog();
			if (!NetConsts.UPLOAD_RESULT.equals(result)) {
				try {
					JSONObject jsonObect = new JSONObject(result);
					String retResult = jsonObect.getString("result");

					String error_msg = jsonObect.optString("error_msg");
					String photo_url = jsonObect.optString("photo_url");
					jsonObect.optString("user_id");
					jsonObect.optString("photo_id");

					if ("1".equals(retResult)) {
						if (bitmap != null && !bitmap.isRecycled()) {
							portraitImage.setImageBitmap(bitmap);
						}
						// 更新全局数据
						// 保存到本地
						user.setFace(photo_url);
						SharedPrefHelper.saveUserFace(photo_url);
						
						UIHelper.startActivity(MainActivity.class);
					} else {
						showToast(error_msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after parsing whether it succeeded, failed or threw, so the temporary
				// PNG is removed once a server reply has been handled.
				if (portraitFile != null && portraitFile.exists()) {
					portraitFile.delete();
				}
			}
		}
	}
}
