/*
 * Shows the user's pending events in a pull-to-refresh list, loaded page by page through
 * ApiClient.getEventList, with replies handled by command number in parseResponse. Pulling down
 * reloads from page 0; pulling up asks for the next page, and a short page turns off further
 * pulling up. Handling an event updates it locally, lowers NavigateActivity's shared pending
 * count, and announces the new count on EventBus. Long-pressing an event removes it after
 * confirmation.
 */
package com.ixsatra.sports.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.adapter.ListViewEventAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Event;
import com.ixsatra.sports.bean.NewNoticeEvent;
import com.ixsatra.sports.listener.ScoreListener;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo.Mode;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventActivity extends BaseActivity implements OnClickListener{

	private TextView titleView;
	private TextView actionButton;
	private ImageView backButton;
	private List<Event> events = new ArrayList<Event>();
	private ListViewEventAdapter adapter;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	/**
	 * Zero-based page number, multiplied by pageSize to get the request offset.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_layout);
		initViews();
		loadEvents();
		
	}
	@Override
    protected void onResume() {
        super.onResume();

    }
	
	private void loadEvents() {
		requestEventList();
	}
	
	private void initViews()
	{
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setVisibility(View.INVISIBLE);
		actionButton.setOnClickListener(this);
		
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("待处理事项");

		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		
		adapter = new ListViewEventAdapter(this, events,R.layout.event_listitem);
		adapter.setEventClickListener(new ScoreListener() {
			
			@Override
			public void onHandleEvent(int position,int op) {
				// Op 0 marks the event status 1; any other op marks it 2. Either way the pending
				// count drops by one and the new count is posted to EventBus before the server
				// call.
				Event info = events.get(position);
				
				if(info!=null)
				{
					if(op==0)
					{
						info.status = 1;
					}else
					{
						info.status = 2;
					}
					NavigateActivity.undo_event_count--;
					EventBus.getDefault().post(new NewNoticeEvent(NavigateActivity.undo_event_count));
				}
				
				ApiClient.dealEvent(EventActivity.this, info.eventId, op);
			}
		});

		listView = refreshListView.getRefreshableView();
		refreshListView.setMode(Mode.BOTH);

		listView.setAdapter(adapter);

		refreshListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				pageIndex = 0;
				loadEvents();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				pageIndex += 1;
				loadEvents();
			}
		});// 以上为刷新处理

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				confirmDelete(position);
				// Returning false leaves the long press unconsumed, so a normal item click can
				// still follow.
				return false;
			}
		});

	} 

	
	private void confirmDelete(final int position) {
		// The positive button shows common_cancel and only closes the dialog; the negative button
		// shows common_ok and is the one that deletes.
		new AlertDialog.Builder(this).setMessage("确认删除？")
				.setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						Event info = events.get(position);
						if(info!=null)
						{
							ApiClient.deleteEvent(EventActivity.this, info.eventId);
							// The row is removed locally at once and the adapter is refreshed right
							// away, and again when the delete response (command 112) arrives.
							events.remove(position);
							adapter.notifyDataSetChanged();
						}
					}
				}).create().show();

	}

	
	private void requestEventList() {
		// Pull-up is turned back on for each request; the reply may switch it off again.
		refreshListView.setMode(Mode.BOTH);
		showNetLoading();
		// The offset is pageSize * pageIndex. For example, pageIndex 2 gives offset 20 with a
		// limit of 10.
		ApiClient.getEventList(this,pageSize*pageIndex,pageSize);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(EventActivity.this);
		default:
			break;
		}
	}

	@Override
	public void parseResponse(ApiResponse r) {
		switch (r.getCommand()) {
			case 110:
				refreshListView.onRefreshComplete();
				JSONObject data = r.getData();
				List<Event> tempData = new ArrayList<Event>();
				tempData = Event.praseList(data);
				
				// A null list shows "no pending items" and stops further paging, but keeps the
				// current rows.
				if(tempData == null )
				{
					showToast("没有待办事项!");
					refreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
					return;
				}
				
				// Fewer than 10 rows means the last page, so only pull-down stays active.
				if (tempData.size()<10) {
					refreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
				}
				// Page 0 replaces the list; later pages append to it. setEvents passes the
				// resulting list to the adapter.
				if (pageIndex == 0) {
					events = tempData;
				}else
				{
					for (Event item : tempData) {
						events.add(item);
					}
				}
				adapter.setEvents(events);
				break;
			// Commands 111 and 112 are the handle and delete replies. The local list already
			// changed, so only a redraw is needed.
			case 111:
				adapter.notifyDataSetChanged();
				break;
			case 112:
				adapter.notifyDataSetChanged();
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK triggers a reload, and it reuses the current
		// pageIndex.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
				requestEventList();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// A first back press finishes through AppManager and is consumed; repeated back events and
		// other keys go to the default handling.
		if((keyCode==KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
			AppManager.getAppManager().finishActivity(EventActivity.this);
		}
		else{
			return super.onKeyDown(keyCode,event);
		}
		return true;
	}

}
