/*
 * Shows a paged, pull-to-refresh list of notices. Pull-down reloads page 0 and pull-up requests
 * the next page; both go through requestNotices to ApiClient, and response type 99 either replaces
 * the list or appends to it. Tapping a notice that has a link opens WebViewActivity for a result,
 * and a RESULT_OK return with request code 1 reloads the page at the current pageIndex.
 */
package com.ixsatra.sports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.adapter.ListViewNoticeAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Notice;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NoticeActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView actionButton;
    private ImageView backButton;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    /**
     * Replaced by the parsed page when pageIndex is 0, so each load passes the current reference
     * to the adapter.
     */
    private List<Notice> notices = new ArrayList<Notice>();
    private ListViewNoticeAdapter adapter;

    private int pageIndex = 0;
    private int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_layout);
        initViews();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // loads the current page of notices
    private void loadData() {
        requestNotices();
    }

    private void initViews() {

        actionButton = (TextView) findViewById(R.id.btn_action);
        actionButton.setVisibility(View.INVISIBLE);
        actionButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("公告栏");

        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
        adapter = new ListViewNoticeAdapter(this, notices,
                R.layout.notice_listitem);
        listView = refreshListView.getRefreshableView();
        refreshListView.setMode(StateModeInfo.Mode.BOTH);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Notice notice = notices.get(position);
                // Notices without a link ignore taps; linked ones open WebViewActivity with
                // request code 1, which onActivityResult uses to reload.
                if (notice != null && !TextUtils.isEmpty(notice.linkUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", notice.linkUrl);
                    UIHelper.startActivityForResult(NoticeActivity.this, WebViewActivity.class, bundle, 1);
                }
            }
        });

        refreshListView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase pull) {
                pageIndex = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase pull) {
                // The next request starts at pageIndex * pageSize; for example, page 1 starts at
                // offset 10.
                ++pageIndex;
                loadData();
            }
        });
    }

    private void requestNotices() {
        // Turns pull-up back on before each request, because a short page in parseResponse
        // switches it off.
        refreshListView.setMode(StateModeInfo.Mode.BOTH);
        showNetLoading();
        ApiClient.requestNotice(NoticeActivity.this, pageIndex * pageSize,
                pageSize, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            AppManager.getAppManager().finishActivity(this);
            break;
        }
    }

    @Override
    public void parseResponse(ApiResponse request) {
        switch (request.getRequestType()) {
        case 99:
            refreshListView.onRefreshComplete();
            JSONObject jsonObject = request.getJsonData();
            // A null or empty result leaves the list, the adapter and the refresh mode as they
            // were.
            List<Notice> tempData = Notice.praseList(jsonObject);
            if (tempData != null && tempData.size() >= 1) {
                // Fewer rows than pageSize means there is no further page, so pull-up is turned
                // off; for example, 7 rows on a page of 10 leave only pull-down.
                if (tempData.size() < pageSize) {
                    refreshListView.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                }
                if (pageIndex == 0) {
                    notices = tempData;
                } else {
                    for (Notice info : tempData) {
                        notices.add(info);
                    }
                }
                adapter.setNotices(notices);
                adapter.notifyDataSetChanged();
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1:
                // Reloads using the current pageIndex; when pageIndex is above 0, the returned
                // rows are appended.
                requestNotices();
                break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the screen through AppManager and consumes the
        // key; repeats and other keys go to the default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
