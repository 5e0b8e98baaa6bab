/*
 * Shows a user profile passed under the "data" extra, lets the user edit and check the fields, and
 * sends the update to the server. On submit, the field values are read into string fields in a
 * fixed order and checked one by one, and the first failing check shows an alert. When every check
 * passes and checkInternet allows it, ApiClient.updateInfo sends the values. The server's reply
 * with code 27 then opens the portrait screen with the same extras.
 */
package com.ixsatra.sports.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;

public class ConfirmInfoActivity extends BaseActivity implements OnClickListener {
    private TextView nicknameView;
    private TextView genderView;
    private EditText cityInput;
    private EditText provinceInput;
    private TextView phoneView;
    private TextView professionView;
    private EditText certificateInput;
    private EditText emailInput;
    private EditText qqInput;
    private EditText weixinInput;
    private Button recommendButton;

    /**
     * These strings hold trimmed field text captured on submit or on a focus change; they start
     * empty.
     */
    private String nickname = "";
    private String genderValue = "";
    private String city = "";
    private String province = "";
    private String phone = "";
    private String profession = "";
    private String certificate = "";
    private String email = "";
    private String qq = "";
    private String weixin = "";
    private User user;
    private TextView actionButton;
    private ImageView backButton;
    private TextView titleView;
    private Drawable okIcon;
    private Drawable wrongIcon;
    /**
     * Choices for the profession dialog; the chosen entry's text, not its index, is shown and
     * later submitted.
     */
    private String[] professions = new String[]{"科技", "文化", "教育", "医疗", "健康", "体育", "旅游",
            "金融", "产品", "服务", "房地产", "其他"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_info_layout);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                // user stays null when there are no extras, and then the fields below start empty.
                user = (User) data.getSerializable("data");
            }
        }

        initViews();
    }

    private void initViews() {
        actionButton = (TextView) findViewById(R.id.btn_action);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("13分享");

        wrongIcon = getResources().getDrawable(R.drawable.icon_wrong);
        // setCompoundDrawables draws using the drawable's own bounds, so both icons are sized to
        // 30 by 30 here.
        wrongIcon.setBounds(0, 0, 30, 30);
        okIcon = getResources().getDrawable(R.drawable.icon_ok);
        okIcon.setBounds(0, 0, 30, 30);

        nicknameView = (TextView) findViewById(R.id.et_username);
        genderView = (TextView) findViewById(R.id.et_gender);
        cityInput = (EditText) findViewById(R.id.et_city);
        provinceInput = (EditText) findViewById(R.id.et_province);
        phoneView = (TextView) findViewById(R.id.et_phone);
        professionView = (TextView) findViewById(R.id.et_profession);
        certificateInput = (EditText) findViewById(R.id.et_certificate);
        emailInput = (EditText) findViewById(R.id.et_email);
        qqInput = (EditText) findViewById(R.id.et_qq);
        weixinInput = (EditText) findViewById(R.id.et_weixin);
        findViewById(R.id.ll_profession).setOnClickListener(this);

        if (user != null) {
            nicknameView.setText(user.getNickname());
            // Gender 0 is shown as the female label and any other value as the male label; that
            // label text is what gets submitted.
            if (user.getGender() == 0) {
                genderView.setText("女");
            } else {
                genderView.setText("男");
            }
            cityInput.setText(user.getCity());
            provinceInput.setText(user.getProvince());
            phoneView.setText(user.getName());
            professionView.setText(user.getIndustry());
            certificateInput.setText(user.getIdentity());
        }
        recommendButton = (Button) findViewById(R.id.btn_recommend);
        recommendButton.setOnClickListener(this);

        cityInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The stored value is updated on every focus change, but the ok or wrong icon is
                // set only when the field loses focus.
                city = cityInput.getText().toString().trim();
                if (!hasFocus) {
                    if (city == null || "".equals(city)) {
                        cityInput.setCompoundDrawables(null, null, wrongIcon, null);
                    } else {
                        cityInput.setCompoundDrawables(null, null, okIcon, null);
                    }
                }
            }
        });

        provinceInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same rule as for city: the icon is set on focus loss, with the wrong icon for
                // empty text.
                province = provinceInput.getText().toString().trim();
                if (!hasFocus) {
                    if (province == null || "".equals(province)) {
                        provinceInput.setCompoundDrawables(null, null, wrongIcon, null);
                    } else {
                        provinceInput.setCompoundDrawables(null, null, okIcon, null);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ll_profession:
                new AlertDialog.Builder(this)
                        .setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(professions, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                professionView.setText(professions[which]);
                            }
                        })
                        .setNegativeButton("取消", null).show();
                break;
            case R.id.btn_action:
            // Both ids share one submit path that reads every field before any check runs.
            case R.id.btn_recommend:
                nickname = nicknameView.getText().toString().trim();
                genderValue = genderView.getText().toString().trim();
                city = cityInput.getText().toString().trim();
                province = provinceInput.getText().toString().trim();
                phone = phoneView.getText().toString().trim();
                profession = professionView.getText().toString().trim();
                certificate = certificateInput.getText().toString().trim();
                email = emailInput.getText().toString().trim();
                qq = qqInput.getText().toString().trim();
                weixin = weixinInput.getText().toString().trim();
                // The order of checks is nickname, phone, gender, city, email; province,
                // profession, certificate, QQ and WeChat are sent without checks.
                if (nickname == null || "".equals(nickname)) {
                    alertDialog("请输入姓名！");
                } else if ("".equals(phone)) {
                    alertDialog("请输入正确的电话号码！");
                } else if (genderValue == null || "".equals(genderValue)) {
                    alertDialog("请输入性别！");
                } else if (city == null || "".equals(city)) {
                    alertDialog("请输入城市！");
                } else if (!StringUtils.isEmail(email)) {
                    alertDialog("请输入正确的邮箱！");
                } else {
                    // Nothing is sent while checkInternet returns false; the keyboard is hidden
                    // before the request goes out.
                    if (checkInternet()) {
                        hideSoftkeboard();
                        ApiClient.updateInfo(ConfirmInfoActivity.this, user.getUserId(), nickname, province,
                                city, genderValue, profession, certificate, email, qq, weixin);
                    }
                }
                break;
            case R.id.btn_back:
                AppManager.getInstance().finishActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void parseResponse(ApiResponse request) {
        switch (request.getRequestCode()) {
            case 27:
                // Passes on the original extras, so the next screen gets the same "data" user.
                UIHelper.startActivity(SetPortraitActivity.class, getIntent().getExtras(), 0);
                break;
        }
    }

}
