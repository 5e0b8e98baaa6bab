/*
 * Entry screen with two choices, shares and trades, which open ShareActivity with share_type 1 and
 * 0 respectively. The launching intent's share_msg_count and trade_msg_count decide whether each
 * new-message badge shows. Opening a list hides its badge on this screen. The action button is
 * hidden, and no network replies are handled.
 */
package com.ixsatra.sports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.UIHelper;

/**
 * 用户：分享
 * 
 */

@SuppressWarnings("rawtypes")
public class ShareSelectActivity extends BaseActivity implements View.OnClickListener {

	private TextView actionButton;
	private ImageView backButton;
	private TextView titleView;
	/**
	 * Read from the intent in readExtras; a count of 0 hides the matching badge.
	 */
	private int shareNewCount = 0;
	private int tradeNewCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_select_layout);
		// Must run before initViews, which reads both counts to set the badges.
		readExtras();
		
		initViews();
	}

	private void readExtras() {
		Intent data = this.getIntent();
		if (data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// getInt returns 0 for a missing key, so absent counts hide both badges.
				shareNewCount = extras.getInt("share_msg_count");
				tradeNewCount = extras.getInt("trade_msg_count");
			}
		}
	}

	private void initViews() {
		actionButton = (TextView) findViewById(R.id.btn_action);
		// Hidden and has no case in onClick, so it does nothing.
		actionButton.setVisibility(View.INVISIBLE);
		actionButton.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("我分享");
		
		findViewById(R.id.btn_shares).setOnClickListener(this);
		findViewById(R.id.btn_deals).setOnClickListener(this);
		
		if (shareNewCount > 0){
			findViewById(R.id.icon_share_new_msg).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.icon_share_new_msg).setVisibility(View.INVISIBLE);
		}
		
		if (tradeNewCount > 0){
			findViewById(R.id.icon_trade_new_msg).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.icon_trade_new_msg).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		switch (btnId) {
		case R.id.btn_back: // 返回
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_shares: {
			Bundle data = new Bundle();
			data.putInt("share_type", 1);
			// Only the view is hidden; shareNewCount is unchanged, so rebuilding the views from
			// the same intent would show the badge again.
			findViewById(R.id.icon_share_new_msg).setVisibility(View.INVISIBLE);
			UIHelper.startActivity(ShareActivity.class, data,0);
			break;
		}
		case R.id.btn_deals: { 
			Bundle data = new Bundle();
			// 0 makes ShareActivity use the trade titles.
			data.putInt("share_type", 0);
			findViewById(R.id.icon_trade_new_msg).setVisibility(View.INVISIBLE);
			UIHelper.startActivity(ShareActivity.class, data,0);
			break;
		}
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestCode()) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event finishes the screen through AppManager; key repeats go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			AppManager.getInstance().finishActivity(ShareSelectActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
