/*
 * Shows keyword search results in one pull-to-refresh list that switches between three result
 * kinds (shares, demands, users), picked with a three-tab bar. loadSearchResults sends a paged
 * request for the current searchType, keyword and pageIndex. parseResponse reads the reply by
 * request code and fills the matching list: it replaces the list and rebinds that kind's adapter
 * on page 0, appends on later pages, and sets whether more pages can be pulled. Pulling, picking a
 * tab and the action button each change pageIndex, searchType or keyword before calling
 * loadSearchResults. Like and collect taps flip local state at once and send a request, and item
 * taps open the matching detail screen.
 */
package com.ixsatra.sports.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.listener.ItemListener;
import com.ixsatra.sports.listener.StateListener;
import com.ixsatra.sports.adapter.ListViewDemandAdapter;
import com.ixsatra.sports.adapter.ListViewNewShareAdapter;
import com.ixsatra.sports.adapter.ListViewUserAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.DemandInfo;
import com.ixsatra.sports.bean.ShareInfo;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.ThreeTabLayout;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo.Mode;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText searchInput;
    private PullToRefreshListView refreshListView;
    /**
     * There is one adapter per result kind, each over the list field of that kind. Only the
     * adapter last passed to bindAdapter is on screen.
     */
    private ListViewDemandAdapter demandAdapter;
    private ListViewNewShareAdapter shareAdapter;
    private ListViewUserAdapter userAdapter;
    private ImageView backButton;
    private TextView actionButton;
    /**
     * Starts from the "key" intent extra and changes only when the action button submits different
     * non-empty text.
     */
    private String keyword;
    /**
     * Page-0 replies replace these references with the parsed lists. The adapters are then handed
     * the new list through setShares, setDemands or setUsers.
     */
    private List<DemandInfo> demandList = new ArrayList<DemandInfo>();
    private List<ShareInfo> shareList = new ArrayList<ShareInfo>();
    private List<User> userList = new ArrayList<User>();

    /**
     * Zero-based page number. Each request asks for 10 items starting at offset pageIndex * 10.
     */
    private int pageIndex = 0;
    private String defaultCity = "北京";
    /**
     * The default type is 0, share search, the tab shown as selected.
     */
    private int searchType = 0;
    private ThreeTabLayout tabLayout;
    /**
     * The order must match searchType values 0, 1 and 2, because the selected tab position becomes
     * searchType directly.
     */
    private String[] tabTitles = {"分享", "需求", "用户"};

    /**
     * initViews must run before loadSearchResults, which uses refreshListView and searchInput. A
     * missing or empty "key" extra leaves the list hidden and sends no request.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.search_result_layout);
        initViews();
        keyword = getIntent().getStringExtra("key");
        loadSearchResults();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from LoginActivity without logging in shows the
        // dialog again.
        checkLogin();
    }

    /**
     * The positive button closes the dialog and opens LoginActivity on top of this screen, which
     * stays in place underneath.
     */
    private void checkLogin() {
        if (!SharedPrefHelper.hasLogin()) {
            AlertDialog mAlertdialog = new AlertDialog.Builder(this)
                    .setMessage("对不起！您还没有登陆！")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.cancel();
                                    UIHelper.startActivity(LoginActivity.class);
                                }
                            }).create();
            // Android can fail to show a dialog for an activity that is finishing, so the dialog
            // is skipped in that case.
            if (!isFinishing()) {
                mAlertdialog.show();
            }

        }
    }

    /**
     * An empty keyword sends nothing. Otherwise the method opens pulling in both directions,
     * writes the keyword back into the input and shows the loading indicator. It then requests one
     * page for the current kind. A searchType outside 0 to 2 sends no request.
     */
    private void loadSearchResults() {
        if(StringUtils.isEmpty(keyword)){
            return;
        }
        // Pulling is reopened in both directions on each request. parseResponse narrows it to
        // pull-down only when a page comes back short.
        refreshListView.setMode(Mode.BOTH);
        searchInput.setText(keyword);
        switch (searchType) {
            case 0:
                showNetLoading();
                // For example, pageIndex 3 asks for 10 items from offset 30.
                ApiClient.searchShare(this, keyword, pageIndex * 10, 10);
                break;
            case 1:
                showNetLoading();
                ApiClient.searchDemand(this, keyword, pageIndex * 10, 10);
                break;
            case 2:
                showNetLoading();
                ApiClient.searchUser(this, keyword, pageIndex * 10, 10);
                break;
        }
    }

    /**
     * Only wires views and listeners. Replies read refreshListView and the adapters, so this must
     * run before any request goes out.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        actionButton = (TextView) findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.tv_title);

        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
        demandAdapter = new ListViewDemandAdapter(this, demandList, R.layout.demand_listitem);

        final ListView commonListView = refreshListView
                .getRefreshableView();
        refreshListView.setMode(Mode.BOTH);

        // The share adapter is the only one given the inner ListView as well as its list and item
        // layout.
        shareAdapter = new ListViewNewShareAdapter(this, shareList, R.layout.new_share_listitem, commonListView);
        userAdapter = new ListViewUserAdapter(this, userList, R.layout.search_user_listitem);
        // demandAdapter is only the first adapter. The list stays hidden until a non-empty page-0
        // reply binds the adapter for the kind shown.
        commonListView.setAdapter(demandAdapter);
        refreshListView.setVisibility(View.GONE);

        refreshListView
                .setOnRefreshListener(new OnRefreshListener<ListView>() {
                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Asks for the next page. Once a short page arrives, the mode allows
                        // pull-down only, so no further pull-ups happen.
                        pageIndex++;
                        loadSearchResults();
                    }

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Restarting at page 0 makes the reply replace the list instead of
                        // appending to it.
                        pageIndex = 0;
                        loadSearchResults();
                    }
                });
        // The position indexes the list of the current searchType directly.
        commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                Bundle param = new Bundle();
                switch (searchType) {
                    case 0:
                        if (null == shareList
                                || null == shareList.get(position)) {
                            return;
                        }
                        // The object from getJson gets the local like and collect state, so the
                        // detail screen shows toggles made here. A JSONException stops at the
                        // failing put, and the screen still opens with whatever was written.
                        JSONObject json = shareList.get(position).getJson();
                        try {
                            json.put("liked", shareList.get(position).liked);
                            json.put("like_count",
                                    shareList.get(position).likeCount);
                            json.put("collected",
                                    shareList.get(position).collected);
                            json.put("collect_count",
                                    shareList.get(position).collectCount);
                        } catch (JSONException e) {
                        }
                        // The JSON goes out as a String under "share". A String is Serializable,
                        // so putSerializable accepts it.
                        param.putSerializable("share", json.toString());
                        UIHelper.startActivity(ShareDetailActivity.class, param, 0);
                        break;
                    case 1:
                        if (null == demandList
                                || null == demandList.get(position)) {
                            return;
                        }
                        JSONObject jsonDemand = demandList.get(position).getJson();
                        try {
                            jsonDemand.put("liked", demandList.get(position).liked);
                            jsonDemand.put("collected", demandList.get(position).collected);
                            jsonDemand.put("like_count", demandList.get(position).likeCount);
                            jsonDemand.put("collect_count", demandList.get(position).collectCount);
                        } catch (JSONException e) {
                        }
                        param.putSerializable("demand", jsonDemand.toString());
                        UIHelper.startActivity(DemandDetailActivity.class, param, 0);
                        break;
                    case 2:
                        if (null == userList || null == userList.get(position))
                            return;
                        // Users pass only their id, not the JSON.
                        param.putString("user_id", userList.get(position)
                                .getUserId());
                        UIHelper.startActivity(UserInfoActivity.class, param, 0);

                        break;
                }

            }
        });
        shareAdapter
                .setLikeCollectClickListener(new StateListener() {
                    // onLike is the like toggle. The request carries the state from
                    // before the toggle, and the local state flips right away without waiting for
                    // the response. The count is never decremented below zero.
                    @Override
                    public void onLike(int position) {
                        ShareInfo shareInfo = shareList.get(position);
                        ApiClient.doShareLike(SearchResultActivity.this, shareInfo.getShare_id(), shareInfo.liked);
                        if (shareInfo.liked == 1) {
                            shareInfo.liked = 0;
                            if (shareInfo.likeCount > 0)
                                shareInfo.likeCount--;
                        } else {
                            shareInfo.liked = 1;
                            shareInfo.likeCount++;
                        }
                    }

                    // onCollect is the collect toggle. As with likes, the request carries
                    // the old state and the local flag flips at once. The toast is shown only when
                    // collecting, not when uncollecting.
                    @Override
                    public void onCollect(int position) {
                        ShareInfo shareInfo = shareList.get(position);
                        ApiClient.doShareCollect(SearchResultActivity.this, shareInfo.getShare_id(), shareInfo.collected);
                        if (shareInfo.collected == 1) {
                            shareInfo.collected = 0;
                        } else {
                            shareInfo.collected = 1;
                            Toast.makeText(SearchResultActivity.this, "已收藏至个人中心", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Demand like and collect follow the same toggles as the share ones above. The request
        // carries the old state, the local flag flips at once, the like count stops at zero, and
        // the toast appears only on collecting.
        demandAdapter.setLikeCollectListener(new StateListener() {
            @Override
            public void onLike(int position) {
                DemandInfo demandInfo = demandList.get(position);
                ApiClient.doDemandLike(SearchResultActivity.this, demandInfo.getDemand_id(), demandInfo.liked);
                if (demandInfo.liked == 1) {
                    demandInfo.liked = 0;
                    if (demandInfo.likeCount > 0)
                        demandInfo.likeCount--;
                } else {
                    demandInfo.liked = 1;
                    demandInfo.likeCount++;
                }
            }

            @Override
            public void onCollect(int position) {
                DemandInfo demandInfo = demandList.get(position);
                ApiClient.doDemandCollect(SearchResultActivity.this, demandInfo.getDemand_id(), demandInfo.collected);
                if (demandInfo.collected == 1)
                    demandInfo.collected = 0;
                else {
                    demandInfo.collected = 1;
                    Toast.makeText(SearchResultActivity.this, "已收藏至个人中心",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        tabLayout = (ThreeTabLayout) findViewById(R.id.tab_search);
        tabLayout.setTitles(tabTitles);
        // The selected tab position is used as searchType with no mapping.
        tabLayout.setTabSelectListener(new ItemListener() {
            @Override
            public void onSelected(int position) {
                setSearchType(position);
            }
        });
    }

    /**
     * Resets paging and searches at once. The previous kind's rows stay on screen until the new
     * reply rebinds the list or hides it, and with an empty keyword nothing changes.
     */
    private void setSearchType(int flag) {
        pageIndex = 0;
        searchType = flag;
        loadSearchResults();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                AppManager.getInstance().finishActivity(this);
                break;
            case R.id.btn_action:
                // Searches only when the text is non-empty and differs from the current keyword,
                // so resubmitting the same term does nothing and a refresh needs the pull-down.
                // The selected tab kind is kept.
                if (!StringUtils.isEmpty(searchInput.getText().toString()) && !searchInput.getText().toString().equals(keyword)) {
                    keyword = searchInput.getText().toString();
                    pageIndex = 0;
                    loadSearchResults();
                }
            default:
                break;
        }
    }

    /**
     * Every reply first hides the keyboard and stops the refresh animation, like and collect
     * replies included, and is then dispatched by request code. The search branches choose between
     * replace and append from the current pageIndex, not from anything in the reply.
     */
    @Override
    public void parseResponse(ApiResponse request) {
        hideSoftkeboard();
        refreshListView.onRefreshComplete();
        switch (request.getRequestCode()) {
            // share search results
            case 127:
                JSONObject jsonData = request.getJsonData();
                List<ShareInfo> tempShareData = null;
                try {
                    // A parse failure leaves tempShareData null, so the reply goes to the empty
                    // branch below.
                    tempShareData = ShareInfo.praseData(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty or unparsable page falls to the else branch. On page 0 or with nothing
                // loaded yet it empties the list, hides it and shows the toast. A later empty page
                // leaves the loaded items on screen.
                if ((null != tempShareData && ((tempShareData.size() >= 1)))) {
                    if (pageIndex == 0) {
                        shareList.clear();
                        // The field now refers to the parsed list itself, and setShares below
                        // hands this new reference to the adapter.
                        shareList = tempShareData;
                        refreshListView.bindAdapter(shareAdapter);
                    } else {
                        for (ShareInfo info : tempShareData) {
                            shareList.add(info);
                        }
                    }
                    // A page shorter than 10 is taken as the last one. With 7 items only pull-down
                    // stays enabled. With exactly 10, pull-up stays open, and a following empty
                    // page changes nothing on screen.
                    if (((tempShareData.size() < 10))) {
                        refreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                    } else {
                        refreshListView.setMode(Mode.BOTH);
                    }
                    if (shareList.size() > 0) {
                        refreshListView.setVisibility(View.VISIBLE);
                    } else {
                        refreshListView.setVisibility(View.GONE);
                    }
                    shareAdapter.setShares(shareList);
                    shareAdapter.notifyDataSetChanged();
                } else if (null != shareList
                        && (shareList.size() < 1 || pageIndex == 0)) {
                    shareList.clear();
                    shareAdapter.notifyDataSetChanged();
                    refreshListView.setVisibility(View.GONE);
                    Toast.makeText(this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            // demand like/collect results
            case 147:
                // These like and collect replies only redraw the adapter, which keeps the locally
                // flipped state on screen.
                demandAdapter.notifyDataSetChanged();
                break;
            // share like/collect results
            case 140:
                shareAdapter.notifyDataSetChanged();
                break;
            // Codes 141 and 148 are handled the same way, with a redraw only.
            case 141:
                shareAdapter.notifyDataSetChanged();
                break;
            case 148:
                demandAdapter.notifyDataSetChanged();
                break;
            // demand search results
            case 104:
                jsonData = request.getJsonData();
                List<DemandInfo> tempDemandData = null;
                try {
                    // A parse failure leaves tempDemandData null and leads to the empty branch.
                    tempDemandData = DemandInfo.praseData(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The demand search follows the same rules as the share search: replace on page 0,
                // append otherwise, and on an empty page 0 or with nothing loaded the toast.
                if ((null != tempDemandData && ((tempDemandData.size() >= 1)))) {
                    if (pageIndex == 0) {
                        demandList.clear();
                        // As with shares, the field takes the parsed list, and setDemands hands it
                        // to the adapter.
                        demandList = tempDemandData;
                        refreshListView.bindAdapter(demandAdapter);
                    } else {
                        for (DemandInfo info : tempDemandData) {
                            demandList.add(info);
                        }
                    }
                    // The same rule as above: fewer than 10 demands closes pull-up.
                    if (((tempDemandData.size() < 10))) {
                        refreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                    } else {
                        refreshListView.setMode(Mode.BOTH);
                    }
                    if (demandList.size() > 0) {
                        refreshListView.setVisibility(View.VISIBLE);
                    } else {
                        refreshListView.setVisibility(View.GONE);
                    }
                    demandAdapter.setDemands(demandList);
                    demandAdapter.notifyDataSetChanged();
                } else if (null != demandList
                        && (demandList.size() < 1 || pageIndex == 0)) {
                    demandList.clear();
                    demandAdapter.notifyDataSetChanged();
                    refreshListView.setVisibility(View.GONE);
                    Toast.makeText(this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            // user search results
            case 128:
                jsonData = request.getJsonData();
                List<User> tempUserData = null;
                // parseUsers declares no JSONException, so this branch needs no catch, and a null
                // result takes the empty branch.
                tempUserData = User.parseUsers(jsonData);
                // The user search follows the same rules: replace on page 0, append otherwise, and
                // on an empty page 0 or with nothing loaded the toast.
                if ((null != tempUserData && ((tempUserData.size() >= 1)))) {
                    if (pageIndex == 0) {
                        userList.clear();
                        // The field takes the parsed list, and setUsers hands it to the adapter.
                        userList = tempUserData;
                        refreshListView.bindAdapter(userAdapter);
                    } else {
                        for (User info : tempUserData) {
                            userList.add(info);
                        }
                    }
                    // The same rule: fewer than 10 users closes pull-up.
                    if (((tempUserData.size() < 10))) {
                        refreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                    } else {
                        refreshListView.setMode(Mode.BOTH);
                    }
                    if (userList.size() > 0) {
                        refreshListView.setVisibility(View.VISIBLE);
                    } else {
                        refreshListView.setVisibility(View.GONE);
                    }
                    userAdapter.setUsers(userList);
                    userAdapter.notifyDataSetChanged();
                } else if (null != userList && (userList.size() < 1 || pageIndex == 0)) {
                    userList.clear();
                    userAdapter.notifyDataSetChanged();
                    refreshListView.setVisibility(View.GONE);
                    Toast.makeText(this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes through AppManager and consumes the event. Repeats
        // from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            AppManager.getInstance().finishActivity(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
