/*
 * Generic single-field input screen: the caller supplies title, result_code, type and value
 * extras. The done button returns the typed text as the value extra, with result_code as the
 * result code. The back button closes the screen without setting a result.
 */
package com.ixsatra.sports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.app.AppManager;

public class InputActivity extends BaseActivity implements
		View.OnClickListener {
	private Button backButton;
	private Button actionButton;
	private TextView titleView;
	private EditText inputEdit;
	/**
	 * Stays 0 when no result_code extra is given, and 0 equals RESULT_CANCELED, so the caller
	 * would then see a cancel code even though text is returned.
	 */
	private int resultCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_layout);
		initViews();
		// Extras are applied once, so what is typed stays when the screen is paused and resumed.
		readExtras();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void readExtras() {
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		if (null!=data) {
			if (data.containsKey("title")) {
				titleView.setText("输入"+data.getString("title")); 
			}
			if (data.containsKey("result_code")) {
				resultCode=data.getInt("result_code"); 
			} 
			if (data.containsKey("type")) {
				// type is passed straight to setInputType, so it must be an input type value.
				inputEdit.setInputType(data.getInt("type"));
			}
			if (data.containsKey("value")) {
				inputEdit.setText(data.getString("value"));
			}
		}
	}
	
	private void initViews() {
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this); 
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("输入信息");
		actionButton = (Button) findViewById(R.id.btn_action);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setText("完成");
		actionButton.setOnClickListener(this);
		inputEdit = (EditText) findViewById(R.id.et_input);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_action:
			// The text is returned untrimmed, including when it is empty.
			String value = inputEdit.getText().toString();
			Intent data = new Intent();
			data.putExtra("value", value);
			setResult(resultCode, data);
			AppManager.getAppManager().finishActivity(this);
			break;
		default:
			break;
		}
	}
}
