/*
 * Shows a team registration form whose layout, title, required contact fields and member-count
 * choices depend on the "isPub" extra, and that switches to editing an existing team when a
 * non-negative "team_id" extra is given. On start it asks ApiClient for the team (when editing)
 * and for the region list; parseResponse applies those replies by filling the form or storing the
 * regions, and handles the submit reply. The logo is picked through PickHeadPhotoActivity, and the
 * cropped file comes back to onActivityResult. PhotoUploadTask uploads it in the background and
 * stores the returned photoId. Submit reads the views, radio flags, photoId and region fields,
 * stops at the first missing value with a toast, and sends everything through
 * ApiClient.gameTeamRegist after a confirmation dialog.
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
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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

public class TeamRegistActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Request code that pickHeadPhoto passes to startActivityForResult and that onActivityResult
	 * matches before it reads the cropped image path.
	 */
	public static final int PHOTO_CROP_DATA = 3;
	
	/**
	 * Stays -1 for a new registration; loadIntentData overwrites it from "team_id", and only a
	 * value >= 0 turns on isEditing and makes submit send team_id.
	 */
	private int teamId = -1;
	// 是否有差点
	private int hasHandicap = 0;
	/**
	 * Like hasHandicap, these are 0/1 flags written only by their radio-group listeners and sent
	 * unchanged as join_amateur and regular_game.
	 */
	private int joinAmateur = 0;
	private int regularGame = 0;

	private EditText teamNameEdit;
	private TextView createdDateView;
	private TextView memberCountView;
	private EditText memberIdentityEdit;
	private RadioGroup handicapGroup;
	private EditText clubAddrEdit;
	private EditText secretaryEdit;
	private EditText secretaryPhoneEdit;
	private EditText secretaryEmailEdit;
	private EditText clubManagerEdit;
	private EditText managerEmailEdit;
	private EditText managerPhoneEdit;
	private EditText teamLeaderEdit;
	private EditText leaderEmailEdit;
	private EditText leaderPhoneEdit;
	private EditText clubLeaderEdit;
	private EditText bankNameEdit;
	private EditText branchBankEdit;
	private EditText bankAccountEdit;
	private RadioGroup amateurGroup;
	private RadioGroup regularGameGroup;
	private EditText historyEdit;
	private EditText invoiceTitleEdit;
	private RadioGroup invoiceGroup;
	private TextView regionView;
	/**
	 * Decoded cropped logo, kept so onUploadResult can show it once the server accepts the upload.
	 */
	private Bitmap logoBitmap;
	/**
	 * -1 means no logo yet; set by a successful upload or by fillTeamInfo, and submit refuses to
	 * continue while it is negative.
	 */
	private int photoId = -1;
	/**
	 * regionId and regionName are always set together, by the region dialog or by fillTeamInfo;
	 * submit checks only that regionName is non-empty.
	 */
	private int regionId = 0;
	private String regionName = "";
	
	private TextView titleView;
	private ImageView backButton;
    private TextView actionButton;
    
    private RemoteImageView logoView;
    
    /**
     * Decides whether submit adds team_id and which branch parseResponse takes for the submit
     * reply.
     */
    private boolean isEditing = false;
    /**
     * Chooses the title, which section is visible, which contact fields are required, the
     * submitted type (0 here, 1 otherwise) and the member-count list.
     */
    private boolean isPublic = false;
    
    /**
     * Empty until the region-list reply is parsed, and tapping the region field does nothing while
     * it is empty.
     */
    private List<GameRegion> regions = new ArrayList<GameRegion>();
 
    /**
     * month is 1-based here; the date dialog is given month - 1 and dateSetListener adds 1 back.
     */
    private int year = 2015;
	private int month = 8;
	private int day = 1;
	
	/**
	 * Items of the member-count dialog; the chosen text is sent verbatim as member_num.
	 */
	private String [] memberCountOptions = {"20-30", "31-40", "41-50", "51-60", "61-70", "71-80", "81-90", "91-100", "100以上" };
	private String [] memberCountOptionsAlt = {"200-399", "400-599", "600-799", "800-999", "1000以上" };
        
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_team_regist_layout);
		loadIntentData();
		initViews();
	}
	
	/**
	 * Reads the extras and starts the ApiClient requests whose results parseResponse applies to
	 * the views created in initViews.
	 */
	private void loadIntentData() {
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		if (data != null && data.containsKey("isPub")) {
			isPublic = data.getBoolean("isPub");
		}
		if (data != null && data.containsKey("team_id")) {
			teamId = data.getInt("team_id");
			// The parameter map is built for any team_id, but it is only sent, and editing only
			// enabled, when teamId >= 0.
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("team_id", teamId);
			if (teamId >= 0) {
				isEditing = true;
				ApiClient.gameTeamInfo(this, param);
			}
		}
		
		// Regions are requested in both new and edit mode, because submit always needs one.
		ApiClient.getGameRegionList(this);
	}
	
	private void initViews() {
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("提交");
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		if (isPublic) {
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
		handicapGroup = (RadioGroup) findViewById(R.id.rg_has_handicap);
		// Any id other than the "has" button, including -1 when the group is cleared, resets the
		// flag to 0.
		handicapGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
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
		clubLeaderEdit = (EditText) findViewById(R.id.et_club_leader);
		teamLeaderEdit = (EditText) findViewById(R.id.et_team_leader);
		leaderPhoneEdit = (EditText) findViewById(R.id.et_leader_phone);
		leaderEmailEdit = (EditText) findViewById(R.id.et_leader_email);
		
		secretaryPhoneEdit = (EditText) findViewById(R.id.et_secretary_phone);
		secretaryEmailEdit = (EditText) findViewById(R.id.et_secretary_email);
		secretaryEdit = (EditText) findViewById(R.id.et_team_secretary);
		managerPhoneEdit = (EditText) findViewById(R.id.et_manager_phone);
		managerEmailEdit = (EditText) findViewById(R.id.et_manager_email);
		clubManagerEdit = (EditText) findViewById(R.id.et_club_manager);
		
		bankNameEdit = (EditText) findViewById(R.id.et_bank_name);
		branchBankEdit = (EditText) findViewById(R.id.et_branch_bank);
		bankAccountEdit = (EditText) findViewById(R.id.et_bank_account);
		
		amateurGroup = (RadioGroup) findViewById(R.id.rg_join_amateur);		
		amateurGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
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
		regularGameGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_regular_game) {
					regularGame = 1;
				} else {
					regularGame = 0;
				}
			}
		});
		
		historyEdit = (EditText) findViewById(R.id.et_history);	
		invoiceTitleEdit = (EditText) findViewById(R.id.et_invoice_title);
		invoiceGroup = (RadioGroup) findViewById(R.id.rg_has_invoice);
		// The visibility of ll_invoice is the only invoice state kept; submit reads it to decide
		// whether the title is required and sent.
		invoiceGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_no_invoice) {
					findViewById(R.id.ll_invoice).setVisibility(View.GONE);
				} else {
					findViewById(R.id.ll_invoice).setVisibility(View.VISIBLE);
				}
			}
		});	
		
		// The public form shows ll_pub_team, which holds the secretary fields. The other form
		// shows ll_priate_team and the club-leader row, and relabels the shared fields for a club.
		if(isPublic) {
			findViewById(R.id.ll_pub_team).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_priate_team).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.ll_pub_team).setVisibility(View.GONE);
			findViewById(R.id.ll_priate_team).setVisibility(View.VISIBLE);
			
			findViewById(R.id.ll_club_leader).setVisibility(View.VISIBLE);
			
			((TextView)findViewById(R.id.tv_club_name)).setText("俱乐部名称");
			((TextView)findViewById(R.id.tv_created_date)).setText("俱乐部成立时间");
			((TextView)findViewById(R.id.tv_member_count)).setText("现有会员数量");
			((TextView)findViewById(R.id.tv_has_handicap)).setText("是否为会员提供差点");
			((TextView)findViewById(R.id.tv_club_addr)).setText("俱乐部邮寄地址");
		}
		
		createdDateView.setOnClickListener(this);
	}
	
	
	
	
	
	/**
	 * Zero-pads month and day to two digits, e.g. month 3 and day 12 give "-03-12". The text is
	 * what submit sends as created_date.
	 */
	private void updateDateText() {
		String month;
		if (this.month > 9) {
			month = "" + this.month;
		} else {
			month = "0" + this.month;
		}
		String day;
		if (this.day > 9) {
			day = "" + this.day;
		} else {
			day = "0" + this.day;
		}
		createdDateView.setText(year + "-" + month + "-" + day);
	}
	
	/**
	 * DatePicker reports a 0-based monthOfYear, so 1 is added before it is stored.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener =
			new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					TeamRegistActivity.this.year = year;
					TeamRegistActivity.this.month = monthOfYear + 1;
					TeamRegistActivity.this.day = dayOfMonth;
					updateDateText();
				}
			};
			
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
		case R.id.btn_action:
			// Final so the confirm dialog's callback can capture it after onClick returns.
			final HashMap<String, Object> data = new HashMap<String, Object>();
			// Each check below leaves the switch with break on the first empty value, so nothing
			// is sent and no dialog opens until every required field is present.
			if (photoId < 0) {
				Toast.makeText(this, "请选择球队logo", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("photo_id", photoId);	
			
			String teamName = teamNameEdit.getText().toString();
			if (TextUtils.isEmpty(teamName)) {
				Toast.makeText(this, "请输入球队名称", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("team_name", teamName);	

			String clubCreatedDate = createdDateView.getText().toString();
			if (TextUtils.isEmpty(clubCreatedDate)) {
				Toast.makeText(this, "请输入球队成立时间", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("created_date", clubCreatedDate);	
			
			String memberCount = memberCountView.getText().toString();
			if (TextUtils.isEmpty(memberCount)) {
				Toast.makeText(this, "请选择现有会员数量", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("member_num", memberCount);	
			
			String clubAddr = clubAddrEdit.getText().toString();
			if (TextUtils.isEmpty(clubAddr)) {
				Toast.makeText(this, "请输入球队邮寄地址", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("address", clubAddr);	
			
			// The non-public form requires the owner and the manager with phone and email, and the
			// public form requires the secretary fields instead. Only the active group's values
			// are put into the map.
			if(!isPublic) {
				String clubleader = clubLeaderEdit.getText().toString();
				if (TextUtils.isEmpty(clubleader)) {
					Toast.makeText(this, "请输入俱乐部法人", Toast.LENGTH_SHORT).show();
					break;
				}
				data.put("team_owner", clubleader);
				
				String clubManager = clubManagerEdit.getText().toString();
				if (TextUtils.isEmpty(clubManager)) {
					Toast.makeText(this, "请输入俱乐部总经理", Toast.LENGTH_SHORT).show();
					break;
				}
				data.put("manager", clubManager);	
				
				String managerPhone = managerPhoneEdit.getText().toString();
				if (TextUtils.isEmpty(managerPhone)) {
					Toast.makeText(this, "请输入俱乐部经理电话", Toast.LENGTH_SHORT).show();
					break;
				}
				data.put("manager_phone", managerPhone);	
				
				String managerEmail = managerEmailEdit.getText().toString();
				if (TextUtils.isEmpty(managerEmail)) {
					Toast.makeText(this, "请输入俱乐部经理邮箱", Toast.LENGTH_SHORT).show();
					break;
				}
				data.put("manager_email", managerEmail);	
			}
			else {
				String teamSec = secretaryEdit.getText().toString();
				if (TextUtils.isEmpty(teamSec)) {
					Toast.makeText(this, "请输入球队秘书", Toast.LENGTH_SHORT).show();
					break;
				}
				data.put("secretary", teamSec);	
				
				String secPhone = secretaryPhoneEdit.getText().toString();
				if (TextUtils.isEmpty(secPhone)) {
					Toast.makeText(this, "请输入球队秘书电话", Toast.LENGTH_SHORT).show();
					break;
				}
				data.put("secretary_phone", secPhone);	
				
				String secEmail = secretaryEmailEdit.getText().toString();
				if (TextUtils.isEmpty(secEmail)) {
					Toast.makeText(this, "请输入球队秘书邮箱", Toast.LENGTH_SHORT).show();
					break;
				}
				data.put("secretary_email", secEmail);	
			}
			
			String teamLeader = teamLeaderEdit.getText().toString();
			if (TextUtils.isEmpty(teamLeader)) {
				Toast.makeText(this, "请输入球队领队", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("leader", teamLeader);	
			
			String teamPhone = leaderPhoneEdit.getText().toString();
			if (TextUtils.isEmpty(teamPhone)) {
				Toast.makeText(this, "请输入球队领队电话", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("leader_phone", teamPhone);	

			String teamEmail = leaderEmailEdit.getText().toString();
			if (TextUtils.isEmpty(teamEmail)) {
				Toast.makeText(this, "请输入球队领队邮箱", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("leader_email", teamEmail);	
			
			//开户行
			String bankName = bankNameEdit.getText().toString();
			if (TextUtils.isEmpty(bankName)) {
				Toast.makeText(this, "请输入开户行名称", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("bank_name", bankName);	
			
			//开户行分行
			String branchBank = branchBankEdit.getText().toString();
			if (TextUtils.isEmpty(branchBank)) {
				Toast.makeText(this, "请输入开户行单位", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("branch_bank_name", branchBank);	
			
			//开户行账户
			String bankAccount = bankAccountEdit.getText().toString();
			if (TextUtils.isEmpty(bankAccount)) {
				Toast.makeText(this, "请输入银行账号", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("bank_account", bankAccount);	
			// The type value follows isPublic alone: 0 for the public form, 1 for the other.
			if(isPublic)
			{
				data.put("type", 0);
			}
			else
			{
				data.put("type", 1);
			}
					
			String history = historyEdit.getText().toString();
			if (TextUtils.isEmpty(history)) {
				Toast.makeText(this, "请输入历史成绩", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("history", history);	
			
			String invoiceTitle = invoiceTitleEdit.getText().toString();
			// The invoice title is required and sent only while ll_invoice is visible, which is
			// while "no invoice" is not checked.
			if (TextUtils.isEmpty(invoiceTitle) && findViewById(R.id.ll_invoice).getVisibility() == View.VISIBLE) {
				Toast.makeText(this, "请输入发票抬头", Toast.LENGTH_SHORT).show();
				break;
			}
			if (findViewById(R.id.ll_invoice).getVisibility() == View.VISIBLE) {
				data.put("invoice_title", invoiceTitle);
			}
			
			// regionName is empty until a region is picked or loaded, so this check also covers
			// regionId.
			if (TextUtils.isEmpty(regionName)) {
				Toast.makeText(this, "请选择赛区", Toast.LENGTH_SHORT).show();
				break;
			}
			data.put("region_id", regionId);
			data.put("region_name", regionName);
			data.put("has_handicap", hasHandicap);
			data.put("join_amateur", joinAmateur);
			data.put("regular_game", regularGame);
			// team_id is sent only in edit mode, which is how the server request differs from a
			// new registration.
			if (isEditing) {
				data.put("team_id", teamId);
			}
				
			// The positive button cancels, the negative button submits
			new AlertDialog.Builder(this).setMessage("确认提交注册?")
		      .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		              dialog.cancel();
		           }
		      }).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The reply to this call arrives in parseResponse, which shows a toast and
						// finishes the screen or opens the payment screen.
						ApiClient.gameTeamRegist(TeamRegistActivity.this, data);
						hideSoftkeboard();
					}
				}).create().show();
			
			break;
		case R.id.iv_logo:
			hideSoftkeboard();
			// List item 0 maps to pickHeadPhoto(2) and item 1 to pickHeadPhoto(1); the value is
			// passed through as the "pick_app" extra.
			new AlertDialog.Builder(this)
					.setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
					.setItems(new String[] { "相机", "相册" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										pickHeadPhoto(2);
									}
									
									if (which == 1) {
										pickHeadPhoto(1);
									}
									dismissAlertDialog();
								}
							}).setNegativeButton("取消", null).show();
			
			break;
		case R.id.et_region:
			// Each label gets a suffix from fullFlag: a region with fullFlag 1 named "A" shows as
			// "A(满)", any other value shows as "A(未满)". The label index matches the regions index.
			if (regions != null && !regions.isEmpty()) {
				final String[] regionNames = new String[regions.size()];
				for (int i = 0; i < regions.size(); i ++) {
					if (regions.get(i).fullFlag == 1) {
						regionNames[i] = regions.get(i).regionName + "(" + "满" + ")";
					} else {
						regionNames[i] = regions.get(i).regionName + "(" + "未满" + ")";
					}
				}
				new AlertDialog.Builder(this)
						.setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(regionNames, 0, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Tapping a full region returns without dismissing, so the
										// dialog stays open and the earlier choice is kept.
										if (regions.get(which).fullFlag == 1) {
											Toast.makeText(TeamRegistActivity.this, "该赛区已满,请选择其他赛区!", Toast.LENGTH_SHORT)
									       	.show();
											return;
										} else {
											dialog.dismiss();
											regionView.setText(regionNames[which]);
											regionId = regions.get(which).regionId;
											regionName = regions.get(which).regionName;
										}
									}
								}).setNegativeButton("取消", null).show();
			}
			break;
		case R.id.et_created_date:
			// The dialog expects a zero-based month
			new DatePickerDialog(this, dateSetListener, year, month - 1, day).show();
			break;
		case R.id.et_member_count:
			hideSoftkeboard();
			// This replaces the field itself, so the alternate list stays in use for every later
			// tap on this screen.
			if(!isPublic)
				memberCountOptions = memberCountOptionsAlt;
			new AlertDialog.Builder(this)
			.setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(memberCountOptions, 0, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							memberCountView.setText(memberCountOptions[which]);
						}
					}).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Copies a loaded team into the views and state. Calling setChecked(true) on a radio button
	 * fires its group's listener, so hasHandicap, joinAmateur and regularGame follow the loaded
	 * values.
	 */
	private void fillTeamInfo(GameTeamInfo info) {
		if (info != null) {
			teamNameEdit.setText(info.teamName);
			createdDateView.setText(info.createDate);
			memberCountView.setText(info.memberCount);
			RadioButton rbHandicap = (RadioButton) handicapGroup.findViewById(R.id.rb_has_handicap);

			if (info.hasHandicap == 1) {
				rbHandicap.setChecked(true);
			} else {
				rbHandicap.setChecked(false);
			}
			clubAddrEdit.setText(info.address);
			secretaryEdit.setText(info.secretary);
			secretaryPhoneEdit.setText(info.secretaryPhone);
			secretaryEmailEdit.setText(info.secretaryEmail);
			clubManagerEdit.setText(info.manager);
			managerEmailEdit.setText(info.managerEmail);
			managerPhoneEdit.setText(info.managerPhone);
			teamLeaderEdit.setText(info.leader);
			leaderEmailEdit.setText(info.leaderEmail);
			leaderPhoneEdit.setText(info.leaderPhone);
			clubLeaderEdit.setText(info.teamOwner);
			
			RadioButton rbJoniAmateur = (RadioButton) amateurGroup.findViewById(R.id.rb_join_amateur);
			if (info.joinmateur == 1) {
				rbJoniAmateur.setChecked(true);
			} else {
				rbJoniAmateur.setChecked(false);
			}
			
			RadioButton rbRegularGame = (RadioButton) regularGameGroup.findViewById(R.id.rb_regular_game);
			if (info.regularGame == 1) {
				rbRegularGame.setChecked(true);
			} else {
				rbRegularGame.setChecked(false);
			}
			
			historyEdit.setText(info.history);

			// An empty invoice title checks "no invoice", and through the group listener that
			// hides ll_invoice, so submit will not ask for a title.
			RadioButton rbInvoice = (RadioButton) invoiceGroup.findViewById(R.id.rb_no_invoice);
			if (!TextUtils.isEmpty(info.invoiceitle)) {
				invoiceTitleEdit.setText(info.invoiceitle);
				rbInvoice.setChecked(false);
			} else {
				rbInvoice.setChecked(true);
			}
			
			bankNameEdit.setText(info.bankName);
			branchBankEdit.setText(info.branchBankName);
			bankAccountEdit.setText(info.bankAccount);

			// photoId is only taken when a logo URL exists; otherwise it stays -1 and submit
			// requires a new logo before it sends anything.
			if (!TextUtils.isEmpty(info.teamUrl)) {
				logoView.setImageUrl(info.teamUrl);
				photoId = info.photoId;
			}
			// The region is copied even when its name is empty, and in that case submit still asks
			// the user to choose one.
			regionId = info.regionId;
			regionView.setText(info.regionName);
			regionName = info.regionName;
		}
	}
	
	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestType()) {
		// In edit mode a reply with data just confirms the change and closes the screen. Otherwise
		// team_id is read with optInt (0 when absent) and passed to RegistPayActivity before this
		// screen finishes.
		case 404:
			JSONObject data = request.getData();
			if (data != null) {
				if (isEditing) {
					Toast.makeText(this, "修改成功！", Toast.LENGTH_SHORT).show();
					AppManager.getInstance().finishActivity(this);
				} else {
					int teamid = data.optInt("team_id");
					Toast.makeText(this, "报名成功！", Toast.LENGTH_SHORT).show();
					Bundle bundle = new Bundle();
					bundle.putInt("team_id", teamid);
					UIHelper.startActivity(RegistPayActivity.class, bundle, 0);
					AppManager.getInstance().finishActivity(this);
				}
			}
			break;
		// Replaces the whole region list, so a second reply overrides the first.
		case 405:
			data = request.getData();
			if (data != null) {
				regions = GameRegion.praseList(data);
			}
			break;
		// Only a successfully parsed team fills the form; a null info leaves the fields as they
		// were.
		case 408:
			data = request.getData();
			if (data != null) {
				GameTeamInfo info = GameTeamInfo.prase(data);
				if (info != null) {
					fillTeamInfo(info);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 调用指定APP
	 * @param appType
	 */
	public void pickHeadPhoto(int appType) {
		Intent cu_intent = new Intent(this, PickHeadPhotoActivity.class);
		cu_intent.putExtra("pick_app", appType);
		cu_intent.putExtra("is_crop", true);
		startActivityForResult(cu_intent, PHOTO_CROP_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick returns here, so the current logo and photoId stay as they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PHOTO_CROP_DATA:
			String path = "";
			if (data != null) {
				path = data.getStringExtra("data");
			}
			// The source file is deleted right after decoding, so logoBitmap is the only copy
			// kept; a failed decode starts no upload.
			logoBitmap = BitmapUtility.LoadBitmapFromFile(path);
			BitmapUtility.DeleteFile(path);
			if (logoBitmap != null) {
				new PhotoUploadTask(logoBitmap).execute(new HashMap[] {});
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press, with repeat count 0, finishes through AppManager and is consumed;
		// repeats and other keys go to the default handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(this);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onStop() {
		super.onStop();
	}
		
	/**
	 * Runs the upload in doInBackground and hands the result string to onPostExecute on the UI
	 * thread, which updates photoId and the logo view.
	 */
	private final class PhotoUploadTask extends AsyncTask<HashMap<String, Object>, Object, String> {
		private String photoUrl = "";
		private Bitmap bitmap = null;
		private File photoFile = null;
		private User user = new User();

		public PhotoUploadTask(Bitmap bmp) {
			bitmap = bmp;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoading();
		}

		/**
		 * Makes sure a bitmap exists, writes it as a PNG file, and uploads that file. It returns
		 * the server text, or NetConsts.UPLOAD_RESULT when there is no file or the upload throws
		 * IOException.
		 */
		protected String uploadPhoto(HashMap<String, Object>... params) {
			if (bitmap == null && photoUrl != null && photoUrl.length() > 10) {
				InputStream inputStream = null;
				try {
					URL imageUrl = new URL(photoUrl);
					inputStream = imageUrl.openStream();
					bitmap = BitmapFactory.decodeStream(inputStream);
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
						}
					}
				}
			}
			// The PNG gets a fresh UUID name in Tool.getFileDir(), after TEMPIMG.jpeg is removed
			// from the same folder.
			if (bitmap != null) {
				String fileDir = Tool.getFileDir();
				try {
					Tool.delFolder(fileDir + "TEMPIMG.jpeg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				photoFile = ImageCropper.crop(bitmap, fileDir + Tool.getUUID()
						+ ".png");
			}
			if (photoFile == null) {
				return NetConsts.UPLOAD_RESULT;
			}

			// Starting from the marker value means an IOException from the upload leaves the
			// marker, which onUploadResult skips.
			String result = NetConsts.UPLOAD_RESULT;
			Map<String, String> upLoadParams = new HashMap<String, String>();
			Map<String, File> upLoadFileParams = new HashMap<String, File>();
			upLoadFileParams.put("photo", photoFile);
			try {
				String url = "http://api.example/v1/res/photo";
				// No text parameters are sent; the file goes as the single part named "photo".
				result = HttpUploader.upload(upLoadParams, upLoadFileParams,
						url, ".png");
			} catch (IOException e) {
			}
			return result;
		}

		protected String doInBackground(HashMap<String, Object>... params) {
			return uploadPhoto(params);
		}

		/**
		 * Any result other than the marker is parsed as JSON. A missing "result" key throws
		 * JSONException from getString, which is caught, so photoId is left unchanged in that case
		 * too.
		 */
		protected void onUploadResult(String result) {
			dismissProgressDialog();
			if (!NetConsts.UPLOAD_RESULT.equals(result)) {
				try {
					JSONObject jsonObect = new JSONObject(result);
					String code = jsonObect.getString("result");
					String message = jsonObect.optString("error_msg");
					// Only a successful upload replaces photoId; a failure keeps the logo chosen before.
					if ("1".equals(code)) {
						photoId = jsonObect.optInt("photo_id");
						logoView.setImageBitmap(logoBitmap);
					} else {
						showToast(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 删除图片文件
				if (photoFile != null && photoFile.exists()) {
					photoFile.delete();
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			onUploadResult(result);
		}
	}
	
}
