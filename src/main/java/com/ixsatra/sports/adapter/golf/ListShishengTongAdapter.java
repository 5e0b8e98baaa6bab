/*
 * Binds a list of TeamInfo entries to a ListView: entries with a negative groupId become plain
 * TextView headers, and the rest become inflated rows whose child views sit in a ListItemView
 * holder stored as the view's tag. setTeamList must be called before rows can be drawn, since
 * getCount reports 0 while the list is null. Clicks on joined teams (joined == 1) open
 * FriendsCircleActivity with group_id, group_name and group_type 1. Other clicks go to the
 * optional TabListener by position. The ListView given to the constructor goes to each logo's
 * loadImage call, together with the row position.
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

public class ListShishengTongAdapter extends BaseAdapter {
	/**
	 * Held by reference from setTeamList; no copy is made.
	 */
	private List<TeamInfo> teamList;
	private int layoutId;
	private LayoutInflater inflater;
	private ListView listView;
	private Context context;
	/**
	 * May stay null; every click handler checks it before calling it.
	 */
	private TabListener listener;
	
	public ListShishengTongAdapter(Context ctx, int resId, ListView parend){
		context = ctx;
		inflater = LayoutInflater.from(ctx);
		layoutId = resId;
		listView = parend;
	}
	
	/**
	 * Does not refresh the list itself, so callers must notify the adapter after swapping data.
	 */
	public void setTeamList(List<TeamInfo> lst){
		teamList = lst;
	}
	
	public void setListener(TabListener l){
		listener = l;
	}
	
	@Override
	public int getCount() {
		return teamList == null ? 0 : teamList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// position indexes teamList directly, and getCount keeps it below size().
		final TeamInfo teamInfo = teamList.get(position);
		
		// a negative group id marks a plain text header row
		if(teamInfo.groupId < 0){
			// Headers are built new on every call and never taken from convertView; size 18 is in
			// raw pixels, not sp.
			TextView title = new TextView(context);
			title.setText(teamInfo.des);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
			title.setPadding(5, 8, 5, 8);
			return title;
		}
		
		// A recycled header has no ListItemView tag, so it is dropped and a row layout is inflated
		// instead; without this the getTag cast below would fail.
		if(convertView != null && (convertView instanceof TextView))
		{
			convertView = null;
		}
		
		ListItemView listItemView;
		if(convertView == null)
		{
			convertView = inflater.inflate(layoutId, null);
			listItemView = new ListItemView();
			listItemView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			listItemView.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			listItemView.btnDetail = (TextView) convertView.findViewById(R.id.btn_team_detail);
			listItemView.riLogo = (RemoteImageView) convertView.findViewById(R.id.iv_logo);
			// The tag lets later reuse of this view skip the findViewById lookups.
			convertView.setTag(listItemView);
		}
		else{
			listItemView = (ListItemView) convertView.getTag();
		}
		
		listItemView.tvName.setText(teamInfo.name);
		listItemView.tvCount.setText(String.valueOf(teamInfo.memberCount) + "");
		// Memory and disk caching are switched on before every load, because a recycled view may
		// carry over older settings.
		listItemView.riLogo.setMemoryCacheEnabled(true);
		listItemView.riLogo.setDiskCacheEnabled(true);
		listItemView.riLogo.loadImage(teamInfo.logoUrl, position, listView);
		// The detail button shows only for teams not yet joined, and its text is cleared; joined
		// teams hide it with GONE so it takes no space.
		if(teamInfo.joined != 1){
			listItemView.btnDetail.setVisibility(View.VISIBLE);
			listItemView.btnDetail.setText("");
		} else {
			listItemView.btnDetail.setVisibility(View.GONE);
		}
		// All three listeners are rebound on every call, so a recycled view captures the current
		// position and teamInfo rather than stale ones.
		listItemView.btnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle args = new Bundle();
				args.putSerializable("group_id", teamInfo.groupId);
				args.putString("group_name", teamInfo.name);
				args.putInt("group_type", 1);
				if(teamInfo.joined == 1){
					UIHelper.startActivity(FriendsCircleActivity.class, args, 1);
				}else{
			    	if(listener != null)
			    		listener.onTabReset(position);
				}
			}
		});
		
		listItemView.riLogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onTabSelected(position);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The whole row does nothing while no listener is set, even for joined teams,
				// because the joined check sits inside the null check.
				if(listener != null){
					if(teamInfo.joined == 1){
						Bundle args = new Bundle();
						args.putSerializable("group_id", teamInfo.groupId);
						args.putString("group_name", teamInfo.name);
						args.putInt("group_type", 1);
						UIHelper.startActivity(FriendsCircleActivity.class, args, 1);
					}else{
						listener.onTabSelected(position);
					}
				}
			}
		});

		return convertView;
	}
	
	/**
	 * View holder, filled once per inflated row and read back through getTag.
	 */
	public static class ListItemView{
		public TextView tvName;		 
		public TextView tvCount;		
		public TextView btnDetail;
		public RemoteImageView riLogo;
	}
}
