/*
 * Lets the user choose which team members go on one roster of a game registration: players, leader
 * or substitutes, chosen by the intent's type extra. parseIntent reads the type and requests the
 * member list; the reply arrives in parseResponse as request type 402 and fills the adapter. That
 * request is sent before initViews creates memberAdapter, which the reply handler then writes to.
 * Submitting sends the ids of members whose joined flag is 1, together with the type. Request type
 * 407 confirms the submission and closes the screen.
 */
package com.ixsatra.sports.activity.game;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.adapter.ListRegistMemberAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Member;
import com.ixsatra.sports.network.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报名球赛时用户提交选择的球员列表
 *
 */
public class GameMemberActivity extends BaseActivity {

	/** 0=比赛球队球员, 1=领队, 2=侯补 */
	private int memberType;

	private TextView memberTitleView;
	private ListView memberListView;

	private ListRegistMemberAdapter memberAdapter;

	/**
	 * Handles the back button and the submit action; other ids are ignored.
	 */
	class MemberClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				AppManager.getInstance().finishActivity(GameMemberActivity.this);
				break;
			case R.id.btn_action:
				// 提交数据
				if (members != null && !members.isEmpty()) {
					// Builds a comma list of joined ids. Members 12 and 15 joined give "12,15,"
					// and the trailing comma is cut to "12,15". If no one has joined, an empty
					// string is still submitted.
					String ids = "";
					for (Member m : members) {
						if (m.joined == 1) {
							ids += m.memberId + ",";
						}
					}
					if (!TextUtils.isEmpty(ids)) {
						ids = ids.substring(0, ids.length() - 1);
					}
					HashMap<String, Object> map = new HashMap<String, Object>();
					// The type sent back is the same one the list was requested with.
					map.put("type", memberType);
					map.put("member_ids", ids);
					ApiClient.commitMembers(GameMemberActivity.this, map);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The submit loop reads joined from the same Member objects that setData hands to the adapter.
	 */
	private ArrayList<Member> members = new ArrayList<Member>();

	private TextView actionButton;
	private TextView titleView;
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_member_layout);
		parseIntent();
		initViews();
	}

	// 初始化页面
	private void initViews() {
		clickListener = new MemberClickListener();
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("提交名单");
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(clickListener);
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("提交");
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(clickListener);
		memberTitleView = (TextView) findViewById(R.id.member_title);
		memberListView = (ListView) findViewById(R.id.member_list);
		memberAdapter = new ListRegistMemberAdapter(this,
				R.layout.regist_member_item);
		memberListView.setAdapter(memberAdapter);
		// Sets the heading and the selection limit for the roster type: 4 players, 1 leader or 1
		// substitute. Any other type leaves the adapter's own maxCount.
		switch (memberType) {
		case 0:
			memberTitleView.setText("请您提交注册球队比赛球员名单(最多4位)");
			memberAdapter.maxCount = 4;
			break;
		case 1:
			memberTitleView.setText("请您提交注册球队领队名单(最多1位)");
			memberAdapter.maxCount = 1;
			break;
		case 2:
			memberTitleView.setText("请您提交注册球队侯补球员名单(最多1位)");
			memberAdapter.maxCount = 1;
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 解析上一级页面传过来的数据
	 */
	private void parseIntent() {
		Intent intent = getIntent();
		Bundle bundle = null;
		if (intent != null) {
			bundle = intent.getExtras();
		}

		// Without a type extra no request is sent, memberType stays 0 and the list stays empty.
		if (bundle != null && bundle.containsKey("type")) {
			memberType = bundle.getInt("type");
			loadMembers();
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		JSONObject result = request.getJsonData();
		switch (request.getRequestType()) {
		// 获取球员名单
		case 402:
			final int totalCount = result.optInt("totalCount");
			final String teamName = result.optString("teamName");
			JSONArray arr = result.optJSONArray("memberList");
			if (arr != null) {
				// A reply without memberList keeps the current list.
				members = (ArrayList<Member>) Member.prase(arr);
			}
			// 加载列表
			if (members != null) {
				if (!members.isEmpty()) {
					// Counts members already marked joined, so the adapter starts with that count
					// alongside its maxCount. For example, 2 joined out of 5 gives currentCount 2.
					int currentCount = 0;
					for (int i = 0; i < members.size(); i++) {
						Member m = members.get(i);
						if (m.joined == 1) {
							currentCount++;
						}
					}
					memberAdapter.currentCount = currentCount;
					memberAdapter.setData(members);
					memberAdapter.notifyDataSetChanged();
				}
			}
			break;
		// 提交成功
		case 407:
			// A confirmed submission shows a toast, then closes the screen.
			showLongToast("提交名单成功!");
			AppManager.getInstance().finishActivity(this);
			break;
		}
	}

	private void loadMembers() {
		ApiClient.getGameMemberList(this, memberType, 0);
	}
}
