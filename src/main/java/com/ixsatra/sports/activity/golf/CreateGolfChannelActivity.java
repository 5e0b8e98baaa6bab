/*
 * A form screen that creates a golf channel, or edits one when the launching Intent carries a
 * serialized "channel" extra, which also pre-fills the fields. Picking a logo opens
 * PickHeadPhotoActivity, which returns a cropped file path. The image is decoded and uploaded in a
 * background task, and the server's photo id becomes photoId. Submitting needs that photoId plus a
 * name and a description, and then calls ApiClient to create or edit. Replies come back through
 * parseResponse by request code: 113 fills the category list, and 206 or 207 report success and
 * close the screen.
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
import com.ixsatra.sports.bean.Category;
import com.ixsatra.sports.bean.Channel;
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

public class CreateGolfChannelActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult in pickHeadPhoto and matched again in
	 * onActivityResult.
	 */
	public static final int PHOTO_CROP_DATA = 3;
	private String draftName = new String("");
	private String name = new String("");
	private String description = new String("");
	private String leaderName = new String("");
	private String contact = new String("");
	private int clubType = 0;// 0:不公开 1：公开
	/**
	 * An empty string means no logo has been uploaded yet, and the submit button refuses to
	 * proceed until an upload succeeds and sets it.
	 */
	private String photoId = new String("");
	/**
	 * Taken from the upload reply's "main_url" and copied onto the channel after a successful
	 * edit.
	 */
	private String logoUrl;
	private RemoteImageView logoView;
	private EditText nameEdit;
	private EditText leaderEdit;
	private TextView contactEdit;
	private EditText introEdit;
	private ImageView backButton;
	private TextView titleView;
	private TextView actionButton;
	private RadioGroup authorityGroup;
	private RadioButton openButton;
	private RadioButton notOpenButton;

	private TextView categoryText;
	private RadioGroup rangeGroup;
	private RadioButton allOpenButton;
	private RadioButton vipOpenButton;
	
	private Drawable errorIcon;
	private Drawable okIcon;

	/**
	 * Decoded from the cropped file; it is shown in logoView only after the server accepts the
	 * upload.
	 */
	private Bitmap bitmap;
	private int pendingId = -1;
	/**
	 * True only when the Intent carries a "channel" extra; it chooses the title text and whether
	 * submit calls the edit or the create API.
	 */
	private boolean editMode = false;
	private Channel channel;
	private int selectedIndex = 0;
	/**
	 * Set to 1 when the VIP radio button is checked and to 0 otherwise.
	 */
	private int rangeType = 0;
	/**
	 * Set from the category dialog, and used to show the matching name once the category list
	 * arrives.
	 */
	private int categoryId = 0;
	/**
	 * Stays null until a response with code 113 is parsed; while it is null or empty, tapping the
	 * category field does nothing.
	 */
	private List<Category> categories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_golf_channel_layout);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey("channel")) {
				channel = (Channel) bundle.getSerializable("channel");
				editMode = true;
			}
		}
		// Runs after channel is read, so the title and the pre-filled values already reflect edit
		// mode.
		findViews();
	}

	private void findViews() {
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("完成");
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		if (editMode) {
			titleView.setText("编辑球场");
		} else {
			titleView.setText("创建球场");
		}

		errorIcon = getResources().getDrawable(R.drawable.icon_wrong);
		// setCompoundDrawables draws a drawable only with explicit bounds, so both icons are fixed
		// at 30x30 pixels here.
		errorIcon.setBounds(0, 0, 30, 30);
		okIcon = getResources().getDrawable(R.drawable.icon_ok);
		okIcon.setBounds(0, 0, 30, 30);

		logoView = (RemoteImageView) findViewById(R.id.iv_logo);
		logoView.setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.et_name);
		contactEdit = (EditText) findViewById(R.id.et_contact);
		introEdit = (EditText) findViewById(R.id.et_introduction);
		leaderEdit = (EditText) findViewById(R.id.et_team_leader);
		authorityGroup = (RadioGroup) findViewById(R.id.authority_group);
		openButton = (RadioButton) findViewById(R.id.rb_open);
		notOpenButton = (RadioButton) findViewById(R.id.rb_not_open);
		authorityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_not_open) {
					clubType = 0;
				} else {
					clubType = 1;
				}
			}
		});
		categoryText=(TextView)findViewById(R.id.et_category);
		categoryText.setOnClickListener(this);
		
		rangeGroup = (RadioGroup) findViewById(R.id.range_group);
		rangeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId==R.id.rb_vip_open) {
					rangeType=1;
				}else {
					rangeType=0;
				}
			}
		});
		allOpenButton = (RadioButton) findViewById(R.id.rb_all_open);
		vipOpenButton = (RadioButton) findViewById(R.id.rb_vip_open);
		
		findViewById(R.id.rl_logo).setOnClickListener(this);
		// Only name, description, logo and club type are pre-filled from the channel being edited.
		if (channel != null) {
			nameEdit.setText(channel.name);
			name = channel.name;
			introEdit.setText(channel.description);
			description = channel.description;

			// photoId is copied only when the channel has a logo URL, so a channel without one
			// must get a new logo before it can be saved.
			if (!StringUtils.isEmpty(channel.logoUrl)) {
				logoView.setImageUrl(channel.logoUrl);
				photoId = String.valueOf(channel.photoId);
				logoUrl = channel.logoUrl;
			}

			// Checking a radio button also fires the authority listener, which sets the same
			// clubType value again.
			clubType = channel.clubType;
			if (clubType == 0) {
				notOpenButton.setChecked(true);
			} else {
				openButton.setChecked(true);
			}
		}
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// name is refreshed on every focus change, but the icon is updated only when focus
				// leaves: a red icon for blank trimmed text, a green one otherwise.
				name=nameEdit.getText().toString().trim();
				if (!hasFocus) {
					if (name == null || "".equals(name)) {
						nameEdit.setCompoundDrawables(null, null, errorIcon, null);
					} else {
						nameEdit.setCompoundDrawables(null, null, okIcon, null);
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
			name = nameEdit.getText().toString().trim();
			leaderName = leaderEdit.getText().toString().trim();
			contact = contactEdit.getText().toString().trim();
			description = introEdit.getText().toString().trim();

			// Checks run in a fixed order and only the first failure is shown; with no logo and an
			// empty name, only the logo message appears.
			if ("".equals(photoId)) {
				alertDialog("请选择一个球队logo！");
			} else if ("".equals(name)) {
				alertDialog("请输入球队名字！");
			} else if ("".equals(description)) {
				alertDialog("请输入球队简介！");
			} else if (!checkInternet()) {
				alertDialog("网络未连接！");
			} else {
				hideSoftkeboard();
				// On success, parseResponse closes the screen under request code 206 for create or
				// 207 for edit.
				if (editMode) {
					// 编辑
					ApiClient.editGolfChannel(this, channel.channelId,name, description, photoId,clubType);
				} else {
					ApiClient.createGolfChannel(this,name, description, photoId, clubType);
				}
			}
			break;
		case R.id.iv_logo:
		case R.id.rl_logo:
			hideSoftkeboard();
			new AlertDialog.Builder(CreateGolfChannelActivity.this)
					.setTitle("请选择")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(new String[] { "相机", "相册" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// 2: camera, 1: gallery
									if (which == 0) {
										// Dialog item 0 maps to pickApp 2, and item 1 maps to
										// pickApp 1.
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
			if(categories!=null&&!categories.isEmpty()){
				showCategoryDialog();
			}
			break;
		}
	}
	
	/**
	 * The names array is built in the same order as categories, so the clicked index selects the
	 * same Category. The dialog always opens with item 0 checked, whatever categoryId holds.
	 */
	private void showCategoryDialog(){
		String[] categoryNames=new String[categories.size()];
		for(int i=0;i<categories.size();i++){
			categoryNames[i]=categories.get(i).categoryName;
		}
		new AlertDialog.Builder(this)
		.setTitle("请选择")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setSingleChoiceItems(categoryNames,0,
			        new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							categoryText.setText(categories.get(which).categoryName);
							categoryId=categories.get(which).categoryId;
					    }
			        }
			    )
		.setNegativeButton("取消", null).show();
	}

	/**
	 * Asks the picker for a cropped image; the file path comes back to onActivityResult under
	 * PHOTO_CROP_DATA.
	 */
	public void pickHeadPhoto(int pickApp) {
		Intent cropIntent=new Intent(this,PickHeadPhotoActivity.class);
		cropIntent.putExtra("pick_app", pickApp);
		cropIntent.putExtra("is_crop", true);
		startActivityForResult(cropIntent, PHOTO_CROP_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Cancelled or failed picks are ignored, so the current logo and photoId stay as they are.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_CROP_DATA:
				String filePath="";
				if(data != null)
				{
					filePath=data.getStringExtra("data");
				}
				// The cropped file is deleted right after decoding, so the bitmap becomes the only
				// copy, and an upload starts only if decoding produced one.
				bitmap = BitmapUtility.LoadBitmapFromFile(filePath);
				BitmapUtility.DeleteFile(filePath);
				if (bitmap != null) {
					new PhotoUploadTask(bitmap).execute(new HashMap[0]);
				}
				break;
			}
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {

		// Request code 113 carries categories under "categorys", parsed with the "golf" tag. The
		// loop then shows the name whose id equals categoryId.
		switch (request.getRequestCode()) {
		case 113:
			JSONObject jsonRes=request.getJsonData();
			if(jsonRes!=null){
				categories=Category.praseList(jsonRes.optJSONArray("categorys"),"golf");
			}
			if(categories!=null){
				for(int i=0;i<categories.size();i++){
					if(categories.get(i).categoryId==categoryId){
						categoryText.setText(categories.get(i).categoryName);
					}
				}
			}
			break;
		case 206:
			Toast.makeText(CreateGolfChannelActivity.this, "创建成功！", Toast.LENGTH_SHORT).show();
			RefreshState.setNeedRefresh(true);
			AppManager.getInstance().finishActivity(this);
			break;
		case 207:
			Toast.makeText(CreateGolfChannelActivity.this, "编辑成功！", Toast.LENGTH_SHORT).show();
			// The Channel object passed in is updated with the submitted values before the screen
			// closes.
			channel.description = description;
			channel.name = name;
			channel.logoUrl = logoUrl;
			RefreshState.setNeedRefresh(true);
			AppManager.getInstance().finishActivity(this);
			break;
		}
	}

	/**
	 * onPreExecute shows the loading indicator, doInBackground writes and uploads the image off
	 * the UI thread, and onPostExecute parses the reply on the UI thread.
	 */
	final private class PhotoUploadTask extends AsyncTask {
		private String imageUrl = "";
		private Bitmap bitmap = null;
		private File photoFile = null;
		private User user = new User();

		protected Object doInBackground(Object... params) {
			return uploadPhoto((HashMap<String, Object>[]) params);
		}

		protected void onPostExecute(Object param) {
			onUploadResult((String) param);
		}

		public PhotoUploadTask(Bitmap bmp) {
			bitmap = bmp;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoading();
		}

		/**
		 * The constructor supplies the bitmap, so the usual path saves it as a PNG with a UUID
		 * name in Tool.getFileDir() and posts it as the multipart field "photo". If the file
		 * cannot be saved, or the upload throws IOException, the NetConsts.UPLOAD_RESULT sentinel
		 * is returned instead.
		 */
		protected String uploadPhoto(HashMap<String, Object>... params) {
			if (bitmap == null) {
				InputStream inputStream = null;
				if (imageUrl != null && imageUrl.length() > 10) {
					try {
						URL url = new URL(imageUrl);
						inputStream = url.openStream();
						bitmap = BitmapFactory.decodeStream(inputStream);
					} catch (IOException ex) {
						ex.printStackTrace();
					} finally {
						try {
							if (inputStream != null)
								inputStream.close();
							inputStream = null;
						} catch (IOException e) {
						}
					}
				}
			}

			if (bitmap != null) {
				String path = Tool.getFileDir();
				try {
					Tool.delFolder(path + "TEMPIMG.jpeg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				photoFile = ImageCropper.saveBitmap(bitmap, path + Tool.getUUID() + ".png");
			}
			// This sentinel value is treated by onUploadResult as "no reply to parse".
			String result = NetConsts.UPLOAD_RESULT;
			if (photoFile == null) {
				return result;
			}
			Map<String, String> upLoadParams = new HashMap<String, String>(); // 参数
			Map<String, File> upLoadFileParams = new HashMap<String, File>();
			upLoadFileParams.put("photo", photoFile);
			try {
				String urlString = "http://sport.example/v1/res/photo";
				result = HttpUploader.upload(upLoadParams, upLoadFileParams, urlString, ".png");
			} catch (IOException e) {
			}
			return result;
		}

		/**
		 * The "result" field is required; getString throws when it is missing, and that exception
		 * is swallowed. Only "1" counts as success, which shows the activity's bitmap and stores
		 * the returned photo id. logoUrl is assigned from "main_url" before that check.
		 */
		protected void onUploadResult(String result) {
			dismissProgressDialog();
			if (!NetConsts.UPLOAD_RESULT.equals(result)) {
				try {
					JSONObject jsonObect = new JSONObject(result);
					String mResult = jsonObect.getString("result");
					logoUrl = jsonObect.optString("main_url");
					// This local variable shadows the field, which is why the assignment below
					// qualifies it with CreateGolfChannelActivity.this.
					String photoId = jsonObect.optString("photo_id");
					if ("1".equals(mResult)) {
						logoView.setImageBitmap(CreateGolfChannelActivity.this.bitmap);
						CreateGolfChannelActivity.this.photoId = photoId;
					}
				} catch (JSONException e1) {
				}

				// The temporary PNG is removed once a real reply has been received, whether or not
				// it reported success.
				if (photoFile != null && photoFile.exists()) {
					photoFile.delete();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bitmap != null && bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
