/*
 * Shows the signed-in user's profile summary and a menu of links to other screens. Each onResume
 * refreshes the badge from NavigateActivity's shared count, then checkLogin either shows a prompt
 * that sends an unsigned user to WelcomeActivity or requests user info through ApiClient. The
 * reply comes back in parseResponse and fills the views through showUserInfo. initViews first
 * fills the name and gender from stored preferences, so the header has content before the reply
 * arrives. Logout goes through a confirm dialog, an API call and clearing of the stored login, and
 * the logout reply then shows a toast and opens WelcomeActivity.
 */
package com.ixsatra.sports.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.game.MemberStatusActivity;
import com.ixsatra.sports.activity.game.TeamStatusActivity;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.RemoteImageView;

public class UserCenterActivity extends BaseActivity implements OnClickListener {
	/**
	 * Null until the first user info reply; the face tap in onClick and showUserInfo both check
	 * for null before using it.
	 */
	private User user;

	private TextView titleText;
	private TextView loginButton;
	private Button logoutButton;
	private TextView usernameText;
	private TextView genderText;
	private RemoteImageView userFaceImage;

	private TextView allMembersText;
	private RelativeLayout allMembersLayout;
	private LinearLayout bigFaceLayout;
	private RemoteImageView bigFaceImage;

	/**
	 * Badge that onResume fills with the shared pending event count.
	 */
	private TextView redIcon;

	/**
	 * Runs on every resume, so an unsigned user is prompted again each time the screen returns,
	 * and a signed-in user gets a fresh info request each time.
	 */
	private void checkLogin() {
		if (!SharedPrefHelper.hasLogin()) {
			AlertDialog mAlertdialog = new AlertDialog.Builder(this).setMessage("对不起！您还没有登陆！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
							UIHelper.startActivity(WelcomeActivity.class);
						}
					}).create();// 创建按钮
			// The dialog is shown only while the activity is not finishing, so no window is opened
			// for an activity that is going away.
			if (!this.isFinishing()) {
				mAlertdialog.show();// 显示对话框
			}
		}else{
			loadUserInfo();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_layout);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// A count of 3 shows "3"; zero or a negative count hides the badge with INVISIBLE, which
		// keeps its space in the layout.
		if(NavigateActivity.undo_event_count>0){
			redIcon.setText(NavigateActivity.undo_event_count+"");
			redIcon.setVisibility(View.VISIBLE);
		}else{
			redIcon.setVisibility(View.INVISIBLE);
		}
		
		// Called after the badge update, so the badge is refreshed even when the user is not
		// signed in.
		checkLogin();
	}

	private void loadUserInfo() {
		showNetLoading();
		String userId = SharedPrefHelper.getUserId();
		ApiClient.getUserInfo(this, userId);
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("个人中心");

		loginButton = (TextView) findViewById(R.id.btn_login);
		// Hidden with INVISIBLE rather than GONE, so the title bar layout keeps its spacing.
		loginButton.setVisibility(View.INVISIBLE);

		logoutButton = (Button) findViewById(R.id.btn_logout);
		logoutButton.setOnClickListener(this);

		usernameText = (TextView) findViewById(R.id.tv_username);
		genderText = (TextView) findViewById(R.id.tv_gender);
		userFaceImage = (RemoteImageView) findViewById(R.id.iv_userface);
		userFaceImage.setOnClickListener(this);
		bigFaceLayout = (LinearLayout) findViewById(R.id.ll_big_userface);
		bigFaceLayout.setOnClickListener(this);
		bigFaceImage = (RemoteImageView) findViewById(R.id.iv_userface_big);
		
		// Cached values shown until the server reply; a stored gender of 1 selects the first label
		// and any other value selects the second.
		usernameText.setText(SharedPrefHelper.getNickName());

		allMembersText = (TextView) findViewById(R.id.tv_all_members);
		if (SharedPrefHelper.getUserGender() == 1) {
			genderText.setText("男");
		} else {
			genderText.setText("女");
		}

		allMembersLayout = (RelativeLayout) findViewById(R.id.all_members);
		allMembersLayout.setOnClickListener(this);

		findViewById(R.id.my_event).setOnClickListener(this); // 我参加的活动
		findViewById(R.id.my_team_status).setOnClickListener(this); // 球队管理
		findViewById(R.id.my_member_status).setOnClickListener(this); // 会员管理
		findViewById(R.id.my_info).setOnClickListener(this); // 个人资料
		
		findViewById(R.id.my_feedback).setOnClickListener(this); // 反馈意见
		findViewById(R.id.check_version).setOnClickListener(this); // 检查升级
		redIcon = (TextView) findViewById(R.id.red_icon);
	}

	/**
	 * OK sends the logout request and clears the stored login straight away, without waiting for
	 * the reply; the reply with code 22 then opens WelcomeActivity.
	 */
	private void showLogoutDialog() {
		new AlertDialog.Builder(this).setMessage("确认退出登录")
				.setNegativeButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ApiClient.logout(UserCenterActivity.this);
								SharedPrefHelper.logout();
							}
						}).create().show();
	}

	private void showUserInfo() {
		// Does nothing while no reply has been parsed, so the cached name and gender from
		// initViews stay on screen.
		if (user != null) {
			usernameText.setText(user.getNickname());

			// Server gender 0 selects the first label, and every other value selects the second.
			if (user.getGender() == 0) {
				genderText.setText("女");
			} else {
				genderText.setText("男");
			}

			// The face is only replaced when a non-empty URL is present; otherwise the view keeps
			// whatever image it already had.
			if (user.getFace() != null && !StringUtils.isEmpty(user.getFace())) {
				userFaceImage.setRoundCorner(true);
				userFaceImage.setFadeInEnabled(true);
				userFaceImage.setImageUrl(user.getFace());
			}
			
			// Role 1 and role 2 both show the members row with different labels; any other role
			// removes it with GONE.
			if (user.getRole() == 1) {
				allMembersLayout.setVisibility(View.VISIBLE);
				allMembersText.setText("全体会员");
			} else if (user.getRole() == 2) {
				allMembersLayout.setVisibility(View.VISIBLE);
				allMembersText.setText("城市会员");
			} else {
				allMembersLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_userface:
			// Face taps are ignored until user info has loaded; the enlarged overlay is hidden
			// again by tapping its layout.
			if (user == null) {
				break;
			}
			bigFaceLayout.setVisibility(View.VISIBLE);
			bigFaceImage.setRoundCorner(false);
			bigFaceImage.setImageUrl(user.getFace());
			break;
		case R.id.my_info:
			// The profile screen opens only when checkInternet returns true.
			if(!checkInternet()){
				break;
			}
			UIHelper.startActivity(UserInfoActivity.class);
			break;
		case R.id.ll_big_userface:
			bigFaceLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_logout:
			showLogoutDialog();
			break;
		case R.id.all_members:
			UIHelper.startActivity(SearchUserActivity.class);
			break;
		case R.id.my_event: //我参加的活动
			UIHelper.startActivity(EventActivity.class);
			break;
		case R.id.my_team_status: //球队管理
			UIHelper.startActivity(TeamStatusActivity.class);
			break;
		case R.id.my_member_status: //会员管理
			UIHelper.startActivity(MemberStatusActivity.class);
			break;
		case R.id.my_feedback:
			UIHelper.startActivity(FeedBackActivity.class);
			break;
		case R.id.check_version:
			UIHelper.startActivity(AboutActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		// Dispatches on the request code, which tells which API call this reply belongs to; codes
		// other than logout and user info are ignored.
		switch (request.getRequestCode()) {
		case 22: // logout
			Toast.makeText(this, "退出登陆成功！", Toast.LENGTH_SHORT).show();
			UIHelper.startActivity(WelcomeActivity.class);
			break;
		case 28: // user info
			user = User.parse(request.getResponseData());
			showUserInfo();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first press of back, with a repeat count of 0, calls UIHelper.Exit and consumes
		// the event; repeats while the key is held and all other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			UIHelper.Exit(this);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
