/*
 * Collects a player's registration form, either to register a new player or to edit an existing
 * one. readExtras picks the mode: a member_id of 0 or more turns on edit mode and requests that
 * member's details, and a team list request is always sent. Replies come back through
 * parseResponse, where 409 fills the form, 403 replaces the team list, and 401 reports success and
 * closes the screen. The radio-group listeners and picker dialogs keep the int fields gender,
 * hasCar, buyCar, buyTime, buyWay and buyMore in step with the form. onClick reads those fields
 * together with the text fields to build the submit request. New registrations go through a
 * confirmation dialog and may carry car details, while edits are sent at once without them.
 */
package com.ixsatra.sports.activity.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.GameMemberInfo;
import com.ixsatra.sports.bean.GameTeam;
import com.ixsatra.sports.network.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView actionButton;
	private TextView titleView;
	private ImageView backButton;
	
	private TextView nameField;
	private RadioGroup genderGroup;
	
	private TextView ageField;
	private TextView teamField;
	private TextView clothesSizeField;
	private TextView nationField;
	private TextView professionField;
	private TextView phoneField;
	private TextView identityField;
	private TextView emailField;
	
	private RadioGroup hasCarGroup;
	private RadioGroup buyCarGroup;
	private TextView carTypeField;
	private EditText carNumberField;
	
	private TextView buyCarTypeField;
	private TextView buyCarTimeField;
	private TextView buyCarWayField;
	private TextView buyChangeField;
	
	/**
	 * 1 unless the second gender button, rb_2, is checked, in which case 0.
	 */
	private int gender = 1;
	/**
	 * -1 means no member. readExtras switches to edit mode only for a value of 0 or more.
	 */
	private int memberId = -1;
	
	private int hasCar = 0;
	private int buyCar = 0;
	/**
	 * buyTime, buyWay and buyMore hold the picked option's index plus one, so 0 means nothing has
	 * been picked yet.
	 */
	private int buyTime = 0;
	private int buyWay = 0;
	private int buyMore = 0;
	private int teamId = 0;
	
	private boolean isEdit = false;
	
	/**
	 * Replaced by the list parsed from the data extra or from a 403 reply.
	 */
	private List<GameTeam> teams = new ArrayList<GameTeam>();
	
	private String[] clothesSizes = new String[]{"S", "M", "L", "XL", "XXL", "XXXL"};
	
	private String[] companyTypes = new String[]{"企业主", "企业高级管理者", "企业中级管理者", "企业普通员工"};

	private String[] buyTimeOptions = new String[]{"三个月内", "3到6个月", "6到12个月"};

	private String[] buyWayOptions = new String[]{"全额付款", "贷款", "零利率"};

	private String[] changeOptions = new String[]{"新车", "增购", "换购"};

	private String[] carModels = new String[]{"新君威", "林荫大道", "昂科雷", "英朗 XT", "GL8商务车", "英朗 GT", "凯越","君越", "昂科拉", "GL8豪华商务车", "君威 GS", "新凯越", "全新君越", "全新君威 GS", "昂科威", "全新英朗"}; 
	
	private boolean isPub = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.member_info_layout);
    	
    	readExtras();
    	initViews();
    }
    
	private void readExtras() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null && bundle.containsKey("data")){
			JSONObject json = null;
			try {
				// A data string that is not valid JSON is swallowed. json then stays null and the
				// team list keeps its empty default.
				json = new JSONObject(bundle.getString("data"));
			} catch (JSONException e) {
			}
			if (json != null) {
				teams= GameTeam.praseList(json);
			}
		}
		
		if (bundle != null && bundle.containsKey("team_id")) {
			teamId = bundle.getInt("team_id");
		}
		if (bundle != null && bundle.containsKey("isPub")) {
			isPub = bundle.getBoolean("isPub");
		}
		if (bundle != null && bundle.containsKey("member_id")) {
			memberId = bundle.getInt("member_id");
			// Edit mode and the member details request depend only on member_id being present and
			// 0 or more. The reply, type 409, is what later fills the form.
			if (memberId >= 0) {
				isEdit = true;
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("member_id", memberId);
				ApiClient.gameMemberInfo(this, param);
			}
		}
		
		// Same approval filter as the team list screen: isPub true sends 0, otherwise 1. The list
		// is requested from offset 0, for up to 1000 teams.
		int isApproved = 1;
		if (isPub) {
			isApproved = 0;
		}
		ApiClient.getGameTeamList(this, 0, 1000, isApproved);
	}

    /**
     * Binds every form view and wires the listeners that keep the state fields in step. fillForm
     * and onClick read these views, so this has to run before either of them.
     */
    private void initViews() {
    	actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("提交");
		actionButton.setVisibility(View.INVISIBLE);
		actionButton.setOnClickListener(this);
    	
    	backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("球员信息");
		
		nameField = (TextView) findViewById(R.id.et_name);
		genderGroup = (RadioGroup) findViewById(R.id.rg_gender);
		
		// Calling setChecked on a radio button also fires this listener, so the check made in
		// fillForm updates gender as well.
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				if (id == R.id.rb_2) {
					gender = 0;
				}
				else {
					gender = 1;
				}
			}
			
		});
		
		ageField = (TextView) findViewById(R.id.et_age);
		
		teamField = (TextView) findViewById(R.id.et_team);
		teamField.setText("选择球队");
		
		clothesSizeField = (TextView) findViewById(R.id.et_clothes_size);
		
		nationField = (TextView) findViewById(R.id.et_nation);
		professionField = (TextView) findViewById(R.id.et_profession);
		
		phoneField = (TextView) findViewById(R.id.et_phone);
		identityField = (TextView) findViewById(R.id.et_shenfenzheng);
		emailField = (TextView) findViewById(R.id.et_email);
		
		hasCarGroup = (RadioGroup) findViewById(R.id.rg_has_car);
		// Besides recording hasCar, this switches between the owned-car section and the no-car
		// section so that only one of them is visible.
		hasCarGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				if (id == R.id.rb_has_car) {
					hasCar = 1;
					findViewById(R.id.ll_has_car).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_has_no_car).setVisibility(View.GONE);
				}
				else {
					findViewById(R.id.ll_has_no_car).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_has_car).setVisibility(View.GONE);
					hasCar = 0;
				}
			}
			
		});
		// hasCar starts from the group's current check, and the sections shown follow it.
		// After that, hasCar only changes when the group reports a new check.
		hasCar = hasCarGroup.getCheckedRadioButtonId() == R.id.rb_has_car ? 1 : 0;
		findViewById(R.id.ll_has_no_car).setVisibility(hasCar == 1 ? View.GONE : View.VISIBLE);
		findViewById(R.id.ll_has_car).setVisibility(hasCar == 1 ? View.VISIBLE : View.GONE);
		buyCarGroup = (RadioGroup) findViewById(R.id.rg_buy_car);
		buyCarGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				// Only the purchase-intent section follows this group. Its detail fields are read
				// on submit only while buyCar is 1.
				if (id == R.id.rb_buy_car) {
					buyCar = 1;
					findViewById(R.id.ll_want_buy_car).setVisibility(View.VISIBLE);
				}
				else {
					findViewById(R.id.ll_want_buy_car).setVisibility(View.GONE);
					buyCar = 0;
				}
			}
			
		});
		// The buy-car section starts hidden, as buyCar 0 reads, until the group changes.
		findViewById(R.id.ll_want_buy_car).setVisibility(View.GONE);
		
		carTypeField = (TextView) findViewById(R.id.et_car_type);
		carTypeField.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The list opens with the first model preselected, but the field changes only when
				// a row is tapped. Tapping stores the model text, not an index.
				new AlertDialog.Builder(MemberInfoActivity.this).setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(carModels, 0, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						carTypeField.setText(carModels[which]);
					}
				}).setNegativeButton("取消", null).show();
			}
		});
		
		carNumberField = (EditText) findViewById(R.id.et_car_id);
		
		buyCarTypeField = (TextView) findViewById(R.id.et_buy_car_type);	
		buyCarTypeField.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MemberInfoActivity.this).setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(carModels, 0, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						buyCarTypeField.setText(carModels[which]);
					}
				}).setNegativeButton("取消", null).show();
			}
		});
		buyCarTimeField = (TextView) findViewById(R.id.et_buy_car_time);
		buyCarTimeField.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MemberInfoActivity.this).setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(buyTimeOptions, 0, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						buyCarTimeField.setText(buyTimeOptions[which]);
						// Stored as a 1-based code: tapping the third option, index 2, gives
						// buyTime 3.
						buyTime = which+1;
					}
				}).setNegativeButton("取消", null).show();
			}
		});
		buyCarWayField = (TextView) findViewById(R.id.et_buy_car_way);
		buyCarWayField.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MemberInfoActivity.this).setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(buyWayOptions, 0, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						buyCarWayField.setText(buyWayOptions[which]);
						// Same 1-based coding as buyTime: the first payment option gives buyWay 1.
						buyWay = which+1;
					}
				}).setNegativeButton("取消", null).show();
			}
		});
		buyChangeField = (TextView) findViewById(R.id.et_buy_change);
		buyChangeField.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MemberInfoActivity.this).setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(changeOptions, 0, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						buyChangeField.setText(changeOptions[which]);
						// Same 1-based coding: the second option, index 1, gives buyMore 2.
						buyMore = which+1;
					}
				}).setNegativeButton("取消", null).show();
			}
		});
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
		case R.id.btn_action:
			// Fields are checked in form order. The first empty one shows its toast and returns
			// before any request is sent, so a partly filled form never reaches the server.
			final HashMap<String, Object> data = new HashMap<String, Object>();
			
			String memberName = nameField.getText().toString();
			if (TextUtils.isEmpty(memberName)) {
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			data.put("member_name", memberName);
			
			String age = ageField.getText().toString();
			if (TextUtils.isEmpty(age)) {
				Toast.makeText(this, "请输入年龄", Toast.LENGTH_SHORT).show();
				return;
			}
			data.put("age", age);
			
			data.put("gender", gender);
			
			String teamName = teamField.getText().toString();
			if (TextUtils.isEmpty(teamName)) {
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			data.put("team_name", teamName);
			data.put("team_id", teamId);
			String clothesSize = clothesSizeField.getText().toString();
			if (TextUtils.isEmpty(clothesSize)) {
				Toast.makeText(this, "请选择服装尺寸", Toast.LENGTH_SHORT).show();
				return;
			}
			data.put("clothing_size", clothesSize);
			data.put("gender", gender);
			String country = nationField.getText().toString();
			if (TextUtils.isEmpty(country)) {
				Toast.makeText(this, "请输入国籍", Toast.LENGTH_SHORT).show();
				return;
			}
			data.put("country", country);
			String phone = phoneField.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入电话", Toast.LENGTH_SHORT).show();
				return;
			}
			data.put("phone", phone);
			String position = professionField.getText().toString();
			if (TextUtils.isEmpty(position)) {
				Toast.makeText(this, "请选择职位", Toast.LENGTH_SHORT).show();
				return;
			}
			data.put("position", position);
			
			String email = emailField.getText().toString();
			if (TextUtils.isEmpty(email)) {
				Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
				return;
			}
			data.put("email", email);
			
			String identity = identityField.getText().toString();
			if (TextUtils.isEmpty(identity)) {
				Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
				return;
			}
			data.put("identity", identity);
			
			// Edits carry member_id and go straight to updateMemberInfo, with no confirmation and
			// no car fields. This matches the car section that fillForm hides.
			if (isEdit == true) {
				data.put("member_id", memberId);
				
				ApiClient.updateMemberInfo(this, data);
			}
			else {
				// hasCar and buyCar are always sent as 0/1 flags for a new registration, even when
				// their detail fields are not.
				data.put("is_bulck_driver", hasCar);
				
				data.put("buy_intension", buyCar);
				
				// Owned-car details take precedence. When hasCar is 1, the purchase-intent fields
				// are neither checked nor sent, even if buyCar is also 1.
				if (hasCar == 1) {
					String ownedCarModel = carTypeField.getText().toString();
					if (TextUtils.isEmpty(ownedCarModel)) {
						Toast.makeText(this, "请输入已有车型", Toast.LENGTH_SHORT).show();
						return;
					}
					data.put("owned_car_model", ownedCarModel);
					
					String carId = carNumberField.getText().toString();
					if (TextUtils.isEmpty(carId)) {
						Toast.makeText(this, "请输入车牌号", Toast.LENGTH_SHORT).show();
						return;
					}
					data.put("car_number", carId);
					
				}
				else if (buyCar == 1) {
					String carModel = buyCarTypeField.getText().toString();
					if (TextUtils.isEmpty(carModel)) {
						Toast.makeText(this, "请输入车型", Toast.LENGTH_SHORT).show();
						return;
					}
					data.put("car_model", carModel);
					
					String buyTimeString = buyCarTimeField.getText().toString();
					if (TextUtils.isEmpty(buyTimeString)) {
						Toast.makeText(this, "请选择购车时间", Toast.LENGTH_SHORT).show();
						return;
					}
					// The text field is only checked for emptiness. The value sent is the 1-based
					// buyTime code set by the picker, not the displayed text.
					data.put("will_buy_time", buyTime);
					
					String buyWayString = buyCarWayField.getText().toString();
					if (TextUtils.isEmpty(buyWayString)) {
						Toast.makeText(this, "请选择购车方式", Toast.LENGTH_SHORT).show();
						return;
					}
					// As with buyTime, the code sent comes from the picker. It is 0 only if the
					// text was filled some other way than through the dialog.
					data.put("buy_method", buyWay);
					
					String buyMoreString = buyChangeField.getText().toString();
					if (TextUtils.isEmpty(buyMoreString)) {
						Toast.makeText(this, "请选择增值换购", Toast.LENGTH_SHORT).show();
						return;
					}
					data.put("will_buy_more", buyMore);
					
				}
				
				
				// The button labelled with the cancel string only closes the dialog. The request
				// is sent from the button labelled with the ok string.
				new AlertDialog.Builder(this).setMessage("确认提交登记?").setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApiClient.gameRegist(MemberInfoActivity.this, data);
						// Sent inside the dialog callback, so data is built fully before the
						// dialog opens and is not changed afterwards.
						hideSoftkeboard();
					}
				}).create().show();
			}
			
            break;

		default:
			break;
		}
	}
	
	/**
	 * Loads an existing member into the form for edit mode. It is called only with a non-null info
	 * from the 409 reply.
	 */
	private void fillForm(GameMemberInfo info) {
		if (info != null) {
			nameField.setText(info.memberName);
			// Concatenating with "" turns the numeric age into text for the field.
			ageField.setText(""+info.age);
			emailField.setText(info.email);
			nationField.setText(info.country);
			phoneField.setText(info.phone);
			RadioButton rbFemale = (RadioButton) genderGroup.findViewById(R.id.rb_2);
			// Only a gender of 0 changes the radio group. Any other value leaves the group and the
			// gender field as they already are.
			if (info.gender == 0) {
				rbFemale.setChecked(true);
			}
			teamField.setText(info.teamName);
			// The teamId from the loaded member replaces the team_id extra, so the update is sent
			// with the member's own team.
			teamId = info.teamId;
			professionField.setText(info.position);
			clothesSizeField.setText(info.size);
			identityField.setText(info.identify);
			
			// The car section and its dividers are hidden because the edit request sends no car
			// details.
			findViewById(R.id.ll_car_info).setVisibility(View.GONE);
			findViewById(R.id.divide_line1).setVisibility(View.GONE);
			findViewById(R.id.divide_line2).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestType()) {
		// 401 is the reply to both registration and update, so isEdit chooses the toast. Either
		// way the screen closes.
		case 401:
			if (isEdit == false) {
				Toast.makeText(this, "报名成功！", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(this, "修改成功！", Toast.LENGTH_SHORT).show();
			}
			AppManager.getInstance().finishActivity(this);
			break;

		case 403:
			JSONObject data = request.getData();
			if (data != null) {
				// Replaces any list parsed from the data extra. A reply with no data keeps the
				// previous list.
				teams = GameTeam.praseList(data);
			}
			break;
			
		case 409:
			data = request.getData();
			if (data != null) {
				// Parsing can yield null, and then the form is left untouched.
				GameMemberInfo info = GameMemberInfo.prase(data);
				if (info != null) {
					fillForm(info);
				}
			}
			break;
			
		default:
			break;
		}
	}
	
	 @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// As on the team list screen, only the first back-key event closes the screen through
    	// AppManager.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		AppManager.getInstance().finishActivity(this);
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
	 
	@Override
	public void onStop() {
		super.onStop();
	}
}
