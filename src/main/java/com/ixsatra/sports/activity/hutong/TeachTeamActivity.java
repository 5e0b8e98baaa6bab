/*
 * Shows a paged list of groups for the group type passed in the launching intent, and opens a
 * detail, circle, create or search screen from it. loadTeams asks ApiClient for a page, and
 * parseResponse receives the result and fills the shared teamStore, which both the adapter and the
 * click handlers read by position. pageIndex is shared by pull-to-refresh, the search watcher and
 * onResume: each resets it or moves it before calling loadTeams. onResume reloads when the
 * RefreshState flag is set, parseResponse clears that flag, and onDestroy empties the store.
 */
package com.ixsatra.sports.activity.hutong;

import android.content.Intent;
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
import com.ixsatra.sports.listener.TabListener;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.activity.FriendsCircleActivity;
import com.ixsatra.sports.adapter.golf.ListMyGolfTeamAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.data.DataStore;
import com.ixsatra.sports.data.SharedDataStore;
import com.ixsatra.sports.bean.TeamInfo;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeachTeamActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView actionButton;
	private ImageView backButton;

	private TextView titleView;
	private EditText searchInput;

	private PullToRefreshListView pullListView;
	private ListView listView;
	private ListMyGolfTeamAdapter teamAdapter;

	/**
	 * Body of the latest list response, kept only until parseResponse has parsed it.
	 */
	private JSONObject responseJson;
	/**
	 * Zero-based page number; the request offset is pageIndex * pageSize, so page 2 starts at item
	 * 40.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	/**
	 * The defaults here hold only when the intent has no extras, because readExtras reads every
	 * key with Bundle.getInt, which yields 0 for a missing key.
	 */
	private int rangeValue = -1;
	private int groupType = 6;
	private int teamType;

	private String searchKeyword = "";
	private String teamName;

	/**
	 * Singleton store shared with other screens; positions from the list view index into it, so
	 * its order must match the adapter's.
	 */
	private DataStore teamStore;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		teamStore = SharedDataStore.getInstance();
		setContentView(R.layout.golf_team_layout);
		// Extras must be read before initViews, because the search hint and the text watcher are
		// chosen by groupType.
		readExtras();

		initViews();

		loadTeams();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (RefreshState.needsRefresh()) {
			pageIndex = 0;
			loadTeams();
		} else {
			// Without a reload the list is only redrawn, which picks up changes such as a reset
			// unread count.
			teamAdapter.notifyDataSetChanged();
		}
	}

	private void readExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				teamType = data.getInt("team_type");
				teamName = data.getString("team_name");
				rangeValue = data.getInt("range_value");
				groupType = data.getInt("group_type");
			}
		}
	}

	private void initViews() {
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("创建");
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("我的师生通");
		TextView searchTips = (TextView) findViewById(R.id.tv_seatch_tips);
		searchTips.setText("搜索所有师生通");

		searchInput = (EditText) findViewById(R.id.et_search);
		searchInput.setHint("输入群组名称");
		// Only groupType 2 gets a live text watcher; other types keep the input as a plain field.
		if (groupType == 1) {
			searchInput.setHint("输入球队名称");
		} else if (groupType == 2) {
			searchInput.setHint("输入商会名称");
			TextWatcher textWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					// A change that leaves the text equal to the current keyword is ignored. Any
					// real change clears the store and reloads from the first page.
					if (!s.toString().equals(searchKeyword)) {
						searchKeyword = s.toString();
						pageIndex = 0;
						teamStore.clear();
						teamAdapter.notifyDataSetChanged();
						loadTeams();
						searchInput.setSelection(s.length());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			};

			searchInput.addTextChangedListener(textWatcher);
		}

		pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		listView = (ListView) pullListView.getRefreshableView();
		pullListView
				.setOnRefreshListener(new com.ixsatra.sports.widget.pulltofresh.OnRefreshListener() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						pageIndex = 0;
						loadTeams();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {
						// The page moves forward before the request; parseResponse steps it back
						// if that page comes back empty.
						++pageIndex;
						loadTeams();
					}

				});

		teamAdapter = new ListMyGolfTeamAdapter(this, R.layout.team_listitem,
				listView);
		pullListView.setMode(StateModeInfo.Mode.BOTH);

		listView.setAdapter(teamAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Bundle param = new Bundle();
				if (teamStore.getItems() == null
						|| teamStore.getItem(position) == null) {
					return;
				}
				final TeamInfo info = (TeamInfo) teamStore.getItem(position);
				// Blocks opening when the user type is 2, the group's range is 1 and the group
				// belongs to the current user id.
				if (SharedPrefHelper.getUserType() == 2 && info.range == 1
						&& SharedPrefHelper.getUserId().equals(info.userId)) {
					Toast.makeText(TeachTeamActivity.this, "非推荐用户不能查看详情",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// A group not yet joined opens the detail screen by store position; a joined one
				// opens its circle, and its unread count is zeroed locally before the redraw.
				if (info.joined == 0) {
					param.putInt("group_type", groupType);
					param.putInt("team_type", teamType);
					param.putSerializable("position", position);
					UIHelper.startActivity(MyTeachTeamDetailActivity.class,
							param, 1);
				} else {
					param.putSerializable("group_id", info.groupId);
					param.putString("group_name", info.name);
					param.putInt("is_admin", info.isAdmin);
					param.putInt("group_type", groupType);
					UIHelper.startActivity(FriendsCircleActivity.class, param,
							1);
					info.newMsgCount = 0;
					teamAdapter.setTeams(teamStore.getItems());
					teamAdapter.notifyDataSetChanged();
				}

			}
		});

		teamAdapter.setListener(new TabListener() {

			@Override
			public void onTabSelected(int index) {
				// No null check here, unlike the row click, so the index must already exist in the
				// store.
				final TeamInfo info = (TeamInfo) teamStore.getItem(index);

				if (SharedPrefHelper.getUserType() == 2 && info.range == 1
						&& SharedPrefHelper.getUserId().equals(info.userId)) {
					Toast.makeText(TeachTeamActivity.this, "非推荐用户不能查看详情",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					Bundle param = new Bundle();
					param.putInt("group_type", groupType);
					param.putSerializable("position", index);
					UIHelper
							.startActivity(MyTeachTeamDetailActivity.class,
									param, 1);
				}
			}

			@Override
			public void onTabReset(int index) {
				final TeamInfo info = (TeamInfo) teamStore.getItem(index);
				// Sends the group's current isTop value with the constant 9; the 181 response in
				// parseResponse then reloads from page 0.
				ApiClient.upGolfGroup(TeachTeamActivity.this, info.groupId,
						info.isTop, 9);
			}

		});

		findViewById(R.id.rl_searchbox).setOnClickListener(this);
	}

	private void loadTeams() {
		pullListView.setMode(StateModeInfo.Mode.BOTH);
		showNetLoading();
		if (groupType == 2) {
			// Request type 10 with offset pageIndex * pageSize; e.g. page 1 with size 20 asks for
			// items 20 to 39.
			ApiClient.getGolfGroup(this, 10,
					searchKeyword, pageIndex * pageSize, pageSize, teamType,
					rangeValue);
		} else {
			ApiClient.getGolfGroup(this, 10,
					searchKeyword, pageIndex * pageSize, pageSize, teamType,
					rangeValue);
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
			case R.id.btn_back:
				AppManager.getInstance().finishActivity(this);
				break;
			case R.id.btn_action:
				Bundle param = new Bundle();
				// Creation always passes group type 6, whatever groupType this screen was opened
				// with.
				param.putInt("group_type", 6);
				UIHelper.startActivity(CreateTeachTeamActivity.class, param,
						0);
				break;
			case R.id.rl_searchbox:
				Bundle searchBundle = new Bundle();
				searchBundle.putString("search_type", "team");
				UIHelper.startActivity(TeachTeamSearchResultActivity.class,
						searchBundle, 1);
				break;
			default:
				break;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		int cid = request.getRequestType();
		switch (cid) {
			case 171:
				// The refresh indicator is stopped and the reload flag cleared before parsing, so
				// both happen even when the page is empty.
				pullListView.onRefreshComplete();
				RefreshState.setNeedsRefresh(false);
				responseJson = request.getJsonData();
				List<TeamInfo> tempData = null;
				if (responseJson != null) {
					JSONArray array = responseJson.optJSONArray("groups");
					tempData = TeamInfo.praseList(array);
					int totalCount = responseJson.optInt("totalCount");
				}

				// The toast appears only when the store is already empty, so an empty later page
				// leaves the list unchanged without a message and rolls the page back.
				if (tempData == null || tempData.size() < 1) {
					if (pageIndex > 0) {
						pageIndex--;
					}
					if (teamStore.getItems() != null
							&& teamStore.getItems().size() < 1) {
						Toast.makeText(this, "抱歉，暂时未找到相关结果",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Page 0 replaces the store's contents, and later pages are appended in
					// response order.
					if (pageIndex == 0) {
						teamStore.setItems(tempData);
					} else {
						for (TeamInfo info : tempData) {
							teamStore.addItem(info);
						}
					}
					teamAdapter.setTeams(teamStore.getItems());
					teamAdapter.notifyDataSetChanged();
				}
				break;
			case 178:
				Toast.makeText(this, "申请成功！", Toast.LENGTH_SHORT).show();
				break;
			case 181:
				Toast.makeText(this, "操作成功！", Toast.LENGTH_SHORT).show();
				// After a successful 181 response the list is refetched from the first page, so it
				// reflects the change.
				pageIndex = 0;
				loadTeams();
				break;
			default:
				break;

		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back finishes through AppManager; repeated key events go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDestroy() {
		// The shared store is emptied so the next screen that uses it starts with no stale groups.
		teamStore.clear();
		super.onDestroy();
	}

}
