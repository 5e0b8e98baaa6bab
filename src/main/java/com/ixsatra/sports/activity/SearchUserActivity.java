/*
 * Runs a paged user search, either a general one or, when started with type "invite" and a group
 * id, one whose rows can invite a user into that group. The search button, pull-down refresh and
 * pull-up paging each set keyword or pageIndex and then call loadData, which requests ten results
 * starting at offset pageIndex * 10. parseResponse receives the reply, replaces the list on page
 * zero or appends on later pages, and decides whether pulling up for more stays enabled. Demand
 * and share replies go through the same replace-or-append steps under other request codes. An
 * invitation asks for confirmation in a dialog before the invite request is sent.
 */
package com.ixsatra.sports.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.adapter.ListViewDemandAdapter;
import com.ixsatra.sports.adapter.ListViewNewShareAdapter;
import com.ixsatra.sports.adapter.ListViewUserAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.DemandInfo;
import com.ixsatra.sports.bean.ShareInfo;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo.Mode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView refreshListView;
	private ListViewDemandAdapter demandAdapter;
    private ListViewNewShareAdapter shareAdapter;
    private ListViewUserAdapter userAdapter;
	private ImageView btnBack;
	private TextView btnSearch;
	private EditText tvSearchInput;
	private TextView tvTitle;
	private String keyword;
	/**
	 * Lists behind the three adapters; on a first-page reply parseResponse swaps in the newly
	 * parsed list and hands it to the adapter, so these references change over time.
	 */
	private List<DemandInfo> demandData = new ArrayList<DemandInfo>();
	private List<ShareInfo> shareData = new ArrayList<ShareInfo>();
	private List<User> userData = new ArrayList<User>();
	/**
	 * Zero-based page number that sets the request offset as pageIndex * 10, so page 2 asks for
	 * rows 20 to 29.
	 */
	private int pageIndex = 0;
	/**
	 * Overwritten from the "type" extra when extras carry that key; otherwise it stays "all",
	 * and the later type.equals calls depend on it being set.
	 */
	private String type = "all";
    /**
     * Group that invitations target; read from the "group_id" extra and left at 0 when there are
     * no extras.
     */
    private int groupId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_user_layout);

		// Views, the login check and the first load run only when an intent is present; extras are
		// read first because initViews and loadData branch on type.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				type = bundle.getString("type", type);
                groupId = bundle.getInt("group_id");
			}

			initViews();
			checkLogin();
			loadData();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * When no login is stored, shows a notice whose button closes it and opens LoginActivity;
	 * loading goes on anyway, since onCreate calls loadData right after.
	 */
	private void checkLogin() {
		if (!SharedPrefHelper.hasLogin()) {
			AlertDialog mAlertdialog = new AlertDialog.Builder(this)
					.setMessage("对不起！您还没有登陆！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();

									UIHelper.startActivity(LoginActivity.class);
								}
							}).create();
			// Showing a dialog on a finishing activity would fail, so it is skipped then.
			if (!this.isFinishing()) {
				mAlertdialog.show();
			}
		}
	}

	private void loadData() {
		// keyword starts as null and is turned into an empty string, so the search box and the
		// request get a defined value.
		if (StringUtils.isEmpty(keyword)) {
			keyword = "";
		}

		// Paging in both directions is turned back on before each request; parseResponse narrows
		// it again when a page comes back short.
		refreshListView.setMode(Mode.BOTH);
		tvSearchInput.setText(keyword);
		showNetLoading();

		// Invite searches also send "invite" and groupId; every other type uses the four-argument
		// search call.
		if (type.equals("invite")) {
            ApiClient.searchUserList(this, keyword, pageIndex * 10, 10, "invite", groupId);
        } else {
			ApiClient.searchUserList(this, keyword, pageIndex * 10, 10);
		}
    }

	/**
	 * Binds views and wires adapters and listeners; the list starts hidden on the demand adapter,
	 * and parseResponse attaches whichever adapter matches a reply and shows the list once rows
	 * exist.
	 */
	private void initViews() {
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnSearch = (TextView) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		findViewById(R.id.btn_action).setVisibility(View.INVISIBLE);

		tvSearchInput = (EditText) findViewById(R.id.et_search);
		tvTitle = (TextView) findViewById(R.id.tv_title);
        if(type.equals("invite")){
            tvTitle.setText("邀请用户");
        }
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		demandAdapter = new ListViewDemandAdapter(this, demandData,
				R.layout.demand_listitem);
        ListView commonListView = refreshListView.getRefreshableView();
        refreshListView.setMode(Mode.BOTH);

        shareAdapter = new ListViewNewShareAdapter(this, shareData, R.layout.new_share_listitem, commonListView);
        userAdapter = new ListViewUserAdapter(this, userData,
                R.layout.search_user_listitem);
        // The user adapter gets the type so its rows can offer invitation; the callback still
        // checks type before opening the confirm dialog.
        userAdapter.setType(type);
        userAdapter.setInviteListener(new ListViewUserAdapter.InviteListener() {
            @Override
            public void onInvite(String userId) {
                if(type.equals("invite")){
                    inviteMember(groupId, userId);
                }
            }
        });

		commonListView.setAdapter(demandAdapter);
		refreshListView.setVisibility(View.GONE);

		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the next page, which parseResponse appends.
				pageIndex++;
				loadData();
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down returns to the first page, so the reply replaces the current list.
				pageIndex = 0;
				loadData();
			}
		});

		commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Bundle param = new Bundle();
                // Rows are looked up in userData by position; a null list or entry ends the click
                // without opening the profile.
                if (userData == null || userData.get(position) == null)
                    return;

                param.putString("user_id", userData.get(position).getUserId());
                UIHelper.startActivity(UserInfoActivity.class, param, 0);
			}
		});
	}

    private void inviteMember(final int groupId, final String userId){

        // The cancel label sits on the positive button and only closes the dialog; the confirm
        // label sits on the negative button and sends the invite, whose reply arrives as request
        // code 177.
        AlertDialog mAlertdialog = new AlertDialog.Builder(this)
                .setMessage("确认邀请？")
                .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                })
                .setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApiClient.inviteGroupMember(SearchUserActivity.this, groupId, userId);

                    }
                }).create();

        mAlertdialog.show();
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_search:
			// Empty input is stored as an empty string, and the current rows are cleared at once
			// so they vanish before the new results arrive.
			if (StringUtils.isEmpty(tvSearchInput.getText().toString())) {
				keyword = "";
			} else {
				keyword = tvSearchInput.getText().toString();
			}
			// a new search starts again from the first page
			pageIndex = 0;
			userData.clear();
			userAdapter.notifyDataSetChanged();
			loadData();
			break;
		default:
			break;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		// Every reply hides the keyboard and ends any pull-refresh animation before the request
		// code is checked.
		hideSoftkeboard();
		refreshListView.onRefreshComplete();

		switch (request.getRequestCode()) {
		case 104:
			JSONObject json = request.getResponseJson();

			List<DemandInfo> data = null;
			try {
				data = DemandInfo.praseData(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Page 0 clears the old list and adopts the parsed one, and later pages append. A
			// short page, for example 7 rows, switches to pull-down only because nothing more is
			// expected, while a full page of 10 keeps pull-up paging.
			if (data != null && data.size() >= 1) {
				if (pageIndex == 0) {
					demandData.clear();
					demandData = data;
					refreshListView.setAdapter(demandAdapter);
				} else {
					for (DemandInfo demand : data) {
						demandData.add(demand);
					}
				}

				if (data.size() < 10) {
					refreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
				} else {
					refreshListView.setMode(Mode.BOTH);
				}

				if (demandData.size() > 0) {
					refreshListView.setVisibility(View.VISIBLE);
				} else {
					refreshListView.setVisibility(View.GONE);
				}

				demandAdapter.setDemands(demandData);
				demandAdapter.notifyDataSetChanged();
			} else if (demandData != null && demandData.size() < 1) {
				refreshListView.setVisibility(View.GONE);
				Toast.makeText(this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT).show();
				return;
			}
			break;
        case 127:
            json = request.getResponseJson();
            List<ShareInfo> shares = null;
            try {
                shares = ShareInfo.praseData(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (shares != null && shares.size() >= 1) {
                if (pageIndex == 0) {
                    shareData.clear();
                    shareData = shares;
                    refreshListView.setAdapter(shareAdapter);
                } else {
                    for (ShareInfo share : shares) {
                        shareData.add(share);
                    }
                }

                if (shares.size() < 10) {
                    refreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                } else {
                    refreshListView.setMode(Mode.BOTH);
                }

                if (shareData.size() > 0) {
                    refreshListView.setVisibility(View.VISIBLE);
                } else {
                    refreshListView.setVisibility(View.GONE);
                }

                shareAdapter.setShares(shareData);
                shareAdapter.notifyDataSetChanged();
            } else if (shareData != null && shareData.size() < 1) {
                refreshListView.setVisibility(View.GONE);
                Toast.makeText(this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT).show();
                return;
            }
            break;
        case 128:
            json = request.getResponseJson();
            // For a general search the reply's totalCount becomes the title, for example 35 gives
            // "共35人"; invite searches keep their own title.
            if(json!=null && type.equals("all")){
                int userCount = json.optInt("totalCount");
                tvTitle.setText("共" + String.valueOf(userCount) + "人");
            }
            List<User> users = User.parseUsers(json);
            if (users != null && users.size() >= 1) {
                if (pageIndex == 0) {
                    userData.clear();
                    userData = users;
                    refreshListView.setAdapter(userAdapter);
                } else {
                    for (User user : users) {
                        userData.add(user);
                    }
                }

                if (users.size() < 10) {
                    refreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                } else {
                    refreshListView.setMode(Mode.BOTH);
                }

                if (userData.size() > 0) {
                    refreshListView.setVisibility(View.VISIBLE);
                } else {
                    refreshListView.setVisibility(View.GONE);
                }

                userAdapter.setUsers(userData);
                userAdapter.notifyDataSetChanged();
            } else if (userData != null && userData.size() < 1) {
                refreshListView.setVisibility(View.GONE);
                Toast.makeText(this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT).show();
                return;
            }
            break;
        case 177:
            Toast.makeText(this, "邀请成功", Toast.LENGTH_SHORT).show();
            break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of Back is handled, not auto-repeats, and it finishes through
		// AppManager; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
