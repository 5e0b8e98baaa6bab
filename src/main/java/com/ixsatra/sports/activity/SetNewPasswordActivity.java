/*
 * Lets the user enter a new password twice. When the pair is valid it sends the password through
 * ApiClient.setPassWord. When the reply with request code 26 reaches parseResponse, the password
 * is stored through SharedPrefHelper and ConfirmInfoActivity opens with the incoming extras plus a
 * FROM marker.
 */
package com.ixsatra.sports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.Tool;
import com.ixsatra.sports.utils.UIHelper;

public class SetNewPasswordActivity extends BaseActivity implements
        View.OnClickListener {

    private Button commitButton;
    private ImageView backButton;
    private TextView titleView;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    /**
     * The incoming Intent extras, reused as the bundle passed on to ConfirmInfoActivity.
     */
    private Bundle extras;
    private String confirmPassword;
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_password);
        Intent intent = getIntent();
        extras = intent.getExtras();
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_password_again);
        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("设置密码");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both fields are read and trimmed on every click, including back, so password holds the
        // last submitted value when parseResponse runs.
        confirmPassword = confirmPasswordEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();

        switch (id) {
            case R.id.btn_back:
                AppManager.getInstance().finishActivity(this);
                break;
            case R.id.btn_commit:
                // Accepts only trimmed lengths from 6 to 15 that also satisfy Tool.matchPwdRule;
                // for example, a 16-character password is rejected here.
                if (password == null || "".equals(password)
                        || password.length() < 6 || password.length() >= 16 || !Tool.matchPwdRule(password)) {
                    alertDialog("请输入6到16位字母数字密码");
                } else if ("".equals(confirmPassword)) {
                    alertDialog("请在输入一次密码");
                } else if (password.length() < 6 || password.length() > 16) {
                    alertDialog(R.string.login_pwd_err);
                } else if (!password.equals(confirmPassword)) {
                    alertDialog("两次输入密码不匹配！");
                } else {
                    // The request goes out only when checkInternet allows it; the keyboard is
                    // hidden and the loading view shown first.
                    if (checkInternet()) {
                        hideSoftkeboard();
                        showNetLoading();
                        ApiClient.setPassWord(this, password);
                    }
                }
                break;
        }
    }

    @Override
    public boolean processError(ApiResponse request) {
        return super.processError(request);
    }

    public void parseResponse(ApiResponse request) {
        switch (request.getRequestCode()) {
            case 26:
                SharedPrefHelper.resetPassword(password);
                // Adds FROM=recommend to the carried extras before launching with
                // FLAG_ACTIVITY_CLEAR_TOP.
                extras.putString("FROM", "recommend");
                UIHelper.startActivity(ConfirmInfoActivity.class,
                        extras, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
        }
    }
}
