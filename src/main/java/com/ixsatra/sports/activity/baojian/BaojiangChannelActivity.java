/*
 * Shows a paged, pull-to-refresh list of channels for the module number passed in the launch
 * extras, and routes taps to detail, sub-channel, search, personal and web pages. Loading is
 * asynchronous: loadChannels sends a request through ApiClient with this activity as the receiver,
 * and the reply arrives in parseResponse, which rebuilds or extends the channels list and hands it
 * back to the adapter. pageIndex is the state shared by the pull handlers, onResume and
 * parseResponse: a pull-down resets it to zero, and a pull-up raises it before the request goes
 * out. The RefreshState flag lets this screen reload when it resumes after a change made
 * elsewhere.
 */
package com.ixsatra.sports.activity.baojian;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.activity.ChannelDetailActivity;
import com.ixsatra.sports.activity.SearchChannelActivity;
import com.ixsatra.sports.activity.SecondChannelActivity;
import com.ixsatra.sports.activity.WebViewActivity;
import com.ixsatra.sports.adapter.ListViewAllChannelAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Channel;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaojiangChannelActivity extends BaseActivity implements
		View.OnClickListener {

	private PullToRefreshListView refreshList;
	private ListViewAllChannelAdapter adapter;
	/**
	 * Backing list for the adapter and for the item and follow click handlers, which index it by
	 * row position; parseResponse may replace this reference, so it is passed to the adapter again
	 * after every load.
	 */
	private List<Channel> channels = new ArrayList<Channel>();
	private ListView listView;
	private ImageView backButton;
	private ImageView actionButton;
	private TextView titleView;

	/**
	 * Sent with list and search requests and used to pick the section title wording in
	 * parseResponse; it stays 0 when the launch extras carry no module.
	 */
	private int module = 0; // 模块分类
	/**
	 * Zero-based page number; the request offset is pageSize * pageIndex, so page 2 with a page
	 * size of 10 asks for rows starting at 20.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;

	/**
	 * Filled from linkUrl in a list reply; it stays empty until the first load returns one.
	 */
	private String companyUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baojiang_layout);
		readModule();
		initViews();
		loadChannels();
	}

	@Override
	protected void onResume() {
		// Restarts from the first page so parseResponse rebuilds the whole list, title rows
		// included, instead of appending to it.
		if (RefreshState.needsRefresh()) {
			pageIndex = 0;
			loadChannels();
		}
		super.onResume();
	}

	private void readModule() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Bundle.getInt returns 0 when the key is absent, the same as when there is no
				// intent or no extras.
				module = bundle.getInt("module");
			}
		}
	}

	private void initViews() {
		actionButton = (ImageView) this.findViewById(R.id.btn_action);
		actionButton.setOnClickListener(this);
		actionButton.setVisibility(View.VISIBLE);
		this.findViewById(R.id.my_baojiang).setOnClickListener(this);
		this.findViewById(R.id.company_intro).setOnClickListener(this);
		backButton = (ImageView) this.findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) this.findViewById(R.id.tv_title);
		titleView.setText("环球保健");

		refreshList = (PullToRefreshListView) this
				.findViewById(R.id.pull_refresh_list_weibo);
		adapter = new ListViewAllChannelAdapter(this, channels,
				R.layout.channel_listitem);
		listView = (ListView) refreshList.getRefreshableView();
		// Both pull directions are enabled: a pull-down refreshes and a pull-up loads the next
		// page.
		refreshList.setMode(StateModeInfo.Mode.BOTH);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position maps straight into channels, so the adapter must show this same
				// list; a row whose type is neither normal nor first starts nothing.
				Channel channel = (Channel) channels.get(position);
				Bundle bundle = new Bundle();
				if (channel.type == Channel.TYPE_NORMAL) {
					bundle.putInt("channel_id", channel.channelId);
					bundle.putString("channel_name", channel.name);
					bundle.putInt("module", module);
					UIHelper.startActivity(ChannelDetailActivity.class, bundle,
							0);
				} else if (channel.type == Channel.TYPE_FIRST) {
					bundle.putInt("channel_id", channel.channelId);
					bundle.putString("channel_name", channel.name);
					bundle.putInt("module", module);
					UIHelper.startActivity(SecondChannelActivity.class,
							bundle, 0);
				}
			}
		});
		refreshList.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Page 0 makes parseResponse replace the list rather than append to it.
				pageIndex = 0;
				loadChannels();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// If this page comes back empty, parseResponse undoes the increment.
				pageIndex++;
				loadChannels();
			}
		});

		adapter.setFollowClickListener(new ListViewAllChannelAdapter.OnFollowClickListener() {

			@Override
			public void onFollowClick(int position) {
				Channel info = channels.get(position);
				// A followed channel opens its detail page. Otherwise a follow request is sent
				// with the current state, and the local flag is flipped at once without waiting
				// for the reply, so the next tap on that row opens the detail page.
				if (info.followed == 1) {
					Bundle param = new Bundle();
					if (channels != null && channels.get(position) != null) {
						param.putSerializable("channel_id", info.channelId);
						param.putString("channel_name", info.name);
						UIHelper.startActivity(ChannelDetailActivity.class,
								param, 1);
					}

				} else {
					ApiClient.followChannel(BaojiangChannelActivity.this,
							info.channelId, info.followed);
					// 切换本地关注状态
					info.followed = (info.followed == 0 ? 1 : 0);
				}
			}
		});
	}

	private void loadChannels() {
		refreshList.setMode(StateModeInfo.Mode.BOTH);
		showNetLoading();
		// The offset is computed from the current page, for example 10 * 3 = 30 on the fourth
		// page, and the count is always pageSize.
		ApiClient.getFirstChannelList(BaojiangChannelActivity.this, "",
				pageSize * pageIndex, pageSize, module);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:
			Bundle searchBundle = new Bundle();
			searchBundle.putInt("module", module);
			UIHelper.startActivity(SearchChannelActivity.class, searchBundle, 0);
			break;
		case R.id.my_baojiang:
			UIHelper.startActivity(MyBaojianActivity.class);
			break;
		case R.id.company_intro:
			Bundle bundle = new Bundle();
			bundle.putString("title", "公司介绍");
			// This is empty if no list reply has supplied linkUrl yet.
			bundle.putString("url", companyUrl);
			bundle.putBoolean("share", false);
			UIHelper.startActivity(WebViewActivity.class, bundle, 0);
			break;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		// Replies are dispatched by operation code; any other code is ignored.
		switch (request.getOperation()) {
		case 202:
			Toast.makeText(BaojiangChannelActivity.this, "操作成功",
					Toast.LENGTH_SHORT).show();
			// This only redraws rows with their local changes, such as a flipped follow flag. It
			// also sets the shared flag that this screen and others check in onResume.
			adapter.notifyDataSetChanged();
			RefreshState.setNeedsRefresh(true);
			break;
		case 203: {
			// Stops the pull indicator whatever the reply contains.
			refreshList.onRefreshComplete();
			JSONObject data = request.getData();
			List<Channel> hotChannel = null;
			if (data != null && data.has("linkUrl")) {
				try {
					companyUrl = data.getString("linkUrl");
				} catch (JSONException e) {
				}
			}

			if (data != null && data.has("channels")) {
				hotChannel = Channel.praseList(data.optJSONArray("channels"));
			}
			List<Channel> channelList = null;
			if (data != null && data.has("firstChannels")) {
				channelList = Channel.praseFirstList(data
						.optJSONArray("firstChannels"));
			}
			// On the first page the hot channels get a title row at index 0 and become the list
			// itself, and the full channels follow behind their own title row. For example, 3 hot
			// and 10 others give 1 + 3 + 1 + 10 = 15 rows.
			if (pageIndex == 0) {
				if (hotChannel != null && !hotChannel.isEmpty()) {
					Channel hotTitle = new Channel();
					hotTitle.type = Channel.TYPE_TITLE;
					hotTitle.name = "热门频道";
					if (module == 1) {
						hotTitle.name = "热门分享会";
					} else if (module == 2) {
						hotTitle.name = "热门保健";
					} else if (module == 3) {
						hotTitle.name = "热门球场";
					} else if (module == 4) {
						hotTitle.name = "热门装备";
					} else if (module == 5) {
						hotTitle.name = "热门艺品会";
					}
					hotChannel.add(0, hotTitle);
					channels = hotChannel;
				}
				if (channelList != null && !channelList.isEmpty()) {
					Channel allChannelTitle = new Channel();
					allChannelTitle.type = Channel.TYPE_TITLE;
					allChannelTitle.name = "所有频道";
					if (module == 1) {
						allChannelTitle.name = "所有分享会";
					} else if (module == 2) {
						allChannelTitle.name = "所有保健";
					} else if (module == 3) {
						allChannelTitle.name = "所有球场";
					} else if (module == 4) {
						allChannelTitle.name = "所有装备";
					} else if (module == 5) {
						allChannelTitle.name = "所有艺品会";
					}
					// With no hot channels the old rows are cleared in place, so a reload starts
					// from the new title row.
					if (hotChannel == null || hotChannel.isEmpty()) {
						channels.clear();
					}
					channels.add(allChannelTitle);
					channels.addAll(channelList);
				}
			} else {
				// Later pages append only the full channels; hot channels in the reply are
				// ignored.
				if (channelList != null && !channelList.isEmpty()) {
					for (Channel channel : channelList) {
						channels.add(channel);
					}
				} else {
					// Undoes the pull-up increment so the next pull-up asks for the same offset
					// again.
					pageIndex--;
				}
			}
			// Rebinds because channels may now point at a different list object than the adapter
			// holds.
			adapter.setChannels(channels);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first press of the back key finishes the activity; held-key repeats and other
		// keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(this);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
