/*
 * Lists games a page at a time, with keyword search and pull-to-refresh in both directions. Every
 * change of page or keyword calls loadGames, which asks ApiClient for the offset pageSize *
 * pageIndex; the reply comes back through parseResponse as request type 400. pageIndex and keyword
 * are shared between the search field, the pull listeners and the reply handler. A reply first has
 * to match the current keyword and offset; it then either replaces the list (first page) or
 * extends it (later pages). Tapping a game opens GameDetailActivity with that game's link.
 */
package com.ixsatra.sports.activity.game;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.activity.golf.CreateGolfRegistActivity;
import com.ixsatra.sports.adapter.game.ListGameListAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Game;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo.Mode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GameListActivity extends BaseActivity implements OnClickListener {
	/**
	 * Zero-based page number; with pageSize 20, page 2 asks for games starting at offset 40.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	/** 返回按钮 */
	private ImageView backButton;
	/** 报名注册按钮 */
	private TextView actionButton;
	private TextView titleView;
	private EditText searchEdit;

	/**
	 * Starts empty. The text watcher compares against it, so a callback carrying unchanged text
	 * sends no request.
	 */
	private String keyword = "";

	private PullToRefreshListView refreshListView;
	/** 比赛数据 */
	private List<Game> games = new ArrayList<Game>();
	private ListView listView;
	/**球赛列表数据*/
	private ListGameListAdapter gameAdapter;

	/**
	 * Keeps the JSON of the last accepted reply.
	 */
	private JSONObject response;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.golf_team_regist_layout);
		initData();
		initViews();
		loadGames();
	}

	@Override
	protected void onResume() {
		// Another screen can set the flag to force a reload from the first page; an accepted reply
		// clears it again.
		if (RefreshState.isNeedRefresh()) {
			pageIndex = 0;
			loadGames();
		}
		super.onResume();
	}

	private void initData() {
		
	}

	private void initViews() {
		actionButton = (TextView) findViewById(R.id.btn_action);
		// The action button stays hidden, even though onClick would open CreateGolfRegistActivity
		// from it.
		actionButton.setText("报名");
		actionButton.setVisibility(View.INVISIBLE);
		actionButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("报名注册");
		// 搜索输入框
		searchEdit = (EditText) findViewById(R.id.et_search);
		searchEdit.setHint("输入球队名称");

		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 搜索关键字变化时从第一页重新加载
				if (!s.toString().equals(keyword)) {
					keyword = s.toString();
					pageIndex = 0;
					loadGames();
					// Moves the cursor back to the end of the typed text.
					searchEdit.setSelection(s.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		searchEdit.addTextChangedListener(textWatcher);

		// 球队list
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		listView = (ListView) refreshListView.getRefreshableView();
		refreshListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pulling down restarts from the first page, so the reply replaces the list.
				pageIndex = 0;
				loadGames();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pulling up asks for the next page; if that page comes back empty, parseResponse
				// steps pageIndex back.
				pageIndex++;
				loadGames();
			}
		});
		gameAdapter = new ListGameListAdapter(this, R.layout.game_listitem,
				listView);
		// Both pull directions are enabled. loadGames sets this again each time, because a short
		// first page switches pull-up off.
		refreshListView.setMode(Mode.BOTH);
		listView.setAdapter(gameAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes games, the same list that was last given to the adapter.
				Game g = games.get(position);
				if (g != null) {
					Bundle b = new Bundle();
					b.putInt("game_id", g.gameId);
					b.putString("game_name", g.gameName);
					// GameDetailActivity loads game_url in preference to the group pages.
					b.putString("game_url", g.linkUrl);
					UIHelper.startActivity(GameDetailActivity.class, b, 0);
				}
			}
		});
	}

	private void loadGames() {
		// 加载比赛列表
		refreshListView.setMode(Mode.BOTH);
		showNetLoading();
		// The offset is pageIndex pages of pageSize, for example 1 * 20 = 20 for the second page.
		ApiClient.getGameList(this, keyword, pageSize * pageIndex, pageSize);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:
			UIHelper.startActivity(CreateGolfRegistActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestType()) {
		case 400:
			// A reply for another page or keyword than the one now wanted is left out, as the
			// search sends a request for each change of the text.
			if (!keyword.equals(request.getParams().get("keyword"))
					|| !Integer.valueOf(pageSize * pageIndex).equals(request.getParams().get("start"))) {
				break;
			}
			// Ends the pull animation for every accepted reply, empty or not.
			refreshListView.onRefreshComplete();
			RefreshState.setNeedRefresh(false);
			response = request.getJsonData();
			List<Game> resultList = null;
			if (response != null) {
				resultList = Game.prase(response.optJSONArray("games"));
			}
			// An empty or unparsable later page leaves the list as it was, so paging past the end
			// does not clear loaded games; an empty first page, as a search finding nothing gives,
			// empties it.
			if (resultList != null && resultList.size() >= 1) {
				if (pageIndex == 0) {
					// The first page replaces the whole list. Fewer than 10 games, for example 7,
					// turns pull-up off, so no further page is requested.
					games = resultList;
					if (games.size() < 10) {
						refreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
					}
				} else {
					// Later pages are appended after the games already shown.
					for (Game g : resultList) {
						games.add(g);
					}
				}
				// 刷新列表数据
				gameAdapter.setGames(games);
				gameAdapter.notifyDataSetChanged();
			} else {
				// The "no results" toast shows only when nothing at all is loaded, not when a
				// later page comes back empty; that page is rolled back.
				if (pageIndex > 0) {
					// Stepping the page back means the next pull-up asks for the same offset
					// again. For example, an empty page 3 sets pageIndex to 2, and the next
					// pull-up requests offset 60 again.
					pageIndex--;
				} else {
					games.clear();
					gameAdapter.notifyDataSetChanged();
				}
				if (games != null && games.size() < 1) {
					Toast.makeText(this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event of a press closes the screen; repeats from a held key fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// Empties the game list before the activity is torn down.
		games.clear();
		super.onDestroy();
	}
}
