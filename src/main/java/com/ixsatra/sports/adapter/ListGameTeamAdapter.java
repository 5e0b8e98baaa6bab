/*
 * Shows game teams in a list, each row giving the name, the member count with the 人 suffix, and
 * the leader. setTeams only swaps the list, so the caller must call notifyDataSetChanged
 * afterwards; a null list shows no rows.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.bean.GameTeam;

import java.util.List;

/**
 * 队伍列表适配器
 */
public class ListGameTeamAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<GameTeam> teams;
	private int layoutResource;
	private ListView listView;

	public ListGameTeamAdapter(Context context, int resource,
			ListView listView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutResource = resource;
		this.listView = listView;
	}

	public void setTeams(List<GameTeam> data) {
		this.teams = data;
	}

	@Override
	public int getCount() {
		return teams == null ? 0 : teams.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows reuse convertView together with its ListItemView tag; a new row is inflated only
		// when nothing can be recycled.
		final GameTeam teamInfo = teams.get(position);
		ListItemView listItemView;
		if (convertView == null) {
			convertView = inflater.inflate(this.layoutResource, null);
			listItemView = new ListItemView();
			listItemView.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			listItemView.tvCount = (TextView) convertView
					.findViewById(R.id.tv_count);
			listItemView.tvLeader = (TextView) convertView
					.findViewById(R.id.tv_leader);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.tvName.setText(teamInfo.teamName);
		// Both texts are built by string concatenation, so a null leader shows as "领队: null".
		listItemView.tvCount.setText(teamInfo.memberCount+"人");
		listItemView.tvLeader.setText("领队: "+teamInfo.leader);	
		return convertView;
	}

	/**
	 * Kept in each row's tag so that getView skips findViewById when a row is reused.
	 */
	public static class ListItemView {
		public TextView tvName;
		public TextView tvCount;
		public TextView tvLeader;
		
	}

}
