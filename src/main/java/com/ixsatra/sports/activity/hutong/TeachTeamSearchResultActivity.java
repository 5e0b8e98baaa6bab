/*
 * Searches either groups or users, chosen by the "search_type" extra, and shows results in one
 * pull-to-refresh list 20 items at a time. loadResults builds the request from searchKeyword and
 * pageIndex, and parseResponse dispatches on the response's request type: 183 brings categories,
 * 128 users, 171 groups and 178 a join result. Only the adapter for the chosen search type is
 * created, so the other adapter field stays null. Results live in the local lists users and
 * teamList, replaced on page 0 and appended on later pages. Login is checked on every resume.
 */
package com.ixsatra.sports.activity.hutong;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.listener.TabListener;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.activity.LoginActivity;
import com.ixsatra.sports.activity.golf.MyGolfTeamDetailActivity;
import com.ixsatra.sports.adapter.ListViewUserAdapter;
import com.ixsatra.sports.adapter.golf.ListShishengTongAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Category;
import com.ixsatra.sports.bean.TeamInfo;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.indicator.TabPageIndicator;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeachTeamSearchResultActivity extends BaseActivity implements
		View.OnClickListener {
	private PullToRefreshListView refreshList;
	private ImageView backButton;
	private TextView actionButton;
	private EditText searchInput;
	private ListShishengTongAdapter teamAdapter;
	private TabPageIndicator categoryIndicator;

	/**
	 * Group categories, taken from the cache in Category or fetched when absent; when they arrive,
	 * case 183 fills the tabs and reloads.
	 */
	private List<Category> categories;

	/**
	 * Both lists are swapped for the parsed list on page 0, so the adapter is handed the list
	 * again after every update.
	 */
	private List<User> users = new ArrayList<User>();
	private List<TeamInfo> teamList = new ArrayList<TeamInfo>();
	private ListViewUserAdapter userAdapter;
	private int pageIndex = 0;
	private String searchKeyword = "";
	/**
	 * Any value other than "team" selects user search.
	 */
	private String searchType = "player";

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.team_search_result_layout);
		// The search type must be known before initViews, which picks the adapter and the hint
		// from it.
		readSearchType();
		initViews();

		if (Category.getGolfCategoryList() != null) {
			categories = Category.getGolfCategoryList();
			fillCategoryTabs();
			loadResults();
		} else {
			// Without cached categories, the 183 response later triggers another loadResults.
			ApiClient.getGroupCategoryList(this);
		}
		loadResults();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so returning from another screen without logging in shows the
		// prompt again.
		checkLogin();
	}

	private void checkLogin() {
		if (!SharedPrefHelper.hasLogin()) {
			// 如果没登陆的话，那就显示弹出对话框并在用户单击“确定”时转向登陆界面
			AlertDialog mAlertdialog = new AlertDialog.Builder(this)
					.setMessage("对不起！您还没有登陆！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
									UIHelper.startActivity(LoginActivity.class);
								}
							}).create();

			// Avoids showing a dialog for an activity that is already finishing.
			if (!isFinishing()) {
				mAlertdialog.show();
			}
		}
	}

	private void readSearchType() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// getExtras can return null, so the key is only read when a bundle is present.
		if (bundle != null && bundle.containsKey("search_type")) {
			searchType = bundle.getString("search_type");
		}
	}

	private void loadResults() {
		// A null or empty keyword becomes ""; a non-empty one hides the category tabs.
		if (StringUtils.isEmpty(searchKeyword)) {
			searchKeyword = "";
		} else {
			categoryIndicator.setVisibility(View.GONE);
		}

		refreshList.setMode(StateModeInfo.Mode.BOTH);
		showNetLoading();
		if (searchType.equals("team")) {
			if (TextUtils.isEmpty(searchKeyword)) {
				ApiClient
						.getGolfGroup(this, 11, "",
								pageIndex * 20, 20, 0, 0);
			} else {
				// With a keyword, page 0 empties the list before the request, so stale results are
				// not shown while waiting.
				if (pageIndex == 0) {
					teamList.clear();
					teamAdapter.notifyDataSetChanged();
				}
				ApiClient.getGolfGroup(this, 11,
						searchKeyword, pageIndex * 20, 20, 0, 0);
			}
		} else {
			if (pageIndex == 0) {
				users.clear();
				userAdapter.notifyDataSetChanged();
			}
			// User search sends the keyword as is, with offset pageIndex * 20.
			ApiClient.searchUser(this, searchKeyword, pageIndex * 20, 20);
		}
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setOnClickListener(this);

		// The title view serves as the search field.
		searchInput = (EditText) findViewById(R.id.tv_title);
		if (searchType.equals("team")) {
			searchInput.setHint("搜索师生通");
		} else {
			searchInput.setHint("搜索用户");
		}

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String searchKey = s.toString();
				// Only clearing the text triggers a search; a typed keyword is sent by the action
				// button in onClick.
				if (TextUtils.isEmpty(searchKey)) {
					searchKeyword = searchKey;
					pageIndex = 0;
					teamList.clear();
					// teamAdapter is created only for the "team" search type.
					if (teamAdapter != null) {
						teamAdapter.notifyDataSetChanged();
					}
					loadResults();
				}

			}
		});

		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		ListView commonListView = (ListView) refreshList.getRefreshableView();

		refreshList.setMode(StateModeInfo.Mode.BOTH);

		if (searchType.equals("team")) {
			teamAdapter = new ListShishengTongAdapter(this,
					R.layout.team_listitem, commonListView);
			commonListView.setAdapter(teamAdapter);
			teamAdapter.setListener(new TabListener() {

				@Override
				public void onTabReset(int index) {
					// Marks the group as joined locally before the join request, so the 178
					// response only needs a redraw.
					TeamInfo info = (TeamInfo) teamList.get(index);
					info.joined = 1;
					ApiClient.joinGroup(TeachTeamSearchResultActivity.this,
							info.groupId);
				}

				@Override
				public void onTabSelected(int index) {
					Bundle param = new Bundle();
					TeamInfo info = (TeamInfo) teamList.get(index);
					// Passes the whole TeamInfo under "team", with group type 1, to the golf team
					// detail screen.
					param.putSerializable("team", info);
					param.putInt("group_type", 1);
					UIHelper.startActivity(MyGolfTeamDetailActivity.class,
							param, 1);

				}
			});
		} else {
			userAdapter = new ListViewUserAdapter(this, users,
					R.layout.search_user_listitem);
			commonListView.setAdapter(userAdapter);

			commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});
		}

		refreshList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Steps forward before loading; an empty reply steps pageIndex back in
				// parseResponse.
				pageIndex++;
				loadResults();
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = 0;
				loadResults();
			}

		});

		categoryIndicator = (TabPageIndicator) this
				.findViewById(R.id.indicator);
		// Hidden at start; a tab selection resets to the first page and reloads, and does nothing
		// when no categories are loaded.
		categoryIndicator.setVisibility(View.GONE);
		categoryIndicator.setTabSelectListener(new TabPageIndicator.TabSelectListener() {

			@Override
			public void onTabSelected(int index) {
				if (categories == null || categories.isEmpty()) {
					return;
				}

				pageIndex = 0;
				teamList.clear();
				teamAdapter.notifyDataSetChanged();
				loadResults();
			}
		});
	}

	private void fillCategoryTabs() {
		if (categories == null || categories.isEmpty()) {
			return;
		}

		List<String> strs = new ArrayList<String>();
		// Tab titles follow the category list order, so tab index i is category i.
		for (int i = 0; i < categories.size(); i++) {
			strs.add(categories.get(i).categoryName);
		}

		categoryIndicator.setTabTitles(strs);

	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:
			// A repeat press with an unchanged keyword sends no request. A new keyword is fetched
			// from the first page.
			if (!searchInput.getText().toString().equals(searchKeyword)) {
				searchKeyword = searchInput.getText().toString();
				pageIndex = 0;
				loadResults();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		// Every response closes the keyboard and ends the refresh animation, whatever its type.
		hideSoftkeboard();
		refreshList.onRefreshComplete();
		int cid = request.getRequestType();
		switch (cid) {
		case 183:
			JSONObject responseJson = request.getJsonData();
			if (responseJson != null) {
				categories = Category.praseList(responseJson
						.optJSONArray("categorys"));
				fillCategoryTabs();
				loadResults();
			}
			break;
		case 128:
			JSONObject jsonData = request.getJsonData();
			List<User> tempUserData = User.parseUsers(jsonData);
			if (tempUserData == null || tempUserData.size() < 1) {
				if (pageIndex > 0) {
					pageIndex--;
				}
				if (teamList != null && teamList.size() < 1) {
					Toast.makeText(this, "抱歉，暂时未找到相关结果",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (pageIndex == 0) {
					users.clear();
					// The first page replaces the list object itself and rebinds the adapter to
					// the list view.
					users = tempUserData;
					refreshList.bindAdapter(userAdapter);
				} else {
					for (User info : tempUserData) {
						users.add(info);
					}
				}

				// A short page is taken as the last one, so pull-up is switched off; e.g. 13
				// results leaves only pull-down.
				if (tempUserData.size() < 20) {
					refreshList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
				} else {
					refreshList.setMode(StateModeInfo.Mode.BOTH);
				}

				userAdapter.setUsers(users);
				userAdapter.notifyDataSetChanged();
			}
			break;
		case 171:
			jsonData = request.getJsonData();
			if (jsonData != null) {
				int totalCount = jsonData.optInt("totalCount");
			}

			// A response with no JSON body counts as an empty page.
			JSONArray array = jsonData != null ? jsonData.optJSONArray("groups") : null;
			List<TeamInfo> tempTeamData = TeamInfo.praseList(array);

			if (tempTeamData == null || tempTeamData.size() < 1) {
				if (pageIndex > 0) {
					pageIndex--;
				}
				if (teamList != null && teamList.size() < 1) {
					Toast.makeText(this, "抱歉，暂时未找到相关结果",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (pageIndex == 0) {
					teamList.clear();
					// Same page-0 replacement as for users; the adapter receives the new list
					// through setTeamList below.
					teamList = tempTeamData;
					refreshList.bindAdapter(teamAdapter);
				} else {
					for (TeamInfo info : tempTeamData) {
						teamList.add(info);
					}
				}

				// The same 20-item rule as the user branch decides whether pull-up stays on.
				if (tempTeamData.size() < 20) {
					refreshList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
				} else {
					refreshList.setMode(StateModeInfo.Mode.BOTH);
				}

				teamAdapter.setTeamList(teamList);
				teamAdapter.notifyDataSetChanged();
			}
			break;
		case 178:
			Toast.makeText(this, "加入成功！", Toast.LENGTH_SHORT).show();
			// The joined flag was already set in onTabReset; the redraw shows it.
			teamAdapter.notifyDataSetChanged();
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
}
