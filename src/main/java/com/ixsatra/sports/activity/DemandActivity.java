/*
 * Shows a paged, pull-to-refresh list of demands split into three tabs. Each tab requests its own
 * list type, and the offset is pageSize times pageIndex. In parseResponse, page 0 replaces the
 * list and later pages are appended; a page with fewer than 10 items switches off pull-up loading.
 * The adapter reports delete, edit, like and collect actions. Like and collect are sent to the
 * server and also toggled locally right away. Opening a detail and getting RESULT_OK back, or a
 * delete reply, reloads the list from page 0.
 */
package com.ixsatra.sports.activity;

import android.app.Activity;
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
import com.ixsatra.sports.adapter.ListViewDemandAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.DemandInfo;
import com.ixsatra.sports.listener.ItemListener;
import com.ixsatra.sports.listener.PageListener;
import com.ixsatra.sports.listener.StateListener;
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

public class DemandActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backButton;
	private TextView titleView;
	private TextView actionButton;
	private PullToRefreshListView refreshList;
	private ListView listView;
	private ThreeTabLayout tabLayout;

	private ListViewDemandAdapter adapter;

	private List<DemandInfo> demandList = new ArrayList<DemandInfo>();
	private String userId;
	private String userName;
	// 是否查看自己的需求
	private boolean isSelf = false;

	/**
	 * Zero-based page number; for example, page 2 with pageSize 10 requests offset 20.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	private String[] tabTitles = new String[] { "最新需求(7天内)", "过往需求(7天前)",
			"完成需求" };
	/**
	 * The selected tab; requestDemands sends tab + 1 as the list type, so tabs 0, 1 and 2 become
	 * types 1, 2 and 3.
	 */
	private int currentTab = 0;
	/**
	 * The raw reply of the last list request; onEdit does nothing until a list has loaded.
	 */
	private JSONObject demandsJson;

	/**
	 * Taken from the extras, then passed to each list request and to AddDemandActivity.
	 */
	private int channelType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demand_layout);
		// initViews must run first because readExtras writes to titleView and adapter.
		initViews();
		readExtras();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs on every load, including pull refreshes. It takes userId from the extras or falls back
	 * to the logged-in user, marks the adapter as showing the user's own demands when the ids
	 * match, then requests the current page.
	 */
	private void readExtras() {
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		if (data != null) {
			if (data.containsKey("user_name")) {
				userName = data.getString("user_name");
				// A user name from the extras replaces the default title set in initViews.
				titleView.setText(userName + "的需求");
			}
			if (data.containsKey("user_id")) {
				userId = data.getString("user_id");
			} else {
				userId = SharedPrefHelper.getUserId();
			}
			if (data.containsKey("channel_type")) {
				channelType = data.getInt("channel_type");
			}
		} else {
			userId = SharedPrefHelper.getUserId();
		}

		if (userId.equals(SharedPrefHelper.getUserId())) {
			adapter.setMyDemand(true);
			isSelf = true;
		}

		requestDemands();
	}

	private void initViews() {
		actionButton = (TextView) this.findViewById(R.id.btn_action);
		actionButton.setText("添加");
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(this);

		backButton = (ImageView) this.findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		titleView = (TextView) this.findViewById(R.id.tv_title);
		titleView.setText(R.string.common_demand);

		tabLayout = (ThreeTabLayout) findViewById(R.id.tab_search);
		tabLayout.setVisibility(View.VISIBLE);
		tabLayout.setTitles(tabTitles);
		tabLayout.setTabSelectListener(new ItemListener() {

			@Override
			public void onSelected(int index) {
				switchTab(index);
			}
		});

		refreshList = (PullToRefreshListView) this
				.findViewById(R.id.pull_refresh_list_weibo);
		adapter = new ListViewDemandAdapter(this, demandList,
				R.layout.demand_listitem);
		// Only delete sends a request; its reply is the request type 103 case in parseResponse,
		// which reloads from page 0.
		adapter.setDeleteListener(new PageListener() {
			@Override
			public void onPause(int demandId) {
			}

			@Override
			public void onDelete(int demandId) {
				ApiClient.deleteDemand(DemandActivity.this, demandId);
			}

			@Override
			public void onRepublish(int demandId) {

			}

			@Override
			public void onEdit(int position) {
				Bundle param = new Bundle();
				if (demandsJson != null) {
					// Reads from the merged list, so position indexes across all loaded pages.
					param.putSerializable("demand",
							demandList.get(position).getJson().toString());
					// Passes the selected demand's JSON as a string so AddDemandActivity opens in
					// edit form.
					UIHelper.startActivity(AddDemandActivity.class, param,
		                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			}
		});
		listView = refreshList.getRefreshableView();
		refreshList.setMode(StateModeInfo.Mode.BOTH);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle param = new Bundle();
				if (demandList != null && demandList.get(position) != null) {
					// The live like and collect flags and counts are copied into the JSON so the
					// detail screen shows locally toggled values that are newer than the loaded
					// data.
					JSONObject json = demandList.get(position).getJson();
					try {
						json.put("liked",
								demandList.get(position).liked);
						json.put("collected",
								demandList.get(position).collected);
						json.put("like_count",
								demandList.get(position).likeCount);
						json.put("collect_count",
								demandList.get(position).collectCount);
					} catch (JSONException e) {
					}
					param.putSerializable("demand", json.toString());
					// Demands in the completed tab open with is_public false; the other two tabs
					// open with true.
					if (currentTab == 2) {
						param.putBoolean("is_public", false);
					} else {
						param.putBoolean("is_public", true);
					}
					// Request code 1 is matched in onActivityResult, which reloads page 0 on
					// RESULT_OK.
					UIHelper.startActivityForResult(DemandActivity.this,
							DemandDetailActivity.class, param, 1);
				}
			}
		});
		listView.setAdapter(adapter);
		refreshList
				.setOnRefreshListener(new OnRefreshListener() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						// Pull-down restarts at page 0 and pull-up moves to the next page; both
						// reload through readExtras.
						pageIndex = 0;
						readExtras();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {
						pageIndex++;
						readExtras();
					}
				});
		adapter.setLikeCollectListener(new StateListener() {
			@Override
			public void onLike(int position) {
				DemandInfo info = demandList.get(position);
				// The current liked state is sent before it is flipped locally. For example, liked
				// 1 with 3 likes sends 1, then becomes liked 0 with 2 likes; the count never drops
				// below 0.
				ApiClient.doDemandLike(DemandActivity.this, info.getDemand_id(),
						info.liked);
				if (info.liked == 1) {
					info.liked = 0;
					if (info.likeCount > 0) {
						info.likeCount--;
					}
				} else {
					info.liked = 1;
					info.likeCount++;
				}
			}

			@Override
			public void onCollect(int position) {
				DemandInfo info = demandList.get(position);
				// Like onLike, this sends the old state and then flips it, but no count changes,
				// and the toast shows only when the item becomes collected.
				ApiClient.doDemandCollect(DemandActivity.this,
						info.getDemand_id(), info.collected);
				if (info.collected == 1) {
					info.collected = 0;
				} else {
					info.collected = 1;
					Toast.makeText(DemandActivity.this, "已收藏至个人中心",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void switchTab(int flag) {
		// A new tab always starts from the first page, so its reply replaces the list rather than
		// appending.
		pageIndex = 0;
		currentTab = flag;
		requestDemands();
	}

	private void requestDemands() {
		// Both pull directions are switched back on before every request, because a short page
		// earlier may have limited the list to pull-down only.
		refreshList.setMode(StateModeInfo.Mode.BOTH);
		showNetLoading();
		switch (currentTab) {
		case 0:
			ApiClient.getAllDemand(this, pageSize * pageIndex, pageSize, 1,
					channelType);
			break;
		case 1:
			ApiClient.getAllDemand(this, pageSize * pageIndex, pageSize, 2,
					channelType);
			break;
		case 2:
			ApiClient.getAllDemand(this, pageSize * pageIndex, pageSize, 3,
					channelType);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:
			Bundle bundle = new Bundle();
			bundle.putInt("channel_type", channelType);
			UIHelper.startActivity(AddDemandActivity.class, bundle, 0);
			break;
		case R.id.btn_login:
			UIHelper.startActivity(LoginActivity.class);
			break;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestType()) {
		case 106:
			demandsJson = request.getData();
			List<DemandInfo> tempData = new ArrayList<DemandInfo>();
			try {
				tempData = DemandInfo.praseData(demandsJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 10 matches pageSize: a shorter page is treated as the last one, so only pull-down
			// stays enabled.
			if (tempData.size() < 10) {
				refreshList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
			}
			// Page 0 replaces the list object, and setDemands points the adapter at it. If parsing
			// fails, tempData stays empty, so page 0 clears the list.
			if (pageIndex == 0) {
				demandList = tempData;
			} else {
				for (DemandInfo d : tempData) {
					demandList.add(d);
				}
			}
			adapter.setDemands(demandList);
			adapter.notifyDataSetChanged();
			refreshList.onRefreshComplete();
			break;
		case 103:
			pageIndex = 0;
			readExtras();
			break;
		// The replies for types 147 and 148 only redraw the rows, which already show the locally
		// toggled like and collect state.
		case 147:
			adapter.notifyDataSetChanged();
			break;
		case 148:
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				pageIndex = 0;
				requestDemands();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press of back closes the screen through AppManager; repeated key events fall
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
