/*
 * Shows the demands posted in one channel, paged with pull-to-refresh, with like, collect, edit
 * and delete actions on each item. The channel comes from the "channel_id" and "channel_name"
 * extras. readExtras is also the reload entry point: it retitles the screen and calls loadDemands
 * for pageIndex only when a channel id is present. Successful replies reach parseResponse through
 * BaseActivity's handler, where page data replaces or extends the shared demands list. A type 103
 * reply, or a RESULT_OK from the detail screen, reloads from page 0.
 */
package com.ixsatra.sports.activity;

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
import com.ixsatra.sports.listener.PageListener;
import com.ixsatra.sports.listener.StateListener;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelDemandActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView; // 页面标题
	private PullToRefreshListView refreshList;
	private ListViewDemandAdapter adapter;
	private ImageView backButton;
	private TextView actionButton;
	/**
	 * Shared with the adapter; list positions index straight into it. A first-page reply replaces
	 * the reference, so the adapter is handed the new list through setDemands.
	 */
	private List<DemandInfo> demands = new ArrayList<DemandInfo>();
	private JSONObject jsonData;
	private ListView listView;
	private int pageIndex = 0;
	private int pageSize = 10;
	private int channelId;
	private String channelName;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_demand_layout);

		// initViews must run first, because readExtras sets text on titleView and loadDemands uses
		// refreshList.
		initViews();
		readExtras();
	}

	@Override
	protected void onResume() {
		// Reloads from page 0 when another screen has raised the shared RefreshState flag, which
		// loadDemands then clears.
		if (RefreshState.isNeedRefresh()) {
			pageIndex = 0;
			loadDemands();
		}
		super.onResume();
	}

	private void readExtras() {
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		if (data != null && data.containsKey("channel_name")) {
			channelName = data.getString("channel_name");
			titleView.setText(channelName + "需求");
		}

		if (data != null && data.containsKey("channel_id")) {
			channelId = data.getInt("channel_id");
			loadDemands();
		}

	}

	private void initViews() {

		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("添加");
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);// 页面标题
		titleView.setText(R.string.common_demand);

		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		adapter = new ListViewDemandAdapter(this, demands, R.layout.channel_demand_listitem);
		// Delete only sends the request; the list itself is not changed here.
		adapter.setDeleteListener(new PageListener() {
			@Override
			public void onDelete(int demandId) {
				ApiClient.deleteChannelDemand(ChannelDemandActivity.this, demandId);
			}

			@Override
			public void onEdit(int position) {
				Bundle param = new Bundle();
				param.putInt("channel_id", channelId);
				// Reads the JSON of the chosen item from the full list, which holds every loaded
				// page.
				if (jsonData != null) {
					param.putSerializable("demand", demands.get(position).getJson().toString());
					UIHelper.startActivity(AddDemandActivity.class, param, Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			}

			@Override
			public void onRepublish(int demandId) {
			}

			@Override
			public void onPause(int demandId) {
			}
		});
		listView = (ListView) refreshList.getRefreshableView();
		refreshList.setMode(StateModeInfo.Mode.BOTH);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle param = new Bundle();
				if (demands != null && demands.get(position) != null) {
					// Writes the item's current like and collect flags and counts into its JSON
					// before passing it on, so the detail screen sees toggles made in this list.
					// The screen is started for result with request code 1, which onActivityResult
					// handles.
					JSONObject json = ((DemandInfo) demands.get(position)).getJson();
					try {
						json.put("liked", demands.get(position).liked);
						json.put("collected", demands.get(position).collected);
						json.put("like_count", demands.get(position).likeCount);
						json.put("collect_count", demands.get(position).collectCount);
					} catch (JSONException e) {
					}

					param.putSerializable("demand", json.toString());
					param.putBoolean("is_public", true);
					UIHelper.startActivityForResult(ChannelDemandActivity.this, ChannelDemandDetailActivity.class, param, 1);
				}

			}
		});
		listView.setAdapter(adapter);
		refreshList.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Both directions go through readExtras, so a launch without "channel_id" never
				// loads. Pull up advances the page first.
				pageIndex = 0;
				readExtras();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				pageIndex++;
				readExtras();
			}
		});

		adapter.setLikeCollectListener(new StateListener() {
			@Override
			public void onLike(int position) {
				DemandInfo info = demands.get(position);
				// The server is sent the state from before the toggle, and then the local flag and
				// count flip. The count never drops below 0: liked 1 with count 0 becomes liked 0
				// with count 0.
				ApiClient.doChanelemandLike(ChannelDemandActivity.this, info.getDemand_id(), info.liked);

				if (info.liked == 1) {
					info.liked = 0;
					if (info.likeCount > 0)
						info.likeCount--;
				} else {
					info.liked = 1;
					info.likeCount++;
				}

			}

			@Override
			public void onCollect(int position) {
				DemandInfo info = demands.get(position);
				// Collect flips only the flag, keeps no local count, and shows the toast only when
				// collecting.
				ApiClient.doChannelDemandCollect(ChannelDemandActivity.this, info.getDemand_id(), info.collected);

				if (info.collected == 1)
					info.collected = 0;
				else {
					info.collected = 1;
					Toast.makeText(ChannelDemandActivity.this, "已收藏至个人中心", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	private void loadDemands() {
		RefreshState.setNeedRefresh(false);
		refreshList.setMode(StateModeInfo.Mode.BOTH);
		// The offset is page times size: pageIndex 1 asks for 10 items from offset 10. No loading
		// dialog is shown for this request.
		ApiClient.getChannelDemand(this, channelId, pageIndex * pageSize, pageSize);
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			AppManager.getInstance().removeActivity(this);
			break;
		case R.id.btn_action:// 添加按钮
			Bundle param = new Bundle();
			param.putInt("channel_id", channelId);
			param.putString("channel_name", channelName);
			UIHelper.startActivity(AddDemandActivity.class, param, 0);
			break;
		case R.id.btn_login:
			UIHelper.startActivity(LoginActivity.class);
			break;
		}
	}

	public void parseResponse(ApiResponse m_result) {

		switch (m_result.getRequestType()) {
		// A type 103 reply reloads the first page through readExtras.
		case 103:
			pageIndex = 0;
			readExtras();
			break;
		case 106:
			jsonData = m_result.getData();
			List<DemandInfo> tempData = new ArrayList<DemandInfo>();

			try {
				tempData = DemandInfo.praseData(jsonData);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The literal 10 equals pageSize, so a shorter page of, say, 4 items turns pull up
			// off. If parsing throws, tempData stays an empty list: page 0 then shows nothing and
			// a later page adds nothing.
			if (tempData.size() < 10)
				refreshList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);

			if (pageIndex == 0) {
				demands = tempData;
			} else {
				for (DemandInfo info : tempData) {
					demands.add(info);
				}
			}
			adapter.setDemands(demands);
			adapter.notifyDataSetChanged();
			refreshList.onRefreshComplete();
			break;
		// Types 147 and 148 only redraw the list, which shows the like and collect flags already
		// flipped locally.
		case 147:
			adapter.notifyDataSetChanged();
			break;
		case 148:
			adapter.notifyDataSetChanged();
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request code 1 is the detail screen. The list is reloaded from page 0 only when it
			// returns RESULT_OK.
			if (requestCode == 1) {
				pageIndex = 0;
				loadDemands();
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press that is not a key repeat is routed to AppManager, as the back button is,
		// and the event is consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			AppManager.getInstance().removeActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
