/*
 * Shows one channel's shares in a pull-to-refresh list that loads pages of ten and lets a channel
 * admin open the add-share screen. The channel id, name and admin flag come from the intent
 * extras, and readExtras both applies them and starts each load. Pull gestures, the detail
 * screen's result and a pending RefreshState flag all reload through the page field, which sets
 * the request offset. parseResponse takes the server's replies: code 121 replaces the list on page
 * 0 or appends to it, and once a page comes back short, paging stops. Like and collect taps change
 * the ShareInfo items at once and also send the change to the server.
 */
package com.ixsatra.sports.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.adapter.ListViewNewShareAdapter;
import com.ixsatra.sports.bean.ShareInfo;
import com.ixsatra.sports.listener.ProgressListener;
import com.ixsatra.sports.listener.StateListener;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.ToastHelper;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelShareActivity extends BaseActivity
        implements OnClickListener {

    private PullToRefreshListView listView;
    private ListViewNewShareAdapter adapter;
    /**
     * Backing list for the adapter; parseResponse replaces this object on page 0, so the adapter
     * must be handed each new list.
     */
    private List<ShareInfo> shares = new ArrayList<ShareInfo>();
    private ImageView backButton;
    private TextView titleView;
    private TextView actionButton;
    private int channelId;
    private String channelName;
    /**
     * Zero-based page index; loadShares turns it into the offset pageSize * page.
     */
    private int page = 0;
    private int pageSize = 10;
    /**
     * Share type sent with each list request and passed on to the add-share screen; nothing here
     * changes it from 0.
     */
    private int shareType = 0;
    /**
     * Only the value 1 makes the add button visible.
     */
    private int admin = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_share_layout);
        initViews();
        readExtras();
    }

    /**
     * Reads the extras again on every call, so refreshes reuse the same channel id; without a
     * "channel_id" extra nothing is loaded.
     */
    private void readExtras() {
        Intent intent = getIntent();
        Bundle bd = intent.getExtras();
        if (bd != null && bd.containsKey("channel_name")) {
            channelName = bd.getString("channel_name");
            // The title is the channel name followed by a fixed suffix.
            titleView.setText(channelName + "交易");
        }
        if (bd != null && bd.containsKey("channel_id")) {
            channelId = bd.getInt("channel_id");
            if (bd != null && bd.containsKey("admin")) {
                admin = bd.getInt("admin");
                if (admin == 1) {
                    actionButton.setVisibility(View.VISIBLE);
                }
            }
            // Every load goes through here, with page already set by the caller.
            loadShares();
        }
    }

    private void initViews() {
        actionButton = (TextView) findViewById(R.id.btn_action);
        actionButton.setText("添加");
        actionButton.setOnClickListener(this);
        // Hidden until readExtras finds admin == 1.
        actionButton.setVisibility(View.INVISIBLE);

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);

        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);

        ListView commonListView = listView.getRefreshableView();
        adapter = new ListViewNewShareAdapter(this, shares, R.layout.channel_share_listitem, commonListView);
        adapter.setDeleteClickListener(new ProgressListener() {

            @Override
            public void onEdit(int position) {
            }

            @Override
            public void onDelete(int shareId) {
                ApiClient.deleteChannelShare(ChannelShareActivity.this, shareId);
            }

            @Override
            public void onRepublish(int shareId) {
            }

            @Override
            public void onPause(int shareId) {
            }
        });
        // BOTH allows pull-down refresh and pull-up paging; parseResponse narrows this after a
        // short page.
        listView.setMode(StateModeInfo.Mode.BOTH);

        commonListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bundle data = new Bundle();
                if (shares == null || shares.get(position) == null) {
                    return;
                }
                // The like and collect fields may have been changed locally by taps, so they are
                // copied into the JSON before it goes to the detail screen; a JSONException is
                // ignored and the JSON is sent as it stands.
                JSONObject js = shares.get(position).getJson();
                try {
                    js.put("liked", shares.get(position).liked);
                    js.put("like_count", shares.get(position).likeCount);
                    js.put("collected", shares.get(position).collected);
                    js.put("collect_count", shares.get(position).collectCount);
                } catch (JSONException e) {
                }
                data.putSerializable("share", js.toString());
                data.putBoolean("is_public", true);
                // Request code 1 is the one onActivityResult checks before it reloads.
                UIHelper.startActivityForResult(ChannelShareActivity.this, ChannelShareDetailActivity.class, data, 1);
            }
        });
        commonListView.setAdapter(adapter);

        listView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                page = 0;
                readExtras();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Loads the next page, e.g. page 2 asks for offset 20 with count 10, and
                // parseResponse appends the results.
                page++;
                readExtras();
            }
        });
        adapter.setLikeCollectClickListener(new StateListener() {
            @Override
            public void onLike(int position) {
                ShareInfo s = shares.get(position);
                // Sends the state from before the toggle, then flips it locally; for example
                // liked=1 and likeCount=3 become 0 and 2, and the count never drops below 0.
                ApiClient.doChannelShareLike(ChannelShareActivity.this, s.getShare_id(), s.liked);
                if (s.liked == 1) {
                    s.liked = 0;
                    if (s.likeCount > 0) {
                        s.likeCount--;
                    }
                } else {
                    s.liked = 1;
                    s.likeCount++;
                }
            }

            @Override
            public void onCollect(int position) {
                ShareInfo s = shares.get(position);
                // As with likes, the old collected value is sent before the toggle; the collect
                // count is not changed here.
                ApiClient.doChannelShareCollect(ChannelShareActivity.this, s.getShare_id(), s.collected);
                if (s.collected == 1) {
                    s.collected = 0;
                } else {
                    s.collected = 1;

                    Toast.makeText(ChannelShareActivity.this, "已收藏至个人中心", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the detail screen (request 1) reloads the first page.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            page = 0;
            loadShares();
        }
    }

    private void loadShares() {
        // Turns pull-up paging back on in case an earlier short page turned it off.
        listView.setMode(StateModeInfo.Mode.BOTH);
        ApiClient.getChannelShares(this, channelId, pageSize * page, pageSize, shareType);
    }

    @Override
    protected void onResume() {
        // The flag is cleared in parseResponse once a page of shares arrives, so a set flag
        // triggers one reload from page 0.
        if (RefreshState.isRefreshNeeded()) {
            page = 0;
            loadShares();
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                AppManager.getInstance().finishActivity(this);
                break;
            case R.id.btn_action:
                int flag = SharedPrefHelper.getForbiden();
                // A forbidden flag of 2 blocks sharing and shows a toast in place of opening the
                // add screen.
                if (flag == 2) {
                    ToastHelper.makeText(this, "您已被禁止分享", 1).show();
                    return;
                }
                Bundle data = new Bundle();
                data.putInt("share_type", shareType);
                data.putInt("channel_id", channelId);
                data.putString("channel_name", channelName);
                UIHelper.startActivity(AddShareActivity.class, data, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void parseResponse(ApiResponse request) {
        switch (request.getRequestCode()) {
            case 121:
                JSONObject data = request.getJsonData();
                RefreshState.setRefreshNeeded(false);
                List<ShareInfo> tempData = new ArrayList<ShareInfo>();
                try {
                    // If parsing throws, tempData stays the empty list, which counts as a short
                    // page below.
                    tempData = ShareInfo.praseData(data);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Fewer than pageSize results means no further pages, so only pull-down refresh is
                // left.
                if (tempData.size() < pageSize) {
                    listView.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                }
                if (page == 0) {
                    // Page 0 replaces the whole list, e.g. after a refresh or after returning from
                    // the detail screen.
                    this.shares = tempData;
                } else {
                    for (ShareInfo s : tempData) {
                        shares.add(s);
                    }
                }
                // The adapter gets the current list because page 0 may have swapped in a new list
                // object.
                adapter.setShares(shares);
                adapter.notifyDataSetChanged();
                // Ends the pull indicator for both refresh directions.
                listView.onRefreshComplete();
                break;
            case 122:
                // Reloads the first page from the intent extras.
                page = 0;
                readExtras();
                break;
            case 140:
                // Redraws rows from the current ShareInfo objects, which hold any local like or
                // collect toggles.
                adapter.notifyDataSetChanged();
                break;
            case 141:
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not a key repeat, finishes the screen through AppManager and
        // consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getInstance().finishActivity(this);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
