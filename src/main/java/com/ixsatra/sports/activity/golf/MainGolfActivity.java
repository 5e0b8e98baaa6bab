/*
 * Shows the golf hub screen. It reads three unread counts and two page URLs from the launching
 * intent. Each count shows or hides a badge beside one of the three entry buttons, and taps are
 * routed to other screens. readExtras must run before initViews, because the badge checks read the
 * counts it fills. Tapping an entry hides its badge on screen before navigating, and the two
 * introduction links open WebViewActivity with the matching URL and sharing turned off.
 */
package com.ixsatra.sports.activity.golf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.activity.WebViewActivity;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.activity.hutong.TeachTeamActivity;

public class MainGolfActivity extends BaseActivity implements OnClickListener {

	private ImageView backButton;
	private TextView titleView, actionButton;
	private int teamMsgCount = 0;
	private int tradeMsgCount = 0;
	private int demandMsgCount = 0;
	/**
	 * Both URLs start as empty strings, but getString returns null when its key is absent, so
	 * either URL can reach WebViewActivity as null.
	 */
	private String ruleUrl = "";
	private String detailUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_golf_layout);
		readExtras();
		initViews();
	}

	/**
	 * Copies badge counts and page URLs from the launching intent;
	 * missing int keys read as 0, so badges stay hidden.
	 */
	private void readExtras() {
		Intent i = getIntent();
		if (i != null) {
			Bundle bundle = i.getExtras();
			if (bundle != null) {
				teamMsgCount = bundle.getInt("team_msg_count");
				tradeMsgCount = bundle.getInt("trade_msg_count");
				demandMsgCount = bundle.getInt("demand_msg_count");
				ruleUrl = bundle.getString("golf_rule_url");
				detailUrl = bundle.getString("golf_detail_url");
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
		titleView.setText("环球高尔夫");

		findViewById(R.id.btn_shares).setOnClickListener(this);
		findViewById(R.id.btn_deals).setOnClickListener(this);
		findViewById(R.id.btn_demand).setOnClickListener(this);
		
		findViewById(R.id.tv_introduction1).setOnClickListener(this);
		findViewById(R.id.tv_introduction2).setOnClickListener(this);

		// A count of zero or less, including a missing extra, leaves the badge invisible.
		// INVISIBLE rather than GONE keeps the badge's space in the layout.
		if (teamMsgCount > 0) {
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
			findViewById(R.id.icon_demand_new_msg).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_shares:
			bundle = new Bundle();
			// The badge is hidden only on screen. The count field is left unchanged and nothing is
			// sent back, so a new launch with a positive count shows the badge again.
			findViewById(R.id.icon_share_new_msg).setVisibility(View.INVISIBLE);
			UIHelper.startActivity(TeachTeamActivity.class, bundle, 0);
			break;
		case R.id.btn_deals:
			bundle = new Bundle();
			findViewById(R.id.icon_trade_new_msg).setVisibility(View.INVISIBLE);
			UIHelper.startActivity(GolfChannelActivity.class, bundle, 0);
			break;
		// Unlike the other two entries, this one opens no screen: it clears its badge and shows a
		// short toast.
		case R.id.btn_demand:
			findViewById(R.id.icon_demand_new_msg).setVisibility(View.INVISIBLE);
			Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_introduction1:
			// Both introduction links pass the same three extras to WebViewActivity and differ
			// only in title and URL.
			bundle = new Bundle();
			bundle.putString("title", "环球分享高尔夫联合会章程");
			bundle.putString("url", ruleUrl);
			bundle.putBoolean("share", false);
			UIHelper.startActivity(WebViewActivity.class, bundle, 0);
			break;
		case R.id.tv_introduction2:
			bundle = new Bundle();
			bundle.putString("title", "环球分享高尔夫城市队细则");
			bundle.putString("url", detailUrl);
			bundle.putBoolean("share", false);
			UIHelper.startActivity(WebViewActivity.class, bundle, 0);
			break;

		default:
			break;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		request.getRequestCode();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first back press (repeat count 0) is consumed, and it finishes the screen
		// through AppManager. Repeats of a held key and all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(this);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

}
