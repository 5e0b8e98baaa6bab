/*
 * Runs the screen for creating or editing a demand listing with contact details and up to eight
 * photos. If the intent carries a demand as JSON, the form is filled from it in edit mode;
 * otherwise the user's profile is requested to prefill the contact fields. Photos come from the
 * camera or a picker activity, and each is scaled, saved as a temporary PNG and uploaded by its
 * own PhotoUploadTask. A successful upload appends a PhotoData to photoDataList, which drives the
 * eight-slot grid through refreshPhotos and supplies the comma-joined photo ids at submit.
 * Submission validates the form, calls one of four ApiClient methods, and finishes the screen when
 * parseResponse receives the reply.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.DemandInfo;
import com.ixsatra.sports.bean.Photo;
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

/**
 * A single onClick dispatches every button, tile and delete icon by view id, so any new clickable
 * view needs a case there.
 */
public class AddDemandActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes for startActivityForResult, matched against requestCode in onActivityResult.
	 */
	public final static int PICKED_WITH_DATA = 1;
	public final static int CAMERA_WITH_DATA = 2;

	public final static int PHOTO_CROP_DATA = 3;

	private TextView submitButton;
	private ImageView backButton;
	private Button galleryButton, takePhotoButton, cancelButton;
	private RelativeLayout picLayout;
	private ImageView cameraButton;
	private TextView cameraHintText;

	/**
	 * Three parallel arrays indexed by grid slot, where slot i shows photoDataList.get(i); the
	 * length of eight matches the "total" limit passed to the picker.
	 */
	private RelativeLayout[] photoLayouts = new RelativeLayout[8];
	private RemoteImageView[] photoImages = new RemoteImageView[8];
	private ImageView[] deleteButtons = new ImageView[8];

	// 编辑
	private EditText nameEdit, priceEdit, contentEdit, cityEdit, phoneEdit,
			emailEdit, qqEdit, weixinEdit;
	private RelativeLayout categoryLayout;
	private TextView categoryText;
	private LinearLayout photosLayout;
	private View.OnClickListener showPicLayoutListener;

	/**
	 * Labels offered by the category dialog; the chosen label text itself is what submit sends as
	 * the category.
	 */
	private String[] categories = { "科技", "文化", "教育", "医疗", "健康", "体育",
			"旅游", "金融", "产品", "服务", "房地产", "其他" };
	/**
	 * 数据
	 */
	private String productName = "";
	private String price = "";
	private String description = "";
	private String category = "";
	private String city = "";
	private String qq = "";
	private String phone = "";
	private String email = "";
	private String weixin = "";

	// 修改分享的信息
	private JSONObject demandJson;
	private DemandInfo demandInfo;

	/**
	 * Set only in initViews when a demand was parsed from the extras, and it selects the edit API
	 * over the add API at submit.
	 */
	private boolean isEditMode = false;

	/**
	 * Forwarded only by the plain addDemand call.
	 */
	private int channelType = 0;

	/**
	 * One attached photo, which is either a local file path or a remote URL depending on
	 * photoType; photoId is the server id, and it is what gets submitted for both kinds.
	 */
	public class PhotoData {
		public static final int LOCAL_TYPE = 0;
		public static final int REMOTE_TYPE = 1;

		public String photoFile;
		public String photoUrl;
		public String photoId;

		public int photoType;

		/**
		 * Any type other than LOCAL_TYPE is stored as a URL, so photoFile and photoUrl are never
		 * both set.
		 */
		public PhotoData(String photoStr, String id, int type) {
			photoType = type;
			if (photoType == LOCAL_TYPE) {
				photoFile = photoStr;
			} else {
				photoUrl = photoStr;
			}
			photoId = id;
		}
	}

	/**
	 * List order is slot order in the grid and also the order of ids in the submitted comma list.
	 */
	private ArrayList<PhotoData> photoDataList = new ArrayList<PhotoData>();
	private TextView titleView;
	/**
	 * -1 means no channel; any value of 0 or more switches submit to the channel variants of the
	 * API.
	 */
	private int channelId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_demand_layout);
		// readExtras must run before initViews, because initViews decides edit mode from the
		// demandInfo that readExtras parsed.
		readExtras();
		initViews();
	}

	private void readExtras() {
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		if (data != null && data.containsKey("channel_type")) {
			channelType = data.getInt("channel_type");
		}
		// If the demand JSON fails to parse, demandInfo stays null, so the screen opens in add
		// mode and the profile request in the else branch is not sent either.
		if (data != null && data.containsKey("demand")) {
			try {
				demandJson = new JSONObject(
						data.getString("demand"));
				demandInfo = DemandInfo.praseSingleData(demandJson);
			} catch (JSONException e) {
			}
		} else {
			// The profile reply comes back to parseResponse as request id 28 and prefills the
			// contact fields through fillUserInfo.
			showNetLoading();
			ApiClient.getUserInfo(this, SharedPrefHelper.getUserId());
		}
		if (data != null
				&& data.containsKey("channel_id")) {
			channelId = data.getInt("channel_id");
		}
	}

	private void initViews() {
		submitButton = (TextView) findViewById(R.id.btn_action);
		submitButton.setText("提交");
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("添加");
		cameraButton = (ImageView) findViewById(R.id.btn_camara);
		cameraButton.setOnClickListener(this);
		picLayout = (RelativeLayout) findViewById(R.id.pic_layout);

		cameraHintText = (TextView) findViewById(R.id.tv_camara);
		nameEdit = (EditText) findViewById(R.id.et_share_name);
		priceEdit = (EditText) findViewById(R.id.et_share_price);
		contentEdit = (EditText) findViewById(R.id.et_share_content);
		cityEdit = (EditText) findViewById(R.id.et_address);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		emailEdit = (EditText) findViewById(R.id.et_email);
		qqEdit = (EditText) findViewById(R.id.et_qq);
		weixinEdit = (EditText) findViewById(R.id.et_weixin);

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		galleryButton = (Button) findViewById(R.id.btn_pic_gallery);
		takePhotoButton = (Button) findViewById(R.id.btn_pic_camara);

		cancelButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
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

		photoImages[0] = (RemoteImageView) findViewById(R.id.iv_photo1);
		photoImages[1] = (RemoteImageView) findViewById(R.id.iv_photo2);
		photoImages[2] = (RemoteImageView) findViewById(R.id.iv_photo3);
		photoImages[3] = (RemoteImageView) findViewById(R.id.iv_photo4);
		photoImages[4] = (RemoteImageView) findViewById(R.id.iv_photo5);
		photoImages[5] = (RemoteImageView) findViewById(R.id.iv_photo6);
		photoImages[6] = (RemoteImageView) findViewById(R.id.iv_photo7);
		photoImages[7] = (RemoteImageView) findViewById(R.id.iv_photo8);

		deleteButtons[0] = (ImageView) findViewById(R.id.btn_delete1);
		deleteButtons[1] = (ImageView) findViewById(R.id.btn_delete2);
		deleteButtons[2] = (ImageView) findViewById(R.id.btn_delete3);
		deleteButtons[3] = (ImageView) findViewById(R.id.btn_delete4);
		deleteButtons[4] = (ImageView) findViewById(R.id.btn_delete5);
		deleteButtons[5] = (ImageView) findViewById(R.id.btn_delete6);
		deleteButtons[6] = (ImageView) findViewById(R.id.btn_delete7);
		deleteButtons[7] = (ImageView) findViewById(R.id.btn_delete8);

		// All eight delete icons route to this activity's onClick, which tells them apart by view
		// id.
		for (int i = 0; i < 8; i++) {
			deleteButtons[i].setOnClickListener(this);
		}

		// Assigned by refreshPhotos to the first empty slot, so tapping that "add" tile opens the
		// panel for choosing a picture source.
		showPicLayoutListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picLayout.setVisibility(View.VISIBLE);
			}
		};

		if (demandInfo != null) {
			isEditMode = true;
			fillDemandData();
		}
	}

	private void fillDemandData() {
		titleView.setText("编辑需求");
		nameEdit.setText(demandInfo.getName());
		contentEdit.setText(demandInfo.getDescribe());
		priceEdit.setText(demandInfo.getPrice());
		categoryText.setText(demandInfo.getCategory());
		// Existing photos become REMOTE entries that keep their server ids, so resubmitting
		// without changes sends the same ids back.
		ArrayList<Photo> dataPhoto = demandInfo.getPhotos();
		for (int i = 0; i < dataPhoto.size(); i++) {
			photoDataList.add(new PhotoData(dataPhoto.get(i).mainUrl,
					dataPhoto.get(i).photoId, PhotoData.REMOTE_TYPE));
		}
		refreshPhotos();
		cityEdit.setText(demandInfo.getCity());
		phoneEdit.setText(demandInfo.getPhone());
		emailEdit.setText(demandInfo.getEmail());
		qqEdit.setText(demandInfo.getQq());
		weixinEdit.setText(demandInfo.getWeixin());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pic_camara:
			startCamera();
			break;
		case R.id.btn_pic_gallery:
			openGallery();
			break;
		case R.id.btn_cancel:
			picLayout.setVisibility(View.GONE);
			break;
		case R.id.ll_share_category:
			// Picking an item dismisses the dialog and writes that label into categoryText, which
			// submit reads back as the category.
			new AlertDialog.Builder(this)
					.setTitle("请选择")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(categories, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									categoryText.setText(categories[which]);
								}
							}).setNegativeButton("取消", null).show();
			break;
		// Delete icon n removes list entry n-1, and refreshPhotos then redraws so later photos
		// shift down; for example, with three photos, deleting the second moves the old third into
		// slot two.
		case R.id.btn_delete1:
			photoDataList.remove(0);
			refreshPhotos();
			break;
		case R.id.btn_delete2:
			photoDataList.remove(1);
			refreshPhotos();
			break;
		case R.id.btn_delete3:
			photoDataList.remove(2);
			refreshPhotos();
			break;
		case R.id.btn_delete4:
			photoDataList.remove(3);
			refreshPhotos();
			break;
		case R.id.btn_delete5:
			photoDataList.remove(4);
			refreshPhotos();
			break;
		case R.id.btn_delete6:
			photoDataList.remove(5);
			refreshPhotos();
			break;
		case R.id.btn_delete7:
			photoDataList.remove(6);
			refreshPhotos();
			break;
		case R.id.btn_delete8:
			photoDataList.remove(7);
			refreshPhotos();
			break;
		case R.id.btn_camara:
			picLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_back:
			releaseBitmaps();
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:
			// Values are read from the views only at submit time, so the data fields hold whatever
			// was on screen at the last press.
			productName = nameEdit.getText().toString();
			price = priceEdit.getText().toString();
			description = contentEdit.getText().toString();
			category = categoryText.getText().toString();
			city = cityEdit.getText().toString();
			phone = phoneEdit.getText().toString();
			qq = qqEdit.getText().toString();
			email = emailEdit.getText().toString();
			weixin = weixinEdit.getText().toString();

			// Checks run in order and break at the first failure, so only one alert is shown per
			// press.
			if ("".equals(productName)) {
				alertDialog("请输入产品名称");
				break;
			}

			if ("".equals(city)) {
				alertDialog("请输入所在城市！");
				break;
			}

			// The email must be non-empty and must also pass StringUtils.isEmail.
			if ("".equals(email) || !StringUtils.isEmail(email)) {
				alertDialog("请输入正确的邮箱地址");
				break;
			}

			// The concatenation is empty only when all four contact fields are empty.
			if (StringUtils.isEmpty(phone + qq + email + weixin)) {
				alertDialog("请至少填写一种联系方式！");
				break;
			}

			if (checkInternet()) {
				// Ids are joined with a trailing comma that is then trimmed; for example, ids "a"
				// and "b" give "a,b," and then "a,b". An empty list leaves "".
				String photoId = "";
				for (int i = 0; i < photoDataList.size(); i++) {
					photoId += photoDataList.get(i).photoId + ",";
				}
				if (photoId.length() > 1) {
					photoId = photoId.substring(0, photoId.length() - 1);
				}
				showNetLoading();
				// channelId被设置，说明是渠道
				if (isEditMode == true) {
					// Four-way choice: isEditMode picks edit or add, and channelId >= 0 picks the
					// channel or plain variant. Edit calls pass the demand's id, addChannelDemand
					// passes channelId, and addDemand passes channelType.
					if (channelId >= 0) {
						ApiClient.editChannelDemand(this, demandInfo
								.getDemand_id(), productName, price,
								description, category, photoId, city, phone,
								email, qq, weixin);
					} else {
						ApiClient.editDemand(this, demandInfo.getDemand_id(),
								productName, price, description, category,
								photoId, city, phone, email, qq, weixin);
					}
				} else {
					if (channelId >= 0) {
						ApiClient.addChannelDemand(this, channelId,
								productName, price, description, category,
								photoId, city, phone, email, qq, weixin);
					} else {
						ApiClient.addDemand(this, productName, price,
								description, category, photoId, city, phone,
								email, qq, weixin, channelType);
					}

				}
				// The request is already sent at this point; its result arrives later through
				// parseResponse.
				hideSoftkeboard();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Clears all eight images first, then redraws the grid from photoDataList, so the list is the
	 * only source of truth for the slots.
	 */
	private void refreshPhotos() {
		int i;
		for (i = 0; i < photoImages.length; i++) {
			photoImages[i].clearImage();
		}
		int size = photoDataList.size();
		// With no photos, the large camera button replaces both photo rows.
		if (size == 0) {
			cameraButton.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_photos1).setVisibility(View.GONE);
			findViewById(R.id.ll_photos2).setVisibility(View.GONE);
			cameraHintText.setText("您还可以上传" + String.valueOf(8 - size) + "张图片");
		} else {
			cameraButton.setVisibility(View.GONE);
			findViewById(R.id.ll_photos1).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_photos2).setVisibility(View.VISIBLE);

			// Local photos are decoded from their saved file at a sampled 200x200, and remote
			// photos are loaded by URL.
			for (i = 0; i <= size - 1; i++) {
				if (photoDataList.get(i).photoType == PhotoData.LOCAL_TYPE) {
					Bitmap bitmap = BitmapUtility.decodeSampledBitmapFromResource(
							photoDataList.get(i).photoFile, 200, 200);
					photoImages[i].setShowLoading(true);
					photoImages[i].displayBitmap(bitmap);
				} else {
					photoImages[i].setShowLoading(true);
					photoImages[i].loadImage(photoDataList.get(i).photoUrl);
				}
				photoLayouts[i].setVisibility(View.VISIBLE);
				photoLayouts[i].setOnClickListener(null);
				deleteButtons[i].setVisibility(View.VISIBLE);
			}
			// The slot right after the last photo becomes the add tile, with no delete icon; with
			// eight photos there is no add tile.
			if (size < 8) {
				photoImages[size]
						.setBackgroundResource(R.drawable.icon_add_img);
				photoLayouts[size].setVisibility(View.VISIBLE);
				photoLayouts[size].setOnClickListener(showPicLayoutListener);
				deleteButtons[size].setVisibility(View.GONE);
			}
			// Remaining slots are INVISIBLE rather than GONE, so the rows keep their layout. For
			// example, with three photos, slots 0–2 show photos, slot 3 is the add tile, slots 4–7
			// are hidden, and the hint counts 5.
			for (int j = size + 1; j < 8; j++) {
				photoLayouts[j].setVisibility(View.INVISIBLE);
			}
			cameraHintText.setText("您还可以上传" + String.valueOf(8 - size) + "张图片");
		}

	}

	@Override
	public void parseResponse(ApiResponse request) {
		// Replies are told apart by request id; any other id is ignored.
		switch (request.getRequestId()) {
		// Sets the global refresh flag so other screens can reload, then releases bitmaps and
		// closes the screen.
		case 101:
			JSONObject obj = request.getJson();
			obj.optInt("demand_id");

			Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
			RefreshState.setNeedRefresh(true);

			releaseBitmaps();
			AppManager.getInstance().finishActivity(this);
			break;
		// RESULT_OK tells the activity that launched this screen that the edit went through.
		case 105:
			Toast.makeText(this, "编辑成功", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			releaseBitmaps();
			AppManager.getInstance().finishActivity(this);
			break;

		// The parsed profile prefills city, email, QQ and WeChat; the phone field is left as it
		// is.
		case 28:
			JSONObject json = request.getJson();
			User user = User.parse(json);
			fillUserInfo(user);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results return before the picture-source panel is hidden.
		if (resultCode != RESULT_OK) {
			return;
		}
		picLayout.setVisibility(View.GONE);
		switch (requestCode) {
		case PICKED_WITH_DATA:
			handlePickedPhotos(data);
			return;
		case CAMERA_WITH_DATA:
			// The camera wrote its image to a fixed temp file in getFileDir; this path must match
			// the one built in startCamera. The image is scaled to half and the temp file is then
			// deleted.
			String dir = Tool.getFileDir();
			photoUri = Uri.fromFile(new File(dir, "UPLOAD_TEMP_PHOTO.jpg"));
			if (photoUri != null) {
				pendingBitmap = BitmapUtility.scaleToHalf(this, photoUri);
			}
			BitmapUtility.DeleteFile(dir + "/UPLOAD_TEMP_PHOTO.jpg");
			break;
		default:
			break;
		}
		if (pendingBitmap != null) {
			// A camera shot is a batch of one, so its single finished upload triggers the grid
			// redraw.
			pendingUploadCount = 1;
			// The copy is saved to storage before the upload starts, and both use the same bitmap.
			String photoName = Tool.getUUID();
			// The bitmap is saved under a fresh UUID name and the upload task gets the same bitmap
			// object; scanMediaFile is then given a path built from that name.
			BitmapUtil.saveBmpToSd(pendingBitmap, photoName + ".jpg", 100);
			new PhotoUploadTask(pendingBitmap).execute(new HashMap[] {});
			scanMediaFile(Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DCIM).getPath()
					+ "/.nomedia/" + photoName + ".jpg");
		}
		picLayout.setVisibility(View.GONE);
	}

	// photos
	private Bitmap pendingBitmap;
	private int pendingUploadCount = 0;

	/**
	 * The picker returns the chosen file paths joined by "&" in the "data" extra.
	 */
	private void handlePickedPhotos(Intent data) {
		if (data != null) {
			String photosstr = data.getStringExtra("data");
			if (StringUtils.isEmpty(photosstr)) {
				return;
			}
			String[] photos = photosstr.split("&");
			if (photos == null || photos.length < 1) {
				return;
			}
			// The tasks run asynchronously, so the loading indicator dismissed below comes down
			// right after the tasks are started, not after they finish.
			showLoading();
			// The counter counts the tasks started here, so each finished upload counts down
			// from it; empty paths and bitmaps that fail to decode are not counted.
			pendingUploadCount = 0;
			for (int i = 0; i < photos.length; i++) {
				if (!StringUtils.isEmpty(photos[i])) {
					Bitmap tempPhoto = BitmapUtility.scaleToHalf(this, photos[i]);
					if (tempPhoto != null) {
						pendingUploadCount++;
						new PhotoUploadTask(tempPhoto)
								.execute(new HashMap[] {});

					}
				}
			}
			dismissNetLoading();
		}
	}

	private Uri photoUri = null;

	/**
	 * Opens PickHeadPhotoActivity with the chosen app flag, using the PHOTO_CROP_DATA request
	 * code.
	 */
	public void pickHeadPhoto(int pickApp) {
		Intent in = new Intent(this, com.ixsatra.sports.activity.PickHeadPhotoActivity.class);
		in.putExtra("pick_app", pickApp);
		startActivityForResult(in, PHOTO_CROP_DATA);
	}

	private void fillUserInfo(User user) {
		cityEdit.setText(user.getCity());
		emailEdit.setText(user.getEmail());
		qqEdit.setText(user.getQq());
		weixinEdit.setText(user.getWeixin());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press releases bitmaps and closes through AppManager, the same as the
		// back button; repeated key events go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			releaseBitmaps();
			AppManager.getInstance().finishActivity(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 调用系统相机拍照
	private void startCamera() {
		// EXTRA_OUTPUT makes the camera write the full image to the temp file, which
		// onActivityResult reads instead of the returned intent.
		Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String dir = Tool.getFileDir();
		photoUri = Uri.fromFile(new File(dir, "UPLOAD_TEMP_PHOTO.jpg"));
		intent1.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent1, CAMERA_WITH_DATA);
	}

	private void openGallery() {
		// Passes the number of photos already attached and the cap of eight to the picker.
		Intent intent = new Intent(this, SelectPhotoActivity.class);
		intent.putExtra("count", photoDataList.size());
		intent.putExtra("total", 8);
		startActivityForResult(intent, PICKED_WITH_DATA);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Recycles the pending camera bitmap, clears every image and removes each slot's child views,
	 * which leaves the grid unusable; it is called only right before the screen closes.
	 */
	private void releaseBitmaps() {
		if (pendingBitmap != null && !pendingBitmap.isRecycled()) {
			pendingBitmap.recycle();
		}
		for (int i = 0; i < photoImages.length; i++) {
			photoImages[i].clearImage();
			photoLayouts[i].removeAllViews();
		}
	}

	/**
	 * Each task uploads one bitmap: doInBackground saves and posts it off the UI thread, and
	 * onPostExecute updates photoDataList and the batch counter on the UI thread.
	 */
	private final class PhotoUploadTask extends AsyncTask<HashMap<String, Object>, Integer, String> {

		/**
		 * Stays empty unless it is set, and it is used only when no bitmap was given and the URL
		 * is longer than ten characters.
		 */
		private String imageUrl = "";
		private Bitmap bitmap = null;

		private File croppedFile = null;
		private String croppedPath = "";

		public PhotoUploadTask(Bitmap bmp) {
			this.bitmap = bmp;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoading();
		}

		@Override
		protected void onPostExecute(String result) {
			onUploadResult(result);
		}

		protected String uploadPhoto(HashMap<String, Object>... v) {
			// Downloads the image from imageUrl when no bitmap was passed in; an IOException
			// leaves bitmap null, so the upload falls through to the failure result.
			if (bitmap == null && imageUrl != null && imageUrl.length() > 10) {
				InputStream input = null;
				try {
					URL imgURL = new URL(imageUrl);
					input = imgURL.openStream();

					bitmap = BitmapFactory.decodeStream(input);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
						}
					}
				}
			}
			if (bitmap != null) {
				String photoDir = Tool.getFileDir();
				// 移除原来的剪切图片
				try {
					// Deletes the previous crop image before a new temp file is written.
					Tool.delFolder(photoDir + "TEMPIMG.jpeg");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 生成保存上传图片的临时文件
				croppedPath = photoDir + Tool.getUUID() + ".png";
				croppedFile = ImageCropper.saveBitmap(bitmap, croppedPath);
				// The task's bitmap is recycled once it is saved; for a camera shot this is
				// pendingBitmap, which is why releaseBitmaps checks isRecycled first.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}

			// NetConsts.UPLOAD_RESULT is the failure marker, and onUploadResult skips JSON parsing
			// when it sees it.
			if (croppedFile == null) {
				return NetConsts.UPLOAD_RESULT;
			}

			// No text parameters are sent; the only part is the file, under the key "photo".
			Map<String, String> upLoadParams = new HashMap<String, String>();
			Map<String, File> upLoadFileParams = new HashMap<String, File>();

			upLoadFileParams.put("photo", croppedFile);
			String result = NetConsts.UPLOAD_RESULT;
			try {
				String uploadUrl = "http://photo-server.example/v1/res/photo";
				result = HttpUploader.uploadFiles(upLoadParams, upLoadFileParams, uploadUrl, ".png");
			} catch (IOException e) {
			}
			return result;
		}

		/**
		 * A result code of "1" appends a LOCAL PhotoData that pairs the saved path with the
		 * server's photo_id. Any other code shows the raw JSON as a toast, and a parse error is
		 * only logged; in every case the batch counter is decremented.
		 */
		protected void onUploadResult(String result) {
			dismissProgressDialog();
			if (!NetConsts.UPLOAD_RESULT.equals(result)) {
				try {
					JSONObject jsonObect = new JSONObject(result);
					String code = jsonObect.getString("result");
					jsonObect.optString("main_url");
					String photoId = jsonObect.optString("photo_id");
					if ("1".equals(code)) {
						photoDataList.add(new PhotoData(croppedPath, photoId, PhotoData.LOCAL_TYPE));
					} else {
						showToast(jsonObect.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// The grid is redrawn once every upload in the current batch has finished, whether
			// it succeeded or not.
			pendingUploadCount--;
			if (pendingUploadCount == 0) {
				refreshPhotos();
			}
		}

		@Override
		protected String doInBackground(HashMap<String, Object>... params) {
			return uploadPhoto(params);
		}

	}

}
