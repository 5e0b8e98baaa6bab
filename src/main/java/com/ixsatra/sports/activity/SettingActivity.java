/*
 * Shows the current user's profile together with a login button. onStart asks ApiClient for the
 * user info each time the screen becomes visible. The reply arrives in parseResponse under request
 * code 13; it is parsed into a User, cached in AppCache and written into the views by
 * fillUserInfo. onResume switches the login button between a logged-in icon and a login label
 * according to SharedPrefHelper.hasLogin.
 */
package com.ixsatra.sports.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppCache;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.RemoteImageView;

public class SettingActivity extends BaseActivity {

	private TextView titleView;

	private RemoteImageView faceImage;
	private TextView nameView;
	private TextView genderView;
	private ImageView statusIcon;
	private TextView playAgeView;
	private TextView cityView;
	private TextView handicapView;

	private TextView fansView;
	private TextView followersView;
	private TextView friendsView;

	private TextView briefView;
	private Button loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initViews();
	}

	private void initViews() {
		// 登陆、注销按钮
		clickListener = new LoginClickListener();
		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(clickListener);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.common_user_service);
		faceImage = (RemoteImageView) findViewById(R.id.iv_face);
		nameView = (TextView) findViewById(R.id.tv_name);
		genderView = (TextView) findViewById(R.id.tv_gender);
		statusIcon = (ImageView) findViewById(R.id.iv_status);
		playAgeView = (TextView) findViewById(R.id.tv_play_age);
		cityView = (TextView) findViewById(R.id.tv_city);
		handicapView = (TextView) findViewById(R.id.tv_handicap);
		fansView = (TextView) findViewById(R.id.tv_fans);
		followersView = (TextView) findViewById(R.id.tv_followers);
		friendsView = (TextView) findViewById(R.id.tv_friends);
		briefView = (TextView) findViewById(R.id.tv_brief);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Requested in onStart rather than onCreate, so the profile is fetched again each time the
		// screen returns to view.
		ApiClient.requestUserInfo(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 已登录时显示已登录状态
		if (SharedPrefHelper.hasLogin()) {

			// When logged in, the text is cleared and an icon background is used; in both states
			// the listener still opens LoginActivity.
			loginButton.setText("");
			loginButton.setBackgroundResource(R.drawable.icon_logined);
		} else {
			loginButton.setText("登录");
			loginButton.setBackgroundResource(R.drawable.icon_brown_bg);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Back goes to UIHelper.Exit rather than finishing just this screen through AppManager
			// as the other screens do.
			UIHelper.Exit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestCode()) {
		// Only request code 13 is handled; replies with any other code are ignored.
		case 13: {
			User curUser = User.parse(request.getJsonData());
			AppCache.getInstance().setSelfUserInfo(curUser);
			fillUserInfo(curUser);
		}
			break;
		default:
			break;
		}
	}
	
	private void fillUserInfo(User user) {
		faceImage.setImageUrl(user.getFace());
		nameView.setText(user.getName());
		// Gender 1 shows as male; any other value shows as female.
		if (user.getGender() == 1){
			genderView.setText("男性");
		}else{
			genderView.setText("女性");
		}
		
		// Status is compared as the string "1", so a null status hides the icon instead of
		// throwing.
		if ("1".equals(user.getStatus())) {
			statusIcon.setVisibility(View.VISIBLE);
		} else {
			statusIcon.setVisibility(View.GONE);
		}
		// A play age of 5, for example, shows as "球龄:5年".
		playAgeView.setText("球龄:" + user.getPlayAge() + "年");
		cityView.setText(user.getCity());
		handicapView.setText("差点:" + user.getHandicap());
		
		// Concatenating with "" gives setText a String, so the counts are shown as text and never
		// read as an int resource id.
		fansView.setText(""+user.getFans());
		followersView.setText(""+user.getFollowers());
		friendsView.setText(""+user.getFriends());
		
		briefView.setText(user.getBrief());
	}

	class LoginClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int btnId = v.getId();
			switch (btnId) {
			case R.id.btn_login:
				// 登陆
				UIHelper.startActivity(LoginActivity.class);
				break;
			default:
				break;
			}
		}
	}
}
