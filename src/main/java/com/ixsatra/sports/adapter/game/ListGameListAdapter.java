/*
 * Binds a list of Game objects to rows inflated from a caller-chosen layout, showing each game's
 * member count and photo while the name label stays hidden. The list is supplied through setGames.
 * Each getView call reuses a recycled row through its ListItemView tag, so the child views are
 * looked up only once per inflated row.
 */
package com.ixsatra.sports.adapter.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.bean.Game;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.List;

public class ListGameListAdapter extends BaseAdapter {

	private Context context;
	private List<Game> games;
	private ListView listView;
	private LayoutInflater inflater;
	private int layoutResId;
	
	public ListGameListAdapter(Context context, int layoutResId, ListView listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.listView = listView;
		
	}
	
	/**
	 * Stores the list by reference and does not call notifyDataSetChanged, so the ListView shows
	 * the new data only after the caller notifies it. A null list gives zero rows.
	 */
	public void setGames(List<Game> teams) {
		games = teams;
	}
	
	@Override
	public int getCount() {
		return games == null ? 0 : games.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
	
		final Game game = games.get(position);
		ListItemView listItemView = null;
		
		// A null convertView means there is no recycled row. One is inflated and its child views
		// are cached in a tag, so later reuse skips findViewById.
		if(convertView == null){			
			convertView = inflater.inflate(layoutResId, null);			
			listItemView = new ListItemView();
			listItemView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			listItemView.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			listItemView.riLogo = (RemoteImageView) convertView.findViewById(R.id.iv_logo);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		listItemView.tvName.setText(game.gameName);
		// The name text is still written, but the label is hidden with INVISIBLE, which keeps its
		// space in the layout, unlike GONE.
		listItemView.tvName.setVisibility(View.INVISIBLE);
		listItemView.tvCount.setText(String.valueOf(game.memberCount) + "人参加");

		listItemView.riLogo.setCacheEnabled(true);
		listItemView.riLogo.setShowLoading(false);
		listItemView.riLogo.setImageUrl(game.photoUrl);
				
		return convertView;
	}
	
		
	public static class ListItemView{
		public TextView tvName;
		public TextView tvCount;
		public RemoteImageView riLogo;
		
	}

}
