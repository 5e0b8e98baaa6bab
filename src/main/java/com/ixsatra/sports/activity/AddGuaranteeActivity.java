/*
 * Shows the profile of a user handed over in the launching Intent and lets the current user submit
 * a guarantee for them, with an amount and a star rating. onCreate inflates the layout and binds
 * the views. onResume reads the GuaranteeUser extra under the key "guarantee" and fills the
 * labels, so the display is refilled each time the screen returns to the foreground. The guarantee
 * button sends the request through ApiClient, and parseResponse closes the screen when the reply
 * with request type 131 arrives.
 */
package com.ixsatra.sports.activity;

import android.os.Bundle;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.GuaranteeUser;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.widget.RemoteImageView;

public class AddGuaranteeActivity extends BaseActivity implements View.OnClickListener {
	@SuppressWarnings("unused")
	private String guarantee_userid="";
	@SuppressWarnings("unused")
	private String guarantee_username="";
	@SuppressWarnings("unused")
	private String guarantee_usergender="";
	@SuppressWarnings("unused")
	private String guarantee_phone="";
	@SuppressWarnings("unused")
	private String guarantee_city="";
	@SuppressWarnings("unused")
	private String guarantee_profession="";
	private TextView usernameView;
	private TextView genderView;
	private TextView cityView;
	private TextView phoneView;
	private TextView professionView;
	private RemoteImageView avatarView;
	private TextView titleView;
	private Button backButton;
	private EditText priceInput;
	private RatingBar ratingBar;
	private Button guaranteeButton;
	
	/**
	 * Profile taken from the Intent in onResume; it stays null when the extra is absent, which
	 * leaves the labels unfilled and makes the guarantee button do nothing.
	 */
	private GuaranteeUser guaranteeInfo;
	private TextView certificateView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_guarantee_layout);
		
		getIntent();
		initViews();
	}
	
	private void initViews() {
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(AddGuaranteeActivity.this);
		titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText("我要担保");
		
		usernameView = (TextView)findViewById(R.id.tv_username);
		genderView = (TextView)findViewById(R.id.tv_gender);
		cityView = (TextView)findViewById(R.id.tv_city);
		phoneView = (TextView)findViewById(R.id.tv_phone);
		professionView = (TextView)findViewById(R.id.tv_profession);
		certificateView = (TextView)findViewById(R.id.tv_certificate);
		
		avatarView = (RemoteImageView)findViewById(R.id.iv_userface);
		
		guaranteeButton = (Button)findViewById(R.id.btn_guarantee);
		guaranteeButton.setOnClickListener(AddGuaranteeActivity.this);
		
		ratingBar = (RatingBar)findViewById(R.id.rb_user_score);
		priceInput = (EditText)findViewById(R.id.et_guarantee_price);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Read again on every resume rather than once in onCreate; when the bundle lacks the key,
		// the previously loaded profile is kept.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		if(bundle != null && bundle.containsKey("guarantee")) {
			guaranteeInfo = (GuaranteeUser) bundle.getSerializable("guarantee");
		}
		fillGuaranteeInfo();
	}
	
	private void fillGuaranteeInfo() {
		if(guaranteeInfo != null) {
			usernameView.setText(guaranteeInfo.getUsername());
			// Gender code 0 shows the female label, and any other value shows the male label.
			if(guaranteeInfo.getGender()==0)
				genderView.setText("女");
			else
				genderView.setText("男");
			cityView.setText(guaranteeInfo.getCity());
			phoneView.setText(guaranteeInfo.getPhone());
			professionView.setText(guaranteeInfo.getProfession());
			// The avatar is requested only for a non-empty URL, so otherwise the layout's own
			// image stays in place.
			if(!StringUtils.isEmpty(guaranteeInfo.getAvatarUrl())) {
				avatarView.setImageUrl(guaranteeInfo.getAvatarUrl());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(AddGuaranteeActivity.this);
			break;
		case R.id.btn_guarantee:
			// A tap is ignored without any message while no profile or user id is loaded, whereas
			// an empty amount shows an alert.
			if(guaranteeInfo == null || StringUtils.isEmpty(guaranteeInfo.getUserId())) return;
			int price = 0;
			String amount = priceInput.getText().toString().trim();
			if(StringUtils.isEmpty(amount)) {
				alertDialog("请输入担保金额");
				return;
			}
			// The trimmed text is parsed as a whole number, so " 200 " becomes 200; the bar's
			// rating, for example 3.5, is sent as a double alongside it.
			price = Integer.valueOf(amount);
			// The loading indicator is shown before the asynchronous call, and parseResponse ends
			// the screen once the reply comes back.
			showNetLoading();
			ApiClient.addGuarantee(this, Integer.valueOf(guaranteeInfo.getUserId()), price, (double) ratingBar.getRating());
			break;
		}
	
	}
	
	@Override
	public void parseResponse(ApiResponse request) {
		switch(request.getRequestType()) {
		// Only request type 131 is handled: a toast with duration 0, the short length, confirms
		// the guarantee, and the activity is then finished through AppManager.
		case 131:
			Toast.makeText(AddGuaranteeActivity.this, "担保成功！", 0).show();
			AppManager.getInstance().finishActivity(AddGuaranteeActivity.this);
			break;
		}
	}
}
