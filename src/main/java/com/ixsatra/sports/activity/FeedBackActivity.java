/*
 * Collects free-text feedback and sends it with ApiClient.feedback. When the reply arrives as
 * command 21, it thanks the user and closes the screen. The back button also closes it through
 * AppManager.
 */
package com.ixsatra.sports.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.network.ApiResponse;

public class FeedBackActivity extends BaseActivity implements OnClickListener {
	private EditText contentInput;
	private Button publishButton;
	private TextView titleView;
	private ImageView backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initViews();
	}

	private void initViews() {
		contentInput = (EditText) findViewById(R.id.feedback_content);
		publishButton = (Button) findViewById(R.id.feedback_publish);
		publishButton.setOnClickListener(publishListener);

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("用户反馈");
	}

	@Override
	public void parseResponse(ApiResponse r) {
		switch (r.getCommand()) {
			// Command 21 is the feedback reply: a thank-you toast, then the screen closes.
			case 21:
					showToast("非常感谢你的宝贵建议");
					AppManager.getAppManager().finishActivity(this);
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		default:
			break;
		}
	}
	
	 private OnClickListener publishListener = new OnClickListener() {
		 @Override
		 public void onClick(View v) {
            String content = contentInput.getText().toString().trim();
            // Blank or whitespace-only text trims to "" and is rejected with a toast before any
            // request.
            if ((null == content) || (content.equals(""))) {
                showToast("请输入内容");
                return;
            }

            // The loading view is shown just before the request.
            showLoading();
            ApiClient.feedback(FeedBackActivity.this, content);
		 }
	 };

}
