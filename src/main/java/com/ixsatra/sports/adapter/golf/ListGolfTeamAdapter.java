/*
 * Lists TeamInfo entries in two forms. Entries with a negative groupId become plain text headers,
 * and the rest become team rows with a name, member count, logo and detail button. The list comes
 * from setTeams and an optional TabListener from setListener. Taps on a team row open
 * FriendsCircleActivity when joined equals 1. Otherwise they report the row position to the
 * listener through onTabReset or onTabSelected.
 */
package com.ixsatra.sports.adapter.golf;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.listener.TabListener;
import com.ixsatra.sports.activity.FriendsCircleActivity;
import com.ixsatra.sports.bean.TeamInfo;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.List;

public class ListGolfTeamAdapter extends BaseAdapter {

	private Context context;
	private List<TeamInfo> teams;
	private ListView listView;
	private LayoutInflater inflater;
	private int layoutResId;
	/**
	 * Optional. Every use is null-checked. The whole-row tap does nothing without it, even for
	 * joined teams.
	 */
	private TabListener listener;
	
	public ListGolfTeamAdapter(Context context, int layoutResId, ListView listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.listView = listView;
		
	}
	
	/**
	 * Stores the list by reference without notifying observers. A null list gives zero rows.
	 */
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
			
			// A recycled header TextView carries no ListItemView tag, so it is set to null to
			// force a fresh inflate; any other recycled view is kept. Without this, a header
			// scrolled off screen could be handed back for a team row, and the tag cast below
			// would fail.
			if(convertView == null || !(convertView instanceof TextView)){
				
			} else {
				convertView = null;
			}
			
			ListItemView listItemView = null;
			
			if(convertView == null){			
				convertView = inflater.inflate( layoutResId, null);			
				listItemView = new ListItemView();
				listItemView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				listItemView.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
				listItemView.btnDetail = (TextView) convertView.findViewById(R.id.btn_team_detail);
				listItemView.riLogo = (RemoteImageView) convertView.findViewById(R.id.iv_logo);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			
			listItemView.tvName.setText(teamInfo.name);
			listItemView.tvCount.setText(String.valueOf(teamInfo.memberCount) + "人");
			
			listItemView.riLogo.setRoundCorner(true);
			listItemView.riLogo.setCacheEnabled(true);
			listItemView.riLogo.setListImageUrl(teamInfo.logoUrl, position, listView );
			
			// For rows whose joined value is not 1, the button shows its fixed label only when
			// isOpen is 1; otherwise it is hidden with INVISIBLE and keeps its space. Joined rows
			// remove the button with GONE.
			if(teamInfo.joined != 1){
				listItemView.btnDetail.setVisibility(View.VISIBLE);
				if(teamInfo.isOpen == 1){
					listItemView.btnDetail.setText("申请加入");
				} else {
					listItemView.btnDetail.setVisibility(View.INVISIBLE);
				}
			} else {
				listItemView.btnDetail.setVisibility(View.GONE);
			}
			
			listItemView.btnDetail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle param = new Bundle();
					param.putSerializable("group_id", teamInfo.groupId);
					param.putString("group_name", teamInfo.name);
					param.putInt("group_type", 1);
					// Joined rows open FriendsCircleActivity with request code 1. Other rows go to
					// onTabReset, but only when a listener is set.
					if(teamInfo.joined == 1){
						UIHelper.startActivity(FriendsCircleActivity.class, param, 1);
					} else if (listener != null) {
						listener.onTabReset(position); 
					}
				}
			});
			
			// A logo tap always goes to onTabSelected with the row position, whether or not the
			// team is joined.
			listItemView.riLogo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.onTabSelected(position);
					}
				}
			});
			// A whole-row tap does nothing without a listener. Otherwise joined rows open
			// FriendsCircleActivity with the same Bundle keys as the button, and other rows go to
			// onTabSelected.
			convertView.setOnClickListener(new View.OnClickListener() {
				 
				@Override			
				public void onClick(View v) {
					if(listener != null){
						if(teamInfo.joined == 1){
							Bundle param = new Bundle();
							param.putSerializable("group_id", teamInfo.groupId);
							param.putString("group_name", teamInfo.name);
							param.putInt("group_type", 1);
							UIHelper.startActivity(FriendsCircleActivity.class, param, 1);
						} else {
							listener.onTabSelected(position);
						}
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
		
		public RemoteImageView riLogo;
		
	}

}
