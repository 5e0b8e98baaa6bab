/*
 * Loads sub-unions once, in onCreate: it shows a loading indicator and calls
 * ApiClient.getSubUnionList with 3. When parseResponse receives request type 114, it rebuilds
 * unionList from the unions array and hands it to the adapter. unionList is shared with the
 * item-click handler, which reads it by position to build the Bundle for TeachTeamActivity.
 * Pull-to-refresh is disabled and onResume does no work, so the list is not requested again while
 * the screen stays open.
 */
package com.ixsatra.sports.activity.golf;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.adapter.golf.ListGolfUnionAdapter;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists sub-unions and opens TeachTeamActivity for the one tapped; results arrive through
 * parseResponse.
 */
public class BizUnionActivity extends BaseActivity implements OnClickListener{

	private TextView titleText, actionButton;
	private ImageView backButton;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private ListGolfUnionAdapter adapter;
	
	/**
	 * Starts as an empty list rather than null, so a tap before any response fails the size check
	 * instead of throwing.
	 */
	private List<Union> unionList = new ArrayList<Union>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_layout);
		initViews();
		loadData();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}

	private void loadData() {
		loadUnions();
	}
	
	private void initViews(){
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setVisibility(View.INVISIBLE);
		actionButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("商会联盟");
		
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		// Item clicks and the adapter attach to the inner ListView, not to the pull-to-refresh
		// wrapper.
		listView = (ListView) refreshListView.getRefreshableView();
		
		refreshListView.setMode(StateModeInfo.Mode.DISABLED);

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The null and bounds checks cover a null result from praseList and positions past
				// the loaded data; for example, position 5 with 3 unions does nothing.
				if(unionList != null && position < unionList.size()){
					Bundle bundle = new Bundle();
					// The union's id is sent under team_type and its name under team_name, while
					// group_type is fixed at 2 for every union opened from this screen.
					bundle.putInt("team_type", unionList.get(position).id);
					bundle.putString("team_name", unionList.get(position).unionName);
					bundle.putInt("group_type", 2);
					UIHelper.startActivity(TeachTeamActivity.class, bundle, 0);
				}
			}
		});
		adapter = new ListGolfUnionAdapter(this, R.layout.golf_union_listitem, listView);
		listView.setAdapter(adapter);
	}
	
	private void loadUnions(){
		showNetLoading();
		ApiClient.getSubUnionList(this, 3);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		}
	}
	
	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestType()) {
		// sub union list request
		case 114:
			JSONObject json = request.getJsonResult();
			// json is null-checked here, as request 406 is in the game screen.
			if(json == null){
				break;
			}
			JSONArray unionArray = json.optJSONArray("unions");
			// The field is replaced, not appended to, so the item-click handler sees only the
			// unions from the latest response.
			unionList = Union.praseList(unionArray, 2);
			
			// A null or empty list leaves the adapter untouched, so an empty reply does not clear
			// unions already shown.
			if(unionList != null && !unionList.isEmpty()){
				adapter.setUnions(unionList);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key-down finishes through AppManager; repeats and other keys go to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
