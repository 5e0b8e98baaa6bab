/*
 * onCreate reads team_type and team_name from the extras, builds the views, then sends one
 * sub-union request for that team_type with a loading indicator shown. Pull to refresh is
 * disabled, so the list is filled only by the reply that parseResponse handles under id 114, which
 * parses the "unions" array and hands it to the adapter. The same unions field backs item clicks,
 * so taps map list positions to entries of the most recent reply.
 */
package com.ixsatra.sports.activity.golf;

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
import com.ixsatra.sports.adapter.golf.ListGolfSubUnionAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Union;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;
import com.ixsatra.sports.activity.hutong.TeachTeamActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sub-unions of one union, identified by team_type from the intent, and opens
 * TeachTeamActivity for the tapped entry.
 */
public class GolfSubUnionActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView actionButton;
	private TextView titleView;
	private PullToRefreshListView refreshList;
	private ListGolfSubUnionAdapter adapter;
	private ListView listView;
	/**
	 * Starts empty and is replaced by each parsed reply; item clicks read from this field, not
	 * from the adapter.
	 */
	private List<Union> unions = new ArrayList<Union>();
	private int teamType;
	/**
	 * Both come from extras; a missing team_type stays 0, and a missing or empty team_name keeps
	 * the default title.
	 */
	private String teamName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.event_layout);
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				teamType = data.getInt("team_type");
				teamName = data.getString("team_name");
			}
		}
		initViews();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void loadData() {
		requestUnions();
	}

	private void initViews() {
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setVisibility(View.INVISIBLE);
		actionButton.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("球队联盟");
		if (!TextUtils.isEmpty(teamName)) {
			titleView.setText(teamName);
		}

		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		listView = refreshList.getRefreshableView();
		// DISABLED mode turns off pull gestures, so requestUnions runs only once, from onCreate.
		refreshList.setMode(StateModeInfo.Mode.DISABLED);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The check guards against a null or shorter list: if the last reply parsed to an
				// empty list, size 0 makes every position fail and taps do nothing.
				if (unions != null && position < unions.size()) {
					Bundle bundle = new Bundle();
					// The tapped union's id is passed as the next screen's team_type, so this
					// screen and TeachTeamActivity use the same key for different levels.
					bundle.putInt("team_type", unions.get(position).id);
					bundle.putString("team_name", unions.get(position).unionName);
					// group_type is always 1 from this screen.
					bundle.putInt("group_type", 1);
					UIHelper.startActivity(TeachTeamActivity.class, bundle, 0);
				}
			}
		});
		adapter = new ListGolfSubUnionAdapter(this, R.layout.golf_sub_union_listitem, listView);
		listView.setAdapter(adapter);
	}

	private void requestUnions() {
		// The loading indicator is shown before the request goes out.
		showNetLoading();
		ApiClient.getSubUnionList(this, teamType);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestId()) {
		case 114:
			// A reply without JSON leaves both the list field and the adapter unchanged.
			if (request.getJson() == null) {
				break;
			}
			// The field is replaced even when the parsed result is empty or null, while the
			// adapter is updated only for a non-empty list.
			unions = Union.praseList(request.getJson().optJSONArray("unions"), -1);
			if ((unions != null) && (!unions.isEmpty())) {
				adapter.setUnions(unions);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is consumed here; repeats while the key is held fall through
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
