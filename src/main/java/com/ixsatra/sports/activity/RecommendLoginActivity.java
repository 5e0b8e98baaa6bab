/*
 * Runs the login screen where a user signs in with a phone number and a recommendation code. A
 * click on the login button checks both fields, shows a loading state and sends the request
 * through ApiClient. The login button stays unclickable until processError re-enables it.
 * parseResponse handles request code 25 by building one User from the top-level data and the
 * nested "user" object, saving it and then routing on "next_step". Push work is started after each
 * such response.
 */
package com.ixsatra.sports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.ixsatra.sports.R;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.UIHelper;

import org.json.JSONObject;

/**
 * 推荐码登陆界面
 * 
 */
public class RecommendLoginActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText etUsername;
    private EditText etPassword;
    private Button btnLogin;
    private String username;
    private String password;
    private ImageView btnBack;
    private TextView tv_Title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews binds the views and their click listeners, so it must run right after
        // setContentView and before any click can reach onClick.
        setContentView(R.layout.recommend_login);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        tv_Title = (TextView) findViewById(R.id.tv_title);
        tv_Title.setText("\u63a8\u8350\u7801\u6ce8\u518c");
        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        etPassword = (EditText) findViewById(R.id.et_password);
        etUsername = (EditText) findViewById(R.id.et_username);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        // The provision text opens ProvisionActivity through the same onClick switch.
        findViewById(R.id.tv_provision).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // Both fields are read and stored on every click, even Back, and username is kept because
        // parseResponse later sets it as the saved User's name.
        username = etUsername.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        switch (resId) {
        case R.id.btn_login:
            // Checks run on trimmed text, so a field holding only spaces counts as empty; the
            // phone number is checked before the code.
            if ("".equals(username)) {
                alertDialog("\u8bf7\u8f93\u5165\u624b\u673a\u53f7\uff01");
            } else if ("".equals(password)) {
                alertDialog("\u8bf7\u8f93\u5165\u63a8\u8350\u7801\uff01");
            } else if (checkInternet()) {
                showNetLoading();
                ApiClient.loginByRecommend(this, username, password);
                // Disabling the button blocks repeat login requests while one is pending; only
                // processError turns it back on, so after a success it stays disabled.
                btnLogin.setClickable(false);
                hideSoftkeboard();
            }

            break;

        case R.id.btn_find_password:
            if ("".equals(username)) {
                alertDialog(R.string.usernameNull);

            } else if (!checkInternet()) {
                break;
            }
            Toast.makeText(
                    this,
                    "\u63a8\u8350\u7801\u5df2\u7ecf\u53d1\u9001\u5230\u60a8\u7684\u624b\u673a\n\u8bf7\u6ce8\u610f\u67e5\u6536\uff01",
                    Toast.LENGTH_SHORT).show();
            break;
        case R.id.tv_provision:
            UIHelper.startActivity(ProvisionActivity.class);
            break;

        case R.id.btn_back:
            AppManager.getInstance().finishActivity(this);
            break;

        default:
            break;

        }
    }
    
    @Override
    public boolean processError(ApiResponse request) {
        // Re-enabling first lets the user retry after a failed request; the base class then does
        // its own handling and supplies the return value.
        btnLogin.setClickable(true);
        return super.processError(request);
    }

    @Override
    public void parseResponse(ApiResponse request) {

        // Only request code 25 is handled; any other code leaves this method without doing
        // anything.
        switch (request.getRequestCode()) {

            case 25:
                // The top-level data gives the base User, and its name is replaced by the phone
                // number the user typed.
                User user = User.parse(request.getJsonData());
                user.setName(username);
                JSONObject jsonObject = request.getJsonData(); 
                // The profile fields (forbidden flag, type, role, nickname, gender, circle access)
                // come from the nested "user" object and are copied onto the first User.
                JSONObject userObject = jsonObject.optJSONObject("user");
                User user1 = User.parse(userObject);
                user.setForbiden(user1.getForbiden());
                user.setUserType(user1.getUserType());
                user.setRole(user1.getRole());
                user.setNickname(user1.getNickname());
                user.setGender(user1.getGender());
                user.setCan_view_circle(user1.getCan_view_circle());
                /**
                 * 登识登陆账号到本地
                 */
                SharedPrefHelper.saveLogInInfo(user);
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("data", user);
                // optInt yields 0 when "next_step" is missing, so only 1 (set a new password, user
                // passed as "data" with CLEAR_TOP) or 2 (main screen check) navigates; any other
                // value leaves this screen open.
                if(jsonObject.optInt("next_step") == 1){
                	UIHelper.startActivity(SetNewPasswordActivity.class, bundle1, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }else if(jsonObject.optInt("next_step") == 2){
                    UIHelper.checkStartMainActivity(this);
                }
                /** 启动推送服务 */
                PushManager.startWork(this, 0,
                        "YOUR_BAIDU_PUSH_API_KEY");
                break;
        }
    }
}
