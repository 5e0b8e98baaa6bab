/*
 * Shows a landing screen with three entry buttons and two text links, and marks each entry with a
 * new-message icon when the matching count from the launching intent is above zero. onCreate reads
 * the intent extras before building the views, because initViews uses the three counts to decide
 * which icons to show. All clicks go through one onClick switch. It either finishes the screen
 * through AppManager or starts another screen through UIHelper, and it hands the two golf URLs
 * from the extras to WebViewActivity.
 */
package com.ixsatra.sports.activity.hutong;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.activity.FriendsCircleActivity;
import com.ixsatra.sports.activity.NewChannelActivity;
import com.ixsatra.sports.activity.WebViewActivity;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.UIHelper;

public class MainHutongActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleText;
    private TextView actionButton;

    /**
     * Unread counts from the intent. They stay 0 when no extras arrive, which hides every
     * new-message icon.
     */
    private int teamMsgCount = 0;
    private int tradeMsgCount = 0;
    private int demandMsgCount = 0;
    
    /**
     * Page addresses later handed to WebViewActivity. They start empty and are replaced by
     * whatever the extras hold.
     */
    private String golfRuleUrl = "";
    private String golfDetailUrl = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_hutong_layout);
        // Must run before initViews, which reads the counts this call fills in.
        readExtras();

        initViews();
    }

    /**
     * Reads the unread message counts and the golf page URLs from the launching intent.
     */
    private void readExtras() {
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Bundle.getInt returns 0 for a missing key, so an absent count hides its icon.
                // Bundle.getString returns null for a missing key, which overwrites the empty
                // default.
                teamMsgCount = bundle.getInt("team_msg_count");
                tradeMsgCount = bundle.getInt("trade_msg_count");
                demandMsgCount = bundle.getInt("demand_msg_count");
                golfRuleUrl = bundle.getString("golf_rule_url");
                golfDetailUrl = bundle.getString("golf_detail_url");
            }
        }
    }

    private void initViews() {
        actionButton = (TextView) findViewById(R.id.btn_action);
        // The action button is hidden but still wired to onClick, where its id falls through to
        // the default branch and does nothing.
        actionButton.setVisibility(View.INVISIBLE);
        actionButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("青石书院");

        findViewById(R.id.btn_shares).setOnClickListener(this);
        findViewById(R.id.btn_deals).setOnClickListener(this);
        findViewById(R.id.btn_demand).setOnClickListener(this);
        findViewById(R.id.tv_introduction1).setOnClickListener(this);
        findViewById(R.id.tv_introduction2).setOnClickListener(this);

        // Each icon is shown only for a positive count; zero or a negative count makes it
        // INVISIBLE, which keeps its layout space. For example, teamMsgCount 3 shows the shares
        // icon and 0 hides it.
        if (teamMsgCount > 0) {
            findViewById(R.id.icon_share_new_msg).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.icon_share_new_msg).setVisibility(View.INVISIBLE);
        }
        
        if (tradeMsgCount > 0) {
            findViewById(R.id.icon_trade_new_msg).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.icon_trade_new_msg).setVisibility(View.INVISIBLE);
        }
        
        if (demandMsgCount > 0) {
            findViewById(R.id.icon_demand_new_msg).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.icon_demand_new_msg).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
       super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                AppManager.getInstance().finishActivity(this);
                break;
            case R.id.btn_shares:
                openShares();
                break;
            case R.id.btn_deals:
                openDeals();
                break; 
            case R.id.btn_demand:
                openDemand();
                break;
            case R.id.tv_introduction1:
            	// Both introduction links open WebViewActivity with a title, the URL read from the
            	// extras and sharing turned off. They differ only in the title and URL.
            	Bundle bundle3 = new Bundle();
                bundle3.putString("title", "远帆高尔夫联合会章程");
                bundle3.putString("url", golfRuleUrl);
                bundle3.putBoolean("share", false);
                UIHelper.startActivity(WebViewActivity.class, bundle3, 0);
                break;
            case R.id.tv_introduction2:
                Bundle bundle2 = new Bundle();
                bundle2.putString("title", "远帆高尔夫城市队细则");
                bundle2.putString("url", golfDetailUrl);
                bundle2.putBoolean("share", false);
                UIHelper.startActivity(WebViewActivity.class, bundle2, 0);
                break;
            default:
                break;
        }
    }
    
    private void openShares() {
    	Bundle bundle = new Bundle();
        bundle.putInt("module", 5);
        UIHelper.startActivity(
                NewChannelActivity.class, bundle, 0);
    }
    
    private void openDemand() {
        Bundle param = new Bundle();
        param.putSerializable("group_id", 585);
        param.putString("group_name", "联接名师");
        UIHelper.startActivity(FriendsCircleActivity.class, param, 1);
    }
    
    private void openDeals() {
        UIHelper.startActivity(TeachTeamActivity.class);
    }

    /**
     * The switch has no cases, so every response reaching this screen is ignored.
     */
    @Override
    public void parseResponse(ApiResponse request) {
        switch (request.getRequestType()) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the screen and consumes the key. Repeated events
        // and other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            AppManager.getInstance().finishActivity(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
