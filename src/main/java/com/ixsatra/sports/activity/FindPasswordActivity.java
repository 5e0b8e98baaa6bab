/*
 * Lets the user reset a forgotten password by phone number or by email, chosen by the optional
 * "type" extra (default "tel"), with an optional "tel" extra pre-filling the input. Every click
 * goes through onClick, which first re-reads and trims all four inputs. The code button requests a
 * verification code and starts a countdown thread that posts the seconds left to a main-thread
 * Handler, which relabels and locks the button. The commit button validates the inputs and calls
 * the matching reset API. parseResponse handles the replies and, on success, stores the new
 * password and opens LoginActivity.
 */
package com.ixsatra.sports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;

/**
 * 忘记密码Activity
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private Button commitButton;
    private TextView titleText;
    private TextView usernameTitle;
    private EditText phoneInput;
    private EditText identifyCodeInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button identifyCodeButton;
    /**
     * Snapshots of the trimmed inputs, refreshed on every click; parseResponse later reads
     * newPasswordValue from here, so it holds what the field contained at the last click.
     */
    private String phoneValue = "";
    private String identifyCodeValue = "";
    private String newPasswordValue = "";
    private String confirmPasswordValue = "";
    /**
     * Any value other than "tel" gets the email label, hint and API calls, but the empty-input
     * prompt in onClick appears only for exactly "tel" or "email".
     */
    private String type = "tel";// "tel"表示手机，"email"表示邮箱
    private Bundle extras;
    private String tel;
         private Handler countdownHandler;
    private int state = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password_activity);
        Intent intent = getIntent();
        extras = intent.getExtras();
        // The starting Intent must carry extras; "type" and "tel" are each optional within them.
        if (extras.containsKey("type")) {
            type = extras.getString("type");
        }
        if (extras.containsKey("tel")) {
            tel = extras.getString("tel");
        }
        initViews();

    }

    /**
     * @Title: initViews
     * @Description: 初始化界面元素
     */
    private void initViews() {

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("忘记密码");

        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        identifyCodeInput = (EditText) findViewById(R.id.et_identify_code);
        newPasswordInput = (EditText) findViewById(R.id.et_new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.et_confirm_password);
        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
        usernameTitle = (TextView) findViewById(R.id.tv_username_title);
        if (type.equals("tel")) {
            usernameTitle.setText("手机号");
            if (!StringUtils.isEmpty(tel)) {
                phoneInput.setText(tel);
            }
        } else {
            usernameTitle.setText("邮  箱");
            phoneInput.setHint("请输入电子邮箱");
        }

        identifyCodeButton = (Button) findViewById(R.id.btn_identify_code);
        identifyCodeButton.setOnClickListener(this);
              // Created on the main thread, so the Handler is tied to the main Looper and
              // handleMessage may touch the button even though the messages come from the
              // countdown thread.
              countdownHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // arg1 is the number of seconds left; 0 ends the countdown by restoring the label,
                // the green background and clickability.
                if (msg.arg1 <= 0)
                {
                    // 计时完毕时触发
                    identifyCodeButton.setText("发送验证码");
                    identifyCodeButton.setBackgroundResource(R.drawable.btn_green_bg);
                    identifyCodeButton.setClickable(true);
                }
                else
                {
                    // 计时中(重新给Button设置显示标题)
                    identifyCodeButton.setText(msg.arg1 + "秒后重发");
                    identifyCodeButton.setClickable(false);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {

        int v_id = v.getId();
        phoneValue = phoneInput.getText().toString().trim();
        identifyCodeValue = identifyCodeInput.getText().toString().trim();
        newPasswordValue = newPasswordInput.getText().toString().trim();
        confirmPasswordValue = confirmPasswordInput.getText().toString().trim();
        switch (v_id) {
        case R.id.btn_back:
            AppManager.getAppManager().finishActivity(FindPasswordActivity.this);
            break;
        case R.id.btn_identify_code:
            // An empty identifier stops the code request, and the break means neither the API call
            // nor the countdown starts.
            if ("".equals(phoneValue))
            {
                if(type.equals("tel")){
                     alertDialog("请输入手机号");
                }
               
                
                if(type.equals("email")){
                     alertDialog("请输入电子邮箱");
                }
             
                break;
            }

            if (checkInternet()) {
                startCountdown(phoneValue);
            }
            
          
            break;
        case R.id.btn_commit:

            // Checks run in order and stop at the first failure: identifier, code, new password,
            // then confirmation. An empty confirmation gets the same mismatch message as a
            // different one, such as "abc" against "abd".
            if ("".equals(phoneValue))
            {
                if(type.equals("tel")){
                     alertDialog("请输入手机号");
                }
               
                
                if(type.equals("email")){
                     alertDialog("请输入电子邮箱");
                }
                break;
            } else if ("".equals(identifyCodeValue))
            {
                alertDialog("请输入验证码!");
                break;
            } else if ("".equals(newPasswordValue))
            {
                alertDialog("请输入新密码!");
                break;
            } else if ("".equals(confirmPasswordValue)
                || !newPasswordValue.equals(confirmPasswordValue))
            {
                alertDialog("两次密码输入不匹配！");
                break;
            }
            // The result arrives later through parseResponse; if checkInternet fails, nothing is
            // sent and no loading indicator is shown.
            if (checkInternet()) {
                showNetLoading();
                if (type.equals("tel")) {
                    ApiClient.resetPasswordByTel(FindPasswordActivity.this, phoneValue,
                        identifyCodeValue, newPasswordValue);
                }
                else {
                    ApiClient.resetPasswordByEmail(FindPasswordActivity.this, phoneValue,
                        identifyCodeValue, newPasswordValue);
                }
                hideSoftkeboard();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Greys the button and sends the code request, with the identifier in the phone slot or the
     * email slot and an empty string in the other. It then starts the countdown thread straight
     * away, without waiting for the reply.
     */
    private void startCountdown(final String phoneNumber) {
        identifyCodeButton.setBackgroundResource(R.drawable.btn_grey_bg);
        if(type.equals("tel")){
            ApiClient.getIdentityCode(FindPasswordActivity.this, phoneNumber, "");
         }
         else {
              ApiClient.getIdentityCode(FindPasswordActivity.this,"", phoneNumber);
         }
       
            Thread wait = new Thread(new Runnable()
            {
                public void run()
                {
                    // Each pass sleeps one second before posting, so the button first reads 60
                    // after one second, and the i = 0 message unlocks it about 61 seconds after
                    // the click.
                    for (int i = 60; i >= 0; i--)
                    {

                        Message msg = countdownHandler.obtainMessage();
                        msg.arg1 = i;
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException ex)
                        {
                            ex.printStackTrace();
                        }
                        countdownHandler.sendMessage(msg);
                    }
                }
        });
        wait.start();
    }

    @Override
    public boolean processError(ApiResponse request) {

        return super.processError(request);
    }

    @Override
    public void parseResponse(ApiResponse request) {

        // Only two request types get a reaction here; any other type is ignored.
        switch (request.getRequestType()) {
        case 23:
            Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show();
            break;

        case 24:
            Toast.makeText(this, "新密码设置成功", Toast.LENGTH_SHORT).show();
            // Both branches store the same snapshot, so the saved password is the text that was in
            // the field when commit was last pressed.
            if (type.equals("tel")) {
                SharedPrefHelper.resetPassword(newPasswordValue);
            }
            else {
                SharedPrefHelper.resetPassword(newPasswordValue);
            }

            UIHelper.startActivity(LoginActivity.class);
            break;

        default:
            break;
        }
    }

}
