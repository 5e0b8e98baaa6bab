/*
 * Entry screen with three buttons that open the code-login, password-login or register screen
 * through UIHelper. The activity handles its own clicks in onClick by switching on the view id.
 * The title is set to the app name, and the back button is wired but hidden. The back key calls
 * UIHelper.Exit instead of the default back handling.
 */
package com.ixsatra.sports.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.utils.UIHelper;

/**
 * 欢迎界面，提供登录与注册入口
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;

    private Button codeLoginButton;

    private Button commonLoginButton;

    private Button registerButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        initOthers();
    }

    /**
     * 初始其余的
     */
    private void initOthers() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.app_name));

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        // INVISIBLE keeps the button's space in the title bar while hiding it; its click case
        // still finishes the activity if it is ever shown.
        backButton.setVisibility(View.INVISIBLE);

        codeLoginButton = (Button) findViewById(R.id.btn_code_login);
        commonLoginButton = (Button) findViewById(R.id.btn_common_login);
        registerButton = (Button) findViewById(R.id.btn_register);

        codeLoginButton.setOnClickListener(this);
        commonLoginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                AppManager.getInstance().finishActivity(this);
                break;

            case R.id.btn_code_login:
                // Each login or register button opens its screen by class without finishing this
                // one.
                UIHelper.startActivity(RecommendLoginActivity.class);
                break;

            case R.id.btn_common_login:
                UIHelper.startActivity(LoginActivity.class);
                break;

            case R.id.btn_register:
                UIHelper.startActivity(RegisterActivity.class);
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Only the first back-key event, with repeat count 0, calls UIHelper.Exit and is consumed;
        // held-key repeats and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            result = true;
            UIHelper.Exit(this);
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
