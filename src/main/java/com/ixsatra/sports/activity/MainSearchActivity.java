/*
 * Searches news or members by keyword, with a two-title tab layout choosing which: index 0
 * searches news and index 1 searches members. Each tab switch goes to switchSearchType, which
 * clears both lists, rewires item clicks, refresh mode and adapter, then starts a search. The
 * search button and the pull gestures also call doSearch, which asks ApiClient for results.
 * parseResponse then fills the matching list and adapter from the response. Members are paged ten
 * rows at a time through pageIndex, while news arrives in one batch with pulling turned off.
 */
package com.ixsatra.sports.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.adapter.ListViewNewsAdapter;
import com.ixsatra.sports.adapter.ListViewUserAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.bean.News;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.listener.ItemListener;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.CommonTabLayout;
import com.ixsatra.sports.widget.ProgressWebView;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainSearchActivity extends BaseActivity {
    private String keyword;
    /**
     * The order must match searchType: 0 is news and 1 is members.
     */
    private String[] tabTitles = {"新闻", "会员"};
    private List<User> userList = new ArrayList<>();
    private List<News> newsList = new ArrayList<>();
    private CommonTabLayout tabLayout;
    private PullToRefreshListView refreshList;
    private ListView listView;
    private ListViewUserAdapter userAdapter;
    private ListViewNewsAdapter newsAdapter;
    /**
     * 0 for news and 1 for members; only switchSearchType sets it.
     */
    private int searchType = 0;
    /**
     * Zero-based page of member results. Pages are 10 rows, so the request offset is pageIndex *
     * 10.
     */
    private int pageIndex = 0;
    private ProgressWebView webView;
    private TextView searchButton;
    private EditText keywordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_search_layout);
        initView();
    }

    private void initView() {
        clickListener = new SearchClickListener();
        searchButton = (TextView) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(clickListener);
        keywordInput = (EditText) findViewById(R.id.et_search);
        webView = (ProgressWebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);

        webView.setWebViewClient(new SearchWebViewClient());
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        };
        webView.setWebChromeClient(wvcc);

        tabLayout = (CommonTabLayout) findViewById(R.id.tab_search);
        tabLayout.setTitles(tabTitles);
        tabLayout.setShowIndicator(true);
        tabLayout.setItemListener(new ItemListener() {
            @Override
            public void onSelected(int index) {
                switchSearchType(index);
            }
        });

        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView = refreshList.getRefreshableView();
        // Each adapter wraps its own list. When parseResponse replaces a list field, it passes the
        // new list in through setUsers or setNewsList.
        userAdapter = new ListViewUserAdapter(this, userList, R.layout.search_user_listitem);
        newsAdapter = new ListViewNewsAdapter(this, newsList, R.layout.search_user_listitem);
        listView.setAdapter(userAdapter);
        refreshList.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling up asks for the next page and pulling down starts over at page 0. Both
                // go through doSearch, which reads the keyword afresh.
                pageIndex++;
                doSearch();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                doSearch();
            }
        });
        this.tabLayout.setCurrentTab(0);
    }

    private void doSearch() {
        // An empty keyword ends a member search at once and stops the pull indicator, while a news
        // search is still sent with the empty keyword. For example, member page 2 requests offset
        // 20 and count 10.
        keyword = keywordInput.getText().toString().trim();
        if (StringUtils.isEmpty(keyword) && searchType == 1) {
            refreshList.onRefreshComplete();
        } else {
            showNetLoading();
            if (searchType == 1) {
                ApiClient.searchUser(this, keyword, pageIndex * 10, 10);
            } else {
                HashMap<String, Object> param = new HashMap<>();
                param.put("keyword", keyword);
                ApiClient.getNewsSearchUrl(this, param);
            }
        }
    }

    private void switchSearchType(int index) {
        // Both lists are cleared and the adapter detached before the new one is attached, so rows
        // of one kind never show under the other tab.
        if (userList != null) {
            userList.clear();
            userAdapter.notifyDataSetChanged();
        }
        if (newsList != null) {
            newsList.clear();
            newsAdapter.notifyDataSetChanged();
        }
        refreshList.setAdapter(null);

        searchType = index;
        if (searchType == 0) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click reads the newsList field each time, so it sees lists that
                    // parseResponse replaces later.
                    Bundle param = new Bundle();
                    if(newsList!=null && newsList.get(position)!=null){
                        param.putString("url", newsList.get(position).linkUrl);
                        param.putString("title", newsList.get(position).name);
                        param.putString("photo", newsList.get(position).iconUrl);
                        param.putString("description",newsList.get(position).description);
                        UIHelper.startActivity(WebViewActivity.class, param, 0);
                    }
                }
            });
            // News has no paging, so pulling is off. Members start with both directions, and
            // parseResponse narrows this when a page comes back short.
            refreshList.setMode(StateModeInfo.Mode.DISABLED);
            refreshList.setAdapter(newsAdapter);
        } else {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle param = new Bundle();
                    if(userList!=null && position<userList.size() && userList.get(position)!=null){
                        param.putString("user_id", userList.get(position).getUserId());
                        UIHelper.startActivity(UserInfoActivity.class,param,0);
                    }
                }
            });
            refreshList.setMode(StateModeInfo.Mode.BOTH);
            refreshList.setAdapter(userAdapter);
        }
        // Every tab switch restarts at page 0 and searches with the current keyword.
        pageIndex = 0;
        doSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void parseResponse(ApiResponse request) {
        // Hiding the keyboard and stopping the pull indicator come before the type check, so they
        // happen for every response.
        hideSoftkeboard();
        refreshList.onRefreshComplete();
        switch (request.getRequestType()) {
        // Member results. An empty page 0 clears the list, and any empty result shows a short
        // toast (length 0) when nothing is listed. An empty later page keeps the rows already
        // shown.
        case 128:
            JSONObject jsonData = request.getJsonData();
            List<User> tempUserData = User.parseUsers(jsonData);
            if (tempUserData == null || tempUserData.size() < 1) {
                if (pageIndex == 0 && userList != null) {
                    userList.clear();
                    userAdapter.notifyDataSetChanged();
                }
                if (userList != null && userList.size() < 1) {
                    Toast.makeText(this, "抱歉，暂时未找到相关结果", 0)
                            .show();
                }
            } else {
                if (pageIndex == 0) {
                    // Page 0 replaces the list object itself, which is why setUsers is called
                    // below; later pages are appended instead.
                    userList.clear();
                    userList = tempUserData;
                } else {
                    for (User info : tempUserData) {
                        userList.add(info);
                    }
                }
                // A page shorter than 10 rows means there are no further pages, so only pull-down
                // stays on. For example, 7 rows leave pull-down only, while 10 rows keep pull-up
                // for the next page.
                if (tempUserData.size() < 10) {
                    refreshList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                } else {
                    refreshList.setMode(StateModeInfo.Mode.BOTH);
                }
                userAdapter.setUsers(userList);
                userAdapter.notifyDataSetChanged();
            }
            break;
        case 407:
            // News results come as one array under "search_data" and replace the whole list. A
            // null parse becomes an empty list, so newsList is never null after this branch.
            JSONArray searchData = request.getJsonData().optJSONArray("search_data");
            newsList = News.prase(searchData);
            if (newsList == null || newsList.isEmpty()) {
                if (newsList == null) {
                    newsList = new ArrayList<>();
                }
                newsAdapter.setNewsList(newsList);
                newsAdapter.notifyDataSetChanged();
                Toast.makeText(this, "抱歉，暂时未找到相关结果", 0)
                        .show();
            } else {
                newsAdapter.setNewsList(newsList);
                newsAdapter.notifyDataSetChanged();
            }
            break;
        default:
            break;
        }
    }

    class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.id.btn_search:
                pageIndex = 0;
                doSearch();
                break;
            default:
                break;
            }
        }
    }

    private class SearchWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this web view load each link itself.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps back in the web view only on the news tab and only when the view has
            // history; otherwise UIHelper.Exit runs. Back always returns true, so the default
            // handling is skipped.
            if (webView.canGoBack() && searchType == 0) {
                webView.goBack();
            } else {
                UIHelper.Exit(this);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
