/*
 * Shows a pull-to-refresh list of channels for the module number passed in the launching intent,
 * with the title, search hint and action button picked by that number. onCreate reads the module,
 * builds the views and requests the first page. Pull-down resets pageIndex to 0, pull-up advances
 * it, and every load goes through loadChannels to ApiClient, whose answer arrives in
 * parseResponse. Response 203 rebuilds or extends the shared channels list and hands it to the
 * adapter. Response 202 redraws the rows and raises the RefreshState flag that onResume checks to
 * reload page 0.
 */
package com.ixsatra.sports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.baojian.MyBaojianActivity;
import com.ixsatra.sports.adapter.ListViewAllChannelAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Channel;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewChannelActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView actionButton;
    private ImageView backButton;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    /**
     * Backing list shared with the adapter; parseResponse may swap in a different list object, so
     * after each load the adapter is re-pointed with setChannels.
     */
    private List<Channel> channels = new ArrayList<Channel>();
    private ListViewAllChannelAdapter adapter;
    private int module = 0;//0是赞助商   1是分享会   2是保健   3球场导航

    /**
     * Zero-based page number: pull-down resets it and pull-up increments it before the request;
     * parseResponse rebuilds the list when it is 0 and appends otherwise.
     */
    private int pageIndex = 0;
    /**
     * Rows requested per page; the request offset is pageIndex * pageSize.
     */
    private int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.team_layout);
        readExtras();
        initViews();
        loadChannels();
    }

    @Override
    protected void onResume() {
        // The shared flag may be set by another screen, or by this one on response 202; when it is
        // set, the list restarts from page 0. The flag is not cleared here.
        if (RefreshState.isRefreshNeeded()) {
            pageIndex = 0;
            loadChannels();
        }
        super.onResume();
    }

    // reads the module passed in the intent extras
    private void readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // getInt returns 0 when the key is absent, so a missing extra selects module 0.
                module = bundle.getInt("module");
            }
        }
    }

    private void initViews() {

        actionButton = (TextView) findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);
        actionButton.setText("我的");
        actionButton.setVisibility(View.VISIBLE);

        // Module numbers outside 0–5 match no branch and keep the default label with the button
        // visible.
        if (module == 1) {
            actionButton.setText("我的分享会");
        } else if (module == 2) {
            actionButton.setText("我的档案");
        } else if (module == 3) {
            actionButton.setVisibility(View.INVISIBLE);
        } else if (module == 4) {
            actionButton.setVisibility(View.INVISIBLE);
        } else if (module == 5) {
            actionButton.setVisibility(View.INVISIBLE);
        } else if (module == 0) {
            actionButton.setVisibility(View.INVISIBLE);
        }

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        // The default title stays for any module that none of the branches below match.
        titleView.setText("   云商频道");
        if (module == 1) {
            titleView.setText("   环球分享会");
        } else if (module == 2) {
            titleView.setText("   环球保健");
        } else if (module == 3) {
            titleView.setText("球场导航");
        } else if (module == 4) {
            titleView.setText("装备");
        } else if (module == 5) {
            titleView.setText("艺品会");
        } else if (module == 0) {
            titleView.setText("赞助商");
        }

        // The search box only shows a hint; tapping rl_searchbox opens SearchChannelActivity with
        // the module instead.
        TextView et = (TextView) findViewById(R.id.et_search);
        et.setText("搜索所有频道");
        if (module == 1) {
            et.setText("搜索所有分享会");
        } else if (module == 2) {
            et.setText("搜索所有保健");
        } else if (module == 3) {
            et.setText("搜索所有球场");
        } else if (module == 4) {
            et.setText("搜索所有装备");
        } else if (module == 5) {
            et.setText("搜索所有艺品会");
        } else if (module == 0) {
            et.setText("搜索所有赞助商");
        }
        findViewById(R.id.rl_searchbox).setOnClickListener(this);

        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
        adapter = new ListViewAllChannelAdapter(this, channels,
                R.layout.channel_listitem);
        listView = refreshListView.getRefreshableView();

        // BOTH enables pull-down and pull-up; loadChannels sets it again before each request.
        refreshListView.setMode(StateModeInfo.Mode.BOTH);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // position indexes channels directly, including the header rows parseResponse
                // inserts. A TYPE_TITLE row matches neither branch, so tapping a header does
                // nothing.
                Channel channel = channels.get(position);
                Bundle bundle = new Bundle();
                // Ordinary channels open ChannelDetailActivity and TYPE_FIRST entries open
                // SecondChannelActivity; both get the id, name and module.
                if (channel.type == Channel.TYPE_NORMAL) {
                    bundle.putInt("channel_id", channel.channelId);
                    bundle.putString("channel_name", channel.name);
                    bundle.putInt("module", module);
                    UIHelper.startActivity(ChannelDetailActivity.class, bundle,
                            0);
                } else if (channel.type == Channel.TYPE_FIRST) {
                    bundle.putInt("channel_id", channel.channelId);
                    bundle.putString("channel_name", channel.name);
                    bundle.putInt("module", module);
                    UIHelper.startActivity(SecondChannelActivity.class, bundle,
                            0);
                }

            }
        });
        refreshListView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase pull) {
                pageIndex = 0;
                loadChannels();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase pull) {
                // Incremented before the request, so going from page 0 to 1 asks for offset 10.
                ++pageIndex;
                loadChannels();
            }
        });
        adapter.setFollowClickListener(new ListViewAllChannelAdapter.OnFollowClickListener() {

            @Override
            public void onFollowClick(int position) {
                Channel info = channels.get(position);
                // An already-followed channel opens its detail screen instead of toggling.
                if (info.followed == 1) {
                    Bundle param = new Bundle();
                    if (channels != null && channels.get(position) != null) {
                        param.putSerializable("channel_id", info.channelId);
                        param.putString("channel_name", info.name);
                        UIHelper.startActivity(ChannelDetailActivity.class,
                                param, 1);
                    }
                } else {
                    // The current followed value is sent unchanged and then flipped locally before
                    // any response arrives: 0 becomes 1, and any other value reaching this branch
                    // becomes 0. The adapter is only notified when response 202 comes back.
                    ApiClient.followChannel(NewChannelActivity.this,
                            info.channelId, info.followed);
                    info.followed = (info.followed == 0) ? 1 : 0;
                }
            }
        });
    }

    private void loadChannels() {
        refreshListView.setMode(StateModeInfo.Mode.BOTH);
        showNetLoading();
        // Example: pageIndex 2 with pageSize 10 requests 10 rows starting at offset 20; the result
        // comes back through parseResponse.
        ApiClient.getFirstChannelList(NewChannelActivity.this, "", pageIndex
                * pageSize, pageSize, module);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                AppManager.getAppManager().finishActivity(this);
                break;
            case R.id.rl_searchbox:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("module", module);
                UIHelper.startActivity(SearchChannelActivity.class, bundle1, 0);
                break;
            case R.id.btn_action:
                Bundle bundle = new Bundle();
                // Module 2 opens MyBaojianActivity with an empty bundle; every other module opens
                // ChannelActivity with the module number.
                if (module == 2) {
                    UIHelper.startActivity(MyBaojianActivity.class, bundle, 0);
                    break;
                } else {
                    bundle.putInt("module", module);
                    UIHelper.startActivity(ChannelActivity.class, bundle, 0);
                    break;
                }

        }
    }

    @Override
    public void parseResponse(ApiResponse request) {
        switch (request.getRequestType()) {
            case 202:
                Toast.makeText(NewChannelActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                // Redraws the rows so a followed flag flipped in onFollowClick shows up, and marks
                // the lists as stale for onResume.
                adapter.notifyDataSetChanged();
                RefreshState.setRefreshNeeded(true);
                break;
            case 203:
                // The spinner stops before parsing, so it ends even when the body is empty.
                refreshListView.onRefreshComplete();
                JSONObject jsonObject = request.getJsonData();
                // The channels key holds hot channels and firstChannels the full list; either key
                // may be missing, which leaves its list null.
                List<Channel> hotChannel = null;
                if (jsonObject != null && jsonObject.has("channels")) {
                    hotChannel = Channel.praseList(jsonObject
                            .optJSONArray("channels"));
                }
                List<Channel> channelList = null;
                if (jsonObject != null && jsonObject.has("firstChannels")) {
                    channelList = Channel.praseFirstList(jsonObject
                            .optJSONArray("firstChannels"));
                }
                // On the first page the list is rebuilt as hot title + hot channels, followed by
                // all-channels title + all channels when firstChannels is non-empty; if neither is
                // present the previous contents stay.
                if (pageIndex == 0) {
                    if (hotChannel != null && !hotChannel.isEmpty()) {
                        Channel hotTitle = new Channel();
                        hotTitle.type = Channel.TYPE_TITLE;
                        hotTitle.name = "热门频道";
                        if (module == 1) {
                            hotTitle.name = "热门分享会";
                        } else if (module == 2) {
                            hotTitle.name = "热门保健";
                        } else if (module == 3) {
                            hotTitle.name = "热门球场";
                        } else if (module == 4) {
                            hotTitle.name = "热门装备";
                        } else if (module == 5) {
                            hotTitle.name = "热门艺品会";
                        } else if (module == 0) {
                            hotTitle.name = "热门赞助商";
                        }
                        // The header goes in at index 0 and the parsed list becomes the backing
                        // list itself. Example: 3 hot and 5 first-level channels give 10 rows:
                        // header, 3 hot, header, 5.
                        hotChannel.add(0, hotTitle);
                        channels = hotChannel;
                    }
                    if (channelList != null && !channelList.isEmpty()) {
                        Channel allChannelTitle = new Channel();
                        allChannelTitle.type = Channel.TYPE_TITLE;
                        allChannelTitle.name = "所有频道";
                        if (module == 1) {
                            allChannelTitle.name = "所有分享会";
                        } else if (module == 2) {
                            allChannelTitle.name = "所有保健";
                        } else if (module == 3) {
                            allChannelTitle.name = "所有球场";
                        } else if (module == 4) {
                            allChannelTitle.name = "所有装备";
                        } else if (module == 5) {
                            allChannelTitle.name = "所有艺品会";
                        } else if (module == 0) {
                            allChannelTitle.name = "所有赞助商";
                        }
                        // Without hot channels the list still holds an earlier load, so it is
                        // emptied first.
                        if (hotChannel == null || hotChannel.isEmpty()) {
                            channels.clear();
                        }
                        channels.add(allChannelTitle);
                        channels.addAll(channelList);
                    }

                } else if (channelList != null && !channelList.isEmpty()) {
                    for (Channel info : channelList) {
                        channels.add(info);
                    }
                }
                // Needed because channels may now be a different list object from the one the
                // adapter was built with.
                adapter.setChannels(channels);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the screen through AppManager and consumes the
        // key; auto-repeats and other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
