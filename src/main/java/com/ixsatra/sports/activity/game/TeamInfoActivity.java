/*
 * Shows a team registration form in one of two variants, public group or member group, chosen by
 * the isPub extra. It sends the form as a new registration or, when a team_id extra of 0 or more
 * is given, as an update. loadData starts the region-list request and, in edit mode, the team-info
 * request; parseResponse receives the replies and either stores the regions or fills the views
 * through showTeamInfo. The logo is picked and cropped by PickHeadPhotoActivity, the returned file
 * is uploaded by PhotoUploadTask, and the server's photo id is kept in photoId. Submitting
 * validates the fields in a fixed order, builds one parameter map and sends it only after the user
 * confirms in a dialog.
 */
package com.ixsatra.sports.activity.game;

import android.app.Activity;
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

/**
 * 球队注册表
 */
public class TeamInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView actionButton;
    private ImageView backButton;
    private TextView titleView;
    private RemoteImageView logoView; // 队徽
    /**
     * Request code passed to startActivityForResult in pickHeadPhoto and matched again in
     * onActivityResult.
     */
    public static final int PHOTO_CROP_DATA = 3;
    /**
     * -1 marks a new registration. loadData overwrites it from the team_id extra, and only a value
     * of 0 or more turns on editMode and adds team_id to the submitted map.
     */
    private int teamId = -1; // 球队id
    /**
     * Each of these three flags is written only by its RadioGroup listener in initViews and is
     * copied into the submit map as 0 or 1 without any check.
     */
    private int hasHandicap = 0;  // 是否为会员提供差点,1:是,0:否
    private int joinAmateur = 0;  // 本俱乐部是否参加全国业余赛1:是,0:否
    private int regularGame = 0;  // 俱乐部有无固定比赛1:是,0:否

    /**
     * Stays -1 until an upload reply or a loaded team with a logo URL supplies an id; submit stops
     * with a toast while it is negative.
     */
    private int photoId = -1;  // 球队logo图片id
    /**
     * Cropped image decoded in onActivityResult; it is drawn into logoView only after the upload
     * reply reports success.
     */
    private Bitmap pickedBitmap;

    private TextView clubNameView; // 俱乐部名称
    private TextView createdDateView;// 俱乐部成立时间
    private TextView memberCountView; // 现有会员数量
    private TextView memberIdentityView; // 会员身份
    private TextView clubAddrView; // 俱乐部邮寄地址
    private RadioGroup regularGameGroup; // 俱乐部有无固定比赛
    private RadioGroup handicapGroup; // 是否为会员提供差点
    private RadioGroup amateurGroup; // 本俱乐部是否参加全国业余赛
    private TextView historyView; // 历史成绩

    private TextView clubLeaderView;// 俱乐部队长
    private TextView teamLeaderView;// 球队领队
    private TextView leaderPhoneView; // 领队联系手机
    private TextView leaderEmailView;// 领队联系邮箱
    private TextView secretaryView;// 球队秘书
    private TextView secretaryPhoneView; // 秘书联系手机
    private TextView secretaryEmailView;// 秘书联系邮箱
    private TextView clubManagerView;// 俱乐部总经理
    private TextView managerPhoneView; // 经理联系手机
    private TextView managerEmailView;// 经理联系邮箱

    private TextView bankNameView; // 开户行名称
    private TextView branchBankView; // 开户行单位
    private TextView bankAccountView;// 银行账号
    private TextView invoiceTitleView;
    private TextView regionView;  // 赛区

    /**
     * Empty until the region-list reply replaces it, and while empty, tapping the region field
     * opens no dialog. Dialog indexes map one-to-one onto this list.
     */
    private List<GameRegion> regions = new ArrayList<GameRegion>();
    /**
     * 0 until a region is picked in the dialog or loaded with an existing team; it is sent as
     * region_id.
     */
    private int regionId = 0;

    /**
     * True only when a team_id extra of 0 or more arrived. It decides whether team_id is submitted
     * and which success path parseResponse takes.
     */
    private boolean editMode = false;
    private boolean isPublic = false; // 是否公开组注册
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_team_info_layout);
        // loadData must run before initViews, because initViews reads isPublic to choose the title
        // and which sections are visible.
        loadData();
        initViews();

    }

    /**
     * Reads the launch extras into isPublic, teamId and editMode, and starts the network requests
     * whose replies come back through parseResponse.
     */
    private void loadData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without the isPub extra the form stays in member-group mode.
        if (bundle != null && bundle.containsKey("isPub")) {
            isPublic = bundle.getBoolean("isPub");
        }
        if (bundle != null && bundle.containsKey("team_id")) {
            teamId = bundle.getInt("team_id");
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("team_id", teamId);
            // The map is built even for a negative id, but the team-info request is sent only when
            // the id is 0 or more.
            if (teamId >= 0) {
                editMode = true;
                ApiClient.gameTeamInfo(this, params);
            }
        }
        // The region list is requested in both new and edit mode.
        ApiClient.getGameRegionList(this);
    }

    /**
     * Looks up every form view, wires the click and radio listeners, and sets up captions and
     * section visibility for the public or member variant.
     */
    private void initViews() {
        actionButton = (TextView) findViewById(R.id.btn_action);
        actionButton.setText("提交");
        // The submit button starts hidden.
        actionButton.setVisibility(View.INVISIBLE);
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
        logoView = (RemoteImageView) findViewById(R.id.iv_logo);
        clubNameView = (TextView) findViewById(R.id.et_club_name);
        createdDateView = (TextView) findViewById(R.id.et_created_date);
        memberCountView = (TextView) findViewById(R.id.et_member_count);
        memberIdentityView = (TextView) findViewById(R.id.et_member_identity);

        handicapGroup = (RadioGroup) findViewById(R.id.rg_has_handicap);
        handicapGroup.setClickable(false);
        // Checking the yes button sets 1 and any other checked id sets 0. The two groups below
        // follow the same pattern, and showTeamInfo drives these listeners by checking the yes
        // buttons.
        handicapGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_has_handicap) {
                    hasHandicap = 1;
                } else {
                    hasHandicap = 0;
                }
            }
        });
        clubAddrView = (TextView) findViewById(R.id.et_club_addr);

        clubLeaderView = (TextView) findViewById(R.id.et_club_leader);
        teamLeaderView = (TextView) findViewById(R.id.et_team_leader);
        leaderPhoneView = (TextView) findViewById(R.id.et_leader_phone);
        leaderEmailView = (TextView) findViewById(R.id.et_leader_email);
        secretaryPhoneView = (TextView) findViewById(R.id.et_secretary_phone);
        secretaryEmailView = (TextView) findViewById(R.id.et_secretary_email);
        secretaryView = (TextView) findViewById(R.id.et_team_secretary);
        managerPhoneView = (TextView) findViewById(R.id.et_manager_phone);
        managerEmailView = (TextView) findViewById(R.id.et_manager_email);
        clubManagerView = (TextView) findViewById(R.id.et_club_manager);

        bankNameView = (TextView) findViewById(R.id.et_bank_name);
        branchBankView = (TextView) findViewById(R.id.et_branch_bank);
        bankAccountView = (TextView) findViewById(R.id.et_bank_account);

        amateurGroup = (RadioGroup) findViewById(R.id.rg_join_amateur);
        amateurGroup.setClickable(false);
        amateurGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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
        regularGameGroup.setClickable(false);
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
        historyView = (TextView) findViewById(R.id.et_history);

        invoiceTitleView = (TextView) findViewById(R.id.et_invoice_title);


        // The public variant shows ll_pub_team. The member variant shows ll_priate_team and the
        // club leader row, and relabels five captions for a club.
        if(isPublic){
            findViewById(R.id.ll_pub_team).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_priate_team).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ll_pub_team).setVisibility(View.GONE);
            findViewById(R.id.ll_priate_team).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_club_leader).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tv_club_name)).setText("俱乐部名称");
            ((TextView)findViewById(R.id.tv_created_date)).setText("俱乐部成立时间");
            ((TextView)findViewById(R.id.tv_member_count)).setText("现有会员数量");
            ((TextView)findViewById(R.id.tv_has_handicap)).setText("是否为会员提供差点");
            ((TextView)findViewById(R.id.tv_club_addr)).setText("俱乐部邮寄地址");
        }
    }


    /**
     * Formats the stored date as year-month-day, padding month and day to two digits; for example
     * month 3 and day 15 become "03" and "15".
     */
    private void updateDateText(){

        String monthStr = null;
        if(month > 9){
            monthStr = month + "";
        }else{
            monthStr = "0" + month;
        }

        String dayStr = null;
        if(day > 9){
            dayStr = day + "";
        }else{
            dayStr = "0" + day;
        }
        createdDateView.setText(year + "-" +  monthStr + "-" + dayStr);

    }

    /**
     * Date shared by the picker and updateDateText. month is kept 1-based, unlike the 0-based
     * month DatePicker uses.
     */
    private int year = 2015;
    private  int month = 8 ;
    private int day = 1 ;
    /**
     * Converts the picker's 0-based month to the stored 1-based one before formatting, so choosing
     * December (m = 11) stores 12.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int y, int m, int dayOfMonth) {
            year = y;
            month = m + 1;
            day = dayOfMonth;
            updateDateText();
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onClick(View v) {
        // One listener serves back, submit, logo, region and date views, dispatched by view id.
        switch (v.getId()) {
            case R.id.btn_back:
                AppManager.getInstance().finishActivity(this);
                break;
            case R.id.btn_action:
                // sdata is final so the confirm dialog's listener can send it later, after this
                // method returns.
                final HashMap<String, Object> sdata = new HashMap<String, Object>();
                // Each check below shows a toast and breaks out of the switch at the first missing
                // value, so nothing is sent until every required field passes, in this order.
                if(photoId < 0){
                    Toast.makeText(this,"请选择球队logo",Toast.LENGTH_SHORT).show();
                    break;
                }
                sdata.put("photo_id",photoId);
                String teamName = clubNameView.getText().toString();
                if(TextUtils.isEmpty(teamName)){
                    Toast.makeText(this,"请输入球队名称",Toast.LENGTH_SHORT).show();
                    break;
                }
                sdata.put("team_name",teamName);

                String clubCreatedDate = createdDateView.getText().toString();
                if(TextUtils.isEmpty(clubCreatedDate)){
                    Toast.makeText(this,"请输入球队成立时间",Toast.LENGTH_SHORT).show();
                    break;
                }
                sdata.put("created_date",clubCreatedDate);

                String memberCount = memberCountView.getText().toString();
                if(TextUtils.isEmpty(memberCount)){
                    Toast.makeText(this,"请输入现有会员数量",Toast.LENGTH_SHORT).show();
                    break;
                }
                sdata.put("member_num",memberCount);

                String memberIdentity = memberIdentityView.getText().toString();
                if(TextUtils.isEmpty(memberIdentity)){
                    Toast.makeText(this,"请输入会员身份",Toast.LENGTH_SHORT).show();
                    break;
                }
                sdata.put("member_identity",memberIdentity);

                String clubAddr = clubAddrView.getText().toString();
                if(TextUtils.isEmpty(clubAddr)){
                    Toast.makeText(this,"请输入球队邮寄地址",Toast.LENGTH_SHORT).show();
                    break;
                }
                sdata.put("address",clubAddr);

                // Member-group forms require the manager's name, phone and email; public-group
                // forms require the secretary's name, phone and email instead. Only the fields of
                // the active variant are sent.
                if(!isPublic){
                    String clubManager = clubManagerView.getText().toString();
                    if(TextUtils.isEmpty(clubManager)){
                        Toast.makeText(this,"请输入俱乐部总经理",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    sdata.put("manager",clubManager);

                    String managerPhone = managerPhoneView.getText().toString();
                    if(TextUtils.isEmpty(managerPhone)){
                        Toast.makeText(this,"请输入俱乐部经理电话",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    sdata.put("manager_phone",managerPhone);

                    String managerEmail = managerEmailView.getText().toString();
                    if(TextUtils.isEmpty(managerEmail)){
                        Toast.makeText(this,"请输入俱乐部经理邮箱",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    sdata.put("manager_email",managerEmail);

                }else  {
                    String teamSec = secretaryView.getText().toString();
                    if(TextUtils.isEmpty(teamSec)){
                        Toast.makeText(this,"请输入球队秘书",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    sdata.put("secretary",teamSec);

                    String secPhone = secretaryPhoneView.getText().toString();
                    if(TextUtils.isEmpty(secPhone)){
                        Toast.makeText(this,"请输入球队秘书电话",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    sdata.put("secretary_phone",secPhone);

                    String secEmail = secretaryEmailView.getText().toString();
                    if(TextUtils.isEmpty(secEmail)){
                        Toast.makeText(this,"请输入球队秘书邮箱",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    sdata.put("secretary_email",secEmail);
                }

                // Leader and bank fields are required in both variants.
                String teamLeader = teamLeaderView.getText().toString();
                if(TextUtils.isEmpty(teamLeader)){
                    Toast.makeText(this,"请输入球队领队",Toast.LENGTH_SHORT).show();
                    break;
                }
                sdata.put("leader",teamLeader);

                String teamPhone = leaderPhoneView.getText().toString();
                if(TextUtils.isEmpty(teamPhone)){
                    Toast.makeText(this,"请输入球队领队电话",Toast.LENGTH_SHORT).show();
                    break;
                }
                sdata.put("leader_phone",teamPhone);

                String teamEmail = leaderEmailView.getText().toString();
                if(TextUtils.isEmpty(teamEmail)){
                    Toast.makeText(this,"请输入球队领队邮箱",Toast.LENGTH_SHORT).show();
                    break;
                }
                sdata.put("leader_email",teamEmail);

                String bankName = bankNameView.getText().toString();
                if(TextUtils.isEmpty(bankName)){
                    Toast.makeText(this,"请输入开户行名称",Toast.LENGTH_SHORT).show();
                    break;
                }
                sdata.put("bank_name",bankName);

                String branchBank = branchBankView.getText().toString();
                if(TextUtils.isEmpty(branchBank)){
                    Toast.makeText(this,"请输入开户行单位",Toast.LENGTH_SHORT).show();
                    break;
                }
                sdata.put("branch_bank_name",branchBank);

                String bankAccount = bankAccountView.getText().toString();
                if(TextUtils.isEmpty(bankAccount)){
                    Toast.makeText(this,"请输入银行账号",Toast.LENGTH_SHORT).show();
                    break;
                }
                sdata.put("bank_account",bankAccount);

                // type is 0 for the public group and 1 for the member group.
                if(isPublic){
                    sdata.put("type",0);
                }else{
                    sdata.put("type",1);
                }

                // History and invoice title are required in both variants as well.
                String history = historyView.getText().toString();
                if (TextUtils.isEmpty(history)) {
                    Toast.makeText(this, "请输入历史成绩", Toast.LENGTH_SHORT).show();
                    break;
                }
                sdata.put("history",history);
                String invoiceTitle = invoiceTitleView.getText().toString();
                if (TextUtils.isEmpty(invoiceTitle)) {
                    Toast.makeText(this, "请输入发票抬头", Toast.LENGTH_SHORT).show();
                    break;
                }
                sdata.put("invoice_title",invoiceTitle);

                // The region field's text is sent as region_name. When it was picked from the
                // dialog, that text includes the fullness suffix added to the label.
                String regionName = regionView.getText().toString();
                if (TextUtils.isEmpty(regionName)) {
                    Toast.makeText(this, "请选择赛区", Toast.LENGTH_SHORT).show();
                    break;
                }
                sdata.put("region_id",regionId);
                sdata.put("region_name",regionName);
                // The three radio flags are sent without validation and default to 0 when nothing
                // was checked.
                sdata.put("has_handicap",hasHandicap);// 是否为会员提供差点,1:是,0:否
                sdata.put("join_amateur",joinAmateur);// 本俱乐部是否参加全国业余赛1:是,0:否
                sdata.put("regular_game",regularGame);// 俱乐部有无固定比赛1:是,0:否

                // team_id is included only in edit mode, so a new registration carries no id.
                if(editMode){
                    sdata.put("team_id",teamId);
                }

                // The positive button carries the cancel label and only closes the dialog. The
                // negative button carries the OK label and sends sdata.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确认提交注册?").setPositiveButton(R.string.common_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApiClient.gameTeamRegist(TeamInfoActivity.this,sdata);
                        hideSoftkeboard();
                    }
                });
                builder.create().show();
                break;
            // The first dialog item starts a pick with pick_app 2 and the second with pick_app 1.
            // Both go through pickHeadPhoto, and the result returns to onActivityResult.
            case R.id.iv_logo:
                hideSoftkeboard();
                AlertDialog.Builder cmricon = new AlertDialog.Builder(this);
                cmricon.setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                        .setItems(new String[]{"相机","相册"}, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if(which ==0){
                                    pickHeadPhoto(2);
                                }
                                if(which ==1){
                                    pickHeadPhoto(1);
                                }
                                dismissAlertDialog();
                            }
                        })
                        .setNegativeButton("取消", null).show();
                break;

            case R.id.et_region:
                if(regions  != null && !regions.isEmpty()){

                    // Labels are built in list order with a full or not-full suffix, so the dialog
                    // index which selects the same entry from regions. The first item starts out
                    // checked.
                    final String  [] regionNames = new String  [regions.size()];
                    for (int i = 0; i < regions .size(); i ++){
                        if(regions.get(i).fullFlag == 1){
                            regionNames[i] = regions.get(i).regionName + "(满)";
                        } else{
                            regionNames[i] = regions.get(i).regionName+ "(未满)";
                        }
                    }

                    AlertDialog.Builder choricon = new AlertDialog.Builder(this);
                    choricon.setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                            .setSingleChoiceItems(regionNames,0, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Picking a full region (fullFlag 1) only shows a toast and
                                    // leaves the dialog open; any other pick closes it and records
                                    // both the label and the region id.
                                    if(regions.get(which).fullFlag == 1){
                                        Toast.makeText(TeamInfoActivity.this,"该赛区已满,请选择其他赛区!",Toast.LENGTH_SHORT).show();
                                    }else{
                                        dialog.dismiss();
                                        regionView.setText(regionNames[which]);
                                        regionId = regions.get(which).regionId;
                                    }
                                }
                            })
                            .setNegativeButton("取消", null).show();
                }
                break;
            case R.id.et_created_date:
                // the dialog takes a zero-based month
                DatePickerDialog timePickerDialog = new DatePickerDialog(this,dateSetListener,year,month - 1,day);
                timePickerDialog.show();
                break;
            default:
                break;
        }
    }
    /**
     * Copies a loaded team into the form views, radio flags and logo. A null team leaves the form
     * unchanged.
     */
    private void showTeamInfo(GameTeamInfo info) {
        if(info!= null) {
            clubNameView.setText(info.teamName);
            createdDateView.setText(info.createDate);
            memberCountView.setText(info.memberCount);
            memberIdentityView.setText(info.memberIdentity);
            // Checking the yes button fires the group listener, which sets hasHandicap to 1.
            if(info.hasHandicap == 1){
                RadioButton rb = (RadioButton) handicapGroup.findViewById(R.id.rb_has_handicap);
                rb.setChecked(true);
            }else{
                RadioButton rb = (RadioButton) handicapGroup.findViewById(R.id.rb_has_handicap);
                rb.setChecked(false);
            }
            clubAddrView.setText(info.address);

            clubLeaderView.setText(info.teamOwner);
            secretaryView.setText(info.secretary);
            secretaryPhoneView.setText(info.secretaryPhone);
            secretaryEmailView.setText(info.secretaryEmail);
            clubManagerView.setText(info.manager);
            managerEmailView.setText(info.managerEmail);
            managerPhoneView.setText(info.managerPhone);
            teamLeaderView.setText(info.leader);
            leaderEmailView.setText(info.leaderEmail);
            leaderPhoneView.setText(info.leaderPhone);
            if(info.joinmateur  == 1){
                RadioButton rb = (RadioButton) amateurGroup.findViewById(R.id.rb_join_amateur);
                rb.setChecked(true);
            }else{
                RadioButton rb = (RadioButton) amateurGroup.findViewById(R.id.rb_join_amateur);
                rb.setChecked(false);
            }
            if(info.regularGame  == 1){
                RadioButton rb = (RadioButton) regularGameGroup.findViewById(R.id.rb_regular_game);
                rb.setChecked(true);
            }else{
                RadioButton rb = (RadioButton) regularGameGroup.findViewById(R.id.rb_regular_game);
                rb.setChecked(false);
            }

            historyView.setText(info.history);
            // When no invoice title is stored, the invoice row is hidden.
            if(TextUtils.isEmpty(info.invoiceitle)){
                findViewById(R.id.ll_invoice).setVisibility(View.GONE);
            }
            invoiceTitleView.setText(info.invoiceitle);
            bankNameView.setText(info.bankName);
            branchBankView.setText(info.branchBankName);
            bankAccountView.setText(info.bankAccount);

            // photoId is taken from the loaded team only when it has a logo URL. A team without
            // one keeps photoId at -1 and needs a new upload before submit.
            if(!TextUtils.isEmpty(info.teamUrl)){
                logoView.setImageUrl(info.teamUrl);
                photoId = info.photoId;
            }
            // The region text set here is the plain name, without the fullness suffix the dialog
            // adds.
            regionId = info.regionId;
            regionView.setText(info.regionName);
        }
    }

    @Override
    public void parseResponse(ApiResponse response) {
        switch (response.getRequestType()) {
            case 404:
                JSONObject jsod = response.getJsonData();
                if(jsod != null){
                    // In edit mode a reply only closes the form. Otherwise the returned team_id (0
                    // if absent, through optInt) is passed in a bundle to RegistPayActivity before
                    // this screen closes.
                    if(editMode){
                        Toast.makeText(TeamInfoActivity.this,"修改成功！", Toast.LENGTH_SHORT).show();
                        AppManager.getInstance().finishActivity(TeamInfoActivity.this);
                    }else {
                        int teamid = jsod.optInt("team_id");
                        Toast.makeText(TeamInfoActivity.this,"报名成功！",Toast.LENGTH_SHORT).show();
                        Bundle bundle = new Bundle();
                        bundle.putInt("team_id",teamid);
                        UIHelper.startActivity(RegistPayActivity.class,bundle,0);
                        AppManager.getInstance().finishActivity(TeamInfoActivity.this);
                    }
                }
                break;
            case 405:
                jsod = response.getJsonData();
                if(jsod != null) {
                    // Replaces the whole region list. A null parse result is guarded by the null
                    // check in the region click handler.
                    regions  = GameRegion.praseList(jsod);
                }
                break;
            case 408:
                jsod = response.getJsonData();
                if(jsod != null) {
                    // The parsed team fills the form only when parsing returns an object.
                    GameTeamInfo info  = GameTeamInfo.prase(jsod);
                    if(info != null){
                        showTeamInfo(info);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * pick_app selects the image source and is_crop asks for cropping. The path of the cropped
     * file comes back under the "data" extra with request code PHOTO_CROP_DATA.
     */
    public void pickHeadPhoto(int pickApp) {
        Intent intent = new Intent(this,PickHeadPhotoActivity.class);
        intent.putExtra("pick_app",pickApp);
        intent.putExtra("is_crop",true);
        startActivityForResult(intent, PHOTO_CROP_DATA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, including a cancelled pick, are ignored.
        if(resultCode== Activity.RESULT_OK){
            switch(requestCode){
                case PHOTO_CROP_DATA:
                    // path stays empty when no intent came back.
                    String path ="";
                    if(data != null) {
                        path = data.getStringExtra("data");
                    }
                    pickedBitmap = BitmapUtility.LoadBitmapFromFile(path);
                    // The cropped file is deleted right after it is loaded, so the bitmap in
                    // memory is the only copy left.
                    BitmapUtility.DeleteFile(path);
                    if(pickedBitmap != null){
                        // The empty HashMap array satisfies execute's varargs; uploadPhoto reads
                        // nothing from it.
                        new PhotoUploadTask(pickedBitmap).execute(new HashMap[0]);
                    }
                    break;
            }
        }
    }


    /**
     * Runs the logo upload off the main thread. onPreExecute shows the loading indicator,
     * doInBackground saves and posts the bitmap through uploadPhoto, and onPostExecute passes the
     * response text to handleUploadResult on the main thread.
     */
    private final class PhotoUploadTask extends AsyncTask {
        private String imageUrl = "";
        private Bitmap bitmap = null;
        private File imageFile = null;
        private User user = new User();

        @Override
        protected Object doInBackground(Object[] arrayOfParams) {
            return uploadPhoto((HashMap<String, Object>[])arrayOfParams);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleUploadResult((String)result);
        }

        public PhotoUploadTask(Bitmap bmp) {
            bitmap = bmp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showNetLoading();
        }

        /**
         * Returns either the server's response text or NetConsts.UPLOAD_RESULT when no file could
         * be written or the upload threw IOException.
         */
        protected String uploadPhoto(HashMap<String, Object>... params) {
            // The download branch runs only when no bitmap was given and imageUrl is longer than
            // 10 characters. A failed download leaves bitmap null, and errors while closing the
            // stream are ignored.
            if (bitmap == null && imageUrl != null && imageUrl.length() > 10) {
                InputStream i = null;
                try {
                    URL url = new URL(imageUrl);
                    i = url.openStream();
                    bitmap = BitmapFactory.decodeStream(i);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (i != null) {
                            i.close();
                        }
                    } catch (IOException e) {

                    }
                }
            }

            // A TEMPIMG.jpeg in the app file directory is removed first, then the bitmap is
            // written to a new file with a random UUID name and png extension, so each upload uses
            // its own file.
            if (bitmap != null) {
                String dir = Tool.getFileDir();
                try {
                    Tool.delFolder(dir + "TEMPIMG.jpeg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imageFile = ImageCropper.saveBitmapToFile(bitmap, dir
                        + Tool.getUUID() + ".png");
            }

            // Without a saved file the sentinel is returned and no request is made.
            if (imageFile == null) {
                return NetConsts.UPLOAD_RESULT;
            }


            Map<String, String> uploadParams = new HashMap<String, String>();
            Map<String, File> files = new HashMap<String, File>();
            files.put("photo", imageFile);
            // result starts as the sentinel, so an IOException during the upload ends in the same
            // handling as a missing file.
            String result = NetConsts.UPLOAD_RESULT;
            try {
                String pathUrl = "http://api.example/v1/res/photo";
                result = HttpUploader.upload(uploadParams, files, pathUrl, ".png");
            } catch (IOException e) {

            }

            return result;
        }

        /**
         * Always hides the progress dialog. A sentinel result does nothing else and leaves the
         * temporary file in place.
         */
        protected void handleUploadResult(String result) {
            dismissProgressDialog();
            if (NetConsts.UPLOAD_RESULT.equals(result)) {
            }else
            {
                try {
                    JSONObject jsonObect = new JSONObject(result);
                    // getString throws when "result" is missing, and the catch below only prints
                    // the stack trace. photo_id is stored before the result code is checked.
                    String code = jsonObect.getString("result");
                    String message = jsonObect.optString("error_msg");
                    photoId = jsonObect.optInt("photo_id");
                    // Only the code "1" counts as success and shows the picked logo; any other
                    // code shows the server's error_msg.
                    if("1".equals(code))
                    {
                        // show the picked logo
                        logoView.setImageBitmap(pickedBitmap);
                    }else{
                        showToast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The temporary png is deleted after any non-sentinel reply, whether or not it
                // parsed.
                if (imageFile != null && imageFile.exists()) {
                    imageFile.delete();
                }
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
            AppManager.getInstance().finishActivity(this);
            return true;

        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public void onStop()
    {
        super.onStop();
    }
}
