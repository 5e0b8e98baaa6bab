/*
 * Lists the members of one channel ten at a time, with pull-down to reload, pull-up for the next
 * page and a search box that restarts from the first page. Each page request goes through
 * loadMembers using the shared channelId, keyword and pageIndex. parseResponse merges the reply
 * into members, which the adapter displays. The reply also says whether the viewer is an admin,
 * which turns on the adapter's admin mode and the invite button. Admin actions forbid or remove a
 * member and are answered through parseResponse.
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
import com.ixsatra.sports.adapter.ListViewMemberAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.RecommendUser;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelMenberActivity extends BaseActivity implements View.OnClickListener{

	private TextView actionButton;
	private ImageView backButton;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	
	/**
	 * Backing list of the adapter; page 0 replaces the reference, and later pages append to it.
	 */
	private List<RecommendUser> members = new ArrayList<RecommendUser>();
	private ListViewMemberAdapter memberAdapter;
	private EditText searchEditText;
	private TextView titleView;
	private int channelId;
	private String keyword = "";
	/**
	 * Zero-based page number; the request offset is pageSize * pageIndex.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	private JSONObject lastResponse;
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.team_member_layout);
        // initViews must come first: readExtras uses memberAdapter, and loadMembers uses
        // refreshListView.
        initViews();
        readExtras();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
	}
    
    private void readExtras() {
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			// Without extras no request is made and the list stays empty; a missing "channel_id"
			// reads as 0.
			if(bundle != null){
				channelId = bundle.getInt("channel_id");
				// Admin mode starts off and is set later from the reply's isAdmin flag.
				memberAdapter.setMyTeam(false);
				loadMembers();
			}
		}
	}
    
    private void initViews(){
    	actionButton = (TextView) findViewById(R.id.btn_action);
    	actionButton.setText("邀请");
    	actionButton.setVisibility(View.INVISIBLE);
    	actionButton.setOnClickListener(this);
    	backButton = (ImageView)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("关注列表");
		
    	refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
    	
    	 memberAdapter = new ListViewMemberAdapter(this,members,R.layout.member_listitem);
    	 listView = (ListView) refreshListView.getRefreshableView();
    	 refreshListView.setMode(StateModeInfo.Mode.BOTH);
    	 listView.setAdapter(memberAdapter);
    	 
    	 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle param = new Bundle();
			    	if(members != null && members.get(position) != null){
						param.putSerializable("user_id", members.get(position).getUserId());
						UIHelper.startActivity(UserInfoActivity.class, param, 1);
			    	}
			}
		});
    	 
    	refreshListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down restarts at page 0. Pull-up asks for the next page, and parseResponse
				// rolls it back if that page comes back empty.
				pageIndex = 0;
				loadMembers();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				pageIndex++;
				loadMembers();
			}});
    	
    	memberAdapter.setMemberClickListener(new ListViewMemberAdapter.MemberBtnClickListener() {
			
			@Override
			public void onForbidClick(int position) {
				RecommendUser user = members.get(position);
				ApiClient.forbidGroupMember(ChannelMenberActivity.this, channelId, user.getUserId(), user.getForbidden());
				// The request carries the old forbidden value, and the local flag flips at once,
				// before any reply; a type 176 reply only redraws the list.
				if(user.getForbidden() == 0){
					user.setForbidden(1);
				}else {
					user.setForbidden(0);
				}
			}
			
			@Override
			public void onDeleteClick(int position) {
				RecommendUser user = members.get(position);
				ApiClient.deleteGroupMember(ChannelMenberActivity.this, channelId, user.getUserId());
				
			}
		});
    	
    	searchEditText = (EditText)findViewById(R.id.et_search);
    	TextWatcher textWatcher = new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires on every edit, but only a real change of text resets to page 0, empties
				// the list at once and reloads with the new keyword.
				if(!s.toString().equals(keyword)){
					keyword = s.toString();
					pageIndex = 0;
					members.clear();
					memberAdapter.notifyDataSetChanged();
					loadMembers();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}};
			
			searchEditText.addTextChangedListener(textWatcher);
    }
    
    private void loadMembers(){
    	// Each load re-enables both pull directions; a short page then narrows it to pull-down
    	// only.
    	refreshListView.setMode(StateModeInfo.Mode.BOTH);
		showNetLoading();
		// Offset and count, so pageIndex 2 asks for 10 members starting at offset 20.
		ApiClient.getChannelMemberList(this, channelId, pageSize * pageIndex, pageSize,keyword);
    }
    @Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:
			Bundle bundle = new Bundle();
			bundle.putString("type", "invite");
			bundle.putInt("group_id", channelId);
			UIHelper.startActivity(SearchUserActivity.class, bundle, 0);
			break;
		}
	}
    
    @Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestType()) {
		case 176:
			Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
			memberAdapter.notifyDataSetChanged();
			break;
		case 205:
			refreshListView.onRefreshComplete();
			List<RecommendUser> tempData = null;
			lastResponse = request.getJsonResult();
			if(lastResponse != null)
			{
				tempData = RecommendUser.parseRecommendUsers(lastResponse.optJSONArray("members"));
				// isAdmin == 1 enables the admin actions and the invite button; any other or
				// missing value disables them.
				memberAdapter.setMyTeam(lastResponse.optInt("isAdmin") == 1);
				actionButton.setVisibility(lastResponse.optInt("isAdmin") == 1 ? View.VISIBLE : View.INVISIBLE);
				try {
					// A missing member_count throws JSONException, which is swallowed, so the
					// title stays unchanged.
					titleView.setText("共" + lastResponse.getString("member_count") + "人");
				} catch (JSONException e) {
				}
			}
			
			if(tempData != null && tempData.size() >= 1)
			{
				// Fewer rows than pageSize, such as 7 of 10, marks the last page, so pull-up is
				// turned off.
				if(tempData.size() < pageSize)
				{
					refreshListView.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
				}
				
				if(pageIndex == 0)
				{
					// Page 0 swaps in the new list, and setUsers below hands it to the adapter, so
					// item clicks read the same list the adapter shows.
					members = tempData;
				}else{
					for(RecommendUser info : tempData){
						members.add(info);
					}
				}
				memberAdapter.setUsers(members);
			}else{
				// An empty result on a later page leaves the existing rows and rolls the page back;
				// the not-found toast appears only when nothing is loaded at all.
				if(pageIndex > 0)
				{
					pageIndex--;
				}
				if(members != null && members.size() < 1)
				{
					memberAdapter.notifyDataSetChanged();
					Toast.makeText(this, "抱歉，没有找到相关订阅人员", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 179:
			Toast.makeText(this, "剔除成功", Toast.LENGTH_SHORT).show();
			// After a removal the list reloads from page 0.
			pageIndex = 0;
			loadMembers();
			
			break;
		default:
			break;
		}
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
    
    @Override	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the activity and consumes the event; repeats and
		// other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(this);
		return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
