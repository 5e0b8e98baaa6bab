/*
 * Lists shares or trades in pages of ten under three tabs, with pull-down to reload and pull-up to
 * fetch the next page. share_type from the intent picks share titles (1) or trade titles (anything
 * else). The request sends that type, channel_type and a filter derived from the tab through
 * ApiClient.getAllShares; reply 124 either replaces or extends shares depending on pageIndex. Like
 * and collect taps call the API and flip local state at once, while replies 140 and 141 only
 * redraw. Tapping a row opens ShareDetailActivity, and RESULT_OK from it reloads the first page.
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
import com.ixsatra.sports.adapter.ListViewNewShareAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.ShareInfo;
import com.ixsatra.sports.listener.ItemListener;
import com.ixsatra.sports.listener.StateListener;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.ToastHelper;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.ThreeTabLayout;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户：分享
 * 
 */

@SuppressWarnings("rawtypes")
public class ShareActivity extends BaseActivity implements View.OnClickListener {

	private TextView actionButton;
	private ImageView backButton;
	private TextView titleView;
	private PullToRefreshListView listView;
	private ListViewNewShareAdapter adapter;
	/**
	 * Backing list shared with the adapter: replaced on page 0, appended to on later pages, and
	 * passed again through setShares after each reply.
	 */
	private List<ShareInfo> shares = new ArrayList<ShareInfo>();
	/**
	 * Zero-based page; the offset sent is pageIndex * pageSize, so page 2 asks for items starting
	 * at 20.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	private ThreeTabLayout tabLayout;
	private String[] shareTabs = new String[] { "最新分享(7天内)", "过往分享(7天前)", "暂停分享" };
	private String[] tradeTabs = new String[] { "最新交易(7天内)", "过往交易(7天前)", "暂停交易" };
	/**
	 * Selected tab, 0 to 2: requestShares maps it to filter 1 to 3, and tab 2 opens details as not
	 * public.
	 */
	private int currentTab = 0;
	/**
	 * 1 selects the share titles and any other value the trade titles; it is also forwarded to the
	 * API and to AddShareActivity.
	 */
	private int shareType = 0;
	private int channelType = 0;
	private int reserved = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		Intent intent = this.getIntent();
		// Without extras, shareType and channelType stay 0, which gives the trade titles.
		if (intent != null && intent.getExtras() != null) {
			Bundle data = intent.getExtras();
			if (data != null && data.containsKey("share_type")) {
				shareType = data.getInt("share_type");
			}
			if (data != null && data.containsKey("channel_type")) {
				channelType = data.getInt("channel_type");
			}
		}
		initViews();
		loadData();
	}

	/**
	 * Used on create, on both refresh gestures and on reply 122; shows loading and requests the
	 * current tab at the current page.
	 */
	private void loadData() {
		showNetLoading();
		requestShares();
	}

	private void initViews() {
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("添加");
		actionButton.setOnClickListener(this);
		actionButton.setVisibility(View.VISIBLE);

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_title);

		tabLayout = (ThreeTabLayout) findViewById(R.id.tab_share);

		if (shareType == 1) {
			titleView.setText("所有分享");
			tabLayout.setTitles(shareTabs);
		} else {
			titleView.setText("所有交易");
			tabLayout.setTitles(tradeTabs);
		}
		tabLayout.setVisibility(View.VISIBLE);
		tabLayout.setTabSelectListener(new ItemListener() {
			@Override
			public void onSelected(int index) {
				switchTab(index);
			}
		});

		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);

		ListView actualListView = (ListView) listView.getRefreshableView();

		adapter = new ListViewNewShareAdapter(ShareActivity.this, shares,
				R.layout.new_share_listitem, actualListView);

		// BOTH enables pull-down and pull-up; a short page later drops it to pull-down only, and
		// requestShares sets BOTH again.
		listView.setMode(StateModeInfo.Mode.BOTH);
		actualListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bundle data = new Bundle();

						// Only a null list or a null entry is guarded; the position is used as
						// given.
						if (shares == null || shares.get(position) == null)
							return;
						JSONObject json = shares.get(position).getJson();
						try {
							// The like and collect values that this list updates locally are
							// written into the JSON before it is passed as a string; a put failure
							// is ignored.
							json.put("liked", shares.get(position).liked);
							json.put("like_count",
									shares.get(position).likeCount);
							json.put("collected",
									shares.get(position).collected);
							json.put("collect_count",
									shares.get(position).collectCount);
						} catch (JSONException e) {
						}
						data.putSerializable("share", json.toString());

						// Tab 2 holds the paused items, so the detail screen gets is_public false
						// for them.
						if (currentTab == 2)
							data.putBoolean("is_public", false);
						else
							data.putBoolean("is_public", true);

						// Request code 1 matches onActivityResult, which reloads from the first
						// page.
						UIHelper.startActivityForResult(ShareActivity.this,
								ShareDetailActivity.class, data, 1);
					}
				});
		actualListView.setAdapter(adapter);

		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down restarts at page 0, so the reply replaces the list.
				pageIndex = 0;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up moves to the next page, so the reply is appended.
				pageIndex++;
				loadData();
			}
		});

		// 点赞、收藏
		adapter.setLikeCollectClickListener(new StateListener() {

			@Override
			public void onLike(int position) {

				ShareInfo shareInfo = shares.get(position);

				// The current liked value is sent before it is flipped below; the list redraws
				// when reply 140 arrives.
				ApiClient.doShareLike(ShareActivity.this,
						shareInfo.getShare_id(), shareInfo.liked);
				// 更新界面
				if (shareInfo.liked == 1) {
					shareInfo.liked = 0;
					// The like count never drops below zero here.
					if (shareInfo.likeCount > 0)
						shareInfo.likeCount--;
				} else {
					shareInfo.liked = 1;
					shareInfo.likeCount++;
				}
			}

			@Override
			public void onCollect(int position) {
				ShareInfo shareInfo = shares.get(position);

				// The current collected value is sent before the flip; collectCount is not changed
				// locally.
				ApiClient.doShareCollect(ShareActivity.this,
						shareInfo.getShare_id(), shareInfo.collected);
				// 更新界面
				if (shareInfo.collected == 1) {
					shareInfo.collected = 0;
				} else {
					shareInfo.collected = 1;
					Toast.makeText(ShareActivity.this, "已收藏至个人中心",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Resets to page 0 so the reply replaces the list with fresh data.
				pageIndex = 0;
				requestShares();
				break;
			default:
				break;
			}
		}
	}

	private void switchTab(int index) {
		// Resets the page so the new tab's first reply replaces the old tab's rows.
		pageIndex = 0;
		currentTab = index;
		requestShares();
	}

	private void requestShares() {
		showNetLoading();
		listView.setMode(StateModeInfo.Mode.BOTH);
		// Tabs 0, 1 and 2 send filter 1, 2 and 3; any other index sends no request.
		switch (currentTab) {
		case 0:
			ApiClient.getAllShares(ShareActivity.this, "", pageIndex
					* pageSize, pageSize, 1, shareType, channelType);
			break;
		case 1:
			ApiClient.getAllShares(ShareActivity.this, "", pageIndex
					* pageSize, pageSize, 2, shareType, channelType);
			break;
		case 2:
			ApiClient.getAllShares(ShareActivity.this, "", pageIndex
					* pageSize, pageSize, 3, shareType, channelType);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		switch (btnId) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:
			// 添加
			if (SharedPrefHelper.getUserType() == 2) {
				ToastHelper.makeText(this, "非推荐用户不能分享", Toast.LENGTH_SHORT).show();
			} else if (SharedPrefHelper.getForbiden() == 2) {
				ToastHelper.makeText(this, "您已被禁止分享",
						Toast.LENGTH_LONG).show();
			} else {
				Bundle data = new Bundle();
				data.putInt("share_type", shareType);
				data.putInt("channel_type", channelType);
				UIHelper.startActivity(AddShareActivity.class, data, 0);
			}
			break;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestCode()) {
		case 122: {
			// Reply 122 reloads from the first page.
			pageIndex = 0;
			loadData();
		}
			break;

		case 124: {
			JSONObject data = request.getJsonData();
			List<ShareInfo> load = new ArrayList<ShareInfo>();
			try {
				// If parsing fails, load stays an empty list, so page 0 shows empty and pull-up is
				// turned off.
				load = ShareInfo.praseData(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The literal 10 matches pageSize; a shorter page means nothing more to load, so
			// pull-up stays off until the next request sets BOTH.
			if (load.size() < 10) { // 一页显示10个
				// 数据加载完了，将"刷新"状态该为"下拉刷新"
				listView.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
			}

			// Page 0 replaces the list object itself, which is why it is handed to the adapter
			// again through setShares.
			if (pageIndex == 0) {
				shares = load;
			} else {
				for (ShareInfo info : load) {
					shares.add(info);
				}
			}
			adapter.setShares(shares);
			adapter.notifyDataSetChanged();
			// Ends the pull gesture's refreshing state once the rows are updated.
			listView.onRefreshComplete();
		}
			break;
		case 140:
			adapter.notifyDataSetChanged();
			break;
		case 141:
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			AppManager.getInstance().finishActivity(ShareActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
