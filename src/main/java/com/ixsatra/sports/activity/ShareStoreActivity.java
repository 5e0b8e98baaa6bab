/*
 * Shows a menu of three entries, each opening a listing screen, and badges each entry when the
 * count passed in by the caller is above zero. onCreate reads the three counts from the intent
 * extras, and only then builds the views, because initViews chooses each badge's visibility from
 * those counts. Tapping an entry hides its badge on this screen, then starts ShareActivity with
 * share_type 1 or 0, or starts DemandActivity. Back, by button or key, finishes the screen through
 * AppManager.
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

public class ShareStoreActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private TextView actionButton;
	/**
	 * All three counts start at 0, so a missing intent or missing extras bundle leaves every badge
	 * hidden.
	 */
	private int shareMsgCount = 0;
	private int tradeMsgCount = 0;
	private int demandMsgCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_store_layout);
		// Must run before initViews, which reads the counts to decide which badges to show.
		readExtras();
		initViews();
	}

	// 获取上一个界面传递的参数
	private void readExtras() {
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Bundle.getInt returns 0 for an absent key, so a caller that omits one count
				// simply gets no badge for it.
				shareMsgCount = bundle.getInt("share_msg_count");
				tradeMsgCount = bundle.getInt("trade_msg_count");
				demandMsgCount = bundle.getInt("demand_msg_count");
			}
		}
	}

	private void initViews() {
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setVisibility(View.INVISIBLE);
		actionButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("环球云店");
		findViewById(R.id.btn_shares).setOnClickListener(this);
		findViewById(R.id.btn_deals).setOnClickListener(this);
		findViewById(R.id.btn_demand).setOnClickListener(this);

		// A count of 3 shows the badge; 0 or any negative value hides it, and the same test is
		// repeated for the other two badges.
		if (shareMsgCount > 0) {
			findViewById(R.id.icon_share_new_msg).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.icon_share_new_msg).setVisibility(View.INVISIBLE);
		}

		if (tradeMsgCount > 0) {
			findViewById(R.id.icon_trade_new_msg).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.icon_trade_new_msg).setVisibility(View.INVISIBLE);
		}

		if (demandMsgCount > 0) {
			findViewById(R.id.icon_demand_new_msg).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.icon_demand_new_msg)
					.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_shares: {
			Bundle shareBundle = new Bundle();
			// The same ShareActivity serves both the shares and the deals entry; only this
			// share_type value differs (1 here, 0 for deals).
			shareBundle.putInt("share_type", 1);
			// The badge is hidden only in this view; nothing re-reads the counts on resume, so it
			// stays hidden while this activity instance lives.
			findViewById(R.id.icon_share_new_msg).setVisibility(
					View.INVISIBLE);
			UIHelper.startActivity(ShareActivity.class, shareBundle, 0);
			break;
		}
		case R.id.btn_deals: {
			Bundle bundle = new Bundle();
			bundle.putInt("share_type", 0);
			findViewById(R.id.icon_trade_new_msg)
					.setVisibility(View.INVISIBLE);
			UIHelper.startActivity(ShareActivity.class, bundle, 0);
			break;
		}
		case R.id.btn_demand: {
			findViewById(R.id.icon_demand_new_msg).setVisibility(
					View.INVISIBLE);
			UIHelper.startActivity(DemandActivity.class);
			break;
		}
		}
	}

	// 获取服务器返回的数据
	@Override
	public void parseResponse(ApiResponse request) {
		// No request type has a case, so every server reply reaching this screen is ignored.
		switch (request.getRequestType()) {
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of 0 makes a held back key finish the screen once; every
		// other key falls through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			/* 已返回上一级界面 */
			AppManager.getInstance().finishActivity(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
