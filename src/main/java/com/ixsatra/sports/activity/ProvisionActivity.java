/*
 * Shows the fixed provision_layout under a title bar whose action button is hidden. The on-screen
 * back button and the hardware back key both close the screen through AppManager.
 */
package com.ixsatra.sports.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.network.ApiResponse;

public class ProvisionActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView, actionButton;
	private ImageView backButton;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.provision_layout);
		initViews();
	}
	/**
	 * Sets up the title bar: the action button is hidden and back closes the screen.
	 */
	private void initViews(){
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setVisibility(TextView.INVISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		// The title is set from an escaped literal string, not from a string resource.
		titleView.setText("\u9690\u79c1\u6761\u6b3e");
		backButton= (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:{
			AppManager.getInstance().finishActivity(this);
			break;
		}}
	}

	@Override
	public void parseResponse(ApiResponse response) {
		// Responses are only passed to process(); this screen reads nothing from them.
		response.process();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is consumed; repeats from a held key go to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			AppManager.getInstance().finishActivity(this);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
