/*
 * Collects a new person's details, validates them, submits a recommendation through ApiClient, and
 * then offers to send the returned recommendation code. onCreate reads the optional
 * "recommendQuota" extra before calling initViews, because initViews prints that quota in the tip
 * shown to users whose role is not 1. Focus listeners mark the name, phone and city fields with an
 * ok or wrong icon as the user leaves each field. The recommend button then re-reads every field
 * and checks them in order. When the reply with request type 110 arrives, parseResponse opens a
 * dialog with two ways of sending the code, and each of them closes the screen afterwards.
 */
package com.ixsatra.sports.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.api.WXTool;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.BitmapUtility;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.Tool;

import java.net.URLEncoder;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddRecommendActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView backButton;
	private TextView titleView;
	private TextView tipsView;
	private Switch genderSwitch;
	private EditText usernameInput;
	private EditText cityInput;
	private EditText provinceInput;
	private EditText phoneInput;
	private TextView professionView;
	private EditText certificateInput;
	private EditText descInput;
	
	private String usernameText="";
	/**
	 * Label of the chosen gender. It starts as male, is flipped by the switch listener, and is
	 * read again in parseResponse.
	 */
	private String gender = "男";
	private String cityText="";
	/**
	 * Also read by the SMS branch of the share dialog as the recipient, so it holds the number
	 * that was submitted last.
	 */
	private String phoneText="";
	private String professionText="";
	private String certificateText="";
	private String descText="";
	private String province;

	private Drawable wrongIcon;
	private Drawable okIcon;
	
	private TextView actionView;
	/**
	 * Choices for the profession picker; the index the user taps is used directly into this array.
	 */
	private String[] professions = {"科技", "文化", "教育", "医疗", "健康", "体育", 
			"旅游", "金融", "产品", "服务", "房地产", "其他"};
	private String[] genders = {"男", "女"};
	/**
	 * Stays 0 when the extra is absent, in which case the tip shows 0.
	 */
	private int recommendQuota;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_recommend_layout);

		Intent intent = getIntent();
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null && bundle.containsKey("recommendQuota")) {
				recommendQuota = bundle.getInt("recommendQuota");
			}
		}
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initViews() {
		backButton = (ImageView)findViewById(R.id.btn_back);
		backButton.setOnClickListener(AddRecommendActivity.this);
		titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText("推荐新人");
		tipsView = (TextView)findViewById(R.id.recommend_tips);
		// Role 1 hides the quota tip, and every other role sees it together with the current
		// quota.
		if(SharedPrefHelper.getRole() == 1) {
			tipsView.setVisibility(View.GONE);
		}else {
			tipsView.setVisibility(View.VISIBLE);
			tipsView.setText("您仅有" + String.valueOf(recommendQuota) + "粒人脉种子，提示您甄选为宜!");
		}
		actionView = (TextView)findViewById(R.id.btn_action);
		actionView.setVisibility(View.INVISIBLE);
		genderSwitch = (Switch)findViewById(R.id.switch_gender);
		genderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					gender = "女";
				}else {
					gender = "男";
				}
			}
		});
		findViewById(R.id.btn_recommend).setOnClickListener(this);
		
		wrongIcon=this.getResources().getDrawable(R.drawable.icon_wrong);
		// setCompoundDrawables draws a drawable using its own bounds, so a 30 by 30 pixel box is
		// set here once, and both icons are reused by all three fields.
		wrongIcon.setBounds(0, 0, 30, 30);
		
		okIcon=this.getResources().getDrawable(R.drawable.icon_ok);
		okIcon.setBounds(0, 0, 30, 30);

		usernameInput = (EditText)findViewById(R.id.et_username);		
		cityInput = (EditText)findViewById(R.id.et_city);
		provinceInput = (EditText)findViewById(R.id.et_province);
		phoneInput = (EditText)findViewById(R.id.et_phone);	
		professionView = (TextView)findViewById(R.id.et_profession);
		certificateInput = (EditText)findViewById(R.id.et_certificate);
		descInput = (EditText)findViewById(R.id.et_desc);
	
		professionView.setText("科技");
		professionView.setOnClickListener(this);
		usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean isFocus) {
				// The text is read on every focus change, but the icon is updated only when focus
				// leaves, so the marker reflects the field's finished value.
				usernameText= usernameInput.getText().toString().trim();
				if(!isFocus){
					//如果用户名为空，则提示
					if(usernameText==null||"".equals(usernameText)){
						usernameInput.setCompoundDrawables(null, null, wrongIcon, null);
					}else{
						usernameInput.setCompoundDrawables(null, null, okIcon, null);
					}
				}
			}
		});
		
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View view, boolean isFocus) {
				phoneText= phoneInput.getText().toString().trim();
				if(!isFocus){
					// A phone number gets the ok icon only when it is non-empty and also passes
					// Tool.matchPhoneNum.
					if(phoneText!=null&&!"".equals(phoneText)&&Tool.matchPhoneNum(phoneText)){//手机号合法
						phoneInput.setCompoundDrawables(null, null, okIcon, null);
					}else{
						phoneInput.setCompoundDrawables(null, null, wrongIcon, null);
					}
				}
			}
		});
		
	
		
		cityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocuse) {
				cityText= cityInput.getText().toString().trim();
				if(!hasFocuse){
					//如果城市为空，则提示
					if(cityText==null||"".equals(cityText)){
						cityInput.setCompoundDrawables(null, null, wrongIcon, null);
					}else{
						cityInput.setCompoundDrawables(null, null, okIcon, null);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(AddRecommendActivity.this);
			break;
		case R.id.et_gender:
			new AlertDialog.Builder(this).setTitle("请选择")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(genders, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setNegativeButton("取消", null).show();
			break;
		case R.id.et_profession:
			new AlertDialog.Builder(this).setTitle("请选择")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(professions, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					professionView.setText(professions[which]);
				}
			})
			.setNegativeButton("取消", null).show();
			break;
		case R.id.btn_recommend:
			// All fields are read again here instead of relying on the focus listeners, since a
			// field may never have lost focus. The checks run in this order: name, phone,
			// province, city, then network. Certificate and description are sent without any
			// check.
			usernameText =usernameInput.getText().toString().trim();
			//手机号
			phoneText =phoneInput.getText().toString().trim();
			//城市
			cityText =cityInput.getText().toString().trim();
			//专业
			professionText = professionView.getText().toString();
			certificateText = certificateInput.getText().toString();
			//用户备注
			descText= descInput.getText().toString();
			//省份
			province = provinceInput.getText().toString();
			
			//提示用户名不能为空
			if(usernameText==null||"".equals(usernameText)) {
				alertDialog(R.string.usernameNull);
				return;
			}
			if(!Tool.matchPhoneNum(phoneText)){
				alertDialog(R.string.reg_phone_err);
				return;
			}
			
			//提示省份不能为空
			if(province==null||"".equals(province)){
				alertDialog("请填写省份名称！");
				return;
			}
			//提示城市不能为空
			if(cityText==null||"".equals(cityText)){
				alertDialog("请填写城市名称！");
				return;
			}
			// Connectivity is tested only after every field has passed, so input errors are
			// reported first. The soft keyboard is hidden before the request goes out.
			if(!checkInternet()) {
				Toast.makeText(this, "网络不可用！", 0).show();
				return;
			}
			hideSoftkeboard();
			ApiClient.addRecommend(this, usernameText, gender, cityText, province, phoneText, 
					professionText, certificateText, descText);
			break;
		}
	}
	
	@Override
	public void parseResponse(ApiResponse request) {
		switch(request.getRequestType()) {
		case 110:
			// The response data supplies the download link and the recommendation code; optString
			// returns a default instead of throwing when a key is missing.
			JSONObject dataObj = request.getData();
			String download_url = dataObj.optString("download_url");
			String genderReplace = "";
			// The switch's gender label is mapped to a salutation, with male giving one honorific
			// and female the other, before the share dialog is shown.
			if(gender.equals("男")) {
				genderReplace = "先生";
			}else {
				genderReplace = "女士";
			}
			String recommendCode = dataObj.optString("rec_code");
			showShareDialog(usernameText, genderReplace, download_url, recommendCode);
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only on the first, non-repeated press and routed through AppManager,
		// the same path as the back button in the title bar.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(AddRecommendActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Items are handled by their index. Index 0 builds a title and a link from the code and the
	 * encoded name, and sends them with an image from the assets through WXTool. Index 1 opens the
	 * messaging app addressed to phoneText, with the full text prefilled.
	 */
	private void showShareDialog(final String username, final String gender, final String downloadUrl, final String rcode)  {
		new AlertDialog.Builder(this).setTitle("请选择")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setItems(new String[] { "微信发送",  "短信发送"}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 微信发送
				if (which == 0) {
					WXTool tool = WXTool.getInstance();
					tool.init(AddRecommendActivity.this);
					String mTitle = "Hi！" + username + "，我在这里(环球分享)APP。互联互通、分享快乐。一起来体验吧！推荐码" + rcode;
					// The name is URL-encoded so that spaces or non-ASCII characters survive in
					// the query; the single-argument encode uses the platform default charset.
					String mUrl = "http://www.recommend.example/rec?code=" + rcode
							+ "&name="+ URLEncoder.encode(username);
					Bitmap bmp = BitmapUtility
							.getImageFromAssetsFile(AddRecommendActivity.this,
									"share.jpg");
					tool.sendReq(AddRecommendActivity.this, mTitle, mUrl, bmp);
					// The shared static flag WXTool.IS_SHARE_SUCCESS is set in both branches as
					// soon as sending has been started.
					WXTool.IS_SHARE_SUCCESS = true;
					AppManager.getInstance().finishActivity(AddRecommendActivity.this);
				}
				// 短信发送
				if (which == 1) {		
					String smsContent  = "Hi！" + username + ", 您愿意拥有足以信赖的环球人脉圈子吗？通过熟人推荐的环球朋友网，不仅可以将你的资源让环球的朋友们分享，"
							+ "而且可以将你的需求通过环球朋友们的支持得以实现。人人是资源、处处有资源、个个是网商，这就是“环球分享-13Share”分享的价值！\n我愿意作为您加入“环球分享”的推荐者，"
							+ "并愿意对您在环球分享中的行为承担连带担保责任。“可上九洲访友，可下五洋交易”，此等快乐 ，何乐而不为？！随时欢迎您通过我的推荐，正式开启人生的惊喜！应用链接"
							+ downloadUrl + "，推荐码" + rcode;
					// The smsto URI carries the phone number as the recipient, and the sms_body
					// extra prefills the message for ACTION_SENDTO.
					Uri uri = Uri.parse("smsto:" + phoneText);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", smsContent);
					WXTool.IS_SHARE_SUCCESS = true;
					startActivity(it);
					AppManager.getInstance().finishActivity(AddRecommendActivity.this);
				}
				// The dialog is dismissed after either branch, and also for any other index.
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();
	}
}
