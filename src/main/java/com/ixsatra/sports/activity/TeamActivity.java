/*
 * Lists the user's groups page by page in a pull-to-refresh list backed by the shared
 * SharedDataStore. requestTeams asks ApiClient for one page at offset pageSize * page, and the
 * reply comes back to parseResponse as request type 171. That handler replaces the store's items
 * for page 0, appends them for later pages, and hands the store's list to the adapter. Pulling
 * down resets page to 0 and pulling up advances it; onResume reloads from page 0 only when
 * RefreshState reports a refresh is needed. Row taps open FriendsCircleActivity, adapter callbacks
 * open details or toggle pinning, and the store is cleared in onDestroy.
 */
package com.ixsatra.sports.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.adapter.ListMyTeamAdapter;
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

public class TeamActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private TextView actionButton;
	private RelativeLayout searchBox;
	private ListMyTeamAdapter adapter;
	private PullToRefreshListView refreshList;
	private ListView teamListView;
	/**
	 * A singleton store, so its items are visible to other screens until onDestroy clears them.
	 */
	private DataStore teamData;
	private JSONObject responseJson;
	private int pageSize = 20; // 请求的数据条数
	/**
	 * The request offset is pageSize * page, so page 2 asks for 20 rows starting at row 40.
	 */
	private int page = 0; // 请求的页码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched before initViews, whose listeners read from it.
		teamData = SharedDataStore.getInstance();
		setContentView(R.layout.team_layout);
		initViews();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared again when a 171 reply is handled.
		if (RefreshState.isNeedRefresh()) {
			page = 0;
			loadData();
		} else {
			// Without a refresh the existing rows are only redrawn, which shows changes such as a
			// newMsgCount reset on return from a group.
			adapter.notifyDataSetChanged();
		}
	}

	private void loadData() {
		requestTeams();
	}

	private void initViews() {
		// 初始化主标题区域
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("创建");
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("我的群组");
		searchBox = (RelativeLayout) findViewById(R.id.rl_searchbox);
		searchBox.setOnClickListener(this);
		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		teamListView = (ListView) refreshList.getRefreshableView();
		refreshList.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 0;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page is advanced before the request; the response handler rolls it back
				// when the reply brings no rows.
				page = page + 1;
				loadData();
			}
		});
		adapter = new ListMyTeamAdapter(TeamActivity.this,
				R.layout.team_listitem, teamListView);
		refreshList.setMode(StateModeInfo.Mode.BOTH);
		teamListView.setAdapter(adapter);
		teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The tap is skipped when getItems() is null or getItem(position) returns null.
				if (teamData.getItems() == null)
					return;
				if (teamData.getItem(position) == null)
					return;
				TeamInfo teamInfo = (TeamInfo) teamData.getItem(position);
				bundle.putSerializable("group_id", teamInfo.groupId);
				bundle.putString("group_name", teamInfo.name);
				bundle.putInt("is_admin", teamInfo.isAdmin);
				UIHelper.startActivity(FriendsCircleActivity.class, bundle, 1);
				// The unread count is cleared locally after launching, so the row's badge
				// disappears on the redraw below without any server call.
				teamInfo.newMsgCount = 0;
				adapter.setData(teamData.getItems());
				adapter.notifyDataSetChanged();
			}
		});
		adapter.setListener(new TabListener() {
			@Override
			public void onTabSelected(int index) {
				TeamInfo teamInfo = (TeamInfo) teamData.getItem(index);
				Bundle bundle = new Bundle();
				// Only the row index is passed to the detail screen, not the group id.
				bundle.putSerializable("position", index);
				UIHelper.startActivity(MyTeamDetailActivity.class, bundle, 1);
			}

			@Override
			public void onTabReset(int index) {
				TeamInfo teamInfo = (TeamInfo) teamData.getItem(index);
				// 执行群置顶/取消置顶操作
				ApiClient.upGroup(TeamActivity.this, teamInfo.groupId,
						teamInfo.isTop);
			}
		});
	}

	/* 获取群组列表 */
	private void requestTeams() {
		// Pull-up is re-enabled before every request.
		refreshList.setMode(StateModeInfo.Mode.BOTH);
		showNetLoading();
		// For page 1 this sends offset 20 and count 20.
		ApiClient.getGroupList(TeamActivity.this, 1, "", pageSize * page,
				pageSize);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:
			UIHelper.startActivity(CreateTeamActivity.class);
			break;
		case R.id.rl_searchbox: {
			Bundle bundle = new Bundle();
			bundle.putString("search_type", "team");
			UIHelper.startActivity(TeamSearchResultActivity.class, bundle, 1);
			break;
		}
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestType()) {
		case 178:
			Toast.makeText(this, "申请成功！", Toast.LENGTH_SHORT).show();
			break;
		// 置顶/取消置顶操作
		case 181:
			Toast.makeText(this, "操作成功！", Toast.LENGTH_SHORT).show();
			// The list is reloaded from the first page so the rows reflect the new pin state.
			page = 0;
			requestTeams();
			break;
		case 171:
			// The pull spinner is stopped on every 171 reply, including one without JSON data.
			refreshList.onRefreshComplete();
			RefreshState.setNeedRefresh(false);
			responseJson = request.getJsonData();
			List<TeamInfo> tempData = null;
			if (responseJson != null) {
				tempData = TeamInfo.praseList(responseJson
						.optJSONArray("groups"));
				// optInt yields 0 when totalCount is absent, so the title then shows a count of 0.
				int totalcount = responseJson.optInt("totalCount");
				titleView.setText("我的组群(共" + String.valueOf(totalcount)
						+ "个)");
			}

			// Rollback for an empty page: a pull-up to page 3 that returns no rows sets page back
			// to 2, so the next pull-up asks for page 3 again.
			if ((tempData == null || tempData.isEmpty()) && page > 0) {
				page = page - 1;
			}
			if (tempData != null && tempData.size() >= 1) {
				// Page 0 replaces the store's items and later pages append, keeping rows in page
				// order.
				if (page == 0) {
					teamData.setItems(tempData);
				} else {
					for (TeamInfo contact : tempData) {
						teamData.addItem(contact);
					}
				}
				adapter.setData(teamData.getItems());
				adapter.notifyDataSetChanged();
			} else if (teamData.getItems() != null
					&& teamData.getItems().size() < 1) {
				Toast.makeText(this, "抱歉，暂时未找到相关结果",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	// 监听keyDown事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			/* 已返回上一级界面 */
			AppManager.getInstance().finishActivity(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDestroy() {
		// Clears the shared store so the next visit to this screen starts without stale rows.
		teamData.clear();
		super.onDestroy();
	}

}
