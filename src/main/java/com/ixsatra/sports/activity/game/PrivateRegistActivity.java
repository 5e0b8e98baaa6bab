/*
 * Shows and submits a team registration form in one of two variants, chosen by the "isPub" extra,
 * which switches the title, the visible contact panel and the "type" value sent. On start it
 * requests the region list and, when a non-negative "team_id" extra arrives, the stored team
 * record, whose reply fills the form and puts the screen in edit mode. The logo, region, founding
 * date and member count come from dialogs or a picked photo and are held in fields alongside the
 * radio-group flags. The submit handler checks fields in a fixed order, stops at the first empty
 * one with a toast, and after confirmation hands the built map to ApiClient; replies come back
 * through parseResponse. A picked logo is uploaded by a background task whose reply supplies the
 * photoId that submission requires.
 */
package com.ixsatra.sports.activity.game;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.activity.PickHeadPhotoActivity;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.GameRegion;
import com.ixsatra.sports.bean.GameTeamInfo;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.constants.NetConsts;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.network.HttpUploader;
import com.ixsatra.sports.utils.BitmapUtility;
import com.ixsatra.sports.utils.Tool;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.RemoteImageView;
import com.ixsatra.sports.widget.crop.ImageCropper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateRegistActivity extends BaseActivity implements View.OnClickListener {
	private TextView regionView, submitView, titleView, createdDateView, memberCountView;
	private ImageView backView;
	private RemoteImageView logoView;
	private EditText teamNameEdit, clubAddrEdit, leaderEdit, leaderPhoneEdit, leaderEmailEdit, managerEdit,
			managerPhoneEdit, managerEmailEdit;
	private EditText secretaryEdit, secretaryPhoneEdit, secretaryEmailEdit,historyEdit,invoiceTitleEdit;
	private EditText memberIdentityEdit, bankNameEdit, branchBankEdit, bankAccountEdit;
	private RadioGroup hasHandicapGroup, joinAmateurGroup, regularGameGroup,invoiceGroup;
	/**
	 * teamId -1 marks a new registration and photoId -1 marks that no logo has been uploaded yet;
	 * the three flag fields start at 0 and are changed only by the radio-group listeners, which
	 * also fire when fillForm checks buttons.
	 */
	private int teamId = -1,hasHandicap = 0, joinAmateur = 0, regularGame = 0, photoId = -1, regionId = 0;
	/**
	 * An empty regionName means no region has been chosen; submission refuses to go on until the
	 * region dialog or fillForm sets it.
	 */
	private String regionName = "";
	/**
	 * editMode turns on only when a non-negative team_id extra is present, and decides whether
	 * team_id is sent and which success path parseResponse takes.
	 */
	private boolean editMode = false, isPub = false;
	/**
	 * Starts empty, so the region dialog shows nothing until the region-list reply replaces this
	 * list.
	 */
	private List<GameRegion> regions = new ArrayList<GameRegion>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_team_regist_layout);
		// Must run before initViews, because initViews reads isPub to choose the title and which
		// contact panel is shown.
		readExtras();
		initViews();
	}

	private void readExtras() {
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// Without the extra, isPub keeps its false default and the member-group variant is shown.
		if (data != null && data.containsKey("isPub")) {
			isPub = data.getBoolean("isPub");
		}
		if (data != null && data.containsKey("team_id")) {
			teamId = data.getInt("team_id");
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("team_id", teamId);
			// A negative team_id still gets stored, but neither edit mode nor the team-info
			// request is started, so the form stays empty.
			if (teamId >= 0) {
				editMode = true;
				ApiClient.gameTeamInfo(this, param);
			}
		}
		// Sent in both modes; the reply is handled by parseResponse and fills the regions list the
		// region dialog reads.
		ApiClient.getGameRegionList(this);
	}

	private void initViews() {
		submitView = (TextView) findViewById(R.id.btn_action);
		submitView.setText("提交");
		submitView.setVisibility(View.VISIBLE);
		submitView.setOnClickListener(this);
		backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		if (isPub) {
			titleView.setText("公开组注册表");
		} else {
			titleView.setText("会员组注册表");
		}
		regionView = (TextView) findViewById(R.id.et_region);
		regionView.setOnClickListener(this);

		logoView = (RemoteImageView) findViewById(R.id.iv_logo);
		logoView.setOnClickListener(this);
		teamNameEdit = (EditText) findViewById(R.id.et_club_name);
		createdDateView = (TextView) findViewById(R.id.et_created_date);
		memberCountView = (TextView) findViewById(R.id.et_member_count);
		memberCountView.setOnClickListener(this);

		memberIdentityEdit = (EditText) findViewById(R.id.et_member_identity);
		hasHandicapGroup = (RadioGroup) findViewById(R.id.rg_has_handicap);
		// Only the one named button maps to 1; any other checked id, including the opposite
		// button, maps back to 0.
		hasHandicapGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_has_handicap) {
					hasHandicap = 1;
				} else {
					hasHandicap = 0;
				}
			}
		});
		clubAddrEdit = (EditText) findViewById(R.id.et_club_addr);
		leaderEdit = (EditText) findViewById(R.id.et_team_leader);// 领队
		leaderPhoneEdit = (EditText) findViewById(R.id.et_leader_phone);// 负责人电话
		leaderEmailEdit = (EditText) findViewById(R.id.et_leader_email);// 负责人邮箱

		secretaryPhoneEdit = (EditText) findViewById(R.id.et_secretary_phone);// 俱乐部秘书电话
		secretaryEmailEdit = (EditText) findViewById(R.id.et_secretary_email);// 俱乐部秘书邮箱
		secretaryEdit = (EditText) findViewById(R.id.et_team_secretary);// 俱乐部秘书

		managerPhoneEdit = (EditText) findViewById(R.id.et_manager_phone);// 经理电话
		managerEmailEdit = (EditText) findViewById(R.id.et_manager_email);// 经理邮箱
		managerEdit = (EditText) findViewById(R.id.et_club_manager);// 经理

		bankNameEdit = (EditText) findViewById(R.id.et_bank_name);
		branchBankEdit = (EditText) findViewById(R.id.et_branch_bank);
		bankAccountEdit = (EditText) findViewById(R.id.et_bank_account);

		joinAmateurGroup = (RadioGroup) findViewById(R.id.rg_join_amateur);
		joinAmateurGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_join_amateur) {
					joinAmateur = 1;
				} else {
					joinAmateur = 0;
				}
			}
		});

		regularGameGroup = (RadioGroup) findViewById(R.id.rg_regular_game);
		regularGameGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_regular_game) {
					regularGame = 1;
				} else {
					regularGame = 0;
				}
			}
		});
		
		historyEdit = (EditText)findViewById(R.id.et_history);
		invoiceTitleEdit = (EditText)findViewById(R.id.et_invoice_title);
		invoiceGroup = (RadioGroup)findViewById(R.id.rg_has_invoice);
		// The invoice block's visibility is the only record of the choice: submit reads it to
		// decide whether an invoice title is required and sent.
		invoiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.rb_no_invoice){
					findViewById(R.id.ll_invoice).setVisibility(View.GONE);			
				}else{
					findViewById(R.id.ll_invoice).setVisibility(View.VISIBLE);
				}
			}
		});

		// Only one of the two contact panels is visible, matching the branch of the submit check
		// that reads secretary or manager fields.
		if (isPub) {
			findViewById(R.id.ll_pub_team).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_priate_team).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ll_pub_team).setVisibility(View.GONE);
			findViewById(R.id.ll_priate_team).setVisibility(View.VISIBLE);
		}
		
		createdDateView.setOnClickListener(this);
	}
	
	 /**
	  * Builds a yyyy-MM-dd text from the date fields, zero-padding single digits; for example
	  * month 3 and day 7 give "03" and "07", while 12 and 25 stay as they are.
	  */
	 private void updateDateText() {   
	        String monthResult;  
	        if(month>9)
	        	monthResult=""+month;
	        else
	        	monthResult="0"+month;
	        String dayResult;  
	        if(dayOfMonth>9)
	        	dayResult=""+dayOfMonth;
	        else
	        	dayResult="0"+dayOfMonth; 
	        createdDateView.setText(new StringBuilder().append(year).append("-")  
	                .append(monthResult).append("-").append(dayResult));  
	    } 
	 
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:// 提交
			// Each check below ends with break, which leaves the switch, so the first empty field
			// shows its toast and nothing is sent.
			HashMap<String, Object> data = new HashMap<String, Object>();
			// A logo is required; photoId only becomes non-negative after an upload reply or from
			// an existing team record.
			if (photoId < 0) {
				Toast.makeText(PrivateRegistActivity.this, "请选择球队logo", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("photo_id", photoId);

			String teamName = teamNameEdit.getText().toString();
			
			if (TextUtils.isEmpty(teamName)) {
				Toast.makeText(PrivateRegistActivity.this, "请输入球队名称", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("team_name", teamName);
			
			// The founding date is read back from the displayed text, so whatever updateDateText
			// or fillForm wrote is what gets sent.
			String clubCreatedDate = createdDateView.getText().toString();
			if (TextUtils.isEmpty(clubCreatedDate)) {
				Toast.makeText(PrivateRegistActivity.this, "请输入球队成立时间", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("created_date", clubCreatedDate);
			
			// member_num is sent as the chosen range label, not as a number.
			String memberCount = memberCountView.getText().toString();
			if(TextUtils.isEmpty(memberCount)){
				Toast.makeText(PrivateRegistActivity.this, "请选择现有会员数量", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("member_num", memberCount);

			String clubAddr = clubAddrEdit.getText().toString();
			if (TextUtils.isEmpty(clubAddr)) {
				Toast.makeText(PrivateRegistActivity.this, "请输入球队邮寄地址", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("address", clubAddr);
			
			if(isPub){// 1.公开组
				String teamSec = secretaryEdit.getText().toString();
				if(TextUtils.isEmpty(teamSec)){
					Toast.makeText(PrivateRegistActivity.this, "请输入球队秘书", Toast.LENGTH_SHORT).show();
					break;
				}
				data.put("secretary", teamSec);
				
				String secPhone = secretaryPhoneEdit.getText().toString();
				if(TextUtils.isEmpty(secPhone)){
					Toast.makeText(PrivateRegistActivity.this, "请输入球队秘书电话", Toast.LENGTH_SHORT).show();
					break;
				}
				data.put("secretary_phone", secPhone);
				
				String secEmail = secretaryEmailEdit.getText().toString();
				if(TextUtils.isEmpty(secEmail)){
					Toast.makeText(PrivateRegistActivity.this, "请输入球队秘书邮箱", Toast.LENGTH_SHORT).show();
					break;
				}
				data.put("secretary_email", secEmail);
			}else{// 2.俱乐部
				String clubManager = managerEdit.getText().toString();
				if (TextUtils.isEmpty(clubManager)) {
					Toast.makeText(PrivateRegistActivity.this, "请输入俱乐部总经理", Toast.LENGTH_SHORT).show();
					break;
				}
				data.put("manager", clubManager);
				
				String managerPhone = managerPhoneEdit.getText().toString();
				if (TextUtils.isEmpty(managerPhone)) {
					Toast.makeText(PrivateRegistActivity.this, "请输入俱乐部经理电话", Toast.LENGTH_SHORT).show();
					break;
				}
				data.put("manager_phone", managerPhone);
				
				String managerEmail = managerEmailEdit.getText().toString();
				if (TextUtils.isEmpty(managerEmail)) {
					Toast.makeText(PrivateRegistActivity.this, "请输入俱乐部经理邮箱", Toast.LENGTH_SHORT).show();
					break;
				}
				data.put("manager_email", managerEmail);
			}

			// The leader, contact and bank fields are required in both variants, after the
			// variant-specific contact checks.
			String teamLeader = leaderEdit.getText().toString();
			if (TextUtils.isEmpty(teamLeader)) {
				Toast.makeText(PrivateRegistActivity.this, "请输入球队领队", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("leader", teamLeader);
			
			String teamPhone = leaderPhoneEdit.getText().toString();
			if (TextUtils.isEmpty(teamPhone)) {
				Toast.makeText(PrivateRegistActivity.this, "请输入球队领队电话", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("leader_phone", teamPhone);
			String teamEmail = leaderEmailEdit.getText().toString();
			if(TextUtils.isEmpty(teamEmail)){
				Toast.makeText(PrivateRegistActivity.this, "请输入球队领队邮箱", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("leader_email", teamEmail);
			
			String bankName = bankNameEdit.getText().toString();
			if(TextUtils.isEmpty(bankName)){
				Toast.makeText(PrivateRegistActivity.this, "请输入开户行名称", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("bank_name", bankName);
			
			String branchBank = branchBankEdit.getText().toString();
			if(TextUtils.isEmpty(branchBank)){
				Toast.makeText(PrivateRegistActivity.this, "请输入开户行单位", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("branch_bank_name", branchBank);

			String bankAccount = bankAccountEdit.getText().toString();
			if (TextUtils.isEmpty(bankAccount)) {
				Toast.makeText(PrivateRegistActivity.this, "请输入银行账号", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("bank_account", bankAccount);

			// type tells the server the variant: 0 for the public group, 1 for the member group.
			if (isPub) {
				data.put("type", 0);
			} else {
				data.put("type", 1);
			}
			
			String history =historyEdit.getText().toString();
			if(TextUtils.isEmpty(history)){
				Toast.makeText(PrivateRegistActivity.this, "请输入历史成绩", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("history", history);
			
			
			String invoiceTitle =invoiceTitleEdit.getText().toString();
			// An empty invoice title blocks submission only while the invoice block is visible;
			// when hidden, invoice_title is left out of the map entirely.
			if(TextUtils.isEmpty(invoiceTitle) && findViewById(R.id.ll_invoice).getVisibility()==View.VISIBLE){
				Toast.makeText(PrivateRegistActivity.this, "请输入发票抬头", Toast.LENGTH_SHORT).show();
				break;
			}
			if(findViewById(R.id.ll_invoice).getVisibility()==View.VISIBLE){
				data.put("invoice_title", invoiceTitle);
			}
			
			if(TextUtils.isEmpty(regionName)){
				Toast.makeText(PrivateRegistActivity.this, "请选择赛区", Toast.LENGTH_SHORT).show();
				break;
			}
			// regionId is sent together with the plain region name, without the full or not-full
			// suffix the dialog displays.
			data.put("region_id", regionId);
			data.put("region_name", regionName);
			data.put("has_handicap", hasHandicap);
			data.put("join_amateur", joinAmateur);
			data.put("regular_game", regularGame);
			// team_id is included only when editing, so a new registration carries no team_id.
			if (editMode) {
				data.put("team_id", teamId);
			}
			// The button labelled with common_ok sends the request and closes the keyboard; the
			// one labelled with common_cancel only cancels the dialog, leaving the form as it is.
			new AlertDialog.Builder(PrivateRegistActivity.this)
			.setMessage("确认提交注册?")
			.setPositiveButton(
					R.string.common_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
			.setNegativeButton(
					R.string.common_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ApiClient.gameTeamRegist(PrivateRegistActivity.this, data);
							hideSoftkeboard();
						}
					}).create().show();
			break;
		case R.id.iv_logo:// 球队logo
			hideSoftkeboard();
			// Item 0 opens the camera and item 1 the album; the number passed to pickHeadPhoto is
			// the pick_app extra that PickHeadPhotoActivity receives.
			AlertDialog.Builder divorcedAlertBuilder = new AlertDialog.Builder(PrivateRegistActivity.this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info).setItems(new String[] { "相机", "相册" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {// 相机
								pickHeadPhoto(2);
							}
							if (which == 1) {// 相册
								pickHeadPhoto(1);
							}
				
							dismissAlertDialog();
						}
					});
			divorcedAlertBuilder.setNegativeButton("取消", null).show();
			break;
		case R.id.et_region:// 所属赛区 单选
			if (regions != null && !regions.isEmpty()) {
				// Labels are built in the same order as regions, so the dialog's index maps
				// straight back to regions.get(which).
				final String[] regionNames = new String[regions.size()];
				for (int i = 0; i < regions.size(); i++) {
					if(regions.get(i).fullFlag==1){
						regionNames[i] = regions.get(i).regionName+"(满)";
					}else{
						regionNames[i] = regions.get(i).regionName+"(未满)";
					}
				}

				divorcedAlertBuilder = new AlertDialog.Builder(PrivateRegistActivity.this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(regionNames, 0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Picking a full region shows a toast and leaves the dialog open; only a
						// region that is not full is accepted, which closes the dialog and stores
						// its id and plain name.
						if (regions.get(which).fullFlag==1) {
							Toast.makeText(PrivateRegistActivity.this, "该赛区已满,请选择其他赛区!", Toast.LENGTH_SHORT).show();
						} else {
							dialog.dismiss();
							regionView.setText(regionNames[which]);
							regionId = regions.get(which).regionId;
							regionName = regions.get(which).regionName;
						}
					}
				});
				divorcedAlertBuilder.setNegativeButton("取消", null).show();
			}
			break;
		case R.id.et_created_date:
			// month is kept 1-based, the picker expects 0-based
			new DatePickerDialog(this, dateSetListener,  year,month - 1,dayOfMonth).show();
			break;
		case R.id.et_member_count:
			hideSoftkeboard();
			// Ten fixed ranges; the chosen label itself is written to the view and later sent as
			// member_num.
			final String[] memberRanges = new String[]{"1-20","21-30","31-40","41-50","51-60","61-70","71-80","81-90","91-100","100以上"};
			divorcedAlertBuilder = new AlertDialog.Builder(PrivateRegistActivity.this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(memberRanges, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						memberCountView.setText(memberRanges[which]);
					}
			});
			divorcedAlertBuilder.setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}

	/**
	 * The picker opens on these values until a date is set; month here is 1-based.
	 */
	private int year=2015;  
	private int month=8;  
	private int dayOfMonth=1;  
	private DatePickerDialog.OnDateSetListener dateSetListener=new DatePickerDialog.OnDateSetListener() {  
	                  
	                @Override  
	                public void onDateSet(DatePicker view, int years, int monthOfYear, int dayOfMonths) {  
	                    year=years;  
	                    // The picker reports months from 0, so adding 1 keeps month 1-based for
	                    // updateDateText, e.g. monthOfYear 0 becomes 1 and prints as "01".
	                    month=monthOfYear+1;  
	                    dayOfMonth=dayOfMonths;  
	                    updateDateText();  
	                }  
	};  
	
	/**
	 * Fills every view from a stored team record; checking radio buttons fires the group
	 * listeners, which is how the flag fields take the stored values.
	 */
	private void fillForm(GameTeamInfo info){
		if(info!=null){
			teamNameEdit.setText(info.teamName);
			createdDateView.setText(info.createDate);
			memberCountView.setText(info.memberCount);
			
			RadioButton rbHandicap = (RadioButton)hasHandicapGroup.findViewById(R.id.rb_has_handicap);
			if(info.hasHandicap==1){
				rbHandicap.setChecked(true);
			}else{
				rbHandicap.setChecked(false);
			}
			clubAddrEdit.setText(info.address);	
			secretaryEdit.setText(info.secretary);
			secretaryPhoneEdit.setText(info.secretaryPhone);
			secretaryEmailEdit.setText(info.secretaryEmail);
			managerEdit.setText(info.manager);
			managerEmailEdit.setText(info.managerEmail);
			managerPhoneEdit.setText(info.managerPhone);
			
			leaderEdit.setText(info.leader);
			leaderEmailEdit.setText(info.leaderEmail);
			leaderPhoneEdit.setText(info.leaderPhone);
			
			RadioButton rbJoniAmateur = (RadioButton)joinAmateurGroup.findViewById(R.id.rb_join_amateur);
			if(info.joinmateur==1){
				rbJoniAmateur.setChecked(true);
			}else{
				rbJoniAmateur.setChecked(false);
			}
			RadioButton rbRegularGame = (RadioButton)regularGameGroup.findViewById(R.id.rb_regular_game);
			if(info.regularGame==1){
				rbRegularGame.setChecked(true);
			}else{
				rbRegularGame.setChecked(false);
			}
			historyEdit.setText(info.history);
			// A non-empty stored invoice title fills the title box and clears the no-invoice
			// choice; an empty one checks no-invoice, whose listener hides the invoice block.
			RadioButton rbInvoice = (RadioButton)invoiceGroup.findViewById(R.id.rb_no_invoice);
			if(!TextUtils.isEmpty(info.invoiceitle)){
				invoiceTitleEdit.setText(info.invoiceitle);
				rbInvoice.setChecked(false);
			}else{
				rbInvoice.setChecked(true);
			}
			
			bankNameEdit.setText(info.bankName);
			branchBankEdit.setText(info.branchBankName);
			bankAccountEdit.setText(info.bankAccount);
			// photoId is copied only when the record has a logo address, so a record without one
			// still needs a new upload before submitting.
			if(!TextUtils.isEmpty(info.teamUrl)){
				logoView.setImageUrl(info.teamUrl);
				photoId = info.photoId;
			}
			regionId = info.regionId;
			// The region is shown by its plain name here, unlike the suffixed label a dialog
			// choice writes.
			regionView.setText(info.regionName);
			regionName = info.regionName;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		// The request type set by the ApiClient call that produced this reply selects the handler;
		// unknown types are ignored.
		int code = request.getRequestType();
		switch (code) {
		case 404:// 注册提交
			JSONObject data = request.getJsonData();
			if (data != null) {
				// Both success paths run only when the reply carries JSON data, and both close
				// this screen.
				if (editMode) {
					Toast.makeText(PrivateRegistActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
					AppManager.getInstance().finishActivity(this);
				} else {
					// A new team's id comes from the reply and is handed to RegistPayActivity;
					// optInt gives 0 if the key is missing.
					int teamid = data.optInt("team_id");
					Toast.makeText(PrivateRegistActivity.this, "报名成功！", Toast.LENGTH_SHORT).show();
					Bundle bundle = new Bundle();
					bundle.putInt("team_id", teamid);
					UIHelper.startActivity(RegistPayActivity.class, bundle, 0);
					AppManager.getInstance().finishActivity(this);
				}
			}
			break;
		case 405:// 赛区列表
			data = request.getJsonData();
			if (data != null) {
				// Replaces the list the region dialog reads; if the reply has no data the earlier
				// list stays.
				regions = GameRegion.praseList(data);
			}
			break;
		case 408:// 球队信息
			data = request.getJsonData();
			if (data != null) {
				GameTeamInfo info = GameTeamInfo.prase(data);
				if (info != null) {
					fillForm(info);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Request code sent with the photo picker and matched again in onActivityResult.
	 */
	public static final int PHOTO_CROP_DATA = 3;

	public void pickHeadPhoto(int pickApp)
	{
		Intent intent = new Intent(this, PickHeadPhotoActivity.class);
		intent.putExtra("pick_app", pickApp);
		// is_crop asks the picker for a cropped image; its result path comes back in the "data"
		// extra.
		intent.putExtra("is_crop", true);
		this.startActivityForResult(intent, PHOTO_CROP_DATA);
	}

	private Bitmap photoBitmap;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK with the crop request code leads to an upload; a cancelled pick leaves
		// the current logo and photoId unchanged.
		switch (resultCode)
		{
			case RESULT_CANCELED:
				break;
			case RESULT_OK:
			{
				switch (requestCode)
				{
				case PHOTO_CROP_DATA:
					String path = "";
					if (data != null)
					{
						// Without result data the path stays empty and is still passed to the
						// loader, so the upload starts only if a bitmap actually loads.
						path = data.getStringExtra("data");
					}
					// The bitmap is kept in photoBitmap so the logo view can show it once the
					// upload reply reports success; the temporary file is deleted right away.
					photoBitmap = BitmapUtility.LoadBitmapFromFile(path);
					BitmapUtility.DeleteFile(path);
					if(photoBitmap != null)
					{
						new PhotoUploadTask(photoBitmap).execute(new HashMap[0]);
					}
					break;
				}
				break;
			}
		}
	}

	/**
	 * Runs the logo upload off the main thread: doInBackground crops and posts the image and
	 * returns the raw reply text, and onPostExecute parses it on the main thread.
	 */
	private final class PhotoUploadTask extends AsyncTask
	{
		/**
		 * imageUrl is used only when no bitmap was given, as a source to download one from.
		 */
		private String imageUrl = "";
		private Bitmap bitmap = null;
		private File imageFile = null;
		private User user = new User();

		public PhotoUploadTask(Bitmap bmp) {
			bitmap = bmp;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showNetLoading();
		}

		protected String uploadPhoto(HashMap<String, Object>... params)
		{
			if (bitmap == null)
			{
				// Downloading is tried only for an address longer than ten characters; a failed
				// read is printed and leaves bitmap null, which skips the upload.
				if (imageUrl != null && imageUrl.length() > 10)
				{
					URL url;
					InputStream is = null;
					try
					{
						url = new URL(imageUrl);
						is = url.openStream();
						bitmap = BitmapFactory.decodeStream(is);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					finally
					{
						if (is != null)
						{
							try
							{
								is.close();
							}
							catch (IOException e)
							{
							}
						}
					}
				}
			}

			if (bitmap != null)
			{
				// Tool.delFolder is asked to remove TEMPIMG.jpeg in the file directory; an
				// exception there is printed and ignored so the crop still runs.
				String dir = Tool.getFileDir();

				try
				{
					Tool.delFolder(dir + "TEMPIMG.jpeg");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// The crop is written under a fresh UUID name, so each upload gets its own file.
				imageFile = ImageCropper.crop(bitmap, dir + Tool.getUUID() + ".png");
			}

			// NetConsts.UPLOAD_RESULT is the fallback reply: it is returned when no file was
			// produced or when the upload throws, and onUploadResult then skips parsing.
			String result = NetConsts.UPLOAD_RESULT;
			if(imageFile == null)
			{
				return result;
			}

			Map<String, String> upLoadParams = new HashMap<String, String>();
			Map<String, File> upLoadFileParams = new HashMap<String, File>();
			// The file goes under the "photo" part name with no extra text fields.
			upLoadFileParams.put("photo", imageFile);
			try
			{
				String url = "http://upload.example/v1/res/photo";
				result = HttpUploader.upload(upLoadParams, upLoadFileParams, url, ".png");
			}
			catch (IOException e)
			{
			}
			return result;
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return uploadPhoto((HashMap<String, Object>[]) params);
		}

		protected void onUploadResult(String result)
		{
			// The progress dialog is closed on every outcome, even when the reply is the fallback
			// value.
			dismissProgressDialog();
			if(!NetConsts.UPLOAD_RESULT.equals(result))
			{
				try
				{
					JSONObject jsonObect = new JSONObject(result);
					String code = jsonObect.getString("result");
					String message = jsonObect.optString("error_msg");
					// photoId is taken from the reply before the result code is checked; optInt
					// yields 0 when the key is absent.
					photoId = jsonObect.optInt("photo_id");
					// A result of "1" shows the kept photoBitmap as the logo; any other code shows
					// the server's error_msg instead.
					if("1".equals(code))
					{
						logoView.setImageBitmap(photoBitmap);
					}
					else
					{
						showToast(message);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// The cropped file is removed after a parsed reply; on the fallback path this
				// branch is skipped.
				if(imageFile != null && imageFile.exists())
				{
					imageFile.delete();
				}
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
			onUploadResult((String)result);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The first back press finishes through AppManager and returns true to consume the event;
		// repeated back events and all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(this);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

}
