/*
 * Shows a static management screen: a title bar with the login button hidden, and a tips image
 * that opens WebViewActivity with a fixed page, a title and the share flag set. It sends no
 * requests, so parseResponse acts on nothing, and the back key leaves through UIHelper.Exit.
 */
package com.ixsatra.sports.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.UIHelper;

public class OldManagementActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView actionButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.managment_layout);
        initViews();
    }

    // sets up the title bar and the tips image
    private void initViews() {

        actionButton = (TextView) findViewById(R.id.btn_login);
        actionButton.setVisibility(View.INVISIBLE);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("管理中心");

        // The tips image is the only view wired to onClick here.
        findViewById(R.id.iv_weixin_tips).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_weixin_tips:
                Bundle bundle = new Bundle();
                // Title, share flag and url travel to WebViewActivity as bundle extras.
                bundle.putString("title", "环球体育");
                bundle.putBoolean("share", true);
                bundle.putString("url", "http://mp.weixin.qq.com/s?__biz=MjM5NjI3MzE4OQ==&mid=202563146&idx=1&sn=c68eddad8e4410b764bc1335c68e6420&scene=1&from=singlemessage&isappinstalled=0#rd");
                UIHelper.startActivity(WebViewActivity.class, bundle, 0);
                break;
        }
    }

    @Override
    public void parseResponse(ApiResponse request) {
        request.getRequestType();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            // Unlike the other screens, which call AppManager.finishActivity, the first back press
            // here calls UIHelper.Exit and consumes the key.
            UIHelper.Exit(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
