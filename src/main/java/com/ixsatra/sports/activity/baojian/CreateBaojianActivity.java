/*
 * A form screen that creates a record or edits an existing one. It gathers a name, introduction,
 * logo, category, open flag and range, then sends them through ApiClient. Edit mode comes from the
 * launch extras: a position looks up a TeamInfo in SharedDataStore, while a serialized team is
 * used directly. For the logo, the user picks a camera or gallery photo in PickHeadPhotoActivity,
 * onActivityResult loads the cropped file, and PhotoUploadTask uploads it off the main thread and
 * stores the photo id it returns, which the submit check requires. Server replies arrive in
 * parseResponse, which closes the screen after a successful submit or stores a fetched category
 * list.
 */
package com.ixsatra.sports.activity.baojian;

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
import com.ixsatra.sports.bean.Category;
import com.ixsatra.sports.bean.TeamInfo;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.constants.NetConsts;
import com.ixsatra.sports.data.SharedDataStore;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.network.HttpUploader;
import com.ixsatra.sports.utils.BitmapUtility;
import com.ixsatra.sports.utils.RefreshState;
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBaojianActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Request code for the photo pick; onActivityResult acts only on this code.
	 */
	public static final int PHOTO_CROP_DATA = 3;
	@SuppressWarnings("unused")
	private String emptyText = "";
	/**
	 * Null when creating. After a successful edit the new values are written into this object,
	 * which may be the instance held in SharedDataStore.
	 */
	private TeamInfo teamInfo;
	private String teamName = "";
	private String teamIntro = "";
	private String leaderName = "";
	private String contactInfo = "";
	/**
	 * 1 means open and 0 means not open; it is set by the radio group listener or copied from
	 * teamInfo.
	 */
	private int openFlag = 0;
	private RemoteImageView logoView;
	private EditText nameEdit;
	private EditText leaderEdit;
	private TextView contactEdit;
	private EditText introEdit;
	private RadioGroup openGroup;
	private RadioButton openRadio;
	private RadioButton closedRadio;
	/**
	 * Server id of the uploaded logo; while it is empty, submission is refused.
	 */
	private String photoId = "";
	private TextView categoryView;
	private List<Category> categoryList;
	/**
	 * Index into SharedDataStore when editing from a list, -1 otherwise.
	 */
	private int teamPosition = -1;

	private TextView titleView;
	private ImageView backButton;
	private TextView actionButton;

	private Bitmap logoBitmap;
	private String logoUrl;
	private boolean editMode = false;
	/**
	 * Stays -1 until a category is chosen or copied from teamInfo, and is sent as it stands.
	 */
	private int categoryId = -1;
	/**
	 * 0 for the all-open choice, 1 for VIP only.
	 */
	private int range = 0;
	private RadioGroup rangeGroup;
	private RadioButton allOpenButton;
	private RadioButton vipOpenButton;

	private Drawable wrongIcon;
	private Drawable okIcon;

	// 创建或编辑档案
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_baojian_layout);

		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				// When both extras are present, position wins over team.
				if (data.containsKey("position")) {
					teamPosition = data.getInt("position");
					teamInfo = (TeamInfo) SharedDataStore.getInstance().getItem(
							teamPosition);
					editMode = true;
				} else if (data.containsKey("team")) {
					teamInfo = (TeamInfo) data.getSerializable("team");
					editMode = true;
				}
			}
		}
		// Must run after teamInfo and editMode are set, because it chooses the title and prefills
		// the fields from them.
		initViews();
		// Uses the cached list when there is one; otherwise it requests the list and parseResponse
		// fills categoryList later, and until then tapping the category field does nothing.
		if (Category.getTeamCategoryList() != null) {
			categoryList = Category.getTeamCategoryList();
		} else {
			ApiClient.getGroupCategoryList(this);
		}
	}

	private void initViews() {
		actionButton = (TextView) this.findViewById(R.id.btn_action);
		actionButton.setText("完成");
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(this);
		backButton = (ImageView) this.findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) this.findViewById(R.id.tv_title);
		if (editMode) {
			titleView.setText("编辑档案");
		} else {
			titleView.setText("创建档案");
		}
		
		wrongIcon = getResources().getDrawable(R.drawable.icon_wrong);
		// setCompoundDrawables draws using the drawable's own bounds, so the icons need explicit
		// 30x30 bounds to appear.
		wrongIcon.setBounds(0, 0, 30, 30);
		
		okIcon = getResources().getDrawable(R.drawable.icon_ok);
		okIcon.setBounds(0, 0, 30, 30);

		logoView = (RemoteImageView) this.findViewById(R.id.iv_logo);
		logoView.setOnClickListener(this);
		nameEdit = (EditText) this.findViewById(R.id.et_name);
		// Defaults to the stored nickname; in edit mode the record name below replaces it.
		nameEdit.setText(SharedPrefHelper.getNickName());
		contactEdit = (EditText) this.findViewById(R.id.et_contact);
		introEdit = (EditText) this.findViewById(R.id.et_introduction);
		leaderEdit = (EditText) this.findViewById(R.id.et_team_leader);
		openGroup = (RadioGroup) this.findViewById(R.id.authority_group);
		openRadio = (RadioButton) this.findViewById(R.id.rb_open);
		closedRadio = (RadioButton) this.findViewById(R.id.rb_not_open);
		openGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any id other than not-open counts as open, including -1, which
						// RadioGroup reports when the check is cleared.
						if (checkedId == R.id.rb_not_open) {
							openFlag = 0;
						} else {
							openFlag = 1;
						}
					}
				});

		categoryView = (TextView) this.findViewById(R.id.et_category);
		categoryView.setOnClickListener(this);

		rangeGroup = (RadioGroup) this.findViewById(R.id.range_group);
		rangeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.rb_vip_open) {
							range = 1;
						} else {
							range = 0;
						}
					}
				});
		allOpenButton = (RadioButton) this.findViewById(R.id.rb_all_open);
		vipOpenButton = (RadioButton) this.findViewById(R.id.rb_vip_open);
		this.findViewById(R.id.rl_logo).setOnClickListener(this);

		if (teamInfo != null) {
			nameEdit.setText(teamInfo.name);
			teamName = teamInfo.name;
			introEdit.setText(teamInfo.des);
			teamIntro = teamInfo.des;
			// The stored photo id is copied only when the record has a logo url; otherwise photoId
			// stays empty and a new logo must be picked before saving.
			if (!StringUtils.isEmpty(teamInfo.logoUrl)) {
				logoView.setImageUrl(teamInfo.logoUrl);
				photoId = String.valueOf(teamInfo.photoId);
				logoUrl = teamInfo.logoUrl;
			}
			openFlag = teamInfo.isOpen;
			// Checking a radio here also fires the group listener, which sets the same value
			// again.
			if (openFlag == 0) {
				closedRadio.setChecked(true);
			} else {
				openRadio.setChecked(true);
			}
			if (teamInfo.categoryName != null) {
				categoryView.setText(teamInfo.categoryName);
				categoryId = teamInfo.categoryId;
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
			public void onFocusChange(View arg0, boolean hasFocus) {
				// The name is re-read on every focus change, but the mark appears only when focus
				// leaves: ok for a non-empty name, wrong for one that is empty after trimming.
				teamName = nameEdit.getText().toString().trim();
				if (!hasFocus) {
					if (teamName != null && !"".equals(teamName)) {
						nameEdit.setCompoundDrawables(null, null, okIcon, null);
					} else {
						nameEdit.setCompoundDrawables(null, null, wrongIcon, null);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:

			teamName = nameEdit.getText().toString().trim();
			leaderName = leaderEdit.getText().toString().trim();
			contactInfo = contactEdit.getText().toString().trim();
			teamIntro = introEdit.getText().toString().trim();

			// The checks run in the order logo, name, introduction, and only the first failure is
			// shown.
			if ("".equals(photoId)) {
				alertDialog("请选择一个档案logo！");
			} else if (("").equals(teamName)) {
				alertDialog("请输入档案名字！");
			} else if ("".equals(teamIntro)) {
				alertDialog("请输入档案简介！");
			} else {
				if (!checkInternet()) {
					alertDialog("网络未连接！");
				} else {
					hideSoftkeboard();
					// Editing targets the existing record by its groupId; creating sends the same
					// field values without an id.
					if (editMode) {
						ApiClient.editGolfGroup(this, teamInfo.groupId,
								teamName, teamIntro, photoId, openFlag,
								categoryId, range, 0, 5);
					} else {
						ApiClient.createGolfGroup(this, teamName, teamIntro,
								photoId, openFlag, categoryId, range, 0,
								5);
					}
				}
			}
			break;
		case R.id.iv_logo:
		case R.id.rl_logo:
		    hideSoftkeboard();
			// List item 0 (camera) maps to pick_app 2, and item 1 (album) maps to pick_app 1.
			new AlertDialog.Builder(this)
					.setTitle("请选择")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							new String[] { "相机", "相册" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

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
			if (categoryList != null && !categoryList.isEmpty()) {
				showCategoryDialog();
			}
			break;
		}
	}

	private void showCategoryDialog() {
		// Names are built in list order so the tapped index maps straight back to categoryList.
		String[] list = new String[categoryList.size()];
		for (int i = 0; i < categoryList.size(); i++) {
			list[i] = categoryList.get(i).categoryName;
		}
		new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(list, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								categoryView.setText(categoryList.get(which).categoryName);
								categoryId = categoryList.get(which).categoryId;
							}
						}).setNegativeButton("取消", null).show();
	}

	public void pickHeadPhoto(int pickApp) {
		Intent intent = new Intent(this, PickHeadPhotoActivity.class);
		intent.putExtra("pick_app", pickApp);
		intent.putExtra("is_crop", true);
		// Cropping is requested, and the result comes back as a file path in the data extra.
		startActivityForResult(intent, PHOTO_CROP_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, leaving the current logo and photoId unchanged.
		if (resultCode != RESULT_OK) {
		} else {
			switch (requestCode) {
			case PHOTO_CROP_DATA:
				String path = "";
				if (data != null) {
					path = data.getStringExtra("data");
				}
				// The bitmap is kept in a field so a successful upload can show it as the preview
				// and onDestroy can recycle it.
				logoBitmap = BitmapUtility.LoadBitmapFromFile(path);
				BitmapUtility.DeleteFile(path);
				if (null != logoBitmap) {
					// The task ignores its arguments, so an empty array is passed.
					new PhotoUploadTask(logoBitmap)
							.execute(new HashMap[0]);
				}
				break;
			}
		}
	}

	private final class PhotoUploadTask extends
			AsyncTask<HashMap<String, Object>, Void, String> {
		private String imageUrl = "";
		private Bitmap bitmap = null;
		private File imageFile = null;
		private User user = new User();

		public PhotoUploadTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoading();
		}

		@Override
		protected String doInBackground(HashMap<String, Object>... params) {
			if (bitmap == null) {
				if (imageUrl != null && imageUrl.length() > 10) {
					InputStream inputStream = null;
					try {
						URL url = new URL(imageUrl);
						inputStream = url.openStream();
						bitmap = BitmapFactory.decodeStream(inputStream);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
								inputStream = null;
							} catch (IOException ex) {
							}
						}
					}
				}
			}
			// The bitmap is written to a PNG with a unique name in the app file directory, after a
			// fixed-name temporary jpeg there is removed.
			if (bitmap != null) {
				String dir = Tool.getFileDir();
				try {
					Tool.delFolder(dir + "TEMPIMG.jpeg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				imageFile = ImageCropper.saveBitmapToFile(bitmap,
						dir + Tool.getUUID() + ".png");
			}
			// UPLOAD_RESULT is the no-result value: it is returned when no file was written or the
			// upload throws, and handleUploadResult skips parsing when it sees it.
			String resultStr = NetConsts.UPLOAD_RESULT;
			if (imageFile == null) {
				resultStr = NetConsts.UPLOAD_RESULT;
			} else {
				Map<String, String> upLoadParams = new HashMap<String, String>();
				Map<String, File> upLoadFileParams = new HashMap<String, File>();
				upLoadFileParams.put("photo", imageFile);
				try {
					String url = "http://upload.example/v1/res/photo";
					resultStr = HttpUploader.uploadFiles(upLoadParams, upLoadFileParams,
							url, ".png");
				} catch (IOException e) {
				}
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			// This runs on the main thread, so the logo view may be updated from here.
			handleUploadResult(result);
		}

		protected void handleUploadResult(String result) {
			dismissProgressDialog();
			if (!NetConsts.UPLOAD_RESULT.equals(result)) {
				try {
					JSONObject jsonObect = new JSONObject(result);
					String code = jsonObect.getString("result");
					logoUrl = jsonObect.optString("main_url");
					String photoId = jsonObect.optString("photo_id");
					// Only result "1" accepts the upload; the preview and photoId change together,
					// so a rejected upload leaves the previous id in place.
					if ("1".equals(code)) {
						logoView.setImageBitmap(logoBitmap);
						CreateBaojianActivity.this.photoId = photoId;
					}
				} catch (JSONException e) {
				}
				// 处理完成后删除头像
				if (imageFile != null && imageFile.exists()) {
					imageFile.delete();
				}
			}
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		// Replies are dispatched by operation code; other codes are ignored.
		switch (request.getOperation()) {
		case 101:
			Toast.makeText(this, "创建成功！", Toast.LENGTH_SHORT).show();
			// Sets the shared flag so that screens checking it in onResume reload their lists.
			RefreshState.setNeedsRefresh(true);
			AppManager.getInstance().finishActivity(this);
			break;
		case 172:
			Toast.makeText(this, "编辑成功！", Toast.LENGTH_SHORT).show();
			// Copies the submitted name, introduction and logo url into teamInfo so the object the
			// caller holds shows them after this screen closes.
			teamInfo.des = teamIntro;
			teamInfo.name = teamName;
			teamInfo.logoUrl = logoUrl;
			AppManager.getInstance().finishActivity(this);
			break;
		case 183:
			JSONObject data = request.getData();
			if (data != null) {
				// Fills categoryList so that the category field starts opening the picker.
				categoryList = Category.praseList(data.optJSONArray("categorys"));
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the pixel memory of the picked bitmap; the isRecycled check avoids recycling it
		// twice.
		if (logoBitmap != null && !logoBitmap.isRecycled()) {
			logoBitmap.recycle();
		}
	}
}
