/*
 * Shows the list of game teams fetched from the server and opens a team's member list when a row
 * is tapped. onCreate reads the isPub extra, builds the views and requests the list. The reply
 * arrives through parseResponse, which replaces the shared teams list and hands it to the adapter.
 * That same list backs both the adapter and the row-click lookup, so a tap at position n reads the
 * team the adapter was given at n.
 */
package com.ixsatra.sports.activity.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.adapter.ListGameTeamAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.GameTeam;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GameTeamActivity  extends BaseActivity implements View.OnClickListener {
	
	private TextView titleView;
	private ImageView backButton;
	private TextView actionButton;
	private ListView teamListView;
	
	private ListGameTeamAdapter adapter;
	
	/**
	 * Page index. The request offset is pageOffset*pageSize, so with 0 and 2000 the server is
	 * asked for rows 0 to 1999.
	 */
	private int pageOffset = 0;
	private int pageSize = 2000;
	
	private List teams = new ArrayList();
	
	private boolean isPub ;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.game_team_layout);
    	readExtras();
    	initViews();
    	loadTeams();
    }
    
    @Override
    protected void onResume() {
       super.onResume();
    	// When a refresh has been flagged, the list is fetched again from the first page.
    	// Otherwise the adapter just redraws the rows it already has.
    	if (RefreshState.needRefresh()) {
    		pageOffset = 0;
		    loadTeams(); 
        } else {
        	adapter.notifyDataSetChanged();
        }
    }
    
	private void readExtras() {
		Intent intent = getIntent();
		Bundle bundle;
		if (intent != null) {
			bundle = intent.getExtras();
			if(bundle != null && bundle.containsKey("isPub")){
				isPub = bundle.getBoolean("isPub");
			}
		}
	}

    private void initViews() {
    	actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("创建");
		actionButton.setVisibility(View.INVISIBLE);
		actionButton.setOnClickListener(this);
    	
    	backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
    	
    	
    	titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("已有球队");
		
		teamListView = (ListView) findViewById(R.id.team_list);
		
		adapter = new ListGameTeamAdapter(this, R.layout.game_team_listitem, teamListView);
		teamListView.setAdapter(adapter);
		teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same list last passed to adapter.setTeams, so the cast and
				// lookup match the row that was tapped.
				GameTeam team = (GameTeam) teams.get(position);
				Bundle bundle = new Bundle();
				bundle.putInt("team_id", team.teamId);
				bundle.putInt("from_member", 0);
				UIHelper.startActivity(MemberListActivity.class, bundle, 0);
			}
			
		});
    }
    
    private void loadTeams(){
    	showNetLoading();
    	// isPub true sends 0 as the approval filter, otherwise 1.
    	int isapproved = 1;
    	if (isPub) {
			isapproved = 0;
		} 
    	ApiClient.getGameTeamList(GameTeamActivity.this, pageOffset*pageSize, pageSize, isapproved);
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
            break;

		default:
			break;
		}
	}
	

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestType()) {
		// 403 is the request type of the team list reply asked for by getGameTeamList.
		case 403:
			JSONObject data = request.getData();
			
			if (data != null) {
				teams = GameTeam.praseList(data);
			}
			
			// A null or empty result still sets an empty list on the adapter, so rows from an
			// earlier load are cleared before the no-results toast.
			if (teams != null && teams.size() >= 1) {
				adapter.setTeams(teams);
				adapter.notifyDataSetChanged();
			} else {
				teams = new ArrayList();
				adapter.setTeams(teams);
				adapter.notifyDataSetChanged();
				Toast.makeText(this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	}
	
	 @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Only the first back-key event finishes the screen. Repeats from a held key fall through
    	// to the default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		AppManager.getInstance().finishActivity(this);
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
	
	
    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
