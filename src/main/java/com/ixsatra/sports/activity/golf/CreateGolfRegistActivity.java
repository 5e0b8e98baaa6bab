/*
 * Collects a golf group registration (name, introduction, logo, visibility, range and union) and
 * sends it to ApiClient as either a create or an edit request. onCreate reads the extras to choose
 * edit mode, builds the views through initViews and asks for the union list, which comes back
 * later through parseResponse. The logo is picked in PickHeadPhotoActivity, returned to
 * onActivityResult and uploaded by PhotoUploadTask; only a successful upload fills photoId.
 * Submitting is refused while photoId is empty, so the logo upload has to finish before the form
 * can be completed.
 */
package com.ixsatra.sports.activity.golf;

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
import com.ixsatra.sports.data.SharedDataStore;
import com.ixsatra.sports.bean.TeamInfo;
import com.ixsatra.sports.bean.Union;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.constants.NetConsts;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.network.HttpUploader;
import com.ixsatra.sports.utils.BitmapUtility;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.Tool;
import com.ixsatra.sports.utils.RefreshState;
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

public class CreateGolfRegistActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private ImageView backButton;
	private TextView actionButton;

	private EditText nameEdit;
	private TextView contactEdit;
	private EditText introductionEdit;
	private EditText leaderEdit;
	private RemoteImageView logoImage;

	private RadioGroup authorityGroup;
	private RadioButton openRadio;
	private RadioButton notOpenRadio;
	private TextView categoryView;
	private RadioGroup rangeGroup;
	private RadioButton allOpenRadio;
	private RadioButton vipOpenRadio;

	/**
	 * Mirrors of the text fields, refreshed from the EditTexts when the action button is pressed
	 * and written back into teamInfo after a successful edit.
	 */
	private String name = "";
	private String introduction = "";
	/**
	 * 0 when the not-open radio is checked, 1 otherwise; the authority group listener keeps it in
	 * step with the radios.
	 */
	private int isOpen = 0;
	/**
	 * An empty value means no logo has been uploaded yet and blocks submission; it is set only
	 * from a successful upload response or from an existing team's photoId.
	 */
	private String photoId = "";
	/**
	 * Holds the main_url from the latest upload response; copied into teamInfo when an edit
	 * succeeds.
	 */
	private String logoUrl;

	private Drawable wrongIcon;
	private Drawable okIcon;

	/**
	 * Stays -1 unless the activity was opened with a position extra.
	 */
	private int position = -1;
	private TeamInfo teamInfo;
	private boolean editMode = false;

	private Bitmap photoBitmap;
	private List<Union> unionList;

	/**
	 * Sent as the category in both requests; in edit mode it is taken from teamInfo.teamType.
	 */
	private int categoryId = 0;
	/**
	 * 0 means open to all and 1 means VIP only, matching the range radio group.
	 */
	private int range = 0;
	/**
	 * Comes from the team_type extra and is replaced by the chosen union's id when the union
	 * dialog is used.
	 */
	private int teamType = 0;
	/**
	 * Starts at 1, but when extras exist without group_type Bundle.getInt returns 0 and overwrites
	 * it; a value of 2 switches the labels to the chamber wording.
	 */
	private int groupType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_golf_team_layout);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				// position is checked before team, so a shared-store item wins when both extras
				// are present.
				if (data.containsKey("position")) {
					position = data.getInt("position");
					teamInfo = (TeamInfo) SharedDataStore.getInstance().getItem(position);
					editMode = true;
				} else if (data.containsKey("team")) {
					teamInfo = (TeamInfo) data.getSerializable("team");
					editMode = true;
				}
				groupType = data.getInt("group_type");
				teamType = data.getInt("team_type");
			}
		}
		initViews();
		// The list arrives asynchronously in parseResponse as request type 113; until then the
		// category view ignores taps.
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
		if (editMode) {
			titleView.setText("编辑报名信息");
		} else {
			titleView.setText("报名");
		}

		// setCompoundDrawables draws a drawable using its own bounds, so both icons get a fixed 30
		// by 30 box before use.
		wrongIcon = getResources().getDrawable(R.drawable.icon_wrong);
		wrongIcon.setBounds(0, 0, 30, 30);
		okIcon = getResources().getDrawable(R.drawable.icon_ok);
		okIcon.setBounds(0, 0, 30, 30);

		logoImage = (RemoteImageView) findViewById(R.id.iv_logo);
		logoImage.setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.et_name);
		contactEdit = (EditText) findViewById(R.id.et_contact);
		introductionEdit = (EditText) findViewById(R.id.et_introduction);
		leaderEdit = (EditText) findViewById(R.id.et_team_leader);
		authorityGroup = (RadioGroup) findViewById(R.id.authority_group);
		openRadio = (RadioButton) findViewById(R.id.rb_open);
		notOpenRadio = (RadioButton) findViewById(R.id.rb_not_open);
		authorityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_not_open) {
					isOpen = 0;
				} else {
					isOpen = 1;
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
		allOpenRadio = (RadioButton) findViewById(R.id.rb_all_open);
		vipOpenRadio = (RadioButton) findViewById(R.id.rb_vip_open);

		findViewById(R.id.rl_logo).setOnClickListener(this);
		// Prefill for edit mode; photoId is copied only when the team has a logo URL, so a team
		// without one must upload a logo before saving.
		if (teamInfo != null) {
			nameEdit.setText(teamInfo.name);
			name = teamInfo.name;
			introductionEdit.setText(teamInfo.des);
			introduction = teamInfo.des;
			if (!StringUtils.isEmpty(teamInfo.logoUrl)) {
				logoImage.setImageUrl(teamInfo.logoUrl);
				photoId = String.valueOf(teamInfo.photoId);
				logoUrl = teamInfo.logoUrl;
			}

			isOpen = teamInfo.isOpen;
			// setChecked fires the group listener, which sets isOpen to the value it already has.
			if (isOpen == 0) {
				notOpenRadio.setChecked(true);
			} else {
				openRadio.setChecked(true);
			}

			if (teamInfo.categoryName != null) {
				categoryView.setText("选择联盟");
				categoryId = teamInfo.teamType;
			}

			// As with isOpen, checking a radio here fires the range listener, which keeps range
			// unchanged.
			range = teamInfo.range;
			if (range == 0) {
				allOpenRadio.setChecked(true);
			} else {
				vipOpenRadio.setChecked(true);
			}
		}

		// name is re-read on every focus change, but the ok or wrong icon is set only when the
		// field loses focus.
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				name = nameEdit.getText().toString().trim();
				if (!hasFocus) {
					if (name == null || "".equals(name)) {
						nameEdit.setCompoundDrawables(null, null, wrongIcon, null);
					} else {
						nameEdit.setCompoundDrawables(null, null, okIcon, null);
					}
				}
			}
		});

		if (groupType == 2) {
			((TextView) findViewById(R.id.tv_logo)).setText("商会LOGO");
			((TextView) findViewById(R.id.tv_name)).setText("商会名称");
			((TextView) findViewById(R.id.tv_introduction)).setText("商会简介");
		}

	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:
			name = nameEdit.getText().toString().trim();
			introduction = introductionEdit.getText().toString().trim();
			// Checks run in the order logo, name, introduction, and only the first failure is
			// shown.
			if ("".equals(photoId)) {
				alertDialog("请选择一个logo！");
			} else if ("".equals(name)) {
				alertDialog("请输入名字！");
			} else if ("".equals(introduction)) {
				alertDialog("请输入简介！");
			} else {
				if (checkInternet()) {
					hideSoftkeboard();
					// Edits address the existing group by teamInfo.groupId; both calls end with
					// the constant 1, and the response comes back through parseResponse.
					if (editMode) {
						ApiClient.editGolfGroup(this, teamInfo.groupId, name, introduction, photoId, isOpen, categoryId,
								range, teamType, 1);
					} else {
						ApiClient.createGolfGroup(this, name, introduction, photoId, isOpen, categoryId, range,
								teamType, 1);
					}
				} else {
					alertDialog("网络未连接！");
				}
			}
			break;
		case R.id.rl_logo:
		case R.id.iv_logo:
			hideSoftkeboard();
			new AlertDialog.Builder(this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
					.setItems(new String[] { "相机", "相册" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 (camera) maps to pick_app 2 and item 1 (album) maps to
							// pick_app 1.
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
			// Nothing happens until parseResponse has filled a non-empty union list.
			if (unionList != null && !unionList.isEmpty()) {
				showUnionDialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Item 0 is shown as preselected, but teamType and the label change only when the user taps an
	 * item.
	 */
	private void showUnionDialog() {
		String[] list = new String[unionList.size()];
		for (int i = 0; i < unionList.size(); ++i) {
			list[i] = unionList.get(i).unionName;
		}
		new AlertDialog.Builder(this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(list, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						categoryView.setText(unionList.get(which).unionName);
						teamType = unionList.get(which).id;
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Always asks for a cropped image; the result returns to onActivityResult under
	 * PHOTO_CROP_DATA.
	 */
	public void pickHeadPhoto(int pickApp) {
		Intent intent = new Intent(this, PickHeadPhotoActivity.class);
		intent.putExtra("pick_app", pickApp);
		intent.putExtra("is_crop", true);
		startActivityForResult(intent, PHOTO_CROP_DATA);
	}

	public final static int PHOTO_CROP_DATA = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String path = "";
			switch (requestCode) {
			case PHOTO_CROP_DATA:
				if (data != null) {
					// path stays empty when no data is returned.
					path = data.getStringExtra("data");
				}
				photoBitmap = BitmapUtility.LoadBitmapFromFile(path);
				// The cropped file is deleted right after decoding, so photoBitmap holds the only
				// copy of the image.
				BitmapUtility.DeleteFile(path);
				if (photoBitmap != null) {
					// An empty array is passed as the varargs parameter; the upload uses only the
					// bitmap given to the constructor.
					new PhotoUploadTask(photoBitmap).execute(new HashMap[0]);// 上传图片
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Uploads one bitmap off the UI thread and, on success, stores the returned photo id and shows
	 * the image in the logo view.
	 */
	private final class PhotoUploadTask extends AsyncTask {
		private String logoUrl = "";// 图片url
		private Bitmap bitmap = null;
		private File tempFile = null;
		private User user = new User();

		public PhotoUploadTask(Bitmap bmp) {
			super();
			this.bitmap = bmp;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoading();
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			return uploadLogo((HashMap<String, Object>[]) arg0);
		}

		/**
		 * NetConsts.UPLOAD_RESULT marks a failed upload and is skipped entirely. The activity's
		 * logoUrl is overwritten before the result code is checked, but photoId and the image
		 * change only when result equals "1". A JSON parse error leaves photoId unchanged.
		 */
		protected void handleUploadResult(String result) {
			dismissProgressDialog();
			if (!NetConsts.UPLOAD_RESULT.equals(result)) {
				String photoId = "";
				JSONObject jsonObect;
				try {
					jsonObect = new JSONObject(result);
					String code = jsonObect.getString("result");
					CreateGolfRegistActivity.this.logoUrl = jsonObect.optString("main_url");
					photoId = jsonObect.optString("photo_id");

					if ("1".equals(code)) {
						logoImage.setImageBitmap(photoBitmap);
						CreateGolfRegistActivity.this.photoId = photoId;
					}
				} catch (JSONException e) {
				}
				// The temporary PNG is removed only on this non-failure path.
				if (tempFile != null && tempFile.exists()) {
					tempFile.delete();
				}
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			handleUploadResult((String) result);
		}

		/**
		 * Takes the constructor's bitmap. It downloads from logoUrl instead only when that bitmap
		 * is null and the URL is longer than 10 characters. The image is cropped into a uniquely
		 * named PNG and posted as the photo part.
		 */
		protected String uploadLogo(HashMap<String, Object>... arg) {
			Bitmap bmp = null;
			if (bitmap == null && logoUrl != null && logoUrl.length() > 10) {
				InputStream imageStream = null;
				try {
					URL picUrl = new URL(logoUrl);
					imageStream = picUrl.openStream();
					bmp = BitmapFactory.decodeStream(imageStream);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (imageStream != null) {
						try {
							imageStream.close();
						} catch (IOException e) {
						}
					}
				}
			} else {
				bmp = bitmap;
			}
			if (bmp != null) {
				String dir = Tool.getFileDir();
				try {
					// A leftover TEMPIMG.jpeg is deleted first; any exception from that deletion
					// is only printed, so the upload still goes ahead.
					Tool.delFolder(dir + "TEMPIMG.jpeg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				tempFile = ImageCropper.cropBitmap(bmp, dir + Tool.getUUID() + ".png");
			}
			// With no bitmap or a failed crop there is nothing to send, so the failure value is
			// returned at once.
			if (tempFile == null) {
				return NetConsts.UPLOAD_RESULT;
			}
			Map<String, String> upLoadParams = new HashMap<String, String>();
			Map<String, File> upLoadFileParams = new HashMap<String, File>();
			upLoadFileParams.put("photo", tempFile);
			String fileEnd = ".png";
			String ret;
			try {
				String path = "http://sports-api.example/v1/res/photo";
				ret = HttpUploader.upload(upLoadParams, upLoadFileParams, path, fileEnd);
			} catch (IOException e) {
				ret = NetConsts.UPLOAD_RESULT;
			}
			return ret;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		int code = request.getRequestType();
		switch (code) {
		case 101:
			Toast.makeText(this, "创建成功！", Toast.LENGTH_SHORT).show();
			// Sets the shared refresh flag so another screen can reload before this activity
			// closes.
			RefreshState.setNeedRefresh(true);
			AppManager.getInstance().finishActivity(this);
			break;
		case 172:
			Toast.makeText(this, "编辑成功！", Toast.LENGTH_SHORT).show();
			// The edit is written into the teamInfo object in place; this object came either from
			// SharedDataStore or from the serialized extra.
			teamInfo.des = introduction;
			teamInfo.name = name;
			teamInfo.logoUrl = logoUrl;
			AppManager.getInstance().finishActivity(this);
			break;
		case 113:
			JSONObject data = request.getData();
			if (data != null) {
				unionList = Union.praseList(data.optJSONArray("unions"), groupType);
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The picked bitmap is recycled only if it has not been recycled already.
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoBitmap.recycle();
		}
	}

}
