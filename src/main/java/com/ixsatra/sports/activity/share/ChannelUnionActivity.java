/*
 * Shows a pull-to-refresh list of channels whose titles, labels and hints depend on an integer
 * module read from the launching intent (1 to 3 change the wording; any other value keeps the
 * channel wording). loadChannels requests one page at offset page * pageSize. parseResponse
 * rebuilds or extends the shared channels list from the reply, then hands it to
 * ChannelUnionAdapter with setData. Pull-down, onResume with the RefreshState flag set, a changed
 * search keyword and response 210 all restart at page 0, while pull-up asks for the next page. Row
 * buttons call ApiClient and flip the row's local flag straight away.
 */
package com.ixsatra.sports.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.activity.ChannelActivity;
import com.ixsatra.sports.activity.ChannelDetailActivity;
import com.ixsatra.sports.activity.FriendsCircleActivity;
import com.ixsatra.sports.activity.SearchChannelActivity;
import com.ixsatra.sports.activity.SecondChannelActivity;
import com.ixsatra.sports.adapter.ChannelUnionAdapter;
import com.ixsatra.sports.adapter.ChannelUnionAdapter.ItemButtonListener;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Channel;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 云商频道
 */
public class ChannelUnionActivity extends BaseActivity implements OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private TextView actionButton;

	private ListView listview;
	private PullToRefreshListView refreshListView;
	private ChannelUnionAdapter adapter;

	private EditText searchEdit;

	/**
	 * Shared with the adapter until parseResponse replaces it with a new list on page 0; every
	 * handler reads this field rather than a copy, so each one sees the replacement.
	 */
	private List<Channel> channels = new ArrayList<Channel>();
	/**
	 * Current search text; loadChannels turns null into "" and writes it back into the search box.
	 */
	private String keyword;

	/**
	 * Taken from the launching intent's "module" extra; stays 0 when the intent has no extras.
	 */
	private int module = 0;

	/**
	 * Zero-based page index; the request offset is page * pageSize, so page 2 asks for items from
	 * offset 20.
	 */
	private int page = 0;

	private int pageSize = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, because a window feature must be set before content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.channel_share);
		// module must be read before initViews, which picks every label from it, and loadChannels
		// needs the views that initViews looks up.
		readModule();
		initViews();
		loadChannels();
	}
	
	@Override
	protected void onResume() {
		// Returning with the refresh flag set reloads from the first page; case 202 in
		// parseResponse sets that flag.
		if (RefreshState.needRefresh()) {
			page = 0;
			loadChannels();
		}
		super.onResume();
	}

	private void readModule() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bd = intent.getExtras();
			if (bd != null) {
				// Bundle.getInt gives 0 for a missing key, so the screen then falls back to the
				// default wording.
				this.module = bd.getInt("module");
			}
		}
	}

	private void initViews() {
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setOnClickListener(this);
		actionButton.setText("我的频道");
		// The label is chosen by module before the button is hidden; the btn_action case in
		// onClick opens ChannelActivity with the same module.
		if (module == 1) {
			actionButton.setText("我的分享会");
		} else if (module == 2) {
			actionButton.setText("我的保健");
		} else if (module == 3) {
			actionButton.setText("我的酒店");
		}
		actionButton.setVisibility(View.GONE);

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("   云商频道");
		if (module == 1) {
			titleView.setText("   环球分享会");
		} else if (module == 2) {
			titleView.setText("   环球保健");
		} else if (module == 3) {
			titleView.setText("   环球酒店");
		}

		// Same view id as searchEdit. This text is set before the TextWatcher is attached, so it
		// starts no search, and it is overwritten with the keyword as soon as loadChannels runs.
		TextView searchText = (TextView) findViewById(R.id.et_search);
		searchText.setText("搜索所有频道");
		if (module == 1) {
			searchText.setText("搜索所有分享会");
		} else if (module == 2) {
			searchText.setText("搜索所有保健");
		} else if (module == 3) {
			searchText.setText("搜索所有酒店");
		}

		// Tapping the search box area opens SearchChannelActivity instead of searching in place.
		findViewById(R.id.rl_searchbox).setOnClickListener(this);

		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		adapter = new ChannelUnionAdapter(this, channels, R.layout.share_channel_listitem);
		listview = (ListView) refreshListView.getRefreshableView();
		// BOTH enables pull-down (reload page 0) and pull-up (next page); loadChannels sets it
		// again on every request.
		refreshListView.setMode(StateModeInfo.Mode.BOTH);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Title rows have type TYPE_TITLE and match neither branch, so tapping a section
				// header does nothing.
				Channel ci = channels.get(position);
				Bundle param = new Bundle();
				if (ci.type == Channel.TYPE_NORMAL) {
					param.putInt("channel_id", ci.channelId);
					param.putString("channel_name", ci.name);
					param.putInt("module", module);
					UIHelper.startActivity(ChannelDetailActivity.class, param, 0);
				} else if (ci.type == Channel.TYPE_FIRST) {
					Bundle bd = new Bundle();
					bd.putSerializable("group_id", ci.groupId);
					bd.putString("group_name", "分享会话题");
					UIHelper.startActivity(FriendsCircleActivity.class, bd, 1);
				}
			}

		});
		refreshListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down makes parseResponse rebuild the list from page 0; a pull-up advance is
				// undone there when that page brings no firstChannels.
				page = 0;
				loadChannels();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page++;
				loadChannels();
			}
		});
		adapter.setItemButtonListener(new ItemButtonListener() {

			@Override
			public void onUpClick(final int position) {
				Channel ci = channels.get(position);
				// 频道,关注或者订阅
				if (ci.type == Channel.TYPE_NORMAL) {
					// A channel that is already followed only opens its detail page. Otherwise the
					// follow request is sent with the current flag, and the flag is flipped at
					// once, before any reply.
					if (ci.followed == 1) {
						Bundle param = new Bundle();
						if (null != channels && null != channels.get(position)) {
							param.putSerializable("channel_id", ci.channelId);
							param.putString("channel_name", ci.name);
							UIHelper.startActivity(ChannelDetailActivity.class, param, 1);
						}
					} else {
						ApiClient.followChannel(ChannelUnionActivity.this, ci.channelId, ci.followed);
						// The row shows the new flag only after a later notifyDataSetChanged, such
						// as the one in case 202.
						ci.followed = ci.followed == 0 ? 1 : 0;
					}
				} else if (ci.type == Channel.TYPE_FIRST) {
					ApiClient.upChannel(ChannelUnionActivity.this, ci.groupId, ci.weight);
					// Any nonzero weight becomes 0 and 0 becomes 1; the adapter labels the button
					// from weight > 0.
					ci.weight = ci.weight == 0 ? 1 : 0;
				}
			}

			@Override
			public void onMoreClick(int postiton) {
				Channel ci = channels.get(postiton);
				Bundle bd = new Bundle();
				bd.putInt("channel_id", ci.channelId);
				bd.putString("channel_name", ci.name);
				// Always passes module 1, whatever this screen's module is.
				bd.putInt("module", 1);
				UIHelper.startActivity(SecondChannelActivity.class, bd, 0);
			}

		});

		searchEdit = (EditText) findViewById(R.id.et_search);
		searchEdit.setHint("输入频道名称");
		if (module == 1) {
			searchEdit.setHint("输入分享会名称");
		} else if (module == 2) {
			searchEdit.setHint("输入保健名称");
		} else if (module == 3) {
			searchEdit.setHint("输入酒店名称");
		}
		TextWatcher tw = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// loadChannels writes keyword back into this box, which fires this callback again
				// with equal text; the check keeps that from starting another request. A real
				// change resets to page 0 and clears the rows at once, so old results vanish
				// before the reply arrives.
				if (!s.toString().equals(keyword)) {
					keyword = s.toString();
					page = 0;
					channels.clear();
					adapter.notifyDataSetChanged();
					loadChannels();
					// Keeps the cursor at the end after the text has been rewritten.
					searchEdit.setSelection(s.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		searchEdit.addTextChangedListener(tw);
	}

	private void loadChannels() {
		// Normalizes null to "", so both the request and setText receive a string.
		if (StringUtils.isEmpty(keyword)) {
			keyword = "";
		}
		refreshListView.setMode(StateModeInfo.Mode.BOTH);
		searchEdit.setText(keyword);
		showNetLoading();
		// Sends offset page * pageSize with a count of pageSize; for example, page 1 asks for 10
		// items from offset 10.
		ApiClient.getChanneltUnionList(this, keyword, page * pageSize, pageSize);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_action:
			Bundle bd = new Bundle();
			bd.putInt("module", module);
			UIHelper.startActivity(ChannelActivity.class, bd, 0);
			break;
		case R.id.rl_searchbox:
			Bundle bdSearch = new Bundle();
			bdSearch.putInt("module", module);
			UIHelper.startActivity(SearchChannelActivity.class, bdSearch, 0);
			break;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRespId()) {
		// Shows a toast, redraws the rows so locally flipped flags appear, and sets the flag that
		// onResume checks.
		case 202:
			Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
			adapter.notifyDataSetChanged();
			RefreshState.setNeedRefresh(true);
			break;
		case 209:
			// Stops the pull indicator first, whether or not the reply holds data.
			refreshListView.onRefreshComplete();
			JSONObject data = request.getJsonData();
			List<Channel> items = null;
			List<Channel> firsts = null;
			// Either array may be absent; its list then stays null.
			if (null != data && data.has("channels")) {
				items = Channel.praseList(data.optJSONArray("channels"));
			}
			if (null != data && data.has("firstChannels")) {
				firsts = Channel.praseFirstList(data.optJSONArray("firstChannels"));
			}

			// Page 0 builds the list anew: hot channels, led by a hot title row, replace channels,
			// and firstChannels follow under an "all" title row. For example, 3 channels and 5
			// firsts give 1 + 3 + 1 + 5 = 10 rows.
			if (page == 0) {
				// 添加热门频道标题
				if (items != null && !items.isEmpty()) {
					Channel hot = new Channel();
					hot.type = Channel.TYPE_TITLE;
					hot.name = "热门频道";
					if (module == 1) {
						hot.name = "热门分享会";
					} else if (module == 2) {
						hot.name = "热门保健";
					} else if (module == 3) {
						hot.name = "热门酒店";
					}
					items.add(0, hot);
					// The field now points to a new list, so the adapter sees it only after
					// setData below.
					channels = items;
				}

				if (firsts != null && !firsts.isEmpty()) {
					Channel all = new Channel();
					all.type = Channel.TYPE_TITLE;
					all.name = "所有频道";
					if (module == 1) {
						all.name = "所有分享会";
					} else if (module == 2) {
						all.name = "所有保健";
					} else if (module == 3) {
						all.name = "所有酒店";
					}
					// 添加所有频道标题
					if (items == null || items.isEmpty()) {
						// Without hot items, channels still holds the previous rows, so it is
						// cleared before the title and the firsts are added. If both arrays are
						// empty, channels keeps its old contents.
						channels.clear();
					}
					channels.add(all);
					channels.addAll(firsts);
				}
			} else {
				// 添加所有频道
				if (firsts != null && !firsts.isEmpty()) {
					// Later pages append only firstChannels; any channels array in the reply is
					// ignored.
					for (Channel c : firsts) {
						channels.add(c);
					}
				} else {
					// An empty page steps page back, so the next pull-up asks for the same offset
					// again: page 3 with no firsts returns to 2, and the next pull-up requests
					// page 3 (offset 30) again.
					page--;
				}
			}
			// Needed on every reply because page 0 may have replaced the list object that the
			// adapter holds.
			adapter.setData(channels);
			break;
		case 210:
			// Reloads from page 0 so the list shows the server's new state.
			Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
			page = 0;
			loadChannels();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen through AppManager; repeated events from a
		// held back key, and all other keys, go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
