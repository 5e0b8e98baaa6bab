/*
 * Shows a searchable, paged list of golf channels split into two tabs, and lets the user follow a
 * channel, open its detail screen or start creating one. Every load goes through loadChannels,
 * which sends keyword, tab and page offset to ApiClient; parseResponse then replaces or extends
 * the channels list and decides whether pulling up may fetch more. pageIndex, keyword and tabIndex
 * are the shared query state: search, typing and tab switches reset to the first page, pull-up
 * advances one page, and a RefreshState flag set elsewhere makes onResume reload from the start.
 */
package com.ixsatra.sports.activity.golf;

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
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.activity.ChannelDetailActivity;
import com.ixsatra.sports.adapter.golf.ListGolfSearchChannelAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Channel;
import com.ixsatra.sports.listener.ItemListener;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.CommonTabLayout;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GolfChannelActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView refreshList;
	private String keyword;
	private ImageView backButton;
	private TextView actionButton;
	private ListGolfSearchChannelAdapter adapter;
	/**
	 * On a first-page reply the list object is replaced; later pages are appended. The adapter is
	 * re-pointed with setChannels after every non-empty reply so it always holds the current
	 * object.
	 */
	private List<Channel> channels = new ArrayList<Channel>();
	/**
	 * Zero-based page; the request offset is pageIndex * 10 with a limit of 10, so pageIndex 2
	 * asks for rows 20 to 29.
	 */
	private int pageIndex = 0;
	private String channelName;
	private int channelId;
	private EditText searchEdit;
	private int module = 0;
	private CommonTabLayout tabLayout;
	private String[] tabTitles = { "中国球场", "国际球场" };
	private int tabIndex = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.golf_channel_layout);
		// Order matters: module must be read before initViews picks the hint and adapter mode, and
		// views must exist before loadChannels touches refreshList and searchEdit.
		readExtras();
		initViews();
		loadChannels();
	}

	@Override
	protected void onResume() {
		// Only reloads the first page when some screen has set the shared refresh flag.
		if (RefreshState.isNeedRefresh()) {
			pageIndex = 0;
			loadChannels();
		}
		super.onResume();
	}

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
		// A null keyword becomes "" before it is sent and written back to the search box.
		if (StringUtils.isEmpty(keyword)) {
			keyword = "";
		}
		refreshList.setMode(StateModeInfo.Mode.BOTH);
		// This setText fires the TextWatcher, but onTextChanged only acts when the text differs
		// from keyword, so it does not trigger another load.
		searchEdit.setText(keyword);
		ApiClient.getGolfChannelList(this, channelId, pageIndex * 10, 10, keyword,
				tabIndex);
	}

	private void initViews() {

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setText("创建");
		actionButton.setOnClickListener(this);

		findViewById(R.id.btn_search).setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.et_search);
		searchEdit.setHint("输入球场名称");
		if (module == 1) {
			searchEdit.setHint("输入分享会名称");
		}
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A real change resets to page 0 and clears the rows at once, so stale results
				// never show while the new search loads; the cursor is then moved to the end.
				if (!s.toString().equals(keyword)) {
					keyword = s.toString();
					pageIndex = 0;
					channels.clear();
					adapter.notifyDataSetChanged();
					loadChannels();
					searchEdit.setSelection(s.length());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		searchEdit.addTextChangedListener(textWatcher);

		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		ListView commonListView = refreshList.getRefreshableView();
		refreshList.setMode(StateModeInfo.Mode.BOTH);
		adapter = new ListGolfSearchChannelAdapter(this, channels,
				R.layout.channel_listitem, module);

		adapter.setMemberBtnClickListener(new ListGolfSearchChannelAdapter.MemberBtnClickListener() {

			@Override
			public void onMemberBtnClick(int position) {
				Channel info = channels.get(position);
				// A followed channel opens its detail screen; otherwise the follow request carries
				// the current flag and the local flag is flipped at once, before any reply, so 0
				// becomes 1.
				if (info.followed == 1) {
					Bundle param = new Bundle();
					if (channels != null && channels.get(position) != null) {
						param.putSerializable("channel_id", info.channelId);
						param.putString("channel_name", info.name);
						UIHelper.startActivity(ChannelDetailActivity.class, param,
								1);
					}

				} else {
					ApiClient.followChannel(GolfChannelActivity.this, info.channelId,
							info.followed);
					info.followed = info.followed != 0 ? 0 : 1;
				}
			}
		});
		// Hidden until a reply brings at least one row.
		refreshList.setVisibility(View.GONE);
		commonListView.setAdapter(adapter);
		refreshList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advances one page; an empty reply rolls pageIndex back.
				pageIndex++;
				loadChannels();
			}

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageIndex = 0;
				loadChannels();
			}
		});

		commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Channel info = channels.get(position);
				Bundle param = new Bundle();
				if (channels != null && channels.get(position) != null) {
					param.putSerializable("channel_id", info.channelId);
					param.putString("channel_name", info.name);
					param.putInt("module", module);
					UIHelper.startActivity(ChannelDetailActivity.class, param,
							1);
				}

			}
		});

		tabLayout = (CommonTabLayout) findViewById(R.id.tab_publish);
		tabLayout.setTitles(tabTitles);
		tabLayout.setOnTabSelectedListener(new ItemListener() {

			@Override
			public void onSelected(int position) {
				selectTab(position);
			}
		});
	}

	private void selectTab(int position) {
		// Resets pageIndex, so a tab switch always requests the first page of the new tab.
		tabIndex = position;
		pageIndex = 0;
		loadChannels();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:
			UIHelper.startActivity(CreateGolfChannelActivity.class);
			break;
		case R.id.btn_search:
			if (StringUtils.isEmpty(searchEdit.getText().toString())) {
				keyword = "";
			} else {
				keyword = searchEdit.getText().toString();
			}
			pageIndex = 0;
			channels.clear();
			adapter.notifyDataSetChanged();
			loadChannels();
			break;
		default:
			break;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		// Called before the switch, so the pull indicator stops for every reply type.
		refreshList.onRefreshComplete();
		switch (request.getRequestType()) {
		case 204:
			// Clears the shared flag so onResume does not reload the same data again.
			RefreshState.setNeedRefresh(false);
			JSONObject jsonData = request.getData();
			List<Channel> tempData = null;
			if (jsonData != null) {
				tempData = Channel.praseList(jsonData.optJSONArray("channels"));
			}

			if (tempData != null && tempData.size() >= 1) {
				// Page 0 swaps in the new list and re-attaches the adapter; later pages append to
				// the current list.
				if (pageIndex == 0) {
					channels.clear();
					channels = tempData;
					refreshList.setAdapter(adapter);
				} else {
					for (Channel info : tempData) {
						channels.add(info);
					}
				}

				// Fewer than 10 rows means this was the last page, so only pull-down stays
				// enabled; a full page of 10 keeps pull-up on.
				if (tempData.size() < 10) {
					refreshList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
				} else {
					refreshList.setMode(StateModeInfo.Mode.BOTH);
				}
				if (channels.size() > 0) {
					refreshList.setVisibility(View.VISIBLE);
				} else {
					refreshList.setVisibility(View.GONE);
				}
				adapter.setChannels(channels);
				adapter.notifyDataSetChanged();
			} else {
				// An empty page after earlier pages keeps the current rows, shows no message and
				// rolls the page back.
				if (pageIndex > 0) {
					pageIndex--;
				}
				if (channels != null && channels.size() < 1) {
					refreshList.setVisibility(View.GONE);
					Toast.makeText(this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case 202:
			Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
			// Sets the shared flag so this and other list screens reload on their next resume; the
			// row itself was already flipped locally.
			RefreshState.setNeedRefresh(true);
			adapter.notifyDataSetChanged();
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// The first press of Back closes the screen through AppManager and consumes the event;
		// repeats and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(this);
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}
}
