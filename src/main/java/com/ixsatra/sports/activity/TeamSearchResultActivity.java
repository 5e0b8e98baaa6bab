/*
 * Searches either users or groups, depending on a search type passed in the launching intent, and
 * shows the results in a pull-to-refresh list that pages 20 rows at a time. onCreate reads the
 * type and builds the views. It then either uses the cached group categories or requests them, and
 * waits for the category response before the first load. Every request goes through loadData,
 * which reads the shared keyword, pageIndex and categoryId fields. The search button, a cleared
 * search box, the category tabs and pull gestures change these fields and call loadData again.
 * Responses arrive in parseResponse, which replaces the list on page 0, appends on later pages and
 * rolls pageIndex back when a page comes back empty.
 */
package com.ixsatra.sports.activity;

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
import com.ixsatra.sports.adapter.ListTeamAdapter;
import com.ixsatra.sports.adapter.ListViewUserAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Category;
import com.ixsatra.sports.bean.TeamInfo;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.listener.TabListener;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.indicator.TabPageIndicator;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo.Mode;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TeamSearchResultActivity extends BaseActivity implements View.OnClickListener
{
	private ImageView backButton;
	private TextView actionButton;
	private ListViewUserAdapter userAdapter;
	private ListTeamAdapter teamAdapter;
	private List<User> userList = new ArrayList<User>();
	private List<TeamInfo> teamList = new ArrayList<TeamInfo>();
	private EditText searchEdit;
	private PullToRefreshListView listView;
	/**
	 * Zero-based page number; the request offset is pageIndex * 20, so page 2 starts at row 40.
	 */
	private int pageIndex = 0;
	private String keyword = "";
	/**
	 * Any value other than "team" is handled as user search, both when building the adapter and
	 * when loading.
	 */
	private String searchType = "player";
	private List<Category> categories;
	private TabPageIndicator tabIndicator;
	/**
	 * Category sent with group requests; replaced by the chosen tab's category id once tabs exist.
	 */
	private int categoryId = 1;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.team_search_result_layout);
        // Must run before initViews, which picks the hint and the adapter from searchType.
        readIntentExtras();
        initViews();
        // Loading waits until categories are known: with no cached list, the first loadData call
        // happens in parseResponse after the category response arrives.
        if (Category.getTeamCategoryList() != null)
        {
        	categories = Category.getTeamCategoryList();
        	setupCategoryTabs();
        	loadData();
        }
        else
        {
        	ApiClient.getGroupCategoryList(this);
        }
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Checked on every resume, so returning from the login screen without logging in shows the
		// prompt again.
		checkLogin();
	}
	
	private void checkLogin()
	{
		if ( !SharedPrefHelper.hasLogin())
		{
			AlertDialog mAlertdialog = new AlertDialog.Builder(this).setMessage("对不起！您还没有登陆！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
							UIHelper.startActivity(LoginActivity.class);
						}
					}).create();
			
			// Skips showing the dialog while the activity is finishing, when it has no window left
			// to attach to.
			if ( !isFinishing())
				mAlertdialog.show();
		}
	}
	
	private void readIntentExtras()
    {
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey("search_type"))
            {
            	searchType = bundle.getString("search_type");               
            }
        }
    }
	
	/**
	 * Relies on initViews having already set tabIndicator, listView and the adapter for the
	 * current search type.
	 */
	private void loadData()
	{
		if (StringUtils.isEmpty(keyword))
		{
			keyword = "";
		}
		else
		{
			// A keyword search hides the category tabs; clearing the search box makes them visible
			// again.
			tabIndicator.setVisibility(View.GONE);
		}
		
		// Re-enables pull-up before each request; parseResponse narrows it to pull-down only when
		// a page returns fewer than 20 rows.
		this.listView.setMode(Mode.BOTH);
		showNetLoading();
		if (searchType.equals("team"))
		{
			// Browsing by category and keyword search call getGroupList with a different first
			// argument. Only the keyword branch clears the list on the first page here; browsing
			// keeps the old rows until parseResponse replaces them.
			if (TextUtils.isEmpty(keyword))
			{
				ApiClient.getGroupList(this, 2, "", pageIndex * 20, 20, categoryId);
			}
			else
			{
				if (pageIndex == 0)
				{
					this.teamList.clear();
					this.teamAdapter.notifyDataSetChanged();
				}
				ApiClient.getGroupList(this, 3, keyword, pageIndex * 20, 20, categoryId);
			}
		}
		else
		{
			if (pageIndex == 0)
			{
				this.userList.clear();
				this.userAdapter.notifyDataSetChanged();
			}
			// User search passes no category, so the tabs have no effect in this mode.
			ApiClient.searchUser(this, keyword, pageIndex * 20, 20);
		}
	}
	
	private void initViews()
	{
		backButton = (ImageView)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		actionButton = (TextView)findViewById(R.id.btn_action);
		actionButton.setOnClickListener(this);
		
		this.searchEdit = (EditText)findViewById(R.id.tv_title);
		if (searchType.equals("team"))
		{
			searchEdit.setHint("搜索群组");
		}
		else
		{
			searchEdit.setHint("搜索用户");
		}
		
		searchEdit.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				

			}
			
			// Only clearing the text triggers a reload, which restores category browsing from the
			// first page; typing a new keyword waits for the action button.
			@Override
			public void afterTextChanged(Editable s)
			{
				String key = s.toString();
				if (TextUtils.isEmpty(key))
				{
					tabIndicator.setVisibility(View.VISIBLE);
					keyword = key;
					pageIndex = 0;
					teamList.clear();
					// teamAdapter is only created in team mode, so it is null during user search.
					if (teamAdapter != null)
					{
						teamAdapter.notifyDataSetChanged();
					}
					loadData();
				}
			}
		});
		
		listView = (PullToRefreshListView)this.findViewById(R.id.pull_refresh_list_weibo);
		ListView commonListView = listView.getRefreshableView();
		listView.setMode(Mode.BOTH);
		
		if (searchType.equals("team"))
		{
			teamAdapter = new ListTeamAdapter(this, R.layout.team_listitem, commonListView);
			commonListView.setAdapter(teamAdapter);
			// Both callbacks index teamList by position, which parseResponse keeps in the same
			// order as the adapter's data.
			teamAdapter.setListener(new TabListener()
			{
				@Override
				public void onTabSelected(int position)
				{
					Bundle param = new Bundle();
					TeamInfo info = teamList.get(position);
					param.putSerializable("team", info);
					UIHelper.startActivity(MyTeamDetailActivity.class, param, 1);
				}

				public void onTabReset(int position)
				{
					TeamInfo info = teamList.get(position);
					// The joined flag is set locally before the request; the join response only
					// refreshes the adapter so the change shows.
					info.joined = 1;
					ApiClient.joinGroup(TeamSearchResultActivity.this, info.groupId);
				}
			});
		}
		else
		{
			userAdapter = new ListViewUserAdapter(this, userList, R.layout.search_user_listitem);
			commonListView.setAdapter(userAdapter);
			commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					
				}
			});
		}
		
		listView.setOnRefreshListener(new OnRefreshListener<ListView>()
		{
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// If the next page comes back empty, parseResponse decrements pageIndex, so a
				// later pull asks for the same offset again.
				pageIndex++;
				loadData();
			}
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				pageIndex = 0;
				loadData();
			}
		});
		tabIndicator = (TabPageIndicator)this.findViewById(R.id.indicator);
		tabIndicator.setOnTabSelectListener(new TabPageIndicator.TabSelectListener()
		{
			@Override
			public void onTabSelected(final int position)
			{
				if (categories != null && !categories.isEmpty())
				{
					// Tab positions match category indexes because setupCategoryTabs adds the
					// titles in list order.
					categoryId = categories.get(position).categoryId;
					pageIndex = 0;
					teamList.clear();
					if (teamAdapter != null)
					{
						teamAdapter.notifyDataSetChanged();
					}
					loadData();
				}
			}
		});
	}
	
	private void setupCategoryTabs()
	{
		// A null or empty category list leaves the tabs as they were.
		if (categories != null && !categories.isEmpty())
		{
			List< String > strs = new ArrayList<String>();
			for (int i=0; i<categories.size(); i++)
			{
				strs.add(categories.get(i).categoryName);
			}
			
			tabIndicator.setTabTitles(strs);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:
			// An unchanged keyword does not search again, which avoids a duplicate request; a new
			// keyword is searched from the first page.
			if (!this.searchEdit.getText().toString().equals(keyword))
			{
				keyword = this.searchEdit.getText().toString();
				pageIndex = 0;
				loadData();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void parseResponse(ApiResponse request)
	{
		// Runs for every response type, so the refresh spinner also stops for category and join
		// responses.
		hideSoftkeboard();
		listView.onRefreshComplete();
		switch (request.getRequestType())
		{
		// group category list
		case 183:
			JSONObject data = request.getJsonData();
			if (data != null)
			{
				// When onCreate had no cached categories, the tabs are built and the first page is
				// loaded here.
				categories = Category.praseList(data.optJSONArray("categorys"));
				setupCategoryTabs();
				loadData();
			}
			break;
			
		// join group
		case 178:
			Toast.makeText(this, "加入成功！", Toast.LENGTH_SHORT).show();
			teamAdapter.notifyDataSetChanged();
			break;
			
		// group list
		case 171:
			JSONObject jsonData = request.getJsonData();
			if (jsonData != null)
			{
				jsonData.optInt("totalCount");
			}
			
			// A response with no JSON data counts as an empty page.
			List<TeamInfo> tempTeamData = TeamInfo.praseList(jsonData != null ? jsonData.optJSONArray("groups") : null);
			if (tempTeamData != null && tempTeamData.size() >= 1)
			{
				// Page 0 replaces the whole list, for example after a pull-down or a new keyword;
				// later pages are appended after the existing rows.
				if (pageIndex == 0)
				{
					teamList.clear();
					teamList = tempTeamData;
					listView.setListAdapter(teamAdapter);
				}
				else
				{
					for (TeamInfo info : tempTeamData)
					{
						teamList.add(info);
					}
				}
				
				// A short page means there are no more rows: a page of 13 rows turns off pull-up,
				// while exactly 20 keeps it on because a further page may exist.
				if (tempTeamData.size() < 20)
				{
					listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
				}
				else
				{
					listView.setMode(Mode.BOTH);
				}
				
				teamAdapter.setData(teamList);
				teamAdapter.notifyDataSetChanged();
			}
			else
			{
				// The empty-result message appears only when nothing is shown at all; an empty
				// later page stays silent and rolls the page back.
				if (pageIndex > 0)
				{
					pageIndex--;
				}
				if (teamList != null && teamList.size() < 1)
				{
					Toast.makeText(this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
			
		// user search
		case 128:
			JSONObject jsonData1 = request.getJsonData();
			// The page replacement, short-page and rollback rules here mirror the group-list case.
			List<User> tempUserData = User.parseUsers(jsonData1);
			if (tempUserData != null && tempUserData.size() >= 1)
			{
				if (pageIndex == 0)
				{
					userList.clear();
					userList = tempUserData;
					listView.setListAdapter(userAdapter);
				}
				else
				{
					for (User info : tempUserData)
					{
						userList.add(info);
					}
				}
				
				if (tempUserData.size() < 20)
				{
					listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
				}
				else
				{
					listView.setMode(Mode.BOTH);
				}
				userAdapter.setUsers(userList);
				userAdapter.notifyDataSetChanged();
			}
			else
			{
				if (pageIndex > 0)
				{
					pageIndex--;
				}
				if (userList != null && userList.size() < 1)
				{
					Toast.makeText(this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT).show();
				}
			}
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back event finishes through AppManager; repeats from a held key go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			AppManager.getInstance().finishActivity(this);
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

}
