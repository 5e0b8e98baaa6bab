/*
 * Shows a game team's players, fetched from the server, and lets the user open a player's details,
 * remove a player after confirming, or submit the players marked as joined. onCreate reads the
 * launch extras first, because initViews uses the team flag to set up the adapter, and then
 * requests the list. Replies arrive in parseResponse. Request 402 refills the shared members list
 * and the adapter, 407 closes the screen, and 410 reloads the list, so every removal is followed
 * by a fresh fetch.
 */
package com.ixsatra.sports.activity.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.adapter.ListMemberAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Member;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberListActivity extends BaseActivity {

	/**
	 * Taken from the "from_member" extra and 0 when absent. It is sent with the list request and
	 * as the "type" of a commit.
	 */
	private int fromMember;
	/**
	 * Stays -1 when the launch intent carries no "team_id".
	 */
	private int teamId = -1;
	/**
	 * Read from "is_my_team". Any nonzero value makes the adapter treat the list as the user's own
	 * team.
	 */
	private int myTeamFlag=0;

	private TextView actionButton;
	private ImageView backButton;
	private TextView titleView;
	private ListView memberList;
	private TextView memberTitle;
	private ListMemberAdapter memberAdapter;
	/**
	 * Replaced wholesale by each list response. The item click handler indexes this same list, so
	 * it must be the one last handed to the adapter.
	 */
	private ArrayList<Member> members = new ArrayList<Member>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_member_layout);
		readIntentExtras();
		initViews();
		loadMembers();

	}

	private void initViews() {
		clickListener = new ClickListener();
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("球员名单");
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(clickListener);
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("提交");
		actionButton.setVisibility(View.INVISIBLE);
		actionButton.setOnClickListener(clickListener);
		memberTitle = (TextView) findViewById(R.id.member_title);
		memberList = (ListView) findViewById(R.id.member_list);
		memberAdapter = new ListMemberAdapter(this,
				R.layout.regist_member_listitem);
		if (myTeamFlag == 0) {
			memberAdapter.isMyTeam = false;
		}else{
			memberAdapter.isMyTeam = true;
		}
		memberList.setAdapter(memberAdapter);
		memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight onto members because the adapter was given this list
				// in parseResponse.
				Member member = members.get(position);
				Bundle param = new Bundle();
				param.putInt("member_id", member.memberId);
				UIHelper.startActivity(MemberInfoActivity.class, param, 0);
			}
		});

		memberAdapter.setOnDeleteClickListener(new ListMemberAdapter.OnDeleteClickListener() {
			
			@Override
			public void onDeleteClick(final int memberId) {
				// The positive slot carries the cancel label and only dismisses the dialog. The
				// negative slot carries the OK label and sends the removal, whose 410 reply
				// triggers a reload.
				new AlertDialog.Builder(MemberListActivity.this).setMessage(
						"确认移除?移除后不可恢复").setPositiveButton(
						R.string.common_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {								
								dialog.cancel();
							}
						}).setNegativeButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								HashMap<String, Object> data = new HashMap<String, Object>();
								data.put("member_id", memberId);
								ApiClient.removeMember(MemberListActivity.this, data);
							}
						}).create().show();
			}
		});
		memberTitle.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Each extra is read only if present, so missing keys keep the field defaults. A null intent
	 * or null extras leaves all three fields unchanged.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		Bundle data = null;
		if (intent != null) {
			data = intent.getExtras();
		}
		if (data != null && data.containsKey("from_member")) {
			fromMember = data.getInt("from_member");
		}
		if (data != null && data.containsKey("team_id")) {
			teamId = data.getInt("team_id");
		}
		if (data != null && data.containsKey("is_my_team")){
			myTeamFlag = data.getInt("is_my_team");
		}
	}

	private void loadMembers() {
		ApiClient.getGameMemberList(this, 0, fromMember, teamId);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(this);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	

	@Override
	public void parseResponse(ApiResponse request) {
		JSONObject data = request.getJson();
		switch (request.getRequestType()) {
		case 402: // member list loaded
			int totalCount = data.optInt("totalCount");
			String teamName = data.optString("teamName");
			JSONArray memberList = data.optJSONArray("memberList");
			if (memberList != null) {
				// When the array is missing, the current list is cleared instead, so stale players
				// do not stay on screen.
				members = (ArrayList<Member>) Member.prase(memberList);
			} else {
				members.clear();
			}
			if (members == null || members.isEmpty()) {
				showToast("暂时没有找到球员!");
			}
			// Both calls are needed because the list object may have just been swapped for a new
			// one.
			memberAdapter.setData(members);
			memberAdapter.notifyDataSetChanged();
			break;
		case 407: // members committed
			showLongToast("提交名单成功!");
			AppManager.getInstance().finishActivity(this);
			break;
		case 410: // member removed
			showLongToast("移除成功!");
			loadMembers();
			break;
		}
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				AppManager.getInstance().finishActivity(MemberListActivity.this);
				break;
			case R.id.btn_action:
				// Joins the ids of members whose joined flag is 1 with commas. For ids 5 and 8 the
				// loop yields "5,8," and the trailing comma is cut, giving "5,8". With nobody
				// joined, an empty string is sent.
				if (members != null && !members.isEmpty()) {
					String memberIds = "";
					for (Member member : members) {
						if (member.joined == 1) {
							memberIds += member.memberId + ",";
						}
					}
					if (!TextUtils.isEmpty(memberIds)) {
						memberIds = memberIds.substring(0,
								memberIds.length() - 1);
					}
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("type", fromMember);
					param.put("member_ids", memberIds);
					ApiClient.commitMembers(MemberListActivity.this, param);
				}
				break;
			}
		}
	}
}
