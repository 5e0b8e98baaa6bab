/*
 * Shows a team's registration progress and offers the next step for it. Each onResume asks
 * ApiClient.getGameStatus for the status, and parseResponse handles the reply tagged 406 by
 * reading its team_status object. It then relabels the status text, icon, tips line and both
 * buttons. register_status picks the branch: 0 leads to TeamRegistSelectActivity, 1 to
 * RegistPayActivity, 2 and 3 reveal a team-info action, 3 also a member-list button, and any other
 * value offers editing through TeamRegistActivity. parseResponse writes straight into the view
 * fields that initViews binds, so it relies on onCreate having run first.
 */
package com.ixsatra.sports.activity.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class TeamStatusActivity extends BaseActivity implements OnClickListener{

	private TextView titleText, actionButton, tipsText, payStatusText, confirmPayButton;
	private ImageView backButton, payStatusIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_status_layout);
		initData();
		initViews();
	}

	private void initData() {
	
	}
	
	private void initViews(){
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("提交");
		// The title-bar action starts hidden; only register_status 2 and 3 make it visible,
		// relabelled and given its own listener.
		actionButton.setVisibility(View.INVISIBLE);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("   报名进度");
		payStatusText = (TextView) findViewById(R.id.tv_pay_status);
		payStatusIcon = (ImageView) findViewById(R.id.iv_pay_status);
		confirmPayButton = (TextView) findViewById(R.id.btn_confirm_pay);
		tipsText = (TextView) findViewById(R.id.tv_tips);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Requesting here rather than in onCreate refreshes the status whenever the screen comes
		// back to the front, for example after TeamInfoActivity, which is opened without finishing
		// this screen. An empty parameter map is passed.
		ApiClient.getGameStatus(this, new HashMap<String, Object>());
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_confirm_pay:
			AppManager.getAppManager().finishActivity(this);
			break;
		}
	}
	
	@Override
	public void parseResponse(ApiResponse request) {
		JSONObject json = request.getJsonResult();
		switch (request.getRequestType()) {
		
		// team registration status request
		case 406:
			// A null result shows the failure icon, clears the confirm button's text and stops
			// before any other view is touched.
			if(json == null){
				payStatusIcon.setImageResource(R.drawable.icon_failed);
				confirmPayButton.setText("");
				showToast("查询状态失败!");
				return;
			}
			
			// Only result 1 carries usable data, and a missing team_status object is handled like
			// a null response; any other result only shows the toast and leaves the views as they
			// were.
			if(json.optInt("result") == 1){
				JSONObject teamObj = json.optJSONObject("team_status");
				if(teamObj == null){
					showToast("查询状态失败!");
					payStatusIcon.setImageResource(R.drawable.icon_failed);
					confirmPayButton.setText("");
					return;
				}
			}else{
				showToast("查询状态失败!");
				return;
			}
			
			// Read again because the earlier teamObj is scoped to the if block; reaching this line
			// means result was 1 and team_status was present. optInt yields 0 for a missing key,
			// so an absent register_status falls into case 0.
			final JSONObject teamObj = json.optJSONObject("team_status");
			int regStatus = teamObj.optInt("register_status");
			final int teamId = teamObj.optInt("team_id");
			final int type = teamObj.optInt("type");
			String message = teamObj.optString("message");
			// optString gives an empty string for a missing key, so both absent and blank messages
			// hide the tips line; INVISIBLE keeps its space in the layout.
			if(!TextUtils.isEmpty(message)){
				tipsText.setText(message);
				tipsText.setVisibility(View.VISIBLE);
			}else{
				tipsText.setVisibility(View.INVISIBLE);
			}
			
			// One Bundle is shared by every listener below and filled only when a button is
			// tapped, so keys build up across taps. For example, in case 3, tapping the member
			// list and then team info sends from_member and is_my_team to TeamInfoActivity as
			// well.
			final Bundle param = new Bundle();
			
			switch (regStatus) {
			case 0:
				payStatusText.setText("未注册");
				payStatusIcon.setImageResource(R.drawable.icon_failed);
				confirmPayButton.setText("报名注册");
				confirmPayButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.startActivity(TeamRegistSelectActivity.class);
						AppManager.getAppManager().finishActivity(TeamStatusActivity.this);
					}
				});
				break;
			case 1:
				payStatusText.setText("待支付");
				payStatusIcon.setImageResource(R.drawable.icon_ongoing);
				confirmPayButton.setText("支付");
				confirmPayButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						param.putInt("team_id", teamId);
						UIHelper.startActivity(RegistPayActivity.class, param, 0);
						AppManager.getAppManager().finishActivity(TeamStatusActivity.this);
					}
				});
				break;
			case 2:
				payStatusText.setText("审核中");
				payStatusIcon.setImageResource(R.drawable.icon_ongoing);
				confirmPayButton.setText("返回");
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setText("球队信息");
				actionButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// type 1 maps to isPub false, and every other type, including a missing
						// one read as 0, maps to true.
						if(type == 1){
							param.putBoolean("isPub", false);
						}else{
							param.putBoolean("isPub", true);
						}
						param.putInt("team_id", teamId);
						UIHelper.startActivity(TeamInfoActivity.class, param, 0);
					}
				});
				confirmPayButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppManager.getAppManager().finishActivity(TeamStatusActivity.this);
					}
				});
				break;
			case 3:
				payStatusText.setText("审核通过");
				payStatusIcon.setImageResource(R.drawable.icon_success);
				confirmPayButton.setText("提交球员大名单");
				confirmPayButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						param.putInt("team_id", teamId);
						UIHelper.startActivity(GameRegistActivity.class, param, 0);
						AppManager.getAppManager().finishActivity(TeamStatusActivity.this);
					}
				});
				// In this branch the confirm button is removed from the layout, so the team-info
				// action and the member-list button are the ways forward.
				confirmPayButton.setVisibility(View.GONE);
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setText("球队信息");
				actionButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(type == 1){
							param.putBoolean("isPub", false);
						}else{
							param.putBoolean("isPub", true);
						}
						param.putInt("team_id", teamId);
						UIHelper.startActivity(TeamInfoActivity.class, param, 0);
					}
				});
				findViewById(R.id.btn_member_list).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_member_list).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						param.putInt("from_member", 0);
						param.putInt("team_id", teamId);
						param.putInt("is_my_team", 1);
						UIHelper.startActivity(MemberListActivity.class, param, 0);
					}
				});
				break;
			// Any register_status outside 0 to 3, such as 4 or -1, is shown as a failed review.
			default:
				payStatusText.setText("审核失败");
				payStatusIcon.setImageResource(R.drawable.icon_failed);
				confirmPayButton.setText("修改信息");
				// Unlike the branches for 0, 1 and 3, this tap does not finish the screen, so
				// coming back from TeamRegistActivity triggers onResume and a fresh status
				// request.
				confirmPayButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(type == 1){
							param.putBoolean("isPub", false);
						}else{
							param.putBoolean("isPub", true);
						}
						param.putInt("team_id", teamId);
						UIHelper.startActivity(TeamRegistActivity.class, param, 0);
					}
				});
				break;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key-down finishes through AppManager; repeats and other keys go to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
