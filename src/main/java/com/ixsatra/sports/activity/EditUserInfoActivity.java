/*
 * Lets a user edit a profile passed in through the "data" extra and lets the profile's owner
 * replace their portrait. onCreate reads the User, decides whether it belongs to the signed-in
 * account, and fills the form; save checks the inputs and sends them through ApiClient.updateInfo,
 * whose reply comes back through parseResponse. Tapping the portrait opens PickHeadPhotoActivity
 * for a cropped image, and onActivityResult loads it and starts UploadPortraitTask. That task
 * saves the bitmap as a PNG and uploads it off the UI thread, then parses the JSON reply on the UI
 * thread. On success the new face URL is stored on both User objects and in SharedPrefHelper.
 */
package com.ixsatra.sports.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.constants.NetConsts;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.network.HttpUploader;
import com.ixsatra.sports.utils.BitmapUtility;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.Tool;
import com.ixsatra.sports.widget.RemoteImageView;
import com.ixsatra.sports.widget.crop.ImageCropper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑用户信息页面
 */
public class EditUserInfoActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Cropped image loaded in onActivityResult, shown only after a successful upload, and recycled
	 * in onDestroy.
	 */
	private Bitmap portrait;
	private TextView titleView;
	private ImageView backButton;
	private TextView actionButton;
	private RemoteImageView portraitView;
	private EditText usernameInput, cityInput, provinceInput, certificateInput,
			emailInput, qqInput, weixinInput;
	private TextView phoneView, professionView;
	private User user;
	private Drawable wrongIcon;
	private Drawable okIcon;
	/**
	 * These fields hold trimmed input. Focus listeners refresh city and province, the radio
	 * listener sets gender, and save reads all of them again just before sending.
	 */
	private String city = "";
	private String province = "";
	private String username = "";
	private String gender = "";
	private String profession = "";
	private String certificate = "";
	private String email = "";
	private String qq = "";
	private String weixin = "";
	private RadioGroup genderGroup;

	/**
	 * 头像裁剪请求码
	 */
	public static final int PHOTO_CROP_DATA = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user_info_layout);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				user = (User) bundle.getSerializable("data");
			}
		}
		// A missing "data" extra leaves user null and isSelf false;
		// isSelf must be settled before initViews, which hides the portrait picker for other
		// users.
		if (user != null && user.getUserId().equals(SharedPrefHelper.getUserId())) {
			isSelf = true;
		}
		initViews();
	}

	/**
	 * Set in onCreate before initViews runs; true only when the passed user's id equals the stored
	 * signed-in id.
	 */
	private boolean isSelf = false;

	/**
	 * 初始化
	 */
	private void initViews() {
		// 保存按钮
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("保存");
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(this);

		// 返回按钮
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		// 标题
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("编辑用户信息");

		// 输入框上面的图标
		wrongIcon = getResources().getDrawable(R.drawable.icon_wrong);
		// setCompoundDrawables draws each drawable at its own bounds, so both icons are given
		// 30x30 bounds once here and reused by both inputs.
		wrongIcon.setBounds(0, 0, 30, 30);
		okIcon = getResources().getDrawable(R.drawable.icon_ok);
		okIcon.setBounds(0, 0, 30, 30);

		portraitView = (RemoteImageView) findViewById(R.id.iv_userface);
		portraitView.setOnClickListener(this);

		usernameInput = (EditText) findViewById(R.id.et_username);
		cityInput = (EditText) findViewById(R.id.et_city);
		provinceInput = (EditText) findViewById(R.id.et_province);
		phoneView = (TextView) findViewById(R.id.et_phone);
		professionView = (TextView) findViewById(R.id.et_profession);
		certificateInput = (EditText) findViewById(R.id.et_certificate);
		emailInput = (EditText) findViewById(R.id.et_email);
		qqInput = (EditText) findViewById(R.id.et_qq);
		weixinInput = (EditText) findViewById(R.id.et_weixin);
		genderGroup = (RadioGroup) findViewById(R.id.rg_gender);

		findViewById(R.id.ll_profession).setOnClickListener(this);

		// 只有本人才显示头像选择，用户名输入框始终显示
		if (!isSelf) {
			portraitView.setVisibility(View.GONE);
			usernameInput.setVisibility(View.VISIBLE);
		} else {
			portraitView.setVisibility(View.VISIBLE);
			usernameInput.setVisibility(View.VISIBLE);
		}

		if (user != null) {
			usernameInput.setText(user.getNickname());

			RadioButton male = (RadioButton) genderGroup
					.findViewById(R.id.rb_1);
			RadioButton female = (RadioButton) genderGroup
					.findViewById(R.id.rb_2);
			// A gender of 0 selects female and any other value selects male, so an unset or
			// unknown value shows as male.
			if (user.getGender() == 0) {
				female.setChecked(true);
				male.setChecked(false);
				gender = "女";
			} else {
				male.setChecked(true);
				female.setChecked(false);
				gender = "男";
			}

			cityInput.setText(user.getCity());
			provinceInput.setText(user.getProvince());
			phoneView.setText(user.getPhone());

			professionView.setText(user.getIndustry());

			certificateInput.setText(user.getIdentity());
			emailInput.setText(user.getEmail());
			qqInput.setText(user.getQq());
			weixinInput.setText(user.getWeixin());
			// The remote image is requested only for a non-empty face URL; otherwise the layout's
			// default image stays.
			if (!StringUtils.isEmpty(user.getFace()))
				portraitView.setImageUrl(user.getFace());
		}

		// 城市、省份输入框失去焦点时显示校验图标
		cityInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				// The text is captured on every focus change, but the icon is set only when focus
				// leaves. A blank or all-space entry trims to "" and gets wrongIcon.
				city = cityInput.getText().toString().trim();
				if (!hasFocus) {
					if (null == city || "".equals(city)) {
						cityInput.setCompoundDrawables(null, null, wrongIcon,
								null);
					} else {
						cityInput
								.setCompoundDrawables(null, null, okIcon, null);
					}
				}
			}
		});
		provinceInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				province = provinceInput.getText().toString().trim();
				if (!hasFocus) {
					if (null == province || "".equals(province)) {
						provinceInput.setCompoundDrawables(null, null,
								wrongIcon, null);
					} else {
						provinceInput.setCompoundDrawables(null, null, okIcon,
								null);
					}
				}
			}
		});

		genderGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only rb_2 means female; any other checked id, including rb_1, sets male.
				if (checkedId == R.id.rb_2) {
					gender = "女";
				} else {
					gender = "男";
				}
			}
		});
	}

	/**
	 * Industry choices for the profession dialog. The dialog always preselects index 0, whatever
	 * the current profession is.
	 */
	private String[] industries = new String[] { "科技", "文化", "教育", "医疗", "健康",
			"体育", "旅游", "金融", "产品", "服务", "房地产", "其他" };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both ids run the same save path. Checks run in order: province, city, then username
		// (only when editing another user), then network. The first failure shows a dialog and
		// returns before any request is sent.
		case R.id.btn_action:
		case R.id.btn_recommend:// 发布
			city = cityInput.getText().toString().trim();
			province = provinceInput.getText().toString().trim();
			username = usernameInput.getText().toString().trim();
			if (null == province || "".equals(province)) {
				alertDialog("请输入省份！");
				return;
			}

			if (null == city || "".equals(city)) {
				alertDialog("请输入城市！");
				return;
			}

			if (!isSelf) {
				if ("".equals(username)) {
					alertDialog("请输入用户名！");
					return;
				}
			}

			if (!checkInternet()) {
				alertDialog("网络未连接！");
				return;
			}

			hideSoftkeboard();
			// Profession is read from the TextView that the industry dialog fills, not from an
			// EditText.
			profession = professionView.getText().toString().trim();
			email = emailInput.getText().toString().trim();
			qq = qqInput.getText().toString().trim();
			weixin = weixinInput.getText().toString().trim();
			certificate = certificateInput.getText().toString().trim();
			// Sends the request; success arrives later in parseResponse as command 27.
			ApiClient.updateInfo(EditUserInfoActivity.this, user.getUserId(),
					username, province, city, gender, profession, certificate,
					email, qq, weixin);
			break;
		case R.id.iv_userface:
			hideSoftkeboard();
			new AlertDialog.Builder(this)
					.setTitle("请选择")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(new String[] { "相机", "相册" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Item 0 is the camera and maps to pick_app 2; item 1 is the
									// album and maps to pick_app 1.
									if (which == 0) {
										pickHeadPhoto(2);
									}
									if (which == 1) {
										pickHeadPhoto(1);
									}
									dismissAlertDialog();
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.ll_profession:
			new AlertDialog.Builder(this)
					.setTitle("请选择")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(industries, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Dismisses the dialog first, then copies the chosen label;
									// the value is only sent on save.
									dialog.dismiss();
									professionView
											.setText(industries[which]);
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(EditUserInfoActivity.this);
			break;
		default:
			break;
		}
	}

	/**
	 * 选取头像
	 * 
	 * @param pickApp 2 为相机，1 为相册
	 */
	public void pickHeadPhoto(int pickApp) {
		Intent intent = new Intent(EditUserInfoActivity.this,
				PickHeadPhotoActivity.class);
		// is_crop asks for a cropped image, whose file path comes back in the result's "data"
		// extra under PHOTO_CROP_DATA.
		intent.putExtra("pick_app", pickApp);
		intent.putExtra("is_crop", true);
		startActivityForResult(intent, PHOTO_CROP_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, so the current portrait stays.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PHOTO_CROP_DATA:
			String path = "";
			if (data != null) {
				path = data.getStringExtra("data");
			}
			// The temp file is deleted right after decoding. The upload task starts only if a
			// bitmap was decoded.
			portrait = BitmapUtility.LoadBitmapFromFile(path);
			BitmapUtility.DeleteFile(path);
			if (portrait != null) {
				// The empty params array is passed straight through doInBackground to
				// uploadPortrait, which never reads it.
				new UploadPortraitTask(portrait).execute(new HashMap[0]);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void parseResponse(ApiResponse r) {
		switch (r.getCommand()) {
		// Command 27 is the updateInfo reply: it shows a toast and closes this screen.
		case 27:
			Toast.makeText(EditUserInfoActivity.this, "修改成功！", Toast.LENGTH_SHORT)
					.show();
			AppManager.getAppManager().finishActivity(EditUserInfoActivity.this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The isRecycled check keeps a bitmap from being recycled twice.
		if (portrait != null && !portrait.isRecycled()) {
			portrait.recycle();
		}
	}

	/**
	 * 上传头像
	 * 
	 */
	private final class UploadPortraitTask extends AsyncTask {
		private String portraitUrl = "";
		private Bitmap bitmap = null;
		private File portraitFile = null;
		private User user;

		public UploadPortraitTask(Bitmap bmp) {
			user = new User();
			bitmap = bmp;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoading();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return uploadPortrait((HashMap<String, Object>[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleUploadResult((String) result);
		}

		protected String uploadPortrait(HashMap<String, Object>... params) {
			if (bitmap == null && portraitUrl != null
					&& portraitUrl.length() > 10) {
				InputStream is = null;
				try {
					URL u = new URL(portraitUrl);
					is = u.openStream();
					bitmap = BitmapFactory.decodeStream(is);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			}
			if (bitmap != null) {
				// Removes any leftover TEMPIMG.jpeg before saving a new PNG under a random UUID
				// name, so each upload writes a fresh file.
				String filename = Tool.getFileDir() + "TEMPIMG.jpeg";
				try {
					// 删除临时文件
					Tool.delFolder(filename);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String localPath = Tool.getFileDir() + Tool.getUUID()
						+ ".png";
				portraitFile = ImageCropper.saveBitmap(bitmap, localPath);
			}

			// NetConsts.UPLOAD_RESULT serves as the not-uploaded marker. It is returned when no
			// file was saved, and it stays unchanged when HttpUploader throws an IOException.
			String uploadResult = NetConsts.UPLOAD_RESULT;
			if (portraitFile == null) {
				return uploadResult;
			}
			Map<String, String> upLoadParams = new HashMap<String, String>();
			Map<String, File> upLoadFileParams = new HashMap<String, File>();
			upLoadFileParams.put("portrait",
					portraitFile);
			try {
				String url = "http://api.example/v1/user/info/portrait";
				uploadResult = HttpUploader.upload(upLoadParams,
						upLoadFileParams, url, ".png");
			} catch (IOException e) {
			}
			return uploadResult;
		}

		protected void handleUploadResult(String uploadResult) {
			dismissProgressDialog();
			// On the marker, only the progress dialog is dismissed: nothing is parsed and the
			// saved PNG is left on disk.
			if (!NetConsts.UPLOAD_RESULT.equals(uploadResult)) {
				JSONObject jsonObect;
				String headUrl;
				String result;
				String errmsg;
				try {
					jsonObect = new JSONObject(uploadResult);
					result = jsonObect.getString("result");
					errmsg = jsonObect.optString("error_msg");
					headUrl = jsonObect.optString("photo_url");
					jsonObect.optString("user_id");
					jsonObect.optString("photo_id");

					// "1" means success: the new bitmap is shown and photo_url is stored on both
					// User objects and in preferences. Any other result shows error_msg as a
					// toast.
					if ("1".equals(result)) {
						portraitView.setImageBitmap(portrait);
						user.setFace(headUrl);
						SharedPrefHelper.saveUserFace(headUrl);
						EditUserInfoActivity.this.user.setFace(headUrl);
						SharedPrefHelper.saveUserFace(headUrl);
						showToast("头像上传成功!");
					} else {
						showToast(errmsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after parsing, even when the JSON was invalid, so the uploaded PNG is
				// removed once any reply arrives.
				if (portraitFile != null && portraitFile.exists()) {
					portraitFile.delete();
				}
			}
		}

	}
}
