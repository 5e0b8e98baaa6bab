/*
 * Pays a team's registration fee in two server round trips. The first pay tap sends team_id
 * (default -1) to createOrder. That reply sets orderId, shows the amount and status, and renames
 * the button. Later taps send orderId to checkOrder, whose reply opens PayStatusActivity with the
 * status and closes this screen. Replies come back through parseResponse, keyed by request type;
 * the tips text is read from NavigateActivity.payInfo.
 */
package com.ixsatra.sports.activity.game;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.activity.NavigateActivity;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.UIHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 报名缴费：生成订单，用户付款后查询订单状态
 */
public class RegistPayActivity extends BaseActivity implements View.OnClickListener {
	private int teamId = -1;
	/**
	 * -1 means no order yet, and it decides which request the pay button sends.
	 */
	private int orderId = -1;
	private TextView amountText, statusText, payButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_pay_layout);
		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey("team_id")) {
			teamId = b.getInt("team_id");
		}
		((TextView) findViewById(R.id.tv_title)).setText("报名缴费");
		findViewById(R.id.btn_action).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_tips)).setText(NavigateActivity.payInfo);
		amountText = (TextView) findViewById(R.id.tv_amount);
		statusText = (TextView) findViewById(R.id.tv_pay_status);
		payButton = (TextView) findViewById(R.id.btn_pay);
		payButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_pay:
			HashMap<String, Object> data = new HashMap<String, Object>();
			// The first tap creates the order; once it exists the tap asks for its payment status.
			if (orderId < 0) {
				data.put("team_id", teamId);
				ApiClient.createOrder(this, data);
			} else {
				data.put("order_id", orderId);
				ApiClient.checkOrder(this, data);
			}
			break;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		JSONObject json = request.getJsonData();
		// A reply without a data object is ignored, leaving the screen and orderId as they were.
		if (json == null) {
			return;
		}
		switch (request.getRequestType()) {
		case ApiClient.PAY_CREATE_ORDER:
			// If order_id is absent, orderId stays -1, so the next tap creates an order again
			// instead of checking one.
			orderId = json.optInt("order_id", -1);
			amountText.setText("报名费：" + json.optString("amount") + "元");
			// Status 1 means already paid; any other value shows the order number as awaiting
			// payment, e.g. order 37 with status 0.
			statusText.setText(json.optInt("status") == 1 ? "订单已支付" : "订单号：" + orderId + "，待支付");
			payButton.setText("查询支付结果");
			break;
		case ApiClient.PAY_CHECK_ORDER:
			Bundle b = new Bundle();
			b.putInt("status", json.optInt("status"));
			// Only the status number is passed on; the order id is not sent to the status screen.
			UIHelper.startActivity(PayStatusActivity.class, b, 0);
			AppManager.getInstance().finishActivity(this);
			break;
		}
	}
}
