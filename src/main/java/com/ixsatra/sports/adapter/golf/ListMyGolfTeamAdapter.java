/*
 * Lists TeamInfo entries in two forms. Entries with a negative groupId become plain text headers.
 * The rest become rows with a name, member count, logo, new-message marker, leader label and a
 * button whose fixed label depends on isTop. Data comes from setTeams and an optional TabListener
 * from setListener. The button reports the row position through onTabReset and the logo through
 * onTabSelected; the row itself gets no click listener.
 */
package com.ixsatra.sports.adapter.golf;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.listener.TabListener;
import com.ixsatra.sports.bean.TeamInfo;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.List;

public class ListMyGolfTeamAdapter extends BaseAdapter {

	private Context context;
	private List<TeamInfo> teams;
	private ListView listView;
	private LayoutInflater inflater;
	private int layoutResId;
	/**
	 * Optional. Both click handlers check it for null and do nothing when it is unset.
	 */
	private TabListener listener;
	
	public ListMyGolfTeamAdapter(Context context, int layoutResId, ListView listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.listView = listView;
		
	}
	
	public void setTeams(List<TeamInfo> teams) {
		this.teams = teams;
	}
	
	public void setListener(TabListener listener) {
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return teams == null ? 0 : teams.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final TeamInfo teamInfo = teams.get(position);
		// a negative group id marks a plain text header row
		if(teamInfo.groupId < 0){
			// Each header gets a new TextView with no tag, an 18dp text size and pixel padding,
			// and convertView is never reused for it.
			TextView textView = new TextView(context);
			textView.setText(teamInfo.des);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			textView.setPadding(5, 8, 5, 8);
			return textView;		
		} else {
			
			// A recycled header TextView has no ListItemView tag, so it is dropped to force
			// inflation, and the tag cast below is never applied to it. Any other recycled view is
			// kept.
			if(convertView == null || !(convertView instanceof TextView)){
				
			} else {
				convertView = null;
			}
			
			ListItemView listItemView = null;
			
			if(convertView == null){			
				convertView = inflater.inflate(layoutResId, null);			
				listItemView = new ListItemView();
				listItemView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				listItemView.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
				listItemView.btnDetail = (TextView) convertView.findViewById(R.id.btn_team_detail);
				listItemView.riLogo = (RemoteImageView) convertView.findViewById(R.id.iv_logo);
				listItemView.redIcon = (ImageView) convertView.findViewById(R.id.icon_new_msg);
				listItemView.tvLeader = (TextView) convertView.findViewById(R.id.tv_leader);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			
			listItemView.tvName.setText(teamInfo.name);
			listItemView.tvCount.setText(String.valueOf(teamInfo.memberCount) + "人");
			
			listItemView.riLogo.setRoundCorner(true);
			listItemView.riLogo.setCacheEnabled(true);
			listItemView.riLogo.setListImageUrl(teamInfo.logoUrl, position, listView );
			
			// Any positive newMsgCount shows the red marker. Zero or less removes it with GONE,
			// which also clears it on recycled rows.
			if(teamInfo.newMsgCount > 0){
				listItemView.redIcon.setVisibility(View.VISIBLE);
			} else {			
				listItemView.redIcon.setVisibility(View.GONE);
			}
			
			listItemView.btnDetail.setVisibility(View.INVISIBLE);

			// Both branches make the button visible. Only the label changes, chosen by whether
			// isTop equals 1.
			if(teamInfo.isTop == 1){
				listItemView.btnDetail.setVisibility(View.VISIBLE);
				listItemView.btnDetail.setText("取消置顶");
			} else {
				listItemView.btnDetail.setVisibility(View.VISIBLE);
				listItemView.btnDetail.setText("置顶");
			}
														
			// Only canDismiss equal to 1 shows the leader label. Other values remove it with GONE,
			// which also resets recycled rows.
			if(teamInfo.canDismiss == 1){
				listItemView.tvLeader.setVisibility(View.VISIBLE);				
			} else {
				listItemView.tvLeader.setVisibility(View.GONE);					
			}

			listItemView.btnDetail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					Bundle param = new Bundle();
					param.putSerializable("group_id", teamInfo.groupId);
					param.putString("group_name", teamInfo.name);
					
					if(listener != null){//置顶
						listener.onTabReset(position);
					}
				}
			});
			
			// A logo tap reports the row position through onTabSelected.
			listItemView.riLogo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.onTabSelected(position);
					}
				}
			});
			
			
			return convertView;
		}
	}
	
		
	public static class ListItemView{
		public TextView tvName;
		public TextView tvCount;
		public TextView btnDetail;
		public TextView tvLeader;
		public ImageView redIcon;
		
		public RemoteImageView riLogo;
		
	}

}
