/*
 * Runs the registration screen: phone number, nickname, password and a verification code sent by
 * SMS. Focus listeners mark each field with an ok or wrong icon when focus leaves it. The get-code
 * button requests a code and starts a background thread. That thread posts a 60-second countdown
 * to a Handler that updates the button on the UI thread. Confirm runs the checks in a fixed order
 * and calls ApiClient.register. parseResponse handles the terms URL (code 30) and a successful
 * registration (code 12), which saves the user and moves on to SetPortraitActivity.
 */
package com.ixsatra.sports.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.Tool;
import com.ixsatra.sports.utils.UIHelper;

import org.json.JSONObject;

/**
 * 注册界面
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText etUsername;
    private EditText etNickName;
    private EditText etPassword;
    private EditText etCaptcode;
    private Button btnRegisterConfirm;
    private ImageView btnBack;
    private TextView tv_Title;
    /**
     * These start empty and are refreshed by the focus listeners and by onClick; parseResponse
     * code 12 reads them to fill in the saved User.
     */
    private String phone = "";
    private String password = "";
    private String nickname = "";
    private Drawable okIcon;
    private Drawable wrongIcon;
    /**
     * Set true only after a successful registration, after which every confirm click shows the
     * already-registered alert.
     */
    private boolean registed = false;
    /** 注册类型 */
    private int registType = 1;
    private TextView tv_getCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tv_Title = (TextView) findViewById(R.id.tv_title);
        tv_Title.setText(R.string.app_name);
        wrongIcon = getResources().getDrawable(R.drawable.icon_wrong);
        // setCompoundDrawables draws with the drawable's own bounds, so each icon is given a 30x30
        // pixel box here; with no bounds set it would not show.
        wrongIcon.setBounds(0, 0, 30, 30);
        okIcon = getResources().getDrawable(R.drawable.icon_ok);
        okIcon.setBounds(0, 0, 30, 30);
        etUsername = (EditText) findViewById(R.id.et_reg_username);
        etNickName = (EditText) findViewById(R.id.et_reg_nickname);
        etPassword = (EditText) findViewById(R.id.et_reg_pwd);
        etCaptcode = (EditText) findViewById(R.id.et_capt_code);
        btnRegisterConfirm = (Button) findViewById(R.id.btn_register_confirm);
        btnRegisterConfirm.setOnClickListener(this);
        findViewById(R.id.tv_provision).setOnClickListener(this);

        /** 输入框失去焦点时做验证 */
        etNickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // The value is refreshed on both gaining and losing focus, but the icon only
                // changes when focus leaves.
                nickname = etNickName.getText().toString().trim();
                if (!hasFocus) {
                    if (nickname != null && !"".equals(nickname)) {
                        etNickName.setCompoundDrawables(null, null, okIcon,
                                null);
                    } else {
                        etNickName.setCompoundDrawables(null, null, wrongIcon,
                                null);
                    }
                }
            }
        });

        etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                phone = etUsername.getText().toString().trim();
                if (!hasFocus) {
                    // The phone number is marked ok only if it is non-empty and passes
                    // Tool.matchPhoneNum.
                    if (phone != null && !"".equals(phone)
                            && Tool.matchPhoneNum(phone)) {
                        etUsername.setCompoundDrawables(null, null, okIcon,
                                null);
                    } else {
                        etUsername.setCompoundDrawables(null, null, wrongIcon,
                                null);
                    }
                }
            }
        });
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                password = etPassword.getText().toString().trim();
                if (!hasFocus) {
                    // Allowed length is 6 to 15 characters, matching the confirm check: "abc12"
                    // (5) fails, 15 characters pass, 16 fail; Tool.matchPwdRule must also accept
                    // it.
                    if (password != null && !"".equals(password)
                            && password.length() >= 6
                            && password.length() < 16
                            && Tool.matchPwdRule(password)) {
                        etPassword.setCompoundDrawables(null, null, okIcon,
                                null);
                    } else {
                        etPassword.setCompoundDrawables(null, null, wrongIcon,
                                null);
                    }
                }
            }
        });

        tv_getCode = (TextView) findViewById(R.id.btn_get_code);
        tv_getCode.setOnClickListener(this);

        // Created on the UI thread in onCreate, so handleMessage runs there; msg.arg1 carries the
        // seconds left.
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // At zero the button gets back its label, blue background and clickability; any
                // positive value shows the seconds left and keeps it unclickable.
                if (msg.arg1 <= 0) {
                    tv_getCode.setText("\u53d1\u9001\u9a8c\u8bc1\u7801");
                    tv_getCode
                            .setBackgroundResource(R.drawable.btn_blue_selector);
                    tv_getCode.setClickable(true);
                } else {
                    tv_getCode.setText(msg.arg1 + "\u79d2\u540e\u91cd\u53d1");
                    tv_getCode.setClickable(false);
                }
            }

        };
    }

    /**
     * Declared here but assigned in initViews, which runs before any click can start a countdown.
     */
    private Handler countdownHandler;

    /**
     * The button turns grey and the code request is sent before the timer thread starts.
     */
    private void startCountdown(String phone) {
        tv_getCode.setBackgroundResource(R.drawable.btn_grey_bg);
        ApiClient.getIdentityCode(this, phone);
        Thread countdownThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Counts 60 down to 0, sleeping one second before each send, so 61 messages go
                // out: "60" appears after one second and the button is re-enabled after about 61
                // seconds.
                for (int i = 60; i >= 0; i--) {
                    Message msg = countdownHandler.obtainMessage();
                    msg.arg1 = i;
                    // An interrupt is only printed; the loop goes on with the next number.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    countdownHandler.sendMessage(msg);
                }
            }
        });
        countdownThread.start();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();

        switch (resId) {
        case R.id.btn_register_confirm:
            // All fields are read again here because the one still holding focus has not yet
            // passed through its focus listener.
            phone = etUsername.getText().toString().trim();
            password = etPassword.getText().toString().trim();
            nickname = etNickName.getText().toString().trim();
            String mCode = etCaptcode.getText().toString().trim();
            // Checks run in order and only the first failure is shown: already registered, empty
            // or invalid phone, empty nickname, empty or badly formed password, password inside
            // the phone number, empty code, no network.
            if (registed) {
                alertDialog(R.string.reg_registed);
            } else if (phone == null || "".equals(phone)) {
                alertDialog(R.string.usernameNull);
            } else if (!Tool.matchPhoneNum(phone)) {
                alertDialog(R.string.reg_phone_err);
            } else if (nickname == null || "".equals(nickname)) {
                alertDialog(R.string.nicknameNull);
            } else if (password == null || "".equals(password)) {
                alertDialog(R.string.pwdNull);
            } else if (password.length() < 6
                    || password.length() >= 16
                    || !Tool.matchPwdRule(password)) {
                alertDialog(R.string.pwdError);
            } else if (phone.contains(password)) {
                alertDialog(R.string.tv_register_alert_not_same);
            } else if ("".equals(mCode)) {
                alertDialog("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801!");
            } else if (!checkInternet()) {
                alertDialog("\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01");
            } else {
                hideSoftkeboard();
                // The request is sent only after every check passes; its response arrives in
                // parseResponse as code 12.
                ApiClient.register(this, phone, registType, nickname, password,
                        "", mCode);
            }
            break;
        case R.id.btn_back:
            AppManager.getInstance().finishActivity(this);
            break;

        case R.id.tv_provision:
            // The terms page address is fetched from the server and opened when the response
            // arrives as code 30.
            ApiClient.getRegistUrl(this);
            break;

        case R.id.btn_get_code:
            phone = etUsername.getText().toString().trim();
            // A code is requested only for a number that matches the phone rule; otherwise a toast
            // is shown and no countdown starts.
            if (Tool.matchPhoneNum(phone) && !TextUtils.isEmpty(phone)) {
                startCountdown(phone);
            } else {
                showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u7535\u8bdd\u53f7\u7801");
            }
            break;

        default:
            break;

        }
    }

    @Override
    public void parseResponse(ApiResponse request) {

        switch (request.getRequestCode()) {

        case 30:
            JSONObject obj = request.getJsonData();
            if (obj != null) {
                // optString gives "" when "register_url" is missing, so the isEmpty guard skips
                // opening the web view.
                String url = obj.optString("register_url");
                if (!TextUtils.isEmpty(url)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    UIHelper.startActivity(WebViewActivity.class, bundle, 0);
                }
            }
            break;
        case 12:
            // Set first so any later confirm click is refused.
            registed = true;
            showToast("\u6ce8\u518c\u6210\u529f");
            User user = User.parse(request.getJsonData());
            // The parsed server data is overridden with the phone number, nickname and password
            // the user entered, and the user type is fixed at 2.
            user.setName(phone);
            user.setNickname(nickname);
            user.setPwd(password);
            user.setUserType(2);
            /**
             * 登识登陆账号到本地
             */

            SharedPrefHelper.saveLogInInfo(user);

            Bundle bundle = new Bundle();
            bundle.putSerializable("data", user);
            // The user is passed as "data"; finishing this activity afterwards keeps Back from
            // returning to the registration form.
            UIHelper.startActivity(SetPortraitActivity.class, bundle,
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppManager.getInstance().finishActivity(this);
            break;
        default:
            break;
        }
    }
}
