/*
 * Login screen that checks the typed username and password, sends them with ApiClient.login, and
 * handles the reply with request tag 11. That reply's top-level and nested user JSON are merged
 * into one User, which is saved before the main screen opens and push registration starts. The
 * login button stays disabled while a request is in flight and is re-enabled by processError. The
 * find-password button opens its screen with a type chosen from the username.
 */
package com.ixsatra.sports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.ixsatra.sports.R;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

  private ImageView backImage;
  private EditText usernameEdit, passwordEdit;
  private Button loginButton;
  private Button findPasswordButton;

  private String username;
  private String password;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login);
    initViews();
  }

  private void initViews() {
    backImage = (ImageView) findViewById(R.id.btn_back);
    backImage.setOnClickListener(this);

    passwordEdit = (EditText) findViewById(R.id.et_password);
    usernameEdit = (EditText) findViewById(R.id.et_username);
    loginButton = (Button) findViewById(R.id.btn_login);
    loginButton.setOnClickListener(this);  

    findPasswordButton = (Button) findViewById(R.id.btn_find_password);
    findPasswordButton.setOnClickListener(this);
    findViewById(R.id.btn_register).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // parseResponse later reads these fields, so they keep the trimmed values from the most recent
    // click.
    username = usernameEdit.getText().toString().trim();
    password = passwordEdit.getText().toString().trim();
    switch (id) {
    case R.id.btn_back:
      AppManager.getAppManager().finishActivity(this);
      break;
    case R.id.btn_login:
      if ("".equals(username)) {
        alertDialog(R.string.usernameNull);
      } else if ("".equals(password)) {
        alertDialog(R.string.pwdNull);
      } else if (password.length() < 6 || password.length() > 16) {
        alertDialog(R.string.login_pwd_err);
      } else if (checkInternet()) {
        showNetLoading();
        ApiClient.login(this, username, password);
        loginButton.setClickable(false);
        hideSoftkeboard();
      }
      break;
    case R.id.btn_register:
      UIHelper.startActivity(RegisterActivity.class); 
      break;
    case R.id.btn_find_password:
      username = usernameEdit.getText().toString().trim();
      if(StringUtils.isEmpty(username)){
        alertDialog("请输入手机号");
        break;
      }
      Bundle param = new Bundle();
      // Any username starting with 1 counts as a phone number and is passed on as tel; anything
      // else goes on as email type with no address.
      if(isPhoneNumber(username)){
        param.putString("type","tel");
        param.putString("tel",username);
      }else{
        param.putString("type","email");
      }
      
      UIHelper.startActivity(FindPasswordActivity.class,param,Intent.FLAG_ACTIVITY_CLEAR_TOP);
      break;
    default:
      break;
    }
  }

  private boolean isPhoneNumber(String tel) {
    return tel.startsWith("1");
  }

  @Override
  public boolean processError(ApiResponse request) {
    loginButton.setClickable(true);
    return super.processError(request);
  }

  @Override
  public void parseResponse(ApiResponse request) {
    switch (request.getRequestTag()) {
    // Tag 11 is the login reply; other tags are ignored.
    case 11:
      // The top-level JSON gives the base User, the form supplies the trimmed name and password,
      // and the nested user object supplies the forbidden flag, user type, role, nickname, gender
      // and circle access.
      User user = User.parse(request.getResponseJson());
      user.setName(username);
      user.setPwd(password);
      User data = User.parse(request.getResponseJson().optJSONObject("user"));

      user.setForbiden(data.getForbiden());
      user.setUserType(data.getUserType());
      user.setRole(data.getRole());
      user.setNickname(data.getNickname());
      user.setGender(data.getGender());
      user.setCan_view_circle(data.getCan_view_circle());

      // The merged user is saved before the main screen opens, so what that screen reads already
      // includes it.
      SharedPrefHelper.saveLogInInfo(user);

      UIHelper.checkStartMainActivity(this);

      PushManager.startWork(this, 0, "YOUR_BAIDU_PUSH_API_KEY");

      break;
    default:
      break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume(); 
    MobclickAgent.onResume(this); 
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }
   
}
