/*
 * A demand search screen that checks login on every resume and sends a non-empty, trimmed keyword
 * on to a result screen. When the user is not logged in, each resume shows a one-button prompt
 * whose confirmation opens the login screen. The action button opens the add-demand screen. The
 * back button and the first back-key press both close the screen through AppManager. The list is
 * bound to the demands collection, and pulling it to refresh only stops the refresh indicator.
 */
package com.ixsatra.sports.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.adapter.ListViewRecommendAdapter;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.RecommendUser;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.PullToRefreshBase;
import com.ixsatra.sports.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private PullToRefreshListView refreshListView;
    private ListViewRecommendAdapter adapter;
    private ImageView backButton;
    private TextView addButton;
    private Button searchButton;
    private EditText searchInput;
    private ListView listView;
    /** 数据集合 */
    private List<RecommendUser> demands = new ArrayList<RecommendUser>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        initData();
        initViews();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Running the check here instead of in onCreate makes the prompt come back whenever the
        // screen returns to the foreground, for example after coming back from LoginActivity
        // without logging in.
        checkLogin();
    }
    
    /**
     * 未登录时提示并跳转到登录页
     */
    private void checkLogin() {
        if (!SharedPrefHelper.hasLogin()) {
            AlertDialog mAlertdialog = new AlertDialog.Builder(this).setMessage("对不起！您还没有登陆！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming closes the dialog and starts LoginActivity, but this
                            // activity is not finished, so it is resumed (and checked again) when
                            // the login screen closes.
                            dialog.cancel();
                            UIHelper.startActivity(LoginActivity.class);
                        }
                    }).create();
            // Don't show the dialog while the activity is finishing
            if (!isFinishing()) {
                mAlertdialog.show();
            }
        }
        
    }
    
    private void initData() {
    }
    
    private void initViews() {
        addButton = (TextView) findViewById(R.id.btn_action);
        addButton.setText("添加需求");
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this);
        
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("我需求");
        
        searchButton = (Button) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        
        searchInput = (EditText) findViewById(R.id.et_search);
        
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
        // The adapter receives the same demands list instance, so items added to that list show
        // after notifyDataSetChanged without rebinding.
        adapter = new ListViewRecommendAdapter(this, demands, R.layout.recommend_listitem);
        
        // The adapter and click listener go on the inner ListView returned by getRefreshableView,
        // not on the pull-to-refresh wrapper.
        listView = (ListView) refreshListView.getRefreshableView();
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull does not reload anything; the indicator is stopped at once.
                refreshListView.onRefreshComplete();
            }
        });
    }
    
    /*
     * 多个不同Button单击响应事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.btn_back:
            AppManager.getInstance().finishActivity(this);
            break;
        case R.id.btn_action:
            UIHelper.startActivity(AddDemandActivity.class);
            break;
        case R.id.btn_search:
            
            // toString never returns null here, and trim makes whitespace-only input equal "", so
            // only real text is searched; for example "  golf " becomes "golf".
            String key = searchInput.getText().toString().trim();

            if (key != null && !"".equals(key)) {
                searchDemands(key);
            }
            break;
        }
    }

    /** 
     * 根据关键词查询需求
     * @param key 
     */
    private void searchDemands(String key) {
        Map<String, String>  params = new HashMap<String, String> ();
        params.put("key", key);
        // The keyword travels to SearchResultActivity as the map entry "key".
        UIHelper.startActivity(SearchResultActivity.class ,params);
    }

    @Override
    public void parseResponse(final ApiResponse request) {
        request.getStatusCode();
    }
    
   @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean toReturn = false;
        // Only the first back-key event (repeat count 0) is consumed and closes the screen through
        // AppManager; repeats and other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            AppManager.getInstance().finishActivity(this);
            toReturn = true;
        } else {
            toReturn = super.onKeyDown(keyCode, event);
        }
        
        return toReturn;
    }
}
