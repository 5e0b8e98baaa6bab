/*
 * Shows a pull-to-refresh list of channels for the selected category tab, fetched one page at a
 * time, and lets the user follow a channel or open it. loadChannels builds each request from
 * categoryIndex and pageIndex. The tabs, the pull gestures and onResume set these values before
 * calling it. parseResponse then replaces or extends channels and passes the list to the adapter.
 * Tab titles come from the first non-empty response that carries categories, and until then
 * requests use category id 1. A successful follow sets the shared RefreshState flag, and onResume
 * reloads from the first page while that flag is set.
 */
package com.ixsatra.sports.activity;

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
import com.ixsatra.sports.adapter.ListViewAllChannelAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Category;
import com.ixsatra.sports.bean.Channel;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.indicator.TabPageIndicator;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FollowChannelActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private TabPageIndicator tabIndicator;
    private ImageView actionButton;
    private ImageView backButton;
    private PullToRefreshListView refreshListView;
    private ListViewAllChannelAdapter channelAdapter;
    /**
     * Page 0 replaces this reference with the parsed list, and the listeners read it through the
     * field, so they see the current list.
     */
    private List<Channel> channels = new ArrayList<Channel>();
    private ListView listView;
    private int categoryIndex = 0;
    private List<Category> categories;
    /**
     * Zero-based page number; the request offset is pageIndex * pageSize, so page 2 asks for 10
     * items starting at 20.
     */
    private int pageIndex = 0;
    private int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.follow_channel_layout);
        initViews();
        loadChannels();
    }

    @Override
    protected void onResume() {
        // 是否刷新，触发该事件
        if (RefreshState.isRefresh()) {
            // This also fires for a flag set by this screen's own follow action, and it restarts
            // at the first page of the current tab.
            pageIndex = 0;
            loadChannels();
        }
        super.onResume();
    }

    // 初始化界面元素
    private void initViews() {

        actionButton = (ImageView) findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("添加订阅");

        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
        channelAdapter = new ListViewAllChannelAdapter(this, channels, R.layout.channel_listitem);

        listView = refreshListView.getRefreshableView();
        refreshListView.setMode(StateModeInfo.Mode.BOTH);
        listView.setAdapter(channelAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Channel channel = channels.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("channel", channel);
                UIHelper.startActivity(ChannelInfoActivity.class, bundle, 0);
            }
        });
        // Set a listener to be invoked when the list should be refreshed.
        refreshListView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

                pageIndex = 0;
                loadChannels();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                // Advances before loading. If that page comes back empty, parseResponse steps
                // pageIndex back, so a later pull-up asks for the same page again.
                pageIndex++;
                loadChannels();
            }
        });

        channelAdapter.setFollowClickListener(new ListViewAllChannelAdapter.OnFollowClickListener() {
            @Override
            public void onFollowClick(int position) {
                Channel info = channels.get(position);
                // A channel that is already followed (followed == 1) opens its detail page; only
                // an unfollowed one triggers followChannel.
                if (info.followed == 1) {
                    Bundle param = new Bundle();
                    if (channels != null && channels.get(position) != null) {
                        param.putSerializable("channel_id", info.channelId);
                        param.putString("channel_name", info.name);
                        UIHelper.startActivity(ChannelDetailActivity.class, param, 1);
                    }
                }
                else {
                    ApiClient.followChannel(FollowChannelActivity.this, info.channelId, info.followed);
                    // The local flag is flipped right after the request is sent, without waiting
                    // for the reply; the row is redrawn when the 202 response arrives.
                    info.followed = info.followed == 0 ? 1 : 0;
                }
            }
        });
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabIndicator.setOnTabSelectListener(new TabPageIndicator.TabSelectListener() {

            @Override
            public void onTabSelected(int index) {
                // Clears the list and redraws it empty before reloading, so rows from the previous
                // category are not shown while the request runs.
                categoryIndex = index;
                pageIndex = 0;
                channels.clear();
                channelAdapter.notifyDataSetChanged();
                loadChannels();
            }
        });

    }

    private void loadChannels() {
        // Each load re-enables pulling in both directions; a short page in parseResponse narrows
        // this to pull-down only.
        refreshListView.setMode(StateModeInfo.Mode.BOTH);
        showNetLoading();
        int categoryId = 1;
        // categoryIndex is used only once categories has been filled, so requests made before any
        // tabs exist use category id 1.
        if (null != categories && !categories.isEmpty()) {
            categoryId = categories.get(categoryIndex).categoryId;
        }
        ApiClient.getChannelList(FollowChannelActivity.this, categoryId, "", pageIndex * pageSize, pageSize, 0);
    }

    @Override
    public void onClick(View v) {

        int v_id = v.getId();
        switch (v_id) {
        case R.id.btn_back:
            AppManager.getAppManager().finishActivity(FollowChannelActivity.this);
            break;
        case R.id.btn_action:
            UIHelper.startActivity(SearchChannelActivity.class);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back-key event finishes the screen through AppManager; repeated events
        // and other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(FollowChannelActivity.this);
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void parseResponse(ApiResponse request) {

        switch (request.getRequestType()) {

        case 200:
            // Stopping the refresh spinner before parsing ends it even when the response holds no
            // channels.
            refreshListView.onRefreshComplete();
            JSONObject object = request.getData();
            List<Channel> tempData = null;
            if (null != object) {
                tempData = Channel
                    .praseList(object.optJSONArray("channels"));

            }
            if (null != tempData && tempData.size() >= 1) {
                // Categories are read only from a non-empty page, and only while none are stored
                // yet, so the tab titles are set once.
                if (object.has("categories")
                    && (null == categories || categories.isEmpty())) {
                    categories = Category.praseList(object.optJSONArray("categories"));
                    if (null != categories && !categories.isEmpty()) {
                        List<String> strs = new ArrayList<String>();
                        for (int i = 0; i < categories.size(); i++) {
                            strs.add(categories.get(i).categoryName);
                        }
                        tabIndicator.setTabTitles(strs);
                    }
                }
                // A page with fewer than pageSize items, such as 7 of 10, is treated as the last
                // page, so pull-up stays off until the next loadChannels.
                if (tempData.size() < pageSize) {
                    refreshListView.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                }
                if (pageIndex == 0) {
                    // 第一页数据
                    channels = tempData;
                }
                else
                {
                    for (Channel info : tempData) {
                        channels.add(info);
                    }
                }

                channelAdapter.setChannels(channels);
            }
            else {
                // An empty page undoes the pull-up increment; the not-found toast appears only
                // when the list holds nothing at all.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                if (null != channels && channels.size() < 1) {
                    channelAdapter.notifyDataSetChanged();
                    Toast.makeText(this, "抱歉，没有找到相关频道", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        /* 关注接口调用 */
        case 202:
            Toast.makeText(FollowChannelActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
            channelAdapter.notifyDataSetChanged();
            // Setting the shared flag makes this screen's onResume, and any other reader of
            // RefreshState, reload.
            RefreshState.setRefresh(true);
            break;
        default:
            break;
        }
    }

}
