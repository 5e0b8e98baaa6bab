/*
 * Shows one user's full profile: the signed-in user's own when the intent has no extras, or
 * another user's given by a "user_id" extra. onResume calls loadData every time, which sets the
 * isSelf, isRecommend and isManager flags and requests the user's info. The reply with code 28
 * builds the User object, and showUserInfo fills the fields and decides which action buttons
 * appear. Forbid and kick taps send the current state to ApiClient, and replies 113 and 114 flip
 * that state locally and relabel the buttons. A long press on the enlarged face offers to save it,
 * and SaveImageTask downloads it on a background thread and reports through saveHandler.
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
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.Tool;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.BitmapUtil;
import com.ixsatra.sports.widget.RemoteImageView;
import com.ixsatra.sports.widget.RemoteImageZoomView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class UserInfoActivity extends BaseActivity implements OnClickListener {

	private User user;

	private TextView titleText;
	private TextView actionButton;

	private TextView usernameText;
	private TextView genderText;
	private TextView cityText;
	private TextView provinceText;
	private TextView phoneText;
	private TextView professionText;
	private TextView emailText;
	private TextView qqText;
	private TextView weixinText;
	private TextView certificateText;
	private TextView recommenderText;
	private RemoteImageView userFaceImage;

	private Button recommendButton;
	private Button backHomeButton;
	private Button sharesButton;
	private Button demandsButton;

	private LinearLayout bigFaceLayout;
	private RemoteImageZoomView bigFaceZoomView;
	private ImageView telIcon;

	/**
	 * Set only in loadData, and only to true: true when the intent has no extras, meaning the
	 * profile is the signed-in user's own.
	 */
	private boolean isSelf = false;
	/**
	 * Becomes true when the stored role is 1 and is never reset to false.
	 */
	private boolean isManager = false;
	/**
	 * Read from the "is_recommend" extra, default false, and passed on to the user info request.
	 */
	private boolean isRecommend = false;

	/**
	 * Runs on the main thread, where the save task posts its result. Message 1 means the image was
	 * saved and message 2 that saving failed: each shows a toast only while the activity is alive
	 * and always clears the loading indicator.
	 */
	private Handler saveHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (UserInfoActivity.this != null
						&& !UserInfoActivity.this.isFinishing()) {
					Toast.makeText(UserInfoActivity.this, "保存图片成功！",
							Toast.LENGTH_SHORT).show();
				}
				dismissNetLoading();
				break;
			case 2:
				if (UserInfoActivity.this != null
						&& !UserInfoActivity.this.isFinishing()) {
					Toast.makeText(UserInfoActivity.this, "保存图片失败！",
							Toast.LENGTH_SHORT).show();
				}
				dismissNetLoading();
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_layout);
		initViews();
	}

	@Override
	protected void onResume() {
		// loadData runs on every resume, so returning from the edit screen fetches and shows the
		// updated profile.
		loadData();
		super.onResume();
	}

	private void loadData() {
		showNetLoading();
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		String userId = null;
		if (data != null) {
			userId = data.getString("user_id");
			isRecommend = data.getBoolean("is_recommend", false);
		} else {
			userId = SharedPrefHelper.getUserId();
			isSelf = true;
		}

		// With extras that lack "user_id", or an empty id, no request is sent.
		if (!StringUtils.isEmpty(userId)) {
			ApiClient.getUserInfo(this, userId, isRecommend);
		}

		// The manager flag comes from the stored role of the viewer, not from the profile being
		// viewed.
		if (SharedPrefHelper.getRole() == 1) {
			isManager = true;
		}
	}

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("用户信息");

		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("编辑");
		actionButton.setOnClickListener(this);

		usernameText = (TextView) findViewById(R.id.tv_username);
		genderText = (TextView) findViewById(R.id.tv_gender);
		cityText = (TextView) findViewById(R.id.tv_city);
		provinceText = (TextView) findViewById(R.id.tv_province);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		professionText = (TextView) findViewById(R.id.tv_profession);
		certificateText = (TextView) findViewById(R.id.tv_certificate);
		userFaceImage = (RemoteImageView) findViewById(R.id.iv_userface);
		recommenderText = (TextView) findViewById(R.id.tv_recommend_user);
		recommendButton = (Button) findViewById(R.id.btn_recommend);
		recommendButton.setOnClickListener(this);

		emailText = (TextView) findViewById(R.id.tv_email);
		qqText = (TextView) findViewById(R.id.tv_qq);
		weixinText = (TextView) findViewById(R.id.tv_weixin);

		backHomeButton = (Button) findViewById(R.id.btn_back_home);
		backHomeButton.setOnClickListener(this);

		sharesButton = (Button) findViewById(R.id.btn_shares);
		demandsButton = (Button) findViewById(R.id.btn_demands);
		sharesButton.setOnClickListener(this);
		demandsButton.setOnClickListener(this);

		bigFaceLayout = (LinearLayout) findViewById(R.id.ll_big_userface);
		bigFaceLayout.setOnClickListener(this);
		bigFaceZoomView = (RemoteImageZoomView) findViewById(R.id.iv_userface_big);
		// Tapping the zoom view hides the overlay, just as tapping its surrounding layout does.
		bigFaceZoomView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (bigFaceZoomView != null) {
					bigFaceLayout.setVisibility(View.GONE);
				}
			}
		});
		
		// Returning true consumes the long press, so no click follows it; nothing is offered until
		// a user with a face URL has loaded.
		bigFaceZoomView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(user != null && !TextUtils.isEmpty(user.getFace())){
					confirmSaveImage(user.getFace());
				}
				return true;
			}
		});
		userFaceImage.setOnClickListener(this);

		telIcon = (ImageView) findViewById(R.id.icon_tel);
		telIcon.setOnClickListener(this);

		commonUserLayout = (LinearLayout) findViewById(R.id.ll_common_user);
		recommendUserLayout = (LinearLayout) findViewById(R.id.ll_recommend_user);
		forbidButton = (TextView) findViewById(R.id.btn_forbid);
		kickButton = (TextView) findViewById(R.id.btn_kick);
		forbidButton.setOnClickListener(this);
		kickButton.setOnClickListener(this);

		// The forbid button starts invisible but keeps its space; showUserInfo shows it to a manager
		// or the user's recommender.
		forbidButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Assigned in initViews.
	 */
	private LinearLayout commonUserLayout;
	private LinearLayout recommendUserLayout;
	private TextView forbidButton;
	private TextView kickButton;

	private void showUserInfo() {
		if (user != null) {
			usernameText.setText(user.getNickname());

			if (user.getGender() == 0) {
				genderText.setText("女");
			} else {
				genderText.setText("男");
			}

			cityText.setText(user.getCity());
			provinceText.setText(user.getProvince());

			// Without a phone number both the call icon and the whole phone row are removed with
			// GONE.
			if (!TextUtils.isEmpty(user.getPhone())) {
				phoneText.setText(user.getPhone());
				telIcon.setVisibility(View.VISIBLE);
			} else {
				telIcon.setVisibility(View.GONE);
				findViewById(R.id.ll_phone).setVisibility(View.GONE);
			}

			// The recommender row appears only when can_view_rec is 1.
			if (user.getCan_view_rec() == 1) {
				recommendUserLayout.setVisibility(View.VISIBLE);
			} else {
				recommendUserLayout.setVisibility(View.GONE);
			}

			professionText.setText(user.getIndustry());
			certificateText.setText(user.getIdentity());

			if (user.getFace() != null && !StringUtils.isEmpty(user.getFace())) {
				userFaceImage.setFadeInEnabled(true);
				userFaceImage.setRoundCorner(true);
				userFaceImage.setImageUrl(user.getFace());
			}

			emailText.setText(user.getEmail());
			qqText.setText(user.getQq());
			weixinText.setText(user.getWeixin());

			recommenderText.setText(user.getRecommenderName());

			// Edit shows for one's own profile or for a profile this viewer recommended; for
			// example, a recommender viewing someone they recommended sees it.
			if (isSelf
					|| user.getRecommenderId().equals(SharedPrefHelper.getUserId())) {
				actionButton.setVisibility(View.VISIBLE);
			} else {
				actionButton.setVisibility(View.INVISIBLE);
			}

			// Forbid shows for a manager or for the user's recommender, and kick shows for
			// managers only; for example, a recommender who is not a manager sees forbid but not
			// kick.
			if (!isManager
					&& !user.getRecommenderId().equals(SharedPrefHelper.getUserId())) {
				forbidButton.setVisibility(View.GONE);
			} else {
				forbidButton.setVisibility(View.VISIBLE);
				updateKickForbidButtons();
			}

			if (isManager) {
				kickButton.setVisibility(View.VISIBLE);
				updateKickForbidButtons();
			} else {
				kickButton.setVisibility(View.GONE);
			}

			// A manager viewing their own profile gets neither button, overriding the two checks
			// above.
			if (isManager && isSelf) {
				forbidButton.setVisibility(View.GONE);
				kickButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only the values 1 and 2 change a label; any other value leaves the button's current text.
	 * Kicked 1 gives the label that offers to remove the user and 2 the removed label; forbiden 1
	 * gives the allow-sharing label and 2 the forbid-sharing label.
	 */
	private void updateKickForbidButtons() {
		if (user.getKicked() == 1) {
			kickButton.setText("剔除");
		}

		if (user.getKicked() == 2) {
			kickButton.setText("已剔除");
		}

		if (user.getForbiden() == 1) {
			forbidButton.setText("允许分享");
		}

		if (user.getForbiden() == 2) {
			forbidButton.setText("禁止分享");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_userface:
			// The overlay loads the large face URL with fading off and square corners, unlike the
			// small rounded avatar.
			if (user != null && bigFaceLayout != null && bigFaceZoomView != null) {
				bigFaceLayout.setVisibility(View.VISIBLE);
				bigFaceZoomView.setFadeInEnabled(false);
				bigFaceZoomView.setRoundCorner(false);
				bigFaceZoomView.setImageUrl(user.getLargeFace());
			}
			break;
		case R.id.btn_recommend:
			// On one's own profile this opens RecommendActivity with an empty bundle; for another
			// user it waits until the user has loaded and passes that user's id and name.
			if (!isSelf && user == null) {
				break;
			}
			Bundle bundle = new Bundle();
			if (!isSelf) {
				bundle.putString("user_id", user.getUserId());
				bundle.putString("user_name", user.getNickname());
			}
			UIHelper.startActivity(RecommendActivity.class, bundle, 0);
			break;
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:
			Bundle param = new Bundle();
			param.putSerializable("data", user);
			UIHelper.startActivity(EditUserInfoActivity.class, param,
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		case R.id.btn_shares:
			openShares();
			break;
		case R.id.btn_forbid:
			// Sends the current state; the local value is flipped only when the 113 reply arrives.
			showNetLoading();
			ApiClient.forbid(UserInfoActivity.this, user.getUserId(),
					user.getForbiden());
			break;
		case R.id.btn_kick:
			showNetLoading();
			ApiClient.kick(UserInfoActivity.this, user.getUserId(),
					user.getKicked());
			break;
		case R.id.ll_big_userface:
			bigFaceLayout.setVisibility(View.GONE);
			break;
		case R.id.icon_tel:
			// The cancel label sits on the positive button and the call action on the negative
			// one, so the button labelled for calling is the one that dials.
			new AlertDialog.Builder(this).setMessage("确认拨打电话？")
					.setPositiveButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							})
					.setNegativeButton("呼叫",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialPhone(user.getPhone());
								}
							}).create().show();
			break;
		case R.id.btn_back_home:
			UIHelper.startActivity(MainActivity.class);
			break;
		case R.id.btn_demands:
			openDemands();
			break;
		default:
			break;
		}
	}

	private void openDemands() {
		if (user == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("user_id", user.getUserId());
		bundle.putString("user_name", user.getNickname());
		UIHelper.startActivity(MyDemandActivity.class, bundle,
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	private void openShares() {
		if (user == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("user_id", user.getUserId());
		bundle.putString("user_name", user.getNickname());
		UIHelper.startActivity(MyShareSelectActivity.class, bundle,
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	private void dialPhone(String phone) {
		// ACTION_CALL places the call directly instead of opening the dialer, which on Android
		// needs the CALL_PHONE permission.
		if (StringUtils.isEmpty(user.getPhone())) {
			Toast.makeText(this, "电话号码为空！", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + user.getPhone()));
			startActivity(intent);
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestCode()) {
		case 28: // user info
			// Replaces the whole User object, so locally flipped forbid and kick values give way
			// to the server's values on every resume.
			user = User.parse(request.getResponseData());
			showUserInfo();
			break;
		case 113: // forbid toggled
			// Any value other than 1 becomes 1: 1 becomes 2, 2 becomes 1, and 0 becomes 1.
			if (user.getForbiden() == 1) {
				user.setForbiden(2);
			} else {
				user.setForbiden(1);
			}
			updateKickForbidButtons();
			break;
		case 114: // kick toggled
			// Same flip as for forbid: 1 becomes 2, and any other value becomes 1.
			if (user.getKicked() == 1) {
				user.setKicked(2);
			} else {
				user.setKicked(1);
			}
			updateKickForbidButtons();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// A first back press finishes this screen through AppManager and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(this);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * As in the call dialog, confirming is on the negative button. The loading indicator shown
	 * here is cleared by saveHandler on success and on failure alike.
	 */
	private void confirmSaveImage(final String url){
		new AlertDialog.Builder(this).setMessage("保存图片？")
		.setPositiveButton(R.string.common_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				})
		.setNegativeButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						showNetLoading();
						new SaveImageTask().execute(url);
					}
 
				}).create().show();
	}
	
	/**
	 * Downloads the image at the given URL, saves it and reports the outcome to saveHandler as
	 * message 1 or 2.
	 */
	class SaveImageTask extends AsyncTask<String, Integer, String> {
		private String imageUrl;

		public SaveImageTask() {
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on the background thread. Message 1 is sent after a successful save, and message 2
		 * when the download, decoding or saving fails. The URL is returned in both cases.
		 */
		public String downloadAndSaveImage(String... params) {
			// Only the first parameter is used.
			imageUrl = params[0];
			InputStream in = null;
			try {
				URL url = new URL(imageUrl);
				in = url.openStream();
				Bitmap bm = BitmapFactory.decodeStream(in);
				// decodeStream returns null when the bytes are not an image; throwing IOException
				// sends this case down the same failure path as network errors.
				if (bm == null) {
					throw new IOException("image could not be decoded");
				}
				// The same generated name is used both for the saved file and for the path handed
				// to scanMediaFile.
				String uuid = Tool.getUUID();
				// Saved with quality 100.
				BitmapUtil.saveBmpToSd(bm, uuid + ".jpg", 100);
				String folder =  Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM).getPath();
				String fullPath = folder+ "/.nomedia/"+uuid+".jpg";
				scanMediaFile(fullPath);
				// Success is reported before the bitmap is recycled; recycle frees the pixel
				// memory once the bitmap is no longer needed.
				saveHandler.sendEmptyMessage(1);
				bm.recycle();
			} catch (IOException e) {
				saveHandler.sendEmptyMessage(2);
			} finally {
				// The stream is closed on both the success and the failure paths, and errors while
				// closing are ignored.
				try {
					if (in != null) {
						in.close();
						in = null;
					}
				} catch (IOException e) {
				}
			}
			return imageUrl;
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs the download and save off the main thread; all results reach the UI only
			// through saveHandler.
			return downloadAndSaveImage(params);
		}
	}
}
