/*
 * Lists the members of one group in a paged pull-to-refresh list filtered by a search keyword,
 * with admin-only controls to mute or remove members and to invite new ones. onCreate builds the
 * views first, because readExtras uses the adapter and action button; it then reads the group id
 * and admin flag and sends the first request. Each request sends offset pageSize * page and the
 * current keyword. A type 105 reply replaces members for page 0 or appends to it for later pages,
 * and may switch admin mode from the reply's isAdmin value. Typing new text resets to page 0,
 * empties the list and fetches again; mute and remove replies (176, 179) redraw or reload.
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
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamMenberActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private TextView actionButton;
	private ListView memberListView;
	private PullToRefreshListView refreshList;
	private EditText searchInput;
	/**
	 * Replaced by the parsed list on every page-0 reply, so the adapter is handed the current list
	 * through setUsers each time.
	 */
	private List<RecommendUser> members = new ArrayList<RecommendUser>();
	private ListViewMemberAdapter adapter;
	private int groupId;
	private JSONObject responseJson;
	private String keyword = ""; // 关键字
	/**
	 * Page 2 requests 10 rows starting at offset 20.
	 */
	private int pageSize = 10; // 请求的数据条数
	private int page = 0; // 请求的页码
	/**
	 * 1 turns on admin mode: the adapter shows the member controls and the invite button is
	 * visible.
	 */
	private int adminFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_member_layout);
		initViews();
		// Must follow initViews, since it calls methods on adapter and actionButton.
		readExtras();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void readExtras() {
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				// An absent key yields 0; with no extras at all, no request is sent.
				groupId = data.getInt("group_id");
				adminFlag = data.getInt("is_admin");
				if (adminFlag == 1) {
					adapter.setMyTeam(true);
					actionButton.setVisibility(View.VISIBLE);
				} else {
					adapter.setMyTeam(false);
					actionButton.setVisibility(View.INVISIBLE);
				}
				requestMembers();
			}
		}
	}

	private void initViews() {
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("邀请");
		actionButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("成员列表");
		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		adapter = new ListViewMemberAdapter(TeamMenberActivity.this, members,
				R.layout.member_listitem);
		memberListView = (ListView) refreshList.getRefreshableView();
		refreshList.setMode(StateModeInfo.Mode.BOTH);
		memberListView.setAdapter(adapter);
		memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle params = new Bundle();
				// Taps are skipped when the list is null or the row at that position is null.
				if (members == null)
					return;
				if (members.get(position) == null)
					return;
				params.putSerializable("user_id", members.get(position)
						.getUserId());
				UIHelper.startActivity(UserInfoActivity.class, params, 1);
			}

		});
		refreshList.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 0;
				requestMembers();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page = page + 1;
				requestMembers();
			}
		});
		adapter.setMemberClickListener(new ListViewMemberAdapter.MemberBtnClickListener() {
			@Override
			public void onForbidClick(int position) {
				RecommendUser temp = members.get(position);
				// The current forbidden value is sent, then the local flag is flipped at once,
				// e.g. 0 is sent and the member becomes 1; the 176 reply only redraws.
				ApiClient.forbidGroupMember(TeamMenberActivity.this, groupId,
						temp.getUserId(), temp.getForbidden());
				if (temp.getForbidden() == 0) {
					temp.setForbidden(1);
				} else {
					temp.setForbidden(0);
				}
			}

			@Override
			public void onDeleteClick(int position) {
				RecommendUser temp = members.get(position);
				// The row is not removed locally; the 179 reply reloads the list from page 0.
				ApiClient.deleteGroupMember(TeamMenberActivity.this, groupId,
						temp.getUserId());
			}
		});
		searchInput = (EditText) findViewById(R.id.et_search);
		TextWatcher watcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 增加关键字的切换重新刷新列表数据
				if (!s.toString().equals(keyword)) {
					keyword = s.toString();
					page = 0;
					members.clear();
					adapter.notifyDataSetChanged();
					requestMembers();
				}

			}
		};
		searchInput.addTextChangedListener(watcher);
	}

	private void requestMembers() {
		// Pull-up is re-enabled before each request; the reply handler narrows the mode again when
		// a page comes back short.
		refreshList.setMode(StateModeInfo.Mode.BOTH);
		showNetLoading();
		ApiClient.getGroupMemberList(TeamMenberActivity.this, groupId, pageSize
				* page, pageSize, keyword);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action: {
			// 跳转到搜索用户页面
			Bundle bundle = new Bundle();
			bundle.putString("type", "invite");
			bundle.putInt("group_id", groupId);
			UIHelper.startActivity(SearchUserActivity.class, bundle, 0);
			break;
		}
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestType()) {
		case 105:
			refreshList.onRefreshComplete();
			responseJson = request.getJsonData();
			List<RecommendUser> tempData = null;
			if (responseJson != null) {
				tempData = RecommendUser.parseRecommendUsers(responseJson
						.optJSONArray("members"));
				try {
					// The reply's isAdmin overrides the value from the extras; if that key is
					// missing, getInt throws and the member_count title update below is skipped
					// too.
					if (adminFlag != responseJson.getInt("isAdmin")) {
						adminFlag = responseJson.getInt("isAdmin");
						if (adminFlag == 1) {
							adapter.setMyTeam(true);
							actionButton.setVisibility(View.VISIBLE);
						} else {
							adapter.setMyTeam(false);
							actionButton.setVisibility(View.INVISIBLE);
						}
					}
					String member_count = responseJson.getString("member_count");
					titleView.setText("共" + member_count + "人");
				} catch (JSONException e) {
				}
			}
			// Rollback for an empty page: an empty reply for page 2 sets page back to 1, so the
			// next pull-up asks for page 2 again.
			if ((tempData == null || tempData.isEmpty()) && page > 0) {
				page = page - 1;
			}
			if (tempData != null && tempData.size() >= 1) {
				// A short page, e.g. 7 rows when pageSize is 10, is taken as the last one, so only
				// pull-down stays enabled until the next request.
				if (tempData.size() < pageSize) {

					refreshList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
				}
				if (page == 0) {
					members = tempData;
				} else {
					for (RecommendUser contact : tempData) {
						members.add(contact);
					}
				}
				adapter.setUsers(members);
			} else if (members != null && members.size() < 1) {
				adapter.notifyDataSetChanged();
				Toast.makeText(this, "抱歉，没有找到相关群组成员",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 176:
			Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
			adapter.notifyDataSetChanged();
			break;
		case 179:
			Toast.makeText(this, "剔除成功", Toast.LENGTH_SHORT).show();
			// After a removal the list is reloaded from the first page, so the removed member
			// drops out.
			page = 0;
			requestMembers();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// 监听keyDown事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			/* 已返回上一级界面 */
			AppManager.getInstance().finishActivity(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
