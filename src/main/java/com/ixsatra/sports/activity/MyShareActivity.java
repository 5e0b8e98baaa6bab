/*
 * Lists a user's shares or deals page by page; the choice comes from the share_type extra, read
 * once in onCreate, which also sets the title, the tab labels and the type sent with every
 * request. onResume reads the user extras and reloads page 0. loadShares sends the request, and
 * parseResponse merges the returned beans into the adapter. The raw rows are kept by folding each
 * later page's "shares" array into the newest response, and row taps and edits read that merged
 * array by position. Tabs switch listings and restart paging, and answers to delete, pause and
 * republish reload the current tab.
 */
package com.ixsatra.sports.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.adapter.ListViewShareAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.ShareInfo;
import com.ixsatra.sports.listener.ItemListener;
import com.ixsatra.sports.listener.ProgressListener;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.ThreeTabLayout;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Activity展示我的分享列表
 */
public class MyShareActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private TextView actionButton;
    private PullToRefreshListView pullRefreshList;
    private ListViewShareAdapter shareAdapter;
    /**
     * Bean list bound to the adapter; it is replaced on page 0 and appended to on later pages.
     */
    private List<ShareInfo> shares = new ArrayList<ShareInfo>();
    private List<ShareInfo> pausedShares = new ArrayList<ShareInfo>();
    private List<ShareInfo> collectedShares = new ArrayList<ShareInfo>();
    private String userId;
    private String userName;
    private boolean isMyShare = false;
    /**
     * Newest response body; on later pages its "shares" array holds the entries of every page
     * loaded since page 0.
     */
    private JSONObject sharesJson;
    private String[] shareTabTitles = { "现有分享", "暂停分享", "收藏分享" };
    private String[] dealTabTitles = { "现有交易", "暂停交易", "收藏交易" };
    private ThreeTabLayout tabLayout;
    /**
     * Tab 2 requests collected items; other tab values go to getShares as the listing status.
     */
    private int currentTab = 0;
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Read only in onCreate and passed unchanged to every request and to the add screen.
     */
    private int shareType = 0;// 0:交易 1：分享

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("share_type")) {
                // Read before initViews, which picks the title and tab labels from it; without the
                // extra the screen shows deals.
                shareType = bundle.getInt("share_type");
            }
        }
        initViews();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so page 0 is reloaded each time.
        readExtras();
        super.onResume();
    }

    private void readExtras() {
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        if (data != null && data.containsKey("user_name")) {
            userName = data.getString("user_name");
            // With a user_name extra the title names that user; otherwise the own-list title from
            // initViews stays.
            if (shareType == 1) {
                titleView.setText(userName + "的分享");
            } else {
                titleView.setText(userName + "的交易");
            }
        }
        if (data != null && data.containsKey("user_id")) {
            userId = data.getString("user_id");
        } else {
            userId = SharedPrefHelper.getUserId();
        }
        // Own-list mode turns on owner actions in the adapter and shows the tabs; without a
        // user_id extra the ids always match.
        if (userId.equals(SharedPrefHelper.getUserId())) {
            shareAdapter.setMyShare(true);
            isMyShare = true;
        }
        if (isMyShare) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
        // Restarts paging so the response replaces the current rows.
        pageIndex = 0;
        loadShares();

    }

    private void loadShares() {
        // Pull-up is enabled before each request and turned off in parseResponse when a short page
        // arrives.
        pullRefreshList.setMode(StateModeInfo.Mode.BOTH);
        showNetLoading();
        if (currentTab == 2) {
            // Example: pageIndex 2 on the collect tab asks for offset 20, count 10, filtered by
            // shareType but not by user.
            ApiClient.getShareCollect(this, shareType, pageSize * pageIndex,
                    pageSize);
        } else {
            ApiClient.getShares(this, userId, pageSize * pageIndex, pageSize,
                    currentTab, shareType);
        }

    }

    private void initViews() {

        actionButton = (TextView) findViewById(R.id.btn_action);
        actionButton.setText("添加");
        actionButton.setOnClickListener(this);
        // INVISIBLE keeps the button's space in the bar; the button is hidden when either stored
        // value equals 2.
        if (SharedPrefHelper.getUserType() == 2
                || SharedPrefHelper.getForbiden() == 2) {
            actionButton.setVisibility(View.INVISIBLE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
        }
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);

        if (shareType == 1) {
            titleView.setText("我的分享");
        } else {
            titleView.setText("我的交易");
        }
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
        shareAdapter = new ListViewShareAdapter(MyShareActivity.this, shares,
                R.layout.share_listitem);
        pullRefreshList.setMode(StateModeInfo.Mode.BOTH);
        // Hidden until a response holds at least one row.
        pullRefreshList.setVisibility(View.GONE);
        pullRefreshList.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 下拉刷新操作
                pageIndex = 0;
                // Pull-down reloads page 0, replacing the rows.
                loadShares();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 上拉刷新操作
                pageIndex++;
                // Pull-up asks for the next page, which parseResponse appends.
                loadShares();

            }
        });
        ListView commonListView = pullRefreshList.getRefreshableView();
        commonListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                            View view, int position, long id) {
                        Bundle params = new Bundle();
                        // Row details come from the "shares" array gathered over the loaded pages.
                        // Nothing happens before the first response.
                        if (sharesJson != null) {
                            // Position N reads entry N of the response's "shares" array, which
                            // parseResponse merges across pages.
                            JSONArray sharesArr = sharesJson
                                    .optJSONArray("shares");
                            JSONObject shareJson = null;
                            try {
                                shareJson = (JSONObject) sharesArr
                                        .get(position);

                                params.putSerializable("share",
                                        shareJson.toString());
                                // is_public is false only on the paused tab (1).
                                params.putBoolean("is_my_share", isMyShare);
                                if (currentTab == 1)
                                    params.putBoolean("is_public", false);
                                else

                                    params.putBoolean("is_public", true);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A JSONException leaves the Bundle incomplete, but the detail screen
                            // is still opened.
                            UIHelper.startActivity(ShareDetailActivity.class,
                                    params, 0);
                        }
                    }
                });
        commonListView.setAdapter(shareAdapter);
        shareAdapter.setShareListener(new ProgressListener() {
            @Override
            public void onDelete(int shareId) {
                confirmDelete(shareId);
            }

            @Override
            public void onEdit(int position) {
                Bundle params = new Bundle();
                if (sharesJson != null) {
                    JSONArray sharesArr = sharesJson.optJSONArray("shares");
                    JSONObject shareJson = null;
                    try {
                        // Uses the same position lookup as a row tap; the add screen is reused as
                        // the editor with the row's JSON.
                        shareJson = (JSONObject) sharesArr.get(position);
                        params.putSerializable("share", shareJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // FLAG_ACTIVITY_CLEAR_TOP is passed here, while the other launches in this
                    // class pass 0.
                    UIHelper.startActivity(AddShareActivity.class, params,
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);

                }
            }

            @Override
            public void onRepublish(int shareId) {
                // Republish is sent without confirmation, while delete and pause ask first.
                ApiClient.reShare(MyShareActivity.this, shareId);
            }

            @Override
            public void onPause(int shareId) {
                confirmPause(shareId);
            }

        });
        tabLayout = (ThreeTabLayout) findViewById(R.id.tab_share);
        // Shown by default; readExtras hides it when another user's list is shown.
        tabLayout.setVisibility(View.VISIBLE);
        if (shareType == 1)
            tabLayout.setTitles(shareTabTitles);
        else
            tabLayout.setTitles(dealTabTitles);
        tabLayout.setTabSelectListener(new ItemListener() {

            @Override
            public void onSelected(int flag) {
                switchTab(flag);

            }
        });

    }

    // 弹出窗口提醒删除
    private void confirmDelete(final int shareId) {

        AlertDialog dialog = new AlertDialog.Builder(this).setMessage("确认删除分享？")
                .setPositiveButton(R.string.common_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                            }
                        }).setNegativeButton(R.string.common_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface,
                                    int which) {

                                // OK is on the negative slot and is the only button that sends the
                                // delete.
                                ApiClient
                                        .deleteShare(MyShareActivity.this,
                                                shareId);
                            }
                        }).create();
        dialog.show();
    }

    private void confirmPause(final int shareId) {

        AlertDialog dialog = new AlertDialog.Builder(this).setMessage("确认暂停分享？")
                .setPositiveButton(R.string.common_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                            }
                        }).setNegativeButton(R.string.common_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface,
                                    int which) {

                                // As in confirmDelete, only the OK button sends the pause request.
                                ApiClient.cancelShare(MyShareActivity.this,
                                        shareId);
                            }
                        }).create();
        dialog.show();
    }

    private void switchTab(int flag) {
        // Also used after the delete, pause and republish answers, to reload the current tab from
        // page 0.
        currentTab = flag;
        // Clearing first empties the view at once and lets parseResponse show the empty toast for
        // an empty tab.
        shares.clear();
        shareAdapter.notifyDataSetChanged();
        shareAdapter.setShareStatus(currentTab);
        pageIndex = 0;
        loadShares();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
        case R.id.btn_back:
            AppManager.getInstance().finishActivity(this);
            break;
        case R.id.btn_action:
            Bundle bundle = new Bundle();
            // The add screen receives the same share_type this list uses.
            bundle.putInt("share_type", shareType);
            UIHelper.startActivity(AddShareActivity.class, bundle, 0);
            break;
        }
    }

    @Override
    public void parseResponse(ApiResponse request) {
        switch (request.getActionId()) {
        // Both action ids carry a page of shares and are handled the same way.
        case 121:
        case 145:
            List<ShareInfo> tempData = null;
            pullRefreshList.onRefreshComplete();
            // Kept so the rows that earlier pages delivered can be extended with this page's rows.
            JSONObject lastJson = sharesJson;
            sharesJson = request.getResultJson();
            try {
                // A parse error is ignored and leaves tempData null, which is handled below as an
                // empty page.
                tempData = ShareInfo.praseData(sharesJson);
            } catch (JSONException e) {

            }
            // On later pages, the previous merged array gets this page's entries appended and is
            // stored back in the new response. Example: after pages 0 and 1 of 10 rows each, page
            // 2 leaves 30 entries under "shares". Page 0 keeps the response as received.
            if (pageIndex > 0 && lastJson != null && sharesJson != null) {
                JSONArray allArr = lastJson.optJSONArray("shares");
                JSONArray pageArr = sharesJson.optJSONArray("shares");
                if (allArr != null) {
                    if (pageArr != null) {
                        for (int i = 0; i < pageArr.length(); i++) {
                            allArr.put(pageArr.opt(i));
                        }
                    }
                    try {
                        // Replacing the key makes the newest response carry all loaded rows for
                        // the position lookups.
                        sharesJson.put("shares", allArr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // An empty page hides the list and shows a toast only when no rows are held; rows
            // already shown stay.
            if (tempData == null || tempData.size() < 1) {
                if (shares != null && shares.size() < 1) {

                    pullRefreshList.setVisibility(View.GONE);
                    Toast.makeText(MyShareActivity.this, "抱歉，暂时未找到相关结果",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // A short page, for example 4 rows with pageSize 10, turns off pull-up until the
                // next load.
                if (tempData.size() < pageSize) {
                    pullRefreshList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                }

                // Page 0 swaps in the new list, and later pages append to the current one.
                if (pageIndex == 0) {
                    shares = tempData;
                } else {

                    for (ShareInfo item : tempData) {
                        shares.add(item);
                    }
                }

                if (shares.size() > 0)
                    pullRefreshList.setVisibility(View.VISIBLE);
                else {
                    pullRefreshList.setVisibility(View.GONE);
                    Toast.makeText(MyShareActivity.this, "抱歉，暂时未找到相关结果",
                            Toast.LENGTH_SHORT).show();
                }
                // The adapter is handed the list again because page 0 replaces the list object.
                shareAdapter.setShareInfos(shares);
                shareAdapter.notifyDataSetChanged();
                pullRefreshList.onRefreshComplete();
            }
            break;

        // This answer carries no data to read; the current tab is reloaded.
        case 122:
            switchTab(currentTab);
            break;
        case 125:
            Toast.makeText(MyShareActivity.this, "暂停分享成功", Toast.LENGTH_SHORT)
                    .show();
            switchTab(currentTab);
            break;
        // Shows a toast, then reloads the current tab from page 0.
        case 126:
            Toast.makeText(MyShareActivity.this, "重新发布成功", Toast.LENGTH_SHORT)
                    .show();
            switchTab(currentTab);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back-key event is consumed; a held key's repeats fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0)// 判断是否是后退键
        {
            AppManager.getInstance().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
