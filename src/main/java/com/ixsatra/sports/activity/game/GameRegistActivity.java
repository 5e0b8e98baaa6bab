/*
 * Shows a sports-game player registration form, checks each field in a fixed order, and sends the
 * answers to the server as a map of named parameters. On creation, readExtras reads the launch
 * extras: it may seed the team list from a JSON string, preselect a team, and switch into edit
 * mode when a member id is given. It then asks the server for teams and, when editing, for the
 * member's saved data. initViews wires every picker dialog and radio group, and these write their
 * choices into fields that onClick later reads. parseResponse routes server replies by request
 * type: it refreshes the team list, fills the form for editing, or closes the screen once the data
 * is submitted.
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
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GameRegistActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Member being edited; it stays -1 for a new registration, and any value of 0 or more from the
     * extras turns on edit mode.
     */
    private int memberId = -1;
    /**
     * Team chosen in the picker or passed in the extras; submission is refused while it is still
     * negative.
     */
    private int teamId = -1;
    /**
     * 1 when the "has car" radio button is checked, otherwise 0; it decides which car section is
     * shown and which car fields get checked.
     */
    private int hasCarFlag = 0;
    /**
     * 1 when the buy-car radio button is checked; the purchase fields are only checked when this
     * is 1 and hasCarFlag is 0.
     */
    private int buyIntention = 0;
    /**
     * Picker position plus one, so 0 means nothing was picked; choosing the third entry (6 to 12
     * months) stores 3.
     */
    private int buyTimeIndex = 0;
    private int buyMethodIndex = 0;
    private int buyMoreIndex = 0;
    /**
     * True only when readExtras got a member id of 0 or more; it chooses the update call over
     * registration and picks the success message.
     */
    private boolean isEdit = false;
    /**
     * Labels for the team dialog, rebuilt from teamList on every click so both share the same
     * indices.
     */
    private String[] teamNames;

    private List<GameTeam> teamList = new ArrayList<>();

    /**
     * Size labels; the chosen text itself, not its index, is sent as clothing_size.
     */
    private String[] clothesSizes = new String[]{"S", "M", "L", "XL", "XXL", "XXXL"};

    /**
     * Job labels; the chosen text is sent as the position parameter.
     */
    private String[] professions = new String[]{"企业主", "企业高级管理者", "企业中级管理者", "企业普通员工"};

    /**
     * Purchase time options; their index plus one is sent as will_buy_time.
     */
    private String[] buyTimes = new String[]{"三个月内", "3到6个月", "6到12个月"};
    private String[] buyMethods = new String[]{"全额付款", "贷款", "零利率"};
    private String[] buyChangeOptions = new String[]{"新车", "增购", "换购"};
    /**
     * Shared by both the owned-car picker and the wanted-car picker; the chosen name is sent as
     * text.
     */
    private String[] carModels = new String[]{
            "新君威", "林荫大道", "昂科雷", "英朗 XT", "GL8商务车", "英朗 GT", "凯越", "君越",
            "昂科拉", "GL8豪华商务车", "君威 GS", "新凯越", "全新君越", "全新君威 GS", "昂科威", "全新英朗"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_join_layout);
        readExtras();
        initViews();
    }

    /**
     * Must run before the server replies are handled. The team list from the extras makes the team
     * picker usable before the server list arrives. A member id of 0 or more starts an extra
     * member-info request.
     */
    private void readExtras() {
        // Team-list type sent to the server: 1 by default and 0 when the caller sets isPub.
        int type = 1;
        JSONObject json = null;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("data")) {
            try {
                // A malformed JSON string is swallowed, so json stays null and teamList keeps its
                // empty list.
                json = new JSONObject(bundle.getString("data"));
            } catch (JSONException e) {
            }
        }
        if (json != null) {
            this.teamList = GameTeam.praseList(json);
        }
        if (bundle != null && bundle.containsKey("team_id")) {
            this.teamId = bundle.getInt("team_id");
        }
        if (bundle != null && bundle.containsKey("isPub")) {
            this.isPub = bundle.getBoolean("isPub");
        }
        if (bundle != null && bundle.containsKey("member_id")) {
            this.memberId = bundle.getInt("member_id");
            // Only a non-negative id counts as edit mode; passing -1 explicitly behaves like a new
            // registration.
            if (this.memberId >= 0) {
                this.isEdit = true;
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("member_id", this.memberId);
                ApiClient.gameMemberInfo(this, hashMap);
            }
        }
        if (this.isPub) {
            type = 0;
        }
        // The team list is requested every time, even when the extras already supplied one; a 403
        // reply replaces it in parseResponse.
        ApiClient.getGameTeamList(this, 0, 1000, type);
    }

    private ImageView backButton;
    private TextView titleText;
    private TextView actionButton;
    private EditText nameInput, ageInput, nationInput, phoneInput, identityInput, emailInput;
    private TextView teamText, clothesSizeText, professionText,
            carTypeText, buyCarTypeText, buyCarTimeText, buyCarWayText, buyChangeText;
    private RadioGroup genderGroup, hasCarGroup, buyCarGroup;
    /**
     * Defaults to 1 to match the listener's else branch; only checking rb_2 gives 0.
     */
    private int genderValue = 1;

    /**
     * Assigns every view field that onClick and fillMemberInfo read, so it has to run before
     * either of them. Each picker dialog writes its choice straight into its TextView, and some
     * also write an index field.
     */
    private void initViews() {
        actionButton = (TextView) findViewById(R.id.btn_action);
        actionButton.setText("提交");
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("球员登记");

        nameInput = (EditText) findViewById(R.id.et_name);
        genderGroup = (RadioGroup) findViewById(R.id.rg_gender);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_2) {
                    genderValue = 0;
                } else {
                    genderValue = 1;
                }
            }
        });
        ageInput = (EditText) findViewById(R.id.et_age);

        teamText = (TextView) findViewById(R.id.et_team);
        teamText.setText("选择球队");
        teamText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With an empty team list the click does nothing, and the text stays at its
                // placeholder, so submission fails on teamId being negative.
                if (teamList != null && !teamList.isEmpty()) {
                    teamNames = new String[teamList.size()];
                    for (int index = 0; index < teamList.size(); index++) {
                        // teamNames is rebuilt here from the current list, so a list replaced by a
                        // later server reply shows up on the next click.
                        teamNames[index] = teamList.get(index).teamName;
                    }
                    new AlertDialog.Builder(GameRegistActivity.this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                            .setSingleChoiceItems(teamNames, 0, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    teamText.setText(teamNames[which]);
                                    // Maps the dialog position back to the team id through
                                    // teamList, which relies on teamNames and teamList sharing the
                                    // same order.
                                    teamId = teamList.get(which).teamId;
                                }
                            }).setNegativeButton("取消", null).show();
                }
            }
        });

        clothesSizeText = (TextView) findViewById(R.id.et_clothes_size);
        clothesSizeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog always opens with the first entry highlighted, but nothing is stored
                // until an entry is actually tapped.
                new AlertDialog.Builder(GameRegistActivity.this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(clothesSizes, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                clothesSizeText.setText(clothesSizes[which]);
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
        nationInput = (EditText) findViewById(R.id.et_nation);

        professionText = (TextView) findViewById(R.id.et_profession);
        professionText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(GameRegistActivity.this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(professions, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                professionText.setText(professions[which]);
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
        phoneInput = (EditText) findViewById(R.id.et_phone);
        identityInput = (EditText) findViewById(R.id.et_shenfenzheng);
        emailInput = (EditText) findViewById(R.id.et_email);
        hasCarGroup = (RadioGroup) findViewById(R.id.rg_has_car);
        hasCarGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switches between the owned-car and no-car sections so only the section matching
                // hasCarFlag is visible.
                if (checkedId == R.id.rb_has_car) {
                    hasCarFlag = 1;
                    findViewById(R.id.ll_has_car).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_has_no_car).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.ll_has_no_car).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_has_car).setVisibility(View.GONE);
                    hasCarFlag = 0;
                }
            }
        });
        // Nothing is chosen yet, so the sections start as hasCarFlag 0 reads ("no car") until the
        // group reports a change.
        findViewById(R.id.ll_has_no_car).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_has_car).setVisibility(View.GONE);
        buyCarGroup = (RadioGroup) findViewById(R.id.rg_buy_car);
        buyCarGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Shows the purchase details section only while the buy-car button is checked, and
                // keeps buyIntention in step with it.
                if (checkedId == R.id.rb_buy_car) {
                    buyIntention = 1;
                    findViewById(R.id.ll_want_buy_car).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_want_buy_car).setVisibility(View.GONE);
                    buyIntention = 0;
                }
            }
        });
        // The buy-car section starts hidden, as buyIntention 0 reads, until the group changes.
        findViewById(R.id.ll_want_buy_car).setVisibility(View.GONE);
        carTypeText = (TextView) findViewById(R.id.et_car_type);
        carTypeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This picker and the next one share carModels; this one fills the owned-car
                // field, which is checked only when hasCarFlag is 1.
                new AlertDialog.Builder(GameRegistActivity.this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(carModels, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                carTypeText.setText(carModels[which]);
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
        buyCarTypeText = (TextView) findViewById(R.id.et_buy_car_type);
        buyCarTypeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(GameRegistActivity.this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(carModels, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                buyCarTypeText.setText(carModels[which]);
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
        buyCarTimeText = (TextView) findViewById(R.id.et_buy_car_time);
        buyCarTimeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(GameRegistActivity.this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(buyTimes, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                buyCarTimeText.setText(buyTimes[which]);
                                // Stores the position plus one; validation checks the text while
                                // the request sends this index, and both are set together here.
                                buyTimeIndex = which + 1;
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
        buyCarWayText = (TextView) findViewById(R.id.et_buy_car_way);
        buyCarWayText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(GameRegistActivity.this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(buyMethods, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                buyCarWayText.setText(buyMethods[which]);
                                // Picking "loan" (second entry, index 1) stores buyMethodIndex 2.
                                buyMethodIndex = which + 1;
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
        buyChangeText = (TextView) findViewById(R.id.et_buy_change);
        buyChangeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(GameRegistActivity.this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(buyChangeOptions, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                buyChangeText.setText(buyChangeOptions[which]);
                                // The first entry (new car) gives 1, and 0 stays for "not chosen".
                                buyMoreIndex = which + 1;
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back removes this screen through AppManager. Submit checks the fields in order, and each
     * failure shows a toast and breaks out of the switch, so only the first problem is reported.
     * Edit mode sends updateMemberInfo at once, skipping the car fields and the confirmation. A
     * new registration adds the car data and asks for confirmation before calling gameRegist.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_back: {
                AppManager.getInstance().removeActivity(this);
            }
            break;
            case R.id.btn_action: {
                final HashMap<String, Object> params = new HashMap<>();
                String memberName = nameInput.getText().toString();
                // The name check uses if/else instead of break, so every later check sits inside
                // the else block.
                if (TextUtils.isEmpty(memberName)) {
                    Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
                } else {
                    params.put("member_name", memberName);
                    String age = ageInput.getText().toString();
                    if (TextUtils.isEmpty(age)) {
                        Toast.makeText(this, "请输入年龄", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    params.put("age", age);
                    params.put("gender", this.genderValue);
                    String teamName = teamText.getText().toString();
                    // The label must be non-empty and a team id must be set, either from the
                    // picker, the extras, or fillMemberInfo.
                    if (TextUtils.isEmpty(teamName) || this.teamId < 0) {
                        Toast.makeText(this, "请选择球队", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    params.put("team_name", teamName);
                    params.put("team_id", this.teamId);
                    String clothesSize = clothesSizeText.getText().toString();
                    if (TextUtils.isEmpty(clothesSize)) {
                        Toast.makeText(this, "请选择服装尺寸", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    params.put("clothing_size", clothesSize);
                    params.put("gender", this.genderValue);
                    String nation = nationInput.getText().toString();
                    if (TextUtils.isEmpty(nation)) {
                        Toast.makeText(this, "请输入国籍", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    params.put("country", nation);
                    String phone = phoneInput.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        Toast.makeText(this, "请输入电话", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    params.put("phone", phone);
                    String profession = professionText.getText().toString();
                    if (TextUtils.isEmpty(profession)) {
                        Toast.makeText(this, "请选择职位", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    params.put("position", profession);
                    String email = emailInput.getText().toString();
                    if (TextUtils.isEmpty(email)) {
                        Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    params.put("email", email);
                    String identityCard = identityInput.getText().toString();
                    if (TextUtils.isEmpty(identityCard)) {
                        Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
                        break;
                    } else if (Pattern.compile("^[A-Za-z0-9]+$").matcher(identityCard).matches()) {
                        params.put("identity", identityCard);
                        // Edit mode submits here without the car flags or fields, in step with
                        // fillMemberInfo hiding the car section.
                        if (this.isEdit) {
                            params.put("member_id", this.memberId);
                            ApiClient.updateMemberInfo(this, params);
                            break;
                        } else {
                            params.put("is_bulck_driver", this.hasCarFlag);
                            params.put("buy_intension", this.buyIntention);
                            // The owned-car branch takes priority, so when hasCarFlag is 1 the
                            // purchase fields are neither checked nor sent, even though
                            // buy_intension may still be 1.
                            if (this.hasCarFlag == 1) {
                                String carModel = carTypeText.getText().toString();
                                if (TextUtils.isEmpty(carModel)) {
                                    Toast.makeText(this, "请选择已有车型", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                params.put("owned_car_model", carModel);
                            } else if (this.buyIntention == 1) {
                                String buyCar = buyCarTypeText.getText().toString();
                                if (TextUtils.isEmpty(buyCar)) {
                                    Toast.makeText(this, "请输入车型", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                params.put("car_model", buyCar);
                                String buyTime = buyCarTimeText.getText().toString();
                                if (TextUtils.isEmpty(buyTime)) {
                                    Toast.makeText(this, "请选择购车时间", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                params.put("will_buy_time", this.buyTimeIndex);
                                String buyWay = buyCarWayText.getText().toString();
                                if (TextUtils.isEmpty(buyWay)) {
                                    Toast.makeText(this, "请选择购车方式", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                params.put("buy_method", this.buyMethodIndex);
                                String buyChange = buyChangeText.getText().toString();
                                if (TextUtils.isEmpty(buyChange)) {
                                    Toast.makeText(this, "请选择增值换购", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                params.put("will_buy_more", this.buyMoreIndex);
                            }
                            // The button labelled with common_cancel only closes the dialog, and
                            // the one labelled with common_ok sends the registration. The params
                            // map is final so the callback can still read it after onClick
                            // returns.
                            new AlertDialog.Builder(this).setMessage("确认提交登记?").setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ApiClient.gameRegist(GameRegistActivity.this, params);
                                    hideSoftkeboard();
                                }
                            }).create().show();
                            break;
                        }
                    } else {
                        Toast.makeText(this, "身份证号格式不正确!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
            break;
        }
    }


    private boolean isPub;
    /**
     * Used only for the 409 reply when editing. It copies the saved values into the form, restores
     * teamId so the team check passes, and hides the car section and its divider lines.
     */
    private void fillMemberInfo(GameMemberInfo gameMemberInfo) {
        if (gameMemberInfo != null) {
            nameInput.setText(gameMemberInfo.memberName);
            // Concatenation turns the age into text for the EditText.
            ageInput.setText(gameMemberInfo.age + "");
            emailInput.setText(gameMemberInfo.email);
            nationInput.setText(gameMemberInfo.country);
            phoneInput.setText(gameMemberInfo.phone);
            RadioButton rb = (RadioButton) genderGroup.findViewById(R.id.rb_2);
            // Only gender 0 is applied. Checking rb_2 fires the group listener, which sets
            // genderValue to 0, and otherwise the default of 1 stays.
            if (gameMemberInfo.gender == 0) {
                rb.setChecked(true);
            }
            teamText.setText(gameMemberInfo.teamName);
            teamId = gameMemberInfo.teamId;
            professionText.setText(gameMemberInfo.position);
            clothesSizeText.setText(gameMemberInfo.size);
            identityInput.setText(gameMemberInfo.identify);
            findViewById(R.id.ll_car_info).setVisibility(View.GONE);
            findViewById(R.id.divide_line1).setVisibility(View.GONE);
            findViewById(R.id.divide_line2).setVisibility(View.GONE);
        }
    }

    @Override
    public void parseResponse(ApiResponse response) {
        switch (response.getRequestType()) {
            case 401: {
                if (!isEdit) {
                    Toast.makeText(this, "报名成功！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "修改成功！", Toast.LENGTH_SHORT).show();
                }
                AppManager.getInstance().removeActivity(this);
            }
            break;
            case 403: {
                JSONObject json = response.getData();
                if (json != null) {
                    // A null payload leaves the current team list, such as the one from the
                    // extras, in place.
                    teamList = GameTeam.praseList(json);
                }
            }
            break;
            case 409: {
                JSONObject json = response.getData();
                if (json != null) {
                    // fillMemberInfo runs only when parsing returns an object, so a failed parse
                    // leaves the form empty.
                    GameMemberInfo gameMemberInfo = GameMemberInfo.prase(json);
                    if (gameMemberInfo != null) {
                        fillMemberInfo(gameMemberInfo);
                    }
                }
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key press (repeat count 0) is handled here; other keys and held-down
        // repeats go to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
            return super.onKeyDown(keyCode, event);
        }
        // Closes the screen through AppManager, as the back button does, and returns true so the
        // system does not run its own back handling.
        AppManager.getInstance().removeActivity(this);
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
