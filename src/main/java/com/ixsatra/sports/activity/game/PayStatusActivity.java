/*
 * Shows the outcome of a payment from an integer "status" launch extra and closes on back or
 * confirm. readExtras must run before bindViews, because bindViews picks the text and icon from
 * that value. A status of 1 shows success with a long toast, 0 shows the order as still
 * confirming, and anything else shows failure. The screen issues no requests, so parseResponse has
 * nothing to handle.
 */
package com.ixsatra.sports.activity.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.network.ApiResponse;

public class PayStatusActivity extends BaseActivity implements View.OnClickListener {

	private TextView actionButton;
	private ImageView backButton;
	private TextView titleView;
	/**
	 * Stays 0 when the extra is missing, so an absent status shows the confirming state rather
	 * than failure.
	 */
	private int status;

	private ImageView payStatusIcon;
	private TextView payStatusText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_status_layout);
		readExtras();
		bindViews();
	}

	private void readExtras() {
		Intent intent = getIntent();
		// getIntent() is used without a check, while null extras simply leave status at its
		// default.
		Bundle data = intent.getExtras();
		if (data != null && data.containsKey("status")) {
			status = data.getInt("status");
		}
	}

	private void bindViews() {
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("提交");
		actionButton.setVisibility(View.INVISIBLE);
		actionButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.app_name));

		payStatusText = (TextView) findViewById(R.id.tv_pay_status);
		payStatusIcon = (ImageView) findViewById(R.id.iv_pay_status);
		View confirmPay = findViewById(R.id.btn_confirm_pay);
		confirmPay.setOnClickListener(this);
		// For example, a status of 2 or -1 lands in the default branch and shows the failure icon.
		switch (status) {
		case 1:
			payStatusText.setText("支付成功");
			Toast.makeText(this, "您已成功缴费，后台审核中，可前往个人中心查看报名进度!",
					Toast.LENGTH_LONG).show();
			payStatusIcon.setImageResource(R.drawable.icon_success);
			break;
		case 0:
			payStatusText.setText("订单确认中...");
			payStatusIcon.setImageResource(R.drawable.icon_ongoing);
			break;
		default:
			payStatusText.setText("支付失败");
			payStatusIcon.setImageResource(R.drawable.icon_failed);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Both the back arrow and the confirm button close the screen through AppManager rather than
	 * calling finish() directly.
	 */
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
