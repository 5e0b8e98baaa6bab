/*
 * Lists demands page by page in a pull-to-refresh list, either for the logged-in user or for
 * another user whose id arrives in the launch extras. Each onResume checks the login, reads the
 * extras and reloads page 0. loadDemands sends the request, and parseResponse, called back with
 * the result, merges the beans into the adapter and keeps the raw JSON rows in a parallel array
 * that row taps and edits read by position. The tabs are shown only for the user's own demands;
 * they switch lists and restart paging, and answers to delete, pause and republish reload the
 * current tab.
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
import com.ixsatra.sports.adapter.ListViewMyDemandAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.DemandInfo;
import com.ixsatra.sports.listener.ItemListener;
import com.ixsatra.sports.listener.PageListener;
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
 * @Description Activity展示我的需求列表
 */
public class MyDemandActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private TextView actionButton;
    private PullToRefreshListView pullRefreshList;
    private ListView listView;
    /**
     * Bean list bound to the adapter; it is replaced on the first page of a load and appended to
     * on later pages.
     */
    private List<DemandInfo> demands = new ArrayList<DemandInfo>();
    private ListViewMyDemandAdapter demandAdapter;
    private String userId;
    private String userName;
    /**
     * Last response body received; it stays null until the first load answers, so row taps and
     * edits do nothing before then.
     */
    private JSONObject demandsJson;
    /**
     * Raw "demands" entries of every loaded page in arrival order, so position N in the list reads
     * entry N here.
     */
    private JSONArray allDemandsArr = new JSONArray();
    /**
     * True when the list belongs to the logged-in user; it is passed to the detail screen as
     * is_my_demand.
     */
    private boolean isMyDemand = false;

    private String[] tabTitles = { "现有需求", "完成需求", "收藏需求" };
    private ThreeTabLayout tabLayout;
    /**
     * Index of the selected tab: 2 loads collected demands, and any other value is passed to the
     * demand request as its status.
     */
    private int currentTab = 0;
    /**
     * Zero-based page number; the request offset is pageSize * pageIndex, so page 2 starts at row
     * 20.
     */
    private int pageIndex = 0;
    private int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_demand_layout);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the list is reloaded from page 0 each time,
        // including after coming back from the add, edit or detail screens.
        checkLogin();
    }

    private void checkLogin() {
        if (!SharedPrefHelper.hasLogin()) {
            // A logged-out user gets a one-button dialog whose button closes it and opens the
            // login screen; no load is started.
            AlertDialog mAlertdialog = new AlertDialog.Builder(this)
                    .setMessage("对不起！您还没有登陆！")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.cancel();
                                    UIHelper.startActivity(LoginActivity.class);
                                }
                            }).create();

            // Skips showing the dialog when the activity is already finishing, because its window
            // may be gone.
            if (!isFinishing()) {
                mAlertdialog.show();
            }
        } else {
            loadUserData();
        }
    }

    private void loadUserData() {
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        if (data != null && data.containsKey("user_name"))// user_name有可能为空？？？？
        {
            userName = data.getString("user_name");
            // Without a user_name extra the title keeps the text set in initViews.
            titleView.setText(userName + "的需求");
        }
        if (data != null && data.containsKey("user_id"))// user_id有可能为空？？？？
            userId = data.getString("user_id");
        else
            userId = SharedPrefHelper.getUserId();
        // Own-list mode is decided here: the adapter shows owner actions and the tab bar appears.
        // When there is no user_id extra the ids always match.
        if (userId.equals(SharedPrefHelper.getUserId())) {
            demandAdapter.setMyDemand(true);
            isMyDemand = true;
        }
        if (isMyDemand) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
        // Restarts paging so the response replaces the current rows instead of extending them.
        pageIndex = 0;
        loadDemands();

    }

    private void loadDemands() {
        // Pull-up is re-enabled before each request; parseResponse narrows it to pull-down only
        // when a page comes back short.
        pullRefreshList.setMode(StateModeInfo.Mode.BOTH);

        // The result arrives later through parseResponse.
        showNetLoading();
        if (currentTab == 2) {
            // Example: pageIndex 1 on the collect tab asks for offset 10, count 10. No user id is
            // sent for this tab.
            ApiClient.getDemandCollect(this, pageSize * pageIndex, pageSize);
        } else {
            ApiClient.getMyDemand(this, userId, pageSize * pageIndex, pageSize,
                    currentTab);
        }

    }

    private void initViews() {
        actionButton = (TextView) findViewById(R.id.btn_action);
        actionButton.setText("添加");
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("我的需求");
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
        // The adapter wraps the same demands list object; parseResponse later hands it the current
        // list through setDemands.
        demandAdapter = new ListViewMyDemandAdapter(MyDemandActivity.this,
                demands, R.layout.my_demand_listitem);
        demandAdapter.setActionListener(new PageListener() {
            @Override
            public void onDelete(int demandId) {
                // Delete and pause go through a confirmation dialog first, while republish below
                // sends its request at once.
                confirmDelete(demandId);
            }

            @Override
            public void onEdit(int position) {
                Bundle params = new Bundle();
                // Row data is taken from the raw "demands" arrays of all loaded pages rather than
                // from the bean list. With no response yet, the tap does nothing.
                if (demandsJson != null) {
                    JSONObject demandJson = null;
                    try {
                        // The position must be within the loaded rows. A JSONException only
                        // leaves "demand" out of the Bundle, and the screen is still started.
                        demandJson = (JSONObject) allDemandsArr.get(position);
                        params.putSerializable("demand", demandJson.toString());
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                    // Opens the add screen with the row's JSON, so here it serves as the editor.
                    UIHelper.startActivity(AddDemandActivity.class, params, 0);
                }
            }

            @Override
            public void onRepublish(int demandId) {
                ApiClient.reDemand(MyDemandActivity.this, demandId);
            }

            @Override
            public void onPause(int demandId) {
                confirmPause(demandId);
            }
        });
        listView = pullRefreshList.getRefreshableView();
        // The position is looked up in the "demands" arrays of all loaded pages, not in the bean
        // list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                Bundle params = new Bundle();
                if (demandsJson != null) {
                    JSONObject demandJson = null;
                    try {
                        demandJson = (JSONObject) allDemandsArr.get(position);

                        params.putSerializable("demand", demandJson.toString());
                        // The detail screen is told whether the demand is the viewer's own;
                        // is_public is false only on the completed tab (1).
                        params.putBoolean("is_my_demand", isMyDemand);
                        if (currentTab == 1)
                            params.putBoolean("is_public", false);
                        else

                            params.putBoolean("is_public", true);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                    UIHelper.startActivity(DemandDetailActivity.class, params, 0);
                }
            }
        });
        pullRefreshList.setMode(StateModeInfo.Mode.BOTH);
        // Hidden until a response brings at least one row.
        pullRefreshList.setVisibility(View.GONE);
        listView.setAdapter(demandAdapter);
        pullRefreshList.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 下拉刷新操作
                pageIndex = 0;
                // Pull-down reloads page 0, replacing the rows.
                loadDemands();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 上拉刷新操作
                pageIndex++;
                // Pull-up asks for the next page, which parseResponse appends.
                loadDemands();

            }
        });
        tabLayout = (ThreeTabLayout) findViewById(R.id.tab_demand);
        tabLayout.setTitles(tabTitles);
        tabLayout.setTabSelectListener(new ItemListener() {

            @Override
            public void onSelected(int flag) {
                switchTab(flag);

            }
        });

    }

    // 弹出窗口提醒删除
    private void confirmDelete(final int demandId) {

        AlertDialog dialog = new AlertDialog.Builder(this).setMessage("确认删除需求？")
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

                                // The OK label sits on the negative slot, so this is the button
                                // that sends the delete; the cancel label only closes the dialog.
                                ApiClient.deleteDemand(MyDemandActivity.this,
                                        demandId);
                            }
                        }).create();
        dialog.show();
    }

    private void confirmPause(final int demandId) {

        AlertDialog dialog = new AlertDialog.Builder(this).setMessage("确认暂停需求？")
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

                                // As in confirmDelete, only the OK button sends the request.
                                ApiClient.cancelDemand(MyDemandActivity.this,
                                        demandId);
                            }
                        }).create();
        dialog.show();
    }

    private void switchTab(int flag) {
        // Also called after the delete, pause and republish answers, to reload the tab from page
        // 0.
        currentTab = flag;
        // Emptying the list first removes the old tab's rows at once and lets parseResponse show
        // the "no results" toast if the new tab is empty.
        demands.clear();
        demandAdapter.notifyDataSetChanged();
        demandAdapter.setStatus(currentTab);
        pageIndex = 0;
        loadDemands();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
        case R.id.btn_back:
            AppManager.getInstance().finishActivity(this);
            break;
        case R.id.btn_action:
            UIHelper.startActivity(AddDemandActivity.class);
            break;
        case R.id.btn_login:
            UIHelper.startActivity(LoginActivity.class);
            break;
        }
    }

    @Override
    public void parseResponse(ApiResponse request) {
        switch (request.getActionId()) {
        // Both action ids carry a page of demands and are handled the same way.
        case 102:
        case 152:
            List<DemandInfo> tempData = null;
            // Stops the refresh indicator whether or not the page parses.
            pullRefreshList.onRefreshComplete();
            demandsJson = request.getResultJson();
            try {
                // A parse error is printed and leaves tempData null, which is handled below as an
                // empty page.
                tempData = DemandInfo.praseData(demandsJson);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            // An empty page hides the list and shows a toast only when no rows are held; an empty
            // later page keeps the rows already shown.
            if (tempData == null || tempData.size() < 1) {
                if (demands != null && demands.size() < 1) {

                    pullRefreshList.setVisibility(View.GONE);
                    Toast.makeText(MyDemandActivity.this, "抱歉，暂时未找到相关结果",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // A short page marks the end: for example, 7 rows with pageSize 10 turns off
                // pull-up until the next load resets the mode.
                if (tempData.size() < pageSize)
                    pullRefreshList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);

                // Page 0 replaces the beans and starts a new raw array so positions restart at 0;
                // later pages append to both.
                if (pageIndex == 0) {
                    demands = tempData;
                    allDemandsArr = new JSONArray();
                } else
                    for (DemandInfo item : tempData) {
                        demands.add(item);
                    }
                // Appends this page's raw entries after those of earlier pages, in the same order
                // as the beans.
                JSONArray pageArr = demandsJson.optJSONArray("demands");
                if (pageArr != null) {
                    for (int i = 0; i < pageArr.length(); i++) {
                        allDemandsArr.put(pageArr.opt(i));
                    }
                }

                if (demands.size() > 0) {
                    pullRefreshList.setVisibility(View.VISIBLE);

                } else {
                    pullRefreshList.setVisibility(View.GONE);
                    Toast.makeText(MyDemandActivity.this, "抱歉，暂时未找到相关结果",
                            Toast.LENGTH_SHORT).show();
                }
                // The adapter is given the list again because page 0 swaps in a new list object.
                demandAdapter.setDemands(demands);
                demandAdapter.notifyDataSetChanged();

            }
            break;
        // This answer carries no data to read; the current tab is reloaded from page 0.
        case 103:
            switchTab(currentTab);
            break;
        case 107:
            Toast.makeText(MyDemandActivity.this, "重新发布成功", Toast.LENGTH_SHORT)
                    .show();
            switchTab(currentTab);
            break;
        case 108:
            Toast.makeText(MyDemandActivity.this, "暂停需求成功", Toast.LENGTH_SHORT)
                    .show();
            switchTab(currentTab);
            break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back-key event is consumed; repeats from a held key fall through to the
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
