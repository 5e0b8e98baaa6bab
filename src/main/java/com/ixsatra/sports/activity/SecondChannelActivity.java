/*
 * Shows a searchable, paged list of sub-channels under one parent channel, whose id, name and
 * module come from the launching Intent. Every reload goes through loadChannels, which asks
 * ApiClient for ten items at offset page*10 with the current keyword, and the results come back
 * later in parseResponse. Typing, the search button, pull-down and pull-up each set the shared
 * keyword, page and channels fields before calling loadChannels, so those fields must be updated
 * first. Row buttons either open ChannelDetailActivity or send a follow request, and parseResponse
 * also handles that reply.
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
import com.ixsatra.sports.adapter.ListViewSearchChannelAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Channel;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo.Mode;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SecondChannelActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText searchEdit;
	private PullToRefreshListView pullRefreshList;
	private ListViewSearchChannelAdapter adapter;
	private ImageView backButton;
	private TextView titleView;
	/**
	 * Current search text. loadChannels turns an empty value into "", and the text watcher
	 * compares against it to tell real edits from text the code wrote itself.
	 */
	private String keyword;
	private List<Channel> channels = new ArrayList<Channel>();
	/**
	 * Zero-based page index. The request offset is page*10, so page 2 asks for the ten items
	 * starting at offset 20.
	 */
	private int page = 0;
	private int module = 0; // 0 赞助商,1 分享会, 2保健,  3球场, 4装备, 5艺品会
	private int channelId;
	private String channelName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second_channel_layout);
		readExtras();
		initViews();
		loadChannels();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Keys missing from the bundle leave channelId and module at 0 and channelName null, and
	 * module 0 selects the sponsor hint in initViews.
	 */
	private void readExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				channelId = bundle.getInt("channel_id");
				channelName = bundle.getString("channel_name");
				module = bundle.getInt("module");
			}
		}
	}

	private void loadChannels() {
		if (StringUtils.isEmpty(keyword)) {
			keyword = "";
		}
		// Turns pull-up back on before each request. parseResponse limits the list to pull-down
		// only when a page comes back short.
		pullRefreshList.setMode(Mode.BOTH);
		// Writing the keyword back into the box fires the text watcher, which does nothing because
		// the text already equals keyword.
		searchEdit.setText(keyword);
		ApiClient.getSecondChannelList(this, channelId, page * 10, 10, keyword);
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		findViewById(R.id.btn_action).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_search).setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.et_search);
		searchEdit.setHint("输入频道名称");
		if (module == 1) {
			searchEdit.setHint("输入分享会名称");
		} else if (module == 2) {
			searchEdit.setHint("输入保健名称");
		} else if (module == 3) {
			searchEdit.setHint("输入球场名称");
		} else if (module == 4) {
			searchEdit.setHint("输入装备名称");
		} else if (module == 5) {
			searchEdit.setHint("输入艺品会名称");
		} else if (module == 0) {
			searchEdit.setHint("输入赞助商名称");
		}
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This check stops an endless loop. loadChannels calls setText(keyword), which
				// comes back here, and only a real edit differs from keyword.
				if (!s.toString().equals(keyword)) {
					keyword = s.toString();
					// A new keyword restarts paging and empties the visible list before the first
					// page for that keyword is requested.
					page = 0;
					channels.clear();
					adapter.notifyDataSetChanged();
					loadChannels();
					// The setText in loadChannels moves the cursor to the start, so it is put back
					// at the end to allow continued typing.
					searchEdit.setSelection(s.length());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		searchEdit.addTextChangedListener(textWatcher);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(channelName);
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		ListView commonListView = pullRefreshList.getRefreshableView();
		pullRefreshList.setMode(Mode.BOTH);
		adapter = new ListViewSearchChannelAdapter(this, channels,
				R.layout.channel_listitem, module);
		adapter.setItemButtonListener(new ListViewSearchChannelAdapter.OnItemButtonClickListener() {
			@Override
			public void onItemButtonClick(int position) {
				Channel info = channels.get(position);
				// Channels already followed open their detail page, and any other channel gets a
				// follow request instead. Unlike a row tap, this path passes no module.
				if (info.followed == 1) {
					Bundle param = new Bundle();
					if (channels != null && channels.get(position) != null) {
						param.putSerializable("channel_id", info.channelId);
						param.putString("channel_name", info.name);
						UIHelper.startActivity(ChannelDetailActivity.class,
								param, 1);
					}
				} else {
					// The current followed value is sent and then flipped locally without waiting
					// for the reply. For example, 0 is sent and the item becomes 1; the 202 reply
					// only shows a toast and redraws.
					ApiClient.followChannel(SecondChannelActivity.this,
							info.channelId, info.followed);
					info.followed = info.followed != 0 ? 0 : 1;
					}
			}
		});
		// The list stays hidden until parseResponse receives a non-empty page.
		pullRefreshList.setVisibility(View.GONE);
		commonListView.setAdapter(adapter);
		pullRefreshList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up requests the next page, which parseResponse appends; pull-down goes back
				// to page 0, which replaces the list.
				page++;
				loadChannels();
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 0;
				loadChannels();
			}
		});

		commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Channel info = channels.get(position);
				Bundle param = new Bundle();
				if (channels != null && channels.get(position) != null) {
					param.putSerializable("channel_id", info.channelId);
					param.putString("channel_name", info.name);
					param.putInt("module", module);
					UIHelper.startActivity(ChannelDetailActivity.class, param, 1);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_search:
			if (StringUtils.isEmpty(searchEdit.getText().toString())) {
				keyword = "";
			} else {
				keyword = searchEdit.getText().toString();
			}
			page = 0;
			channels.clear();
			adapter.notifyDataSetChanged();
			loadChannels();
			break;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		// Stops the pull-to-refresh spinner for every reply, whatever its request code.
		pullRefreshList.onRefreshComplete();
		switch (request.getRequestCode()) {
		case 202:
			Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
			// Sets the shared refresh flag after the follow reply arrives.
			RefreshState.setNeedRefresh(true);
			adapter.notifyDataSetChanged();
			break;
		case 204:
			List<Channel> tempData = null;
			JSONObject jsonData = request.getJsonData();

			if (jsonData != null) {
				tempData = Channel.praseList(jsonData
						.optJSONArray("channels"));
			}

			if (tempData != null && tempData.size() >= 1) {
				// On page 0 the list object itself is replaced by the parsed one. The adapter is
				// therefore reset here and handed the new reference through setChannels below.
				if (page == 0) {
					channels.clear();
					channels = tempData;
					pullRefreshList.resetAdapter(adapter);
				} else {
					for (Channel info : tempData) {
						channels.add(info);
					}
				}

				// A page with fewer than ten items counts as the last one, so pull-up is turned
				// off. For example, 7 results leave only pull-down.
				if (tempData.size() < 10) {
					pullRefreshList.setMode(Mode.PULL_DOWN_TO_REFRESH);
				} else {
					pullRefreshList.setMode(Mode.BOTH);
				}
				if (channels.size() > 0) {
					pullRefreshList.setVisibility(View.VISIBLE);
				} else {
					pullRefreshList.setVisibility(View.GONE);
				}

				adapter.setChannels(channels);
				adapter.notifyDataSetChanged();
			} else {
				// An empty reply hides the list and shows the no-results toast only when no rows
				// are showing. An empty later page leaves the existing rows alone.
				if (channels != null && channels.size() < 1) {
					pullRefreshList.setVisibility(View.GONE);
					Toast.makeText(this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, closing the screen through AppManager; repeats
		// from a held key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
