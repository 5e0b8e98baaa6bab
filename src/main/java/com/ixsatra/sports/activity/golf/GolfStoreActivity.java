/*
 * Shows a brand store menu with three entries, shares, deals and demands, each with a new-message
 * badge whose starting visibility comes from counts in the intent extras. onCreate calls
 * parseIntent before initViews, since initViews uses the counts to set each badge. Tapping an
 * entry hides its badge and opens ShareActivity or DemandActivity with type values in a Bundle;
 * the counts themselves are never updated after creation.
 */
package com.ixsatra.sports.activity.golf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.activity.DemandActivity;
import com.ixsatra.sports.activity.ShareActivity;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.UIHelper;

public class GolfStoreActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView actionButton;
    private TextView titleView;
    /**
     * Missing extras leave all three counts at 0, because Bundle.getInt returns 0 for absent keys;
     * only values above 0 show a badge, so a negative count hides it too.
     */
    private int shareMsgCount = 0;
    private int tradeMsgCount = 0;
    private int demandMsgCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_store_layout);
        parseIntent();
        initViews();
    }

    private void parseIntent() {
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                shareMsgCount = bundle.getInt("share_msg_count");
                tradeMsgCount = bundle.getInt("trade_msg_count");
                demandMsgCount = bundle.getInt("demand_msg_count");
            }
        }
    }

    private void initViews() {
        actionButton = (TextView) findViewById(R.id.btn_action);
        // The action button is hidden and onClick has no case for it, so the title bar offers only
        // back and the title.
        actionButton.setVisibility(View.INVISIBLE);
        actionButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("品牌专卖店");

        findViewById(R.id.btn_shares).setOnClickListener(this);
        findViewById(R.id.btn_deals).setOnClickListener(this);
        findViewById(R.id.btn_demand).setOnClickListener(this);

        // Hidden badges use INVISIBLE rather than GONE, so they keep their space and the layout
        // does not shift when one appears.
        if (shareMsgCount > 0) {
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

    /**
     * Badges are not re-evaluated on return from a child screen, so a badge hidden by a tap stays
     * hidden for the rest of this activity's life.
     */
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
            case R.id.btn_demand: {
                // The badge is hidden before the demand screen starts; channel_type 1 is the only
                // parameter sent.
                findViewById(R.id.icon_demand_new_msg)
                        .setVisibility(View.INVISIBLE);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("channel_type", 1);
                UIHelper.startActivity(DemandActivity.class, bundle2, 0);
            }
            break;
            // Shares and deals open the same ShareActivity and differ only in share_type, 1 for
            // shares and 0 for deals; both send channel_type 1.
            case R.id.btn_shares: {
                Bundle bundle = new Bundle();
                bundle.putInt("share_type", 1);
                bundle.putInt("channel_type", 1);
                findViewById(R.id.icon_share_new_msg).setVisibility(
                        View.INVISIBLE);
                UIHelper.startActivity(ShareActivity.class, bundle, 0);
            }
            break;
            case R.id.btn_deals: {
                Bundle bundle = new Bundle();
                bundle.putInt("share_type", 0);
                bundle.putInt("channel_type", 1);
                findViewById(R.id.icon_trade_new_msg).setVisibility(
                        View.INVISIBLE);
                UIHelper.startActivity(ShareActivity.class, bundle, 0);
            }
            break;
        }
    }

    /**
     * No request is sent from this screen; the reply id is read but nothing is done with it.
     */
    @Override
    public void parseResponse(ApiResponse request) {
        request.getRequestId();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event closes the screen and returns true to stop default
        // handling; events repeated while the key is held (repeat count 1, 2, ...) go to the
        // superclass instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getInstance().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
