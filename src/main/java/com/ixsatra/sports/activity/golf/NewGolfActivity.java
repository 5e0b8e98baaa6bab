/*
 * Golf hub screen that turns taps on its tiles into navigation. onCreate sets the layout, copies
 * message counts and two URLs from the launching intent, then wires the header and every tile to
 * this activity's single onClick. onClick dispatches on the view id: each tile either starts
 * another screen through UIHelper.startActivity with a Bundle of parameters, or shows a "coming
 * soon" toast. The header back button and the hardware back key both close the screen through
 * AppManager.
 */
package com.ixsatra.sports.activity.golf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.activity.FriendsCircleActivity;
import com.ixsatra.sports.activity.NewChannelActivity;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.activity.hutong.TeachTeamActivity;

public class NewGolfActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView ;
    private TextView actionButton;
    private int teamMsgCount = 0;
    private int tradeMsgCount = 0;
    private int demandMsgCount = 0;
    private String golfRuleUrl = "";
    private String golfDetailUrl = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there looks up views
        // in this layout.
        setContentView(R.layout.new_main_layout);
        readExtras();
        initViews();
    }


    /**
     * Leaves the field defaults in place when there is no intent or no extras; otherwise
     * Bundle.getInt gives 0 and getString gives null for any missing key, so a partial Bundle can
     * replace the "" URL defaults with null.
     */
    private void readExtras(){
        Intent intent = this.getIntent();
        if(intent == null){
            return;
        }
        Bundle data = intent.getExtras();
        if(data ==null){
            return;
        }
        teamMsgCount = data.getInt("team_msg_count");
        tradeMsgCount = data.getInt("trade_msg_count");
        demandMsgCount = data.getInt("demand_msg_count");
        golfRuleUrl = data.getString("golf_rule_url");
        golfDetailUrl = data.getString("golf_detail_url");
    }
    private void initViews(){

        actionButton = (TextView) findViewById(R.id.btn_action);
        // INVISIBLE hides the header action button but keeps its space, so the title keeps its
        // position in the header layout.
        actionButton.setVisibility(View.INVISIBLE);
        actionButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("环球高尔夫联盟");

        this.findViewById(R.id.golf_team).setOnClickListener(this);
        this.findViewById(R.id.golf_share).setOnClickListener(this);
        this.findViewById(R.id.golf_jifen).setOnClickListener(this);
        this.findViewById(R.id.golf_qiuchang).setOnClickListener(this);
        this.findViewById(R.id.golf_tool).setOnClickListener(this);
        this.findViewById(R.id.golf_yueqiu).setOnClickListener(this);
        this.findViewById(R.id.golf_qiuchang_share).setOnClickListener(this);
        this.findViewById(R.id.golf_tool_share).setOnClickListener(this);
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
            case R.id.golf_team: //战队
                // The team screen is opened with an empty Bundle and request code 0, and the
                // new-message badge is hidden first so it is cleared as soon as the tile is
                // tapped.
                Bundle bundle = new Bundle();
                this.findViewById(R.id.icon_share_new_msg).setVisibility(View.INVISIBLE);
                UIHelper.startActivity(TeachTeamActivity.class,bundle,0);
                break;
            case R.id.golf_share://分享
                openShareCircle();
                break;
            case R.id.golf_jifen://积分
                Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
                break;
            case R.id.golf_qiuchang://球场
                openVenueChannel();
                break;
            case R.id.golf_tool://球具
                openToolChannel();
                break;
            case R.id.golf_yueqiu://约球
                Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
                break;
            case R.id.golf_qiuchang_share://球场分享
                Bundle bundle_q = new Bundle();
                // Each share tile differs only in the group_id and group_name it hands to
                // FriendsCircleActivity; the id is boxed to an Integer by putSerializable, so the
                // receiver must read it as a Serializable or int extra with the same key.
                bundle_q.putSerializable("group_id",643);
                bundle_q.putString("group_name","球场分享");
                UIHelper.startActivity(FriendsCircleActivity.class,bundle_q,Activity.RESULT_FIRST_USER);
                break;
            case R.id.golf_tool_share://球具分享
                Bundle bundle_t = new Bundle();
                bundle_t.putSerializable("group_id",644);
                bundle_t.putString("group_name","球具分享");
                UIHelper.startActivity(FriendsCircleActivity.class,bundle_t,Activity.RESULT_FIRST_USER);
                break;
            default:
                break;
        }
    }

    /**
     * The venue and equipment channels share NewChannelActivity and differ only by the "module"
     * value, 3 here and 4 in openToolChannel.
     */
    private void openVenueChannel(){
        Bundle bundle = new Bundle();
        bundle.putInt("module", 3);
        UIHelper.startActivity(NewChannelActivity.class, bundle, 0);
    }
    private void openToolChannel(){
        Bundle bundle = new Bundle();
        bundle.putInt("module", 4);
        UIHelper.startActivity(NewChannelActivity.class, bundle, 0);
    }

    private void openShareCircle(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("group_id",574);
        bundle.putString("group_name","高球分享");
        UIHelper.startActivity(FriendsCircleActivity.class,bundle,Activity.RESULT_FIRST_USER);
    }


    @Override
    public void parseResponse(ApiResponse request) {
        request.getFunctionId();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is consumed, where repeat count is 0; repeats from a held key,
        // and all other keys, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getInstance().finishActivity(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
