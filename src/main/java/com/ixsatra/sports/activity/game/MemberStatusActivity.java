/*
 * Shows the user's registration status for a game and wires the buttons to the next step that
 * status allows. Each time the screen resumes it requests the status again, so returning from a
 * registration or edit screen refreshes it. parseResponse handles request 406. It shows a failure
 * state when the reply or its member_status object is missing; otherwise it picks labels, icon and
 * click handlers by register_status. All handlers built from one reply share a single Bundle, so
 * values put in by one click remain for later clicks.
 */
package com.ixsatra.sports.activity.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.UIHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class MemberStatusActivity extends BaseActivity implements View.OnClickListener {

	private TextView actionButton;
	private ImageView backButton;
	private TextView titleView;

	private ImageView payStatusIcon;
	private TextView payStatusText;
	private TextView tipsText;
	private TextView confirmButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_status_layout);
		initData();
		bindViews();
	}

	private void initData() {
	}

	private void bindViews() {
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("提交");
		actionButton.setVisibility(View.INVISIBLE);
		actionButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("报名进度");

		payStatusText = (TextView) findViewById(R.id.tv_pay_status);
		payStatusIcon = (ImageView) findViewById(R.id.iv_pay_status);
		confirmButton = (TextView) findViewById(R.id.btn_confirm_pay);
		tipsText = (TextView) findViewById(R.id.tv_tips);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty parameter map is sent, and the reply arrives in parseResponse as request type
		// 406.
		ApiClient.getGameStatus(this, new HashMap<String, Object>());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_confirm_pay:
			AppManager.getInstance().finishActivity(this);
			break;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		JSONObject result = request.getJson();
		switch (request.getRequestType()) {
		case 406: // registration status loaded
			// A missing body and a missing member_status object both end in the same failure view,
			// with the confirm button's label emptied.
			if (result == null) {
				payStatusIcon.setImageResource(R.drawable.icon_failed);
				confirmButton.setText("");
				showToast("查询状态失败!");
				return;
			}
			// Only a result of 1 is read further. Any other value, including an absent field read
			// as 0, just shows the failure toast and leaves the views as they were.
			int ret = result.optInt("result");
			if (ret == 1) {
				JSONObject memberStatus = result
						.optJSONObject("member_status");
				if (memberStatus == null) {
					payStatusIcon.setImageResource(R.drawable.icon_failed);
					confirmButton.setText("");
					showToast("查询状态失败!");
					return;
				}
				int status = memberStatus.optInt("register_status");
				final int memberId = memberStatus.optInt("member_id");
				String msg = memberStatus.optString("message");
				// Created once per reply and captured by every handler below. For example, after
				// opening player info, the member list screen is also started with member_id and
				// isPub already inside.
				final Bundle param = new Bundle();
				final int type = memberStatus.optInt("type");
				// An empty message hides the tips with INVISIBLE, so their space in the layout
				// stays reserved.
				if (!TextUtils.isEmpty(msg)) {
					tipsText.setText(msg);
					tipsText.setVisibility(View.VISIBLE);
				} else {
					tipsText.setVisibility(View.INVISIBLE);
				}
				// register_status 0 is unregistered, 1 under review and 2 approved. Any other
				// value, including negatives, falls to the default review-failed branch.
				switch (status) {
				case 1:// 审核中
					payStatusText.setText("审核中");
					payStatusIcon.setImageResource(R.drawable.icon_ongoing);
					confirmButton.setText("返回");
					confirmButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppManager.getInstance().finishActivity(
									MemberStatusActivity.this);
						}
					});
					break;
				case 2:
					payStatusText.setText("审核通过");
					payStatusIcon.setImageResource(R.drawable.icon_success);
					confirmButton.setText("返回");
					confirmButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppManager.getInstance().finishActivity(
									MemberStatusActivity.this);
						}
					});
					actionButton.setVisibility(View.VISIBLE);
					actionButton.setText("球员信息");
					actionButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Type 1 maps to isPub false and every other type to true; for
							// example, type 2 gives true.
							if (type == 1) {
								param.putBoolean("isPub", false);
							} else {
								param.putBoolean("isPub", true);
							}
							param.putInt("member_id", memberId);
							UIHelper.startActivity(MemberInfoActivity.class,
									param, 0);
						}
					});
					findViewById(R.id.btn_member_list).setVisibility(
							View.VISIBLE);
					findViewById(R.id.btn_member_list).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// No team_id is added, so the list screen keeps its default of
									// -1 and requests players with from_member set to 1.
									param.putInt("from_member", 1);
									UIHelper.startActivity(
											MemberListActivity.class, param, 0);
								}
							});
					break;
				case 0:
					payStatusText.setText("未注册");
					payStatusIcon.setImageResource(R.drawable.icon_failed);
					confirmButton.setText("球员注册");
					confirmButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (type == 1) {
								param.putBoolean("isPub", false);
							} else {
								param.putBoolean("isPub", true);
							}
							UIHelper.startActivity(TeamRegistSelectActivity.class);
							AppManager.getInstance().finishActivity(
									MemberStatusActivity.this);
						}
					});
					break;
				default:
					payStatusText.setText("审核失败");
					payStatusIcon.setImageResource(R.drawable.icon_failed);
					confirmButton.setText("修改信息");
					confirmButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The edit screen receives the same member id and isPub flag as the
							// player info screen.
							param.putInt("member_id", memberId);
							if (type == 1) {
								param.putBoolean("isPub", false);
							} else {
								param.putBoolean("isPub", true);
							}
							UIHelper.startActivity(GameRegistActivity.class,
									param, 0);
						}
					});
				}
			} else {
				showToast("查询状态失败!");
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(this);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
