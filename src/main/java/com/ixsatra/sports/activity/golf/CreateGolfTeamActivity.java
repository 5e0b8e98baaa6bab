/*
 * Lets the user create a new golf team or edit an existing one by filling in a logo, name,
 * introduction, openness and visibility range, then submits the form through ApiClient. onCreate
 * reads the extras to decide edit mode and group type, initViews binds the widgets and pre-fills
 * them from teamInfo, and the union list is requested at once so the category picker has choices.
 * The logo goes from a picker activity through onActivityResult into UploadPhotoTask, and the
 * server's reply to the upload sets photoId and logoUrl. Form state lives in fields shared by the
 * listeners, dialogs and the submit handler. parseResponse acts on three reply types: two confirm
 * creation or edit and close the screen, and one carries the union list.
 */
package com.ixsatra.sports.activity.golf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.activity.PickHeadPhotoActivity;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.TeamInfo;
import com.ixsatra.sports.bean.Union;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.constants.NetConsts;
import com.ixsatra.sports.data.SharedDataStore;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.network.HttpUploader;
import com.ixsatra.sports.utils.BitmapUtility;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.Tool;
import com.ixsatra.sports.widget.RemoteImageView;
import com.ixsatra.sports.widget.crop.ImageCropper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGolfTeamActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * teamName and teamIntro hold the trimmed text last read from the edits; they are re-read on
	 * submit and written back into teamInfo after a successful edit.
	 */
	private String teamName = "";
	private String teamIntro = "";
	/**
	 * Set to 1 whenever a button other than rb_not_open is checked, otherwise 0, and sent as-is to
	 * both the create and edit calls.
	 */
	private int openState = 0;
	/**
	 * Server id of the uploaded logo; submit refuses to proceed while it is empty, so in create
	 * mode an upload must have succeeded first.
	 */
	private String photoId = "";
	private RemoteImageView logoImage;
	private EditText nameEdit;
	private EditText introEdit;
	private EditText leaderEdit;
	private TextView contactEdit;
	private TextView actionButton, titleView;
	private RadioGroup authorityGroup;
	private RadioButton openButton, notOpenButton;
	private Drawable okIcon;
	private Drawable wrongIcon;
	/**
	 * Stays -1 unless the extras carry "position", in which case teamInfo is read from
	 * SharedDataStore at that index.
	 */
	private int teamPosition = -1;// 用来标识从哪个位置编辑过来
	private boolean isEditMode = false;
	private ImageView backButton;
	private TextView categoryView;
	private int teamType = 0;
	private List<Union> unions;
	private RadioGroup rangeGroup;
	private RadioButton allOpenButton;
	private RadioButton vipOpenButton;
	/**
	 * Set to 1 when rb_vip_open is checked, otherwise 0.
	 */
	private int range = 0;
	/**
	 * Starts from the "team_type" extra and is replaced by the id of the union picked in
	 * showUnionDialog; it is passed as the teamKind argument on submit.
	 */
	private int teamKind = 0; // 球队类型
	private String logoUrl;
	/**
	 * Bitmap decoded from the cropped file; shown in logoImage after a successful upload and
	 * recycled in onDestroy.
	 */
	private Bitmap photoBitmap;
	private TeamInfo teamInfo;
	public static final int PHOTO_CROP_DATA = 3;
	private int groupType = 1;// 2-商会

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_golf_team_layout);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				// "position" wins when both keys are present; either one turns on edit mode, which
				// sets the title and makes submit call edit instead of create.
				if (data.containsKey("position")) {
					teamPosition = data.getInt("position");
					teamInfo = (TeamInfo) SharedDataStore.getInstance().getItem(
							teamPosition);
					isEditMode = true;
				} else if (data.containsKey("team")) {
					teamInfo = (TeamInfo) data.getSerializable("team");
					isEditMode = true;
				}
				// Bundle.getInt returns 0 for a missing key, so extras without "group_type" leave
				// groupType at 0, not its default of 1.
				groupType = data.getInt("group_type");
				teamKind = data.getInt("team_type");
			}
		}
		// Must run after the extras are read, because it pre-fills the form from teamInfo and
		// relabels captions by groupType.
		initViews();
		// The reply fills unions; until it arrives, tapping the category field does nothing.
		ApiClient.getGolfUnionList(this, groupType);
	}

	private void initViews() {
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("完成");
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		if (isEditMode) {
			titleView.setText("球队编辑");
		} else {
			titleView.setText("球队创建");
		}

		// setCompoundDrawables draws with the drawable's own bounds, so both icons get 30x30
		// bounds before they are used.
		wrongIcon = this.getResources().getDrawable(R.drawable.icon_wrong);
		wrongIcon.setBounds(0, 0, 30, 30);

		okIcon = this.getResources().getDrawable(R.drawable.icon_ok);
		okIcon.setBounds(0, 0, 30, 30);

		logoImage = (RemoteImageView) findViewById(R.id.iv_logo);
		logoImage.setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.et_name);
		contactEdit = (EditText) findViewById(R.id.et_contact);
		introEdit = (EditText) findViewById(R.id.et_introduction);
		leaderEdit = (EditText) findViewById(R.id.et_team_leader);
		authorityGroup = (RadioGroup) findViewById(R.id.authority_group);
		openButton = (RadioButton) findViewById(R.id.rb_open);
		notOpenButton = (RadioButton) findViewById(R.id.rb_not_open);
		authorityGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.rb_not_open) {
							openState = 0;
						} else {
							openState = 1;
						}
					}
				});

		categoryView = (TextView) findViewById(R.id.et_category);
		categoryView.setOnClickListener(this);

		rangeGroup = (RadioGroup) findViewById(R.id.range_group);
		rangeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_vip_open) {
					range = 1;
				} else {
					range = 0;
				}
			}
		});
		allOpenButton = (RadioButton) findViewById(R.id.rb_all_open);
		vipOpenButton = (RadioButton) findViewById(R.id.rb_vip_open);

		findViewById(R.id.rl_logo).setOnClickListener(this);

		// photoId and logoUrl are copied only when the team already has a logo URL; otherwise
		// submit will still ask for a logo.
		if (teamInfo != null) {
			nameEdit.setText(teamInfo.name);
			teamName = teamInfo.name;
			introEdit.setText(teamInfo.des);
			teamIntro = teamInfo.des;
			if (!StringUtils.isEmpty(teamInfo.logoUrl)) {
				logoImage.setImageUrl(teamInfo.logoUrl);
				photoId = String.valueOf(teamInfo.photoId);
				logoUrl = teamInfo.logoUrl;
			}
			openState = teamInfo.isOpen;
			if (openState == 0) {
				notOpenButton.setChecked(true);
			} else {
				openButton.setChecked(true);
			}

			// The field shows a fixed prompt rather than the category name, and teamType is copied
			// only here, so otherwise it stays 0.
			if (teamInfo.categoryName != null) {
				categoryView.setText("选择联盟");
				teamType = teamInfo.teamType;
			}

			range = teamInfo.range;
			if (range == 0) {
				allOpenButton.setChecked(true);
			} else {
				vipOpenButton.setChecked(true);
			}
		}

		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// teamName is refreshed on every focus change, but the ok or wrong icon is only
				// set when the field loses focus.
				teamName = nameEdit.getText().toString().trim();
				if (!hasFocus) {
					if (teamName != null && !"".equals(teamName)) {
						nameEdit.setCompoundDrawables(null, null, okIcon, null);
					} else {
						nameEdit.setCompoundDrawables(null, null, wrongIcon,
								null);
					}
				}
			}
		});

		// Group type 2 relabels the logo, name and introduction captions.
		if (groupType == 2) {
			((TextView) findViewById(R.id.tv_logo)).setText("商会LOGO");
			((TextView) findViewById(R.id.tv_name)).setText("商会名称");
			((TextView) findViewById(R.id.tv_introduction)).setText("商会简介");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:
			// Checks run in order logo, name, introduction, network; the first failure shows a
			// dialog and breaks without sending anything.
			teamName = nameEdit.getText().toString().trim();
			teamIntro = introEdit.getText().toString().trim();

			if ("".equals(photoId)) {
				alertDialog("请选择一个logo！");
				break;
			}
			if ("".equals(teamName)) {
				alertDialog("请输入名字！");
				break;
			}
			if ("".equals(teamIntro)) {
				alertDialog("请输入简介！");
				break;
			}

			if (!checkInternet()) {
				alertDialog("网络未连接！");
				break;
			}
			hideSoftkeboard();
			if (isEditMode) {
				// Edit mode sends the groupId of the held teamInfo.
				ApiClient.editGolfGroup(this, teamInfo.groupId, teamName,
						teamIntro, photoId, openState, teamType, range,
						teamKind, 0);
			} else {
				ApiClient.createGolfGroup(this, teamName, teamIntro, photoId,
						openState, teamType, range, teamKind, 0);
			}
			break;
		case R.id.iv_logo:
		case R.id.rl_logo:
			hideSoftkeboard();
			new AlertDialog.Builder(this)
					.setTitle("请选择")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(new String[] { "相机", "相册" },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// Item 0 (camera) maps to pickApp 2 and item 1 (album) to
									// pickApp 1.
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
		case R.id.et_category:
			if (unions != null && !unions.isEmpty()) {
				showUnionDialog();
			}
			break;
		default:
			break;
		}
	}

	private void showUnionDialog() {
		// Names are copied in list order, so the tapped index maps straight back to the same
		// Union.
		String[] list = new String[unions.size()];
		for (int i = 0; i < unions.size(); i++) {
			list[i] = unions.get(i).unionName;
		}
		new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(list, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								categoryView.setText(unions.get(which).unionName);
								teamKind = unions.get(which).id;
							}
						}).setNegativeButton("取消", null).show();
	}

	public void pickHeadPhoto(int pickApp) {
		Intent intent = new Intent(this, PickHeadPhotoActivity.class);
		intent.putExtra("pick_app", pickApp);
		intent.putExtra("is_crop", true);
		// The PHOTO_CROP_DATA request code routes the picker's result back to onActivityResult.
		startActivityForResult(intent, PHOTO_CROP_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancel, leaves the logo unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_CROP_DATA:
				String path = "";
				if (data != null) {
					path = data.getStringExtra("data");
				}
				// The picker's file is loaded and then deleted at once; only the in-memory bitmap
				// survives, and the upload starts only if decoding produced one.
				photoBitmap = BitmapUtility.LoadBitmapFromFile(path);
				BitmapUtility.DeleteFile(path);

				if (photoBitmap != null) {
					UploadPhotoTask task = new UploadPhotoTask(photoBitmap);
					task.execute(new HashMap[] {});
				}

				break;
			default:
				break;
			}
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestType()) {
		case 101:
			Toast.makeText(this, "创建成功！", Toast.LENGTH_SHORT).show();
			// Sets the shared refresh flag so list screens reload when they resume.
			RefreshState.setNeedRefresh(true);
			AppManager.getInstance().finishActivity(this);
			break;
		case 172:
			Toast.makeText(this, "编辑成功！", Toast.LENGTH_SHORT).show();
			// Writes the submitted values into the held teamInfo so its fields match what was
			// sent.
			teamInfo.des = teamIntro;
			teamInfo.name = teamName;
			teamInfo.logoUrl = logoUrl;
			AppManager.getInstance().finishActivity(this);
			break;
		case 113:
			JSONObject data = request.getData();

			if (data != null) {
				// Each reply replaces the whole unions list.
				unions = Union.praseList(data.optJSONArray("unions"), groupType);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * onPreExecute shows the loading view, doInBackground uploads off the UI thread, and
	 * onPostExecute parses the reply back on the UI thread.
	 */
	private final class UploadPhotoTask extends AsyncTask {
		private String imageUrl = "";
		private Bitmap bitmap = null;
		private File photoFile = null;
		private User user = new User();

		@Override
		protected Object doInBackground(Object[] params) {
			return uploadPhoto((HashMap<String, Object>[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleUploadResult((String) result);
		}

		public UploadPhotoTask(Bitmap bmp) {
			bitmap = bmp;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showNetLoading();
		}

		protected String uploadPhoto(HashMap<String, Object>... params) {

			if (bitmap == null && imageUrl != null && imageUrl.length() > 10) {
				// 从网络图片地址获取图片文件
				InputStream is = null;

				try {
					URL url = new URL(imageUrl);
					is = url.openStream();
					bitmap = BitmapFactory.decodeStream(is);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
					}
				}
			}

			// Removes TEMPIMG.jpeg from the app file directory, then writes the bitmap through
			// ImageCropper.crop to a new .png named with a UUID.
			if (bitmap != null) {
				String dir = Tool.getFileDir();

				// 要删除的文件
				String filepath = dir + "TEMPIMG.jpeg";
				try {
					// 删除临时图片文件
					Tool.delFolder(filepath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				photoFile = ImageCropper.crop(bitmap,
						dir + Tool.getUUID() + ".png");
			}

			// With no file to send, the task returns UPLOAD_RESULT, the same marker left on an
			// IOException, which handleUploadResult treats as failure.
			if (photoFile == null) {
				return NetConsts.UPLOAD_RESULT;
			}

			Map<String, String> upLoadParams = new HashMap<String, String>();
			Map<String, File> upLoadFileParams = new HashMap<String, File>();
			upLoadFileParams.put("photo", photoFile);

			String result = NetConsts.UPLOAD_RESULT;
			try {
				String url = "http://api.example/v1/res/photo";
				result = HttpUploader.upload(upLoadParams, upLoadFileParams,
						url, ".png");
			} catch (IOException e) {
			}

			return result;
		}

		protected void handleUploadResult(String value) {
			dismissProgressDialog();
			// 服务器或网络临时错误时返回UPLOAD_RESULT
			if (!NetConsts.UPLOAD_RESULT.equals(value)) {
				try {
					// logoUrl is taken from "main_url" whatever the code, but photoId and the
					// preview only change when "result" is "1"; a reply without "result" throws
					// JSONException and leaves both as they were.
					JSONObject jsonObect = new JSONObject(value);
					String code = jsonObect.getString("result");
					logoUrl = jsonObect.optString("main_url");
					String photoId = jsonObect.optString("photo_id");

					if ("1".equals(code)) {

						logoImage.setImageBitmap(photoBitmap);
						CreateGolfTeamActivity.this.photoId = photoId;
					}
				} catch (JSONException e) {
					// 网络返回格式错误
				}

				// 删除临时图片文件
				if (photoFile != null && photoFile.exists()) {
					// The cropped upload file is removed once a reply has been handled.
					photoFile.delete();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Skips bitmaps already recycled, since recycling twice is not allowed.
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoBitmap.recycle();
		}
	}
}
