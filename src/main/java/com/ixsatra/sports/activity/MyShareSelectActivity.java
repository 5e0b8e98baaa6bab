/*
 * Offers a choice between a user's shares and deals, passing all launch extras to MyShareActivity
 * with share_type set to 1 for shares or 0 for deals. It sends no requests, so parseResponse
 * handles no action ids.
 */
package com.ixsatra.sports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.UIHelper;

/**
 * 
 * @Description Activity展示我的分享列表
 */
public class MyShareSelectActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private TextView actionButton;
    /**
     * Holds the launch extras, or null when the intent had none; each button tap reuses and
     * updates it.
     */
    private Bundle params = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_select_layout);
        Intent intent = getIntent();
        if (intent != null) {
            params = intent.getExtras();
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        actionButton = (TextView) findViewById(R.id.btn_action);
        actionButton.setVisibility(View.INVISIBLE);
        actionButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        // The title names the user from the user_name extra, or falls back to the own-list title
        // when that extra is absent or empty.
        if (params == null || TextUtils.isEmpty(params.getString("user_name")))
            titleView.setText("我的分享");
        else
            titleView.setText(params.getString("user_name") + "的分享");
        findViewById(R.id.btn_shares).setOnClickListener(this);
        findViewById(R.id.btn_deals).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
        case R.id.btn_back:
            AppManager.getInstance().finishActivity(this);
            break;
        case R.id.btn_shares:
            // A new Bundle is made only when the launch had no extras; otherwise user_id and
            // user_name travel along with share_type.
            if (params == null) {
                params = new Bundle();
            }
            // The value is written into the same Bundle each time, so a later tap overwrites the
            // earlier choice.
            params.putInt("share_type", 1);
            UIHelper.startActivity(MyShareActivity.class, params, 0);
            break;
        case R.id.btn_deals:
            if (params == null) {
                params = new Bundle();
            }
            params.putInt("share_type", 0);
            UIHelper.startActivity(MyShareActivity.class, params, 0);
            break;
        }
    }

    @Override
    public void parseResponse(ApiResponse request) {
        switch (request.getActionId()) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back-key event finishes the screen; repeats fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0)// 判断是否是后退键
        {
            AppManager.getInstance().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
