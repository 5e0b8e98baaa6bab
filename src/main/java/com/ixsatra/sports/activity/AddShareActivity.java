/*
 * Lets a user create or edit a listing: a form with name, price, description, category, city,
 * contact fields and visibility range, plus a grid of up to eight photos. Intent extras choose the
 * mode. A "share" JSON switches to edit mode and pre-fills the form; without it, the user's
 * profile is requested to pre-fill the contact fields. Photos from the camera or a picker screen
 * are scaled, saved to the app file directory and uploaded by UploadPhotoTask, and each successful
 * upload appends a PhotoData to photoList. refreshPhotos redraws the eight slots from photoList,
 * the save button joins the photo ids into a comma list for the API call, and parseResponse closes
 * the screen once the server replies with data.
 */
package com.ixsatra.sports.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Photo;
import com.ixsatra.sports.bean.ShareInfo;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.constants.NetConsts;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.network.HttpUploader;
import com.ixsatra.sports.utils.BitmapUtility;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.Tool;
import com.ixsatra.sports.widget.BitmapUtil;
import com.ixsatra.sports.widget.RemoteImageView;
import com.ixsatra.sports.widget.crop.ImageCropper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddShareActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and compared against requestCode in
	 * onActivityResult.
	 */
	public static final int PICKED_WITH_DATA = 1;
	public static final int CAMERA_WITH_DATA = 2;
	public static final int PHOTO_CROP_DATA = 3;

	private ImageView backButton;
	private TextView titleText;
	private TextView actionButton;
	private ImageView cameraButton;

	private RelativeLayout picLayout;
	private Button cancelButton, photoCameraButton, galleryButton;
	private RadioGroup rangeGroup;

	private RelativeLayout categoryLayout;
	private TextView cameraTipText;
	private TextView categoryText;

	private EditText sharePriceEdit, addressEdit, phoneEdit, emailEdit,
			qqEdit, weixinEdit, shareContentEdit, shareNameEdit;

	/**
	 * Parallel slot arrays indexed 0 to 7: slot i shows photoList.get(i), so these arrays and
	 * photoList share indexes, and eight is the photo cap used throughout.
	 */
	private RelativeLayout photoLayouts[] = new RelativeLayout[8];
	private RemoteImageView remoteImages[] = new RemoteImageView[8];
	private ImageView deleteButtons[] = new ImageView[8];

	/**
	 * Bitmap decoded from the last camera capture; it is uploaded, then recycled in
	 * recycleBitmaps.
	 */
	private Bitmap photoBitmap;

	private OnClickListener photoClickListener;
	/**
	 * Choices for the single-choice category dialog; the chosen string goes into categoryText and
	 * is read back from there on save.
	 */
	private String[] categoryNames = { "科技", "文化", "教育", "医疗", "健康", "体育",
			"旅游", "金融", "产品", "服务", "房地产", "其他" };
	private String shareName, price, content, category, city = "",
			qq = "", phone = "", email = "", weixin = "";
	/**
	 * 1 when the VIP radio button is checked, otherwise 0; sent unchanged to every save call.
	 */
	private int vipRange = 0;

	private JSONObject shareJson;
	private boolean editMode = false;
	/**
	 * shareType picks the title and is passed to the add calls; channelId stays -1 unless an extra
	 * supplies it, and a value of 0 or more routes saves to the channel API calls.
	 */
	private int shareType = 0, channelType = 0, channelId = -1;
	private ShareInfo shareInfo;
	private LinearLayout photosLayout;
	private ArrayList<PhotoData> photoList = new ArrayList<PhotoData>();
	/**
	 * Count of uploads still outstanding; handleUploadResult decrements it and redraws the grid
	 * when it reaches zero.
	 */
	private int pendingUploads = 0;

	/**
	 * Target file for the camera app's output: UPLOAD_TEMP_PHOTO.jpg in Tool.getFileDir().
	 */
	private Uri tempPhotoUri = null;

	/**
	 * One grid photo: a local file path for LOCAL_TYPE or a URL for REMOTE_TYPE, plus the id the
	 * server assigned, which is what gets saved.
	 */
	public class PhotoData {
		public static final int LOCAL_TYPE = 0;
		public static final int REMOTE_TYPE = 1;
		// 本地文件
		public String photoFile;
		// HTTP连接
		public String photoUrl;
		/**
		 * Decides which of photoFile or photoUrl refreshPhotos reads, and whether deleteTempFiles
		 * removes a file.
		 */
		public int photoType;
		public String photoId;

		/**
		 * Stores url in photoFile or photoUrl according to type; the other field stays null.
		 */
		public PhotoData(String url, String photoId, int type) {
			photoType = type;
			if (type == LOCAL_TYPE)
				photoFile = url;
			else
				photoUrl = url;
			this.photoId = photoId;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_share_layout);
		// parseIntent must run first: initViews reads shareType for the title and checks shareInfo
		// to enter edit mode.
		parseIntent();
		initViews();
	}

	private void initViews() {
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("保存");
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.tv_title);
		// shareType 1 gets one title; every other value, including the default 0, gets the other.
		if (shareType == 1) {
			titleText.setText("添加分享");
		} else {
			titleText.setText("添加交易");
		}
		rangeGroup = (RadioGroup) findViewById(R.id.rg_range);
		rangeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.rb_vip_range) {
							vipRange = 1;
						} else
							vipRange = 0;
					}
				});

		cameraButton = (ImageView) findViewById(R.id.btn_camara);
		cameraButton.setOnClickListener(this);
		picLayout = (RelativeLayout) findViewById(R.id.pic_layout);
		cameraTipText = (TextView) findViewById(R.id.tv_camara);

		sharePriceEdit = (EditText) this.findViewById(R.id.et_share_price);
		addressEdit = (EditText) this.findViewById(R.id.et_address);
		phoneEdit = (EditText) this.findViewById(R.id.et_phone);
		emailEdit = (EditText) this.findViewById(R.id.et_email);
		qqEdit = (EditText) this.findViewById(R.id.et_qq);
		weixinEdit = (EditText) this.findViewById(R.id.et_weixin);
		shareContentEdit = (EditText) this.findViewById(R.id.et_share_content);
		shareNameEdit = (EditText) this.findViewById(R.id.et_share_name);

		cancelButton = (Button) this.findViewById(R.id.btn_cancel);
		galleryButton = (Button) this.findViewById(R.id.btn_pic_gallery);
		photoCameraButton = (Button) this.findViewById(R.id.btn_pic_camara);
		this.cancelButton.setOnClickListener(this);
		photoCameraButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);

		categoryLayout = (RelativeLayout) findViewById(R.id.ll_share_category);
		categoryLayout.setOnClickListener(this);
		categoryText = (TextView) findViewById(R.id.tv_share_category);
		categoryText.setText("教育");

		photosLayout = (LinearLayout) findViewById(R.id.ll_photos);
		photoLayouts[0] = (RelativeLayout) findViewById(R.id.photo1);
		photoLayouts[1] = (RelativeLayout) findViewById(R.id.photo2);
		photoLayouts[2] = (RelativeLayout) findViewById(R.id.photo3);
		photoLayouts[3] = (RelativeLayout) findViewById(R.id.photo4);
		photoLayouts[4] = (RelativeLayout) findViewById(R.id.photo5);
		photoLayouts[5] = (RelativeLayout) findViewById(R.id.photo6);
		photoLayouts[6] = (RelativeLayout) findViewById(R.id.photo7);
		photoLayouts[7] = (RelativeLayout) findViewById(R.id.photo8);
		remoteImages[0] = (RemoteImageView) findViewById(R.id.iv_photo1);
		remoteImages[1] = (RemoteImageView) findViewById(R.id.iv_photo2);
		remoteImages[2] = (RemoteImageView) findViewById(R.id.iv_photo3);
		remoteImages[3] = (RemoteImageView) findViewById(R.id.iv_photo4);
		remoteImages[4] = (RemoteImageView) findViewById(R.id.iv_photo5);
		remoteImages[5] = (RemoteImageView) findViewById(R.id.iv_photo6);
		remoteImages[6] = (RemoteImageView) findViewById(R.id.iv_photo7);
		remoteImages[7] = (RemoteImageView) findViewById(R.id.iv_photo8);
		deleteButtons[0] = (ImageView) findViewById(R.id.btn_delete1);
		deleteButtons[1] = (ImageView) findViewById(R.id.btn_delete2);
		deleteButtons[2] = (ImageView) findViewById(R.id.btn_delete3);
		deleteButtons[3] = (ImageView) findViewById(R.id.btn_delete4);
		deleteButtons[4] = (ImageView) findViewById(R.id.btn_delete5);
		deleteButtons[5] = (ImageView) findViewById(R.id.btn_delete6);
		deleteButtons[6] = (ImageView) findViewById(R.id.btn_delete7);
		deleteButtons[7] = (ImageView) findViewById(R.id.btn_delete8);
		// Every delete button goes through onClick, where each id maps to a fixed photoList index.
		for (int i = 0; i < 8; i++)
			deleteButtons[i].setOnClickListener(this);
		// Attached only to the first empty slot by refreshPhotos; it opens the panel for choosing
		// camera or gallery.
		photoClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				picLayout.setVisibility(View.VISIBLE);
			}
		};
		// Edit mode is entered only when parseIntent parsed a share. fillEditData has to run after
		// all the views above are found, because it writes into them.
		if (shareInfo != null) {
			editMode = true;
			fillEditData();
		}
	}

	/**
	 * Copies the share into the form and overwrites the title whatever shareType is. The share's
	 * photos become REMOTE_TYPE entries, so they are shown by URL and never deleted from disk.
	 * Only a range of 1 is copied; any other value leaves vipRange at 0 and the radio group at its
	 * layout default.
	 */
	private void fillEditData() {
		titleText.setText("编辑分享");
		shareNameEdit.setText(shareInfo.getName());
		shareContentEdit.setText(shareInfo.getDesc());
		sharePriceEdit.setText(shareInfo.getPrice());
		categoryText.setText(shareInfo.getCategory());

		ArrayList<Photo> dataPhoto = shareInfo.getPhotos();

		// Appends rather than replaces; when called from initViews, photoList is still empty.
		for (int i = 0; i < dataPhoto.size(); i++) {
			photoList.add(new PhotoData(dataPhoto.get(i).mainUrl,
					dataPhoto.get(i).photoId, PhotoData.REMOTE_TYPE));
		}

		refreshPhotos();

		addressEdit.setText(shareInfo.getCity());
		phoneEdit.setText(shareInfo.getPhone());
		emailEdit.setText(shareInfo.getEmail());
		qqEdit.setText(shareInfo.getQq());
		weixinEdit.setText(shareInfo.getWeixin());
		if (shareInfo.getRange() == 1) {
			rangeGroup.check(R.id.rb_vip_range);
			vipRange = shareInfo.getRange();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reads the launch extras. If "share" fails to parse, the JSONException is only logged,
	 * shareInfo stays null and the screen opens as a new listing. With no "share", or no extras at
	 * all, the user profile is requested so parseResponse can fill the contact fields.
	 */
	private void parseIntent() {
		Intent intent = getIntent();
		Bundle data = intent.getExtras();

		if (data != null) {
			if (data.containsKey("share")) {
				try {
					shareJson = new JSONObject((data.getString("share")));
					shareInfo = ShareInfo.praseSingleData(shareJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// The loading indicator stays up until the profile response arrives.
				showNetLoading();
				// 获取用户信息
				ApiClient.getUserInfo(this, SharedPrefHelper.getUserId());
			}

			if (data.containsKey("share_type")) {
				shareType = data.getInt("share_type");
			}
			if (data.containsKey("channel_type")) {
				channelType = data.getInt("channel_type");
			}
		} else {
			showNetLoading();
			// 获取用户信息
			ApiClient.getUserInfo(this, SharedPrefHelper.getUserId());
		}

		if (data != null) {

			if (data.containsKey("channel_id")) {
				channelId = data.getInt("channel_id");
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_pic_camara:
			openCamera();
			break;
		case R.id.btn_pic_gallery:
			openGallery();
			break;
		case R.id.btn_cancel:
			picLayout.setVisibility(View.GONE);
			break;
		case R.id.ll_share_category:
			// The dialog always preselects index 0, whatever category is currently shown; tapping
			// an item dismisses it and writes that name.
			new AlertDialog.Builder(this)
					.setTitle("请选择")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(categoryNames, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									categoryText
											.setText(categoryNames[which]);
								}
							}).setNegativeButton("取消", null).show();
			break;
		// Delete button n removes photoList index n-1, the photo drawn in that slot; the redraw
		// then shifts later photos down one slot.
		case R.id.btn_delete1:
			photoList.remove(0);
			refreshPhotos();
			break;
		case R.id.btn_delete2:
			photoList.remove(1);
			refreshPhotos();
			break;
		case R.id.btn_delete3:
			photoList.remove(2);
			refreshPhotos();
			break;
		case R.id.btn_delete4:
			photoList.remove(3);
			refreshPhotos();
			break;
		case R.id.btn_delete5:
			photoList.remove(4);
			refreshPhotos();
			break;
		case R.id.btn_delete6:
			photoList.remove(5);
			refreshPhotos();
			break;
		case R.id.btn_delete7:
			photoList.remove(6);
			refreshPhotos();
			break;
		case R.id.btn_delete8:
			photoList.remove(7);
			refreshPhotos();
			break;
		// btn_camara is the large placeholder that refreshPhotos shows only when there are no
		// photos.
		case R.id.btn_camara:
			picLayout.setVisibility(View.VISIBLE);
			hideSoftkeboard();
			break;
		case R.id.btn_back:
			// Slot bitmaps are released before finishing; onKeyDown and parseResponse do the same
			// before leaving.
			recycleBitmaps();
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:
			// All fields are read into the member strings at save time, so the values sent are
			// those on screen at that moment.
			shareName = shareNameEdit.getText().toString();
			price = sharePriceEdit.getText().toString();
			content = shareContentEdit.getText().toString();
			category = categoryText.getText().toString();
			city = addressEdit.getText().toString();
			phone = phoneEdit.getText().toString();
			qq = qqEdit.getText().toString();
			email = emailEdit.getText().toString();
			weixin = weixinEdit.getText().toString();
			// Checks run in order: name, city, email format, content at most 100 characters, at
			// least one contact, then network. The first failure shows a dialog and stops the
			// save.
			if ("".equals(shareName)) {
				alertDialog("请输入分享名称！");
				return;
			}
			if ("".equals(city)) {
				alertDialog("请输入所在城市！");
				return;
			}
			if ("".equals(email) || !StringUtils.isEmail(email)) {
				alertDialog("请输入正确的邮箱地址！");
				return;
			}
			if (content.length() > 100) {
				alertDialog("分享内容超过最大限制！");
				// break has the same effect as return here, because onClick does nothing after the
				// switch.
				break;
			}
			// The four contacts are concatenated, so the check passes if any one of them is
			// non-empty.
			if (StringUtils.isEmpty(phone + qq + email + weixin)) {
				alertDialog("请至少填写一种联系方式！");
				return;
			}

			if (!checkInternet()) {
				alertDialog("请检查网络连接！");
				return;
			}
			// Joins ids with a trailing comma, then strips it. For ids "a" and "b", "a,b," becomes
			// "a,b"; an empty list leaves "".
			String photoId = "";
			for (int i = 0; i < photoList.size(); i++)
				photoId += photoList.get(i).photoId + ",";
			if (photoId.length() > 1)
				photoId = photoId.substring(0, photoId.length() - 1);
			showNetLoading();
			// editMode and channelId together choose one of four API calls. Edit calls reuse the
			// existing share id; only the non-channel add call also passes channelType.
			if (editMode) {
				if (channelId >= 0) {
					ApiClient.editChannelShare(this, shareInfo.getShare_id(),
							shareName, category, price, content, photoId, city,
							phone, email, qq, weixin, vipRange);
				} else {
					ApiClient.editShare(this, shareInfo.getShare_id(),
							shareName, category, price, content, photoId, city,
							phone, email, qq, weixin, vipRange);
				}
			} else {
				if(channelId>=0)
					ApiClient.addChannelShare(this, channelId, shareName,
							category, price, content, photoId, city, phone,
							email, qq, weixin, vipRange, shareType);
				else
					ApiClient.addShare(this, shareName, category, price, content, photoId,
							city, phone, email, qq, weixin, vipRange,
							shareType, channelType);
			}
			break;
		}
	}

	/**
	 * Clears all eight images, then lays out the grid. An empty list hides both photo rows and
	 * shows the big camera button. Otherwise slots 0 to size-1 show photos with delete buttons,
	 * slot size becomes the add tile, and later slots are INVISIBLE, which keeps their space. For
	 * size 3: slots 0 to 2 hold photos, slot 3 is the add tile, slots 4 to 7 are hidden, and the
	 * tip shows 5 remaining.
	 */
	private void refreshPhotos() {
		for (int i = 0; i < remoteImages.length; i++)
			remoteImages[i].clearImage();

		int size = photoList.size();
		if (size == 0) {
			cameraButton.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_photos1).setVisibility(View.GONE);
			findViewById(R.id.ll_photos2).setVisibility(View.GONE);
			cameraTipText.setText("您还可以上传"
					+ (String.valueOf(8 - size)) + "张图片");
		} else {
			cameraButton.setVisibility(View.GONE);
			findViewById(R.id.ll_photos1).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_photos2).setVisibility(View.VISIBLE);
			for (int i = 0; i <= size - 1; i++) {
				if (photoList.get(i).photoType == PhotoData.LOCAL_TYPE) {
					// Local files are decoded down to about 200 by 200 to limit memory; remote
					// entries are loaded by the view from their URL.
					Bitmap bitmap = BitmapUtility.decodeSampledBitmapFromResource(
									photoList.get(i).photoFile, 200, 200);
					remoteImages[i].setShowLoading(true);
					remoteImages[i].displayBitmap(bitmap);
				} else {
					remoteImages[i].setShowLoading(true);
					remoteImages[i].setImageUrl(photoList.get(i).photoUrl);
				}

				photoLayouts[i].setVisibility(View.VISIBLE);
				// A slot that was the add tile keeps photoClickListener unless it is cleared once
				// it holds a photo.
				photoLayouts[i].setOnClickListener(null);
				deleteButtons[i].setVisibility(View.VISIBLE);
			}
			if (size < 8) {
				remoteImages[size].setBackgroundResource(R.drawable.icon_add_img);
				photoLayouts[size].setVisibility(View.VISIBLE);
				photoLayouts[size].setOnClickListener(photoClickListener);
				deleteButtons[size].setVisibility(View.GONE);
			}
			// Starts after slot size because that slot is the add tile; with eight photos the loop
			// does not run.
			for (int i = size + 1; i < 8; i++) {
				photoLayouts[i].setVisibility(View.INVISIBLE);
			}
			cameraTipText.setText("您还可以上传"
					+ (String.valueOf(8 - size)) + "张图片");
		}

	}

	/**
	 * Dispatches on the request-type code. The profile reply fills the contact fields. Add and
	 * edit replies act only when the payload is non-null: both delete local photo copies and
	 * finish, add also flags RefreshState so other screens reload, and edit reports RESULT_OK to
	 * the caller.
	 */
	@Override
	public void parseResponse(ApiResponse request) {
		User user;
		JSONObject data;
		switch (request.getRequestType()) {
		case 28: // 用户信息
			user = User.parse(request.getJsonData());
			fillUserInfo(user);
			break;
		case 120: // 添加分享
			data = request.getJsonData();
			if (data != null) {
				Toast.makeText(this, "分享成功！", Toast.LENGTH_SHORT).show();
				deleteTempFiles();
				RefreshState.setNeedRefresh(true);
				recycleBitmaps();
				AppManager.getInstance().finishActivity(this);
			}
			break;
		case 123: // 编辑分享
			data = request.getJsonData();
			if (data != null) {
				Toast.makeText(this, "编辑成功！", Toast.LENGTH_SHORT).show();
				deleteTempFiles();
				setResult(RESULT_OK);
				recycleBitmaps();
				AppManager.getInstance().finishActivity(this);
			}
			break;
		}
	}

	/**
	 * Only city, email, QQ and WeChat come from the profile; phone is left for the user.
	 */
	private void fillUserInfo(User user) {

		addressEdit.setText(user.getCity());
		emailEdit.setText(user.getEmail());
		qqEdit.setText(user.getQq());
		weixinEdit.setText(user.getWeixin());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled (repeat count 0); held-key repeats go to the
		// default handling. Returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			recycleBitmaps();
			AppManager.getInstance().finishActivity(this);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Results other than RESULT_OK are ignored, so a cancelled capture leaves the picker panel
	 * open. Picker results are handed to handlePickedPhotos. A camera capture is decoded at half
	 * scale, its temp file is deleted, then a copy is saved and the bitmap is uploaded as a single
	 * pending upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			picLayout.setVisibility(View.GONE);
			switch (requestCode) {
			case PICKED_WITH_DATA:
				handlePickedPhotos(data);
				return;
			case CAMERA_WITH_DATA:
				String path = Tool.getFileDir();
				// The Uri is rebuilt from the same directory and name that openCamera used, so it
				// does not depend on the field still holding its value.
				tempPhotoUri = Uri.fromFile(new File(path,
						"UPLOAD_TEMP_PHOTO.jpg"));
				if (tempPhotoUri != null) {
					photoBitmap = BitmapUtility.scaleToHalf(this, tempPhotoUri);
				}
				// The capture file is removed once decoded; from here on only the in-memory bitmap
				// remains.
				BitmapUtility.DeleteFile(path + "UPLOAD_TEMP_PHOTO.jpg");
				break;
			}
			// The picker case returns earlier, so this runs for the camera case and for any
			// request code without a case.
			if (photoBitmap != null) {
				pendingUploads = 1;
				// 保存拍摄的照片
				String uuid = Tool.getUUID();
				// The copy is saved under a fresh UUID name, and the media scan path is built from
				// the public DCIM directory with that same name.
				BitmapUtil.saveBmpToSd(photoBitmap, uuid + ".jpg", 100);
				scanMediaFile(Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM).getPath()
						+ "/.nomedia/" + uuid + ".jpg");
				// The empty HashMap array only satisfies the raw execute signature; the upload
				// does not read it.
				new UploadPhotoTask(photoBitmap).execute(new HashMap[0]);
			}
			picLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The "data" extra holds file paths joined by "&". For "a.jpg&&b.jpg" the split gives three
	 * entries: the empty middle one is taken off the counter and two uploads start, leaving
	 * pendingUploads at 2. The loading shown here is dismissed as soon as the tasks are launched,
	 * and each task shows its own.
	 */
	private void handlePickedPhotos(Intent data) {
		if (data != null) {
			String photosstr = data.getStringExtra("data");
			if (!StringUtils.isEmpty(photosstr)) {
				String[] photos = photosstr.split("&");
				if (photos != null && photos.length >= 1) {
					showLoading();
					// The counter starts at the number of split entries. Empty ones and ones whose
					// bitmap fails to decode are taken off at once. The refresh in
					// handleUploadResult waits for it to reach zero.
					pendingUploads = photos.length;
					for (int i = 0; i < photos.length; i++) {
						if (!StringUtils.isEmpty(photos[i])) {
							Bitmap tempPhoto = BitmapUtility
									.scaleToHalf(this, photos[i]);
							if (tempPhoto != null) {
								new UploadPhotoTask(tempPhoto).execute(new HashMap[0]);
							} else {
								pendingUploads--;
							}
						} else {
							pendingUploads--;
						}
					}
					dismissNetLoading();
				}
			}
		}
	}

	/**
	 * Starts PickHeadPhotoActivity with the given index as "pick_app", under the PHOTO_CROP_DATA
	 * request code.
	 */
	public void pickHeadPhoto(int index) {
		Intent intent = new Intent(this, PickHeadPhotoActivity.class);
		intent.putExtra("pick_app", index);
		startActivityForResult(intent, PHOTO_CROP_DATA);
	}

	/**
	 * The camera app writes the full-size image to tempPhotoUri; onActivityResult picks it up
	 * under CAMERA_WITH_DATA.
	 */
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		String path = Tool.getFileDir();
		tempPhotoUri = Uri.fromFile(new File(path, "UPLOAD_TEMP_PHOTO.jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	/**
	 * Passes the current photo count and the cap of 8, the same cap as the slot arrays.
	 */
	private void openGallery() {
		Intent intent = new Intent(this, SelectPhotoActivity.class);
		intent.putExtra("count", photoList.size());
		intent.putExtra("total", 8);
		startActivityForResult(intent, PICKED_WITH_DATA);
	}

	/**
	 * Removes the local photo copies when the screen goes away, whether or not it was saved.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		deleteTempFiles();
	}

	/**
	 * Only LOCAL_TYPE entries have files on disk; remote entries are skipped.
	 */
	private void deleteTempFiles() {
		if (photoList != null && photoList.size() > 0) {
			for (PhotoData photoData : photoList) {
				if (photoData.photoType == PhotoData.LOCAL_TYPE) {
					File file = new File(photoData.photoFile);
					if (file != null && file.exists())
						file.delete();
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Recycles the camera bitmap, clears each slot image and removes each slot's child views, so
	 * the grid cannot be drawn again afterwards; it is called only just before finishing.
	 */
	private void recycleBitmaps() {
		if (photoBitmap != null && !photoBitmap.isRecycled())
			photoBitmap.recycle();

		for (int i = 0; i < remoteImages.length; i++) {
			remoteImages[i].clearImage();
			photoLayouts[i].removeAllViews();
		}
	}

	/**
	 * A raw AsyncTask: doInBackground delegates to uploadInBackground, and onPostExecute passes
	 * the returned string to handleUploadResult on the UI thread.
	 */
	@SuppressWarnings("rawtypes")
	private final class UploadPhotoTask extends AsyncTask {
		private String imageUrl = "";
		private Bitmap bitmap = null;
		private File photoFile = null;
		/**
		 * Written on the background thread and read in handleUploadResult as the local path for
		 * the new photo entry.
		 */
		private String photoPath = "";

		public UploadPhotoTask(Bitmap bmp) {
			bitmap = bmp;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoading();
		}

		/**
		 * If there is no bitmap and the URL is longer than 10 characters, the image is downloaded
		 * and decoded first. The bitmap is then saved as a PNG under a UUID name, recycled, and
		 * the file is posted as the multipart field "photo". NetConsts.UPLOAD_RESULT is returned
		 * as a marker when there is no file or the upload throws.
		 */
		protected String uploadInBackground(HashMap<String, Object>... params) {
			if (bitmap == null && imageUrl != null && imageUrl.length() > 10) {
				InputStream inputStream = null;
				try {
					URL url = new URL(imageUrl);
					inputStream = url.openStream();
					bitmap = BitmapFactory.decodeStream(inputStream);

				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
					}
				}
			}
			if (bitmap != null) {
				String path = Tool.getFileDir();
				try {
					// Removes a leftover TEMPIMG.jpeg; a failure is only logged and does not stop
					// the upload.
					Tool.delFolder(path + "TEMPIMG.jpeg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				photoPath = path + Tool.getUUID() + ".png";
				photoFile = ImageCropper.saveBitmap(bitmap, photoPath);
				// The bitmap is no longer needed once saved; the file is what gets uploaded and
				// later shown in the grid.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
			}

			if (photoFile == null)
				return NetConsts.UPLOAD_RESULT;
			Map<String, String> params_p = new HashMap<String, String>();
			Map<String, File> files_p = new HashMap<String, File>();
			files_p.put("photo", photoFile);
			// Starting from the marker means an IOException during upload reaches
			// handleUploadResult the same way as a missing file.
			String json = NetConsts.UPLOAD_RESULT;
			try {
				String uploadUrl = "http://api.example/v1/res/photo";
				json = HttpUploader.upload(params_p, files_p, uploadUrl, ".png");
			} catch (IOException e) {
			}
			return json;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return uploadInBackground((HashMap<String, Object>[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleUploadResult((String) result);
		}

		/**
		 * The marker skips parsing. Otherwise "result" equal to "1" appends a LOCAL_TYPE entry
		 * with the saved path and the returned photo_id, and any other code shows the raw JSON as
		 * a toast. A reply without "result" throws JSONException, which is logged. In every case
		 * the counter is still decremented.
		 */
		protected void handleUploadResult(String result) {
			dismissProgressDialog();
			if (!NetConsts.UPLOAD_RESULT.equals(result)) {
				try {
					JSONObject jsonObect = new JSONObject(result);
					String code = jsonObect.getString("result");
					jsonObect.optString("main_url");
					String photoId = jsonObect.optString("photo_id");
					if ("1".equals(code)) {
						photoList.add(new PhotoData(photoPath, photoId,
								PhotoData.LOCAL_TYPE));
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					} else {
						showToast(jsonObect.toString());
					}
					// Drops the file reference after the reply is handled; the path stays in
					// photoList.
					photoFile = null;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// pendingUploads is set to the number of photos before the tasks start, so the grid
			// is redrawn once, when the last upload comes back, whether it succeeded or not.
			pendingUploads--;
			if (pendingUploads == 0)
				refreshPhotos();
		}
	}
}
