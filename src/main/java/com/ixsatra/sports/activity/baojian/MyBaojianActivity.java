/*
 * Shows a paged, searchable list of groups held in the shared SharedDataStore, fetching pageSize
 * rows per request from the server. onCreate calls loadData. Pull-down, pull-up, search text
 * changes and onResume with the refresh flag set all reset or advance page before calling loadData
 * again. Replies arrive later in parseResponse, which drops stale ones, replaces or appends cache
 * rows and points the adapter at the cache list. The cache is a singleton that the detail screen
 * also reads by list position, so list positions and cache indices must stay aligned; onDestroy
 * clears it.
 */
package com.ixsatra.sports.activity.baojian;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.activity.FriendsCircleActivity;
import com.ixsatra.sports.activity.hutong.TeachTeamSearchResultActivity;
import com.ixsatra.sports.activity.golf.MyGolfTeamDetailActivity;
import com.ixsatra.sports.adapter.golf.ListMyGolfTeamAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.TeamInfo;
import com.ixsatra.sports.data.DataStore;
import com.ixsatra.sports.data.SharedDataStore;
import com.ixsatra.sports.listener.TabListener;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;

import java.util.List;

import org.json.JSONObject;

public class MyBaojianActivity extends BaseActivity implements
		View.OnClickListener {

	private PullToRefreshListView refreshListView;

	/**
	 * Inner list of refreshListView; the adapter and item clicks attach here, not to the
	 * pull-to-refresh wrapper.
	 */
	private ListView listView;

	private ListMyGolfTeamAdapter adapter;

	private TextView titleView;
	private TextView actionButton;
	private ImageView backButton;
	/**
	 * Zero-based page index. The request offset is pageSize * page, so page 2 asks for rows
	 * starting at 40.
	 */
	private int page = 0;
	private int pageSize = 20;
	/**
	 * Shared singleton whose item list is handed to the adapter, so a row's list position is its
	 * cache index.
	 */
	private DataStore teamCache;
	/**
	 * Sent as the last argument of every list request and never changed in this class.
	 */
	private int groupFilter = -1;
	/**
	 * Starts empty, so the first request sends "" and its reply passes the keyword match in
	 * parseResponse.
	 */
	private String keyword = "";
	private EditText searchEdit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		teamCache = SharedDataStore.getInstance();
		setContentView(R.layout.golf_team_layout);
		initData();
		initViews();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another screen can set the global flag to force a reload from the first page. Otherwise
		// only a redraw is needed, because the detail screen may have changed or removed cached
		// items.
		if(RefreshState.isRefreshNeeded()){
			page = 0;
			loadData();
		}else{			
			adapter.notifyDataSetChanged();
		}
	}

	private void initData() {
	}

	private void initViews() {
		actionButton= (TextView) findViewById(R.id.btn_action);
		actionButton.setText("创建");
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("我的档案");
		searchEdit=(EditText) findViewById(R.id.et_search);
		searchEdit.setHint("输入档案名称");
		findViewById(R.id.ll_in_searchbox).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_searchbox).setVisibility(View.GONE);
		((TextView)findViewById(R.id.tv_seatch_tips)).setText("搜索所有档案");
		TextWatcher textChangeWatcher=new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only real changes of the text reload. The cache is cleared and the adapter
				// notified before the request, so old rows disappear at once, and the cursor is
				// kept at the end of the text.
				if(!s.toString().equals(keyword)){
					keyword=s.toString();
					page = 0;
					teamCache.clear();
					adapter.notifyDataSetChanged();
					loadData();
					searchEdit.setSelection(s.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		searchEdit.addTextChangedListener(textChangeWatcher);
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		listView = (ListView) refreshListView.getRefreshableView();
		refreshListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down starts over at the first page, and its reply replaces the whole cache.
				page = 0;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page goes up before the request; a reply with no rows rolls it back.
				page++;
				loadData();
			}

		});

		adapter = new ListMyGolfTeamAdapter(this, R.layout.team_listitem, listView);

		refreshListView.setMode(StateModeInfo.Mode.BOTH);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Groups with joined == 0 open their detail screen by position, and that screen
				// reads the same shared cache. Joined groups open FriendsCircleActivity with id,
				// name and admin flag. The row's newMsgCount is then zeroed locally, so its count
				// disappears on the redraw.
				Bundle param = new Bundle();
				if (teamCache.getItems() != null
						&& teamCache.getItem(position) != null) {
					TeamInfo info = (TeamInfo) teamCache.getItem(position);
					if (info.joined == 0) {
						param.putSerializable("position", position);
						UIHelper.startActivity(MyGolfTeamDetailActivity.class,
								param, 1);
					} else {
						param.putSerializable("group_id", info.groupId);
						param.putString("group_name", info.name);
						param.putInt("is_admin", info.isAdmin);
						UIHelper.startActivity(FriendsCircleActivity.class,
								param, 1);
						info.newMsgCount = 0;
						adapter.setTeams(teamCache.getItems());
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		// Row tab callbacks: a select opens MyBaojianDetailActivity by position, and a reset sends
		// a join request for that row's group, whose reply comes back through parseResponse.
		adapter.setListener(new TabListener() {

			@Override
			public void onTabSelected(int position) {
				TeamInfo info = (TeamInfo) teamCache.getItem(position);
				Bundle param = new Bundle();
				param.putSerializable("position", position);
				UIHelper.startActivity(MyBaojianDetailActivity.class, param, 1);
			}

			@Override
			public void onTabReset(int position) {
				TeamInfo info = (TeamInfo) teamCache.getItem(position);
				ApiClient.joinGroup(MyBaojianActivity.this,
						info.groupId);
			}
		});
	}

	private void loadData() {
		// The mode is reset to both directions before every request, so pull-up stays available
		// after any earlier change to the mode.
		refreshListView.setMode(StateModeInfo.Mode.BOTH);
		showNetLoading();
		// Asks for pageSize rows at offset pageSize * page with the current keyword; the reply is
		// handled in parseResponse. The literals 7 and 0 are passed through as they are.
		ApiClient.getGolfGroup(this, 7, keyword, pageSize * page, pageSize,
				0, groupFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_action:
			UIHelper.startActivity(CreateBaojianActivity.class, new Bundle(), 0);
			break;
		case R.id.rl_searchbox:
			Bundle bundle = new Bundle();
			bundle.putString("search_type", "team");
			UIHelper
					.startActivity(TeachTeamSearchResultActivity.class, bundle, 1);
			break;
		}
	}

	/**
	 * Last list reply's JSON, overwritten by each reply that passes the keyword and offset match.
	 */
	private JSONObject response;

	@Override
	public void parseResponse(ApiResponse request) {

		List<TeamInfo> tempData = null;
		switch (request.getRequestCode()) {
		case 171:
			// A reply for another page or keyword than the one now wanted is left out: the
			// request for the wanted one is still to come.
			if (!keyword.equals(request.getParams().get("keyword"))
					|| !Integer.valueOf(pageSize * page).equals(request.getParams().get("start"))) {
				break;
			}
			// Only a matching reply ends the pull animation and clears the global refresh flag.
			refreshListView.onRefreshComplete();
			RefreshState.setRefreshNeeded(false);
			response = request.getJsonResult();
			if (response != null) {
				tempData = TeamInfo.praseList(response.optJSONArray("groups"));
				// totalCount goes into the title, so a reply with 35 shows "(共35个)"; a missing
				// field gives 0.
				int totalcount=response.optInt("totalCount");
				titleView.setText("我的档案"+"(共"+String.valueOf(totalcount)+"个)");
			}
			// An empty later page leaves the cache and adapter as they were, an empty first page
			// clears them; the toast shows only when the cache is empty.
			if (tempData == null || tempData.size() < 1) {
				if(page==0&&response!=null){
					teamCache.clear();
					adapter.notifyDataSetChanged();
				}
				// This undoes the page++ done by pull-up. If page 3 comes back empty, page returns
				// to 2, so the next pull-up asks again for offset 60.
				if(page>0){
					page--;
				}
				// The toast needs an existing, empty cache list; a null list shows nothing.
				if(teamCache.getItems()!=null&&teamCache.getItems().size()<1){
					Toast.makeText(this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT).show();
				}
				
			}else{				
				// Page 0 replaces the cache; later pages append.
				if(page==0){
					teamCache.setItems(tempData);
				}else{
					for (TeamInfo teamInfo : tempData) {
						teamCache.addItem(teamInfo);
					}
				}
				// The adapter is pointed at the cache list again after every change, so both stay
				// on the same list.
				adapter.setTeams(teamCache.getItems());
				adapter.notifyDataSetChanged();
			}
			break;
		case 178:
			Toast.makeText(this, "申请成功！", Toast.LENGTH_SHORT).show();
			break;
		case 181:
			Toast.makeText(this, "操作成功！", Toast.LENGTH_SHORT).show();
			// After this reply the list is reloaded from the first page.
			page = 0;
			loadData();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking the repeat count lets a held back key finish the screen only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDestroy() {
		// The shared cache is cleared so the next list screen starts empty.
		teamCache.clear();
		super.onDestroy();
	}
}
