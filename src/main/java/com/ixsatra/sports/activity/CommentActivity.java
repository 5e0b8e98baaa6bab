/*
 * Sets up a comment screen's title bar with a submit label and a back button, and closes the
 * screen through AppManager when the back button or the back key is pressed.
 */
package com.ixsatra.sports.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.UIHelper;

public class CommentActivity extends BaseActivity
        implements OnClickListener {

    private Button backButton;
    private Button actionButton;
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_comment_layout);
        // This method only binds the title-bar views.
        initViews();
    }

    private void initViews() {
        actionButton = (Button) findViewById(R.id.btn_action);
        actionButton.setText("提交");
        actionButton.setVisibility(View.VISIBLE);
        // The submit button gets this activity as its listener, but onClick has no case for its
        // id.
        actionButton.setOnClickListener(this);

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("添加评论");
    }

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
            // Opens the login screen when a view with the login id is clicked.
            case R.id.btn_login:
                UIHelper.startActivity(LoginActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void parseResponse(ApiResponse request) {
        // Reads the request code only; no response changes the screen.
        request.getRequestCode();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key repeats are ignored, so a held back key finishes the screen only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getInstance().finishActivity(this);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
