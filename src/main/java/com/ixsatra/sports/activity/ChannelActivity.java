/*
 * Lists the user's channels for one of four modules chosen by the "module" extra, with
 * pull-to-refresh paging and a live search box. Every reload goes through loadChannels, which
 * requests one page at offset pageIndex * pageSize. Successful replies come back through
 * BaseActivity's handler to parseResponse, which replaces or extends the shared channels list and
 * pushes it to the adapter. Pull down, a changed search text, a refresh flag seen in onResume and
 * a type 179 reply all reset pageIndex to 0, while pull up advances it.
 */
package com.ixsatra.sports.activity;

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
import com.ixsatra.sports.adapter.ListViewChannelAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Channel;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChannelActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView; // 页面标题
	private JSONObject jsonData;
	private PullToRefreshListView refreshList;
	private ListViewChannelAdapter adapter;
	private ImageView backButton;
	private TextView actionButton;
	private EditText searchEdit;
	/**
	 * Shared with the adapter and the click listeners; list positions index straight into it.
	 * parseResponse may replace the reference, so the adapter is always updated through
	 * setChannels.
	 */
	private List<Channel> channels = new ArrayList<Channel>();
	private ListView listView;
	private String keyword = "";
	/**
	 * Zero-based page number; with pageSize 10, page 2 requests offset 20 and count 10.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * Bundle.getInt returns 0 for a missing key, so a launch without extras shows the default
	 * title.
	 */
	private int module = 0;// 0我的频道，1我的分享会，2我的保健，3我的酒店

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_member_layout);

		readExtras();
		initViews();
		loadChannels();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// loadChannels clears the shared RefreshState flag again, so each time it is raised it
		// leads to one reload.
		if (RefreshState.isNeedRefresh()) {
			pageIndex = 0;
			loadChannels();
		}
	}

	private void readExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null)
				module = bundle.getInt("module");
		}

	}

	private void initViews() {

		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("添加");
		actionButton.setVisibility(View.INVISIBLE);
		actionButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_title);// 页面标题
		titleView.setText("我的频道");
		if (module == 1)
			titleView.setText("我的分享会");
		else if (module == 2)
			titleView.setText("我的保健");
		else if (module == 3)
			titleView.setText("我的酒店");
		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		adapter = new ListViewChannelAdapter(this, channels, R.layout.channel_listitem);
		listView = (ListView) refreshList.getRefreshableView();
		// BOTH allows pull down and pull up. parseResponse narrows it to pull down once a short
		// page shows there is no more data, and loadChannels widens it again before each request.
		refreshList.setMode(StateModeInfo.Mode.BOTH);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle param = new Bundle();
				Channel info = (Channel) channels.get(position);
				param.putInt("channel_id", info.channelId);
				param.putString("channel_name", info.name);
				UIHelper.startActivity(ChannelDetailActivity.class, param, 1);

			}
		});
		refreshList.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				pageIndex = 0;
				loadChannels();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				pageIndex++;
				loadChannels();
			}
		});
		adapter.setFollowClickListener(new ListViewChannelAdapter.OnFollowClickListener() {
			@Override
			public void onFollowClick(int position) {
				Bundle param = new Bundle();
				if (channels != null && channels.get(position) != null) {
					Channel info = (Channel) channels.get(position);
					param.putInt("channel_id", info.channelId);
					param.putString("channel_name", info.name);
					UIHelper.startActivity(ChannelDetailActivity.class, param, 1);
				}
			}
		});
		searchEdit = (EditText) findViewById(R.id.et_search);
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Comparing with the stored keyword skips repeated events for the same text. A new
				// keyword empties the list at once, so old results do not stay on screen while the
				// first page of matches loads.
				if (!charSequence.toString().equals(keyword)) {
					keyword = charSequence.toString();
					pageIndex = 0;
					channels.clear();
					adapter.notifyDataSetChanged();
					loadChannels();
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		};
		searchEdit.addTextChangedListener(textWatcher);
	}

	private void loadChannels() {
		RefreshState.setNeedRefresh(false);
		refreshList.setMode(StateModeInfo.Mode.BOTH);
		// The loading dialog is shown through the handler, and processError hides it when the
		// reply arrives.
		showNetLoading();
		ApiClient.getMyChannelList(this, keyword, pageIndex * pageSize, pageSize, module);
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			AppManager.getInstance().removeActivity(this);
			break;
		case R.id.btn_action:// 添加按钮
			UIHelper.startActivity(FollowChannelActivity.class);
			break;
		}
	}

	/**
	 * Reached only for successful replies, dispatched by request type.
	 */
	public void parseResponse(ApiResponse m_result) {
		switch (m_result.getRequestType()) {
		case 201:
			refreshList.onRefreshComplete();
			jsonData = m_result.getData();
			List<Channel> tempData = null;
			if (jsonData != null) {
				tempData = Channel.praseList(jsonData.optJSONArray("channels"));
			}

			// A page with fewer than pageSize items, such as 7 of 10, is treated as the last one
			// and pull up is turned off. Page 0 replaces the list and later pages append to it.
			if (tempData != null && tempData.size() >= 1) {
				if (tempData.size() < pageSize)
					refreshList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);

				if (pageIndex == 0) {
					channels = tempData;
				} else {
					for (Channel info : tempData) {
						channels.add(info);
					}
				}
				adapter.setChannels(channels);
			} else if (pageIndex == 0 || channels != null && channels.size() < 1) {
				if (channels != null)
					channels.clear();
				adapter.setChannels(channels);
				adapter.notifyDataSetChanged();
				Toast.makeText(this, "抱歉，没有找到相关频道", Toast.LENGTH_SHORT).show();
			}
			break;
		// A type 179 reply reloads the list from the first page.
		case 179:
			Toast.makeText(this, "剔除成功", Toast.LENGTH_SHORT).show();
			pageIndex = 0;
			loadChannels();
			break;
		case 202:
			Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * A back press that is not a key repeat is routed to AppManager, as the back button is, and
	 * the event is consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			AppManager.getInstance().removeActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
