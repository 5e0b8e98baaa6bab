/*
 * Lists Union objects as rows that show the union name and its logo, with no click handling. The
 * list is supplied through setUnions, and getView recycles rows through a ListItemView tag that
 * caches the name and logo views.
 */
package com.ixsatra.sports.adapter.golf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.bean.Union;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.List;

public class ListGolfUnionAdapter extends BaseAdapter {

	private Context context;
	private List<Union> unions;
	private ListView listView;
	private LayoutInflater inflater;
	private int layoutResId;
	
	public ListGolfUnionAdapter(Context context, int layoutResId, ListView listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.listView = listView;
		
	}
	
	/**
	 * Stores the list by reference and does not call notifyDataSetChanged. A null list counts as
	 * empty.
	 */
	public void setUnions(List<Union> teams) {
		unions = teams;
	}
	
	@Override
	public int getCount() {
		return unions == null ? 0 : unions.size();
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
		
		final Union teamInfo = unions.get(position);
		ListItemView listItemView = null;
		
		// Only a fresh row runs the lookups. A recycled row takes its cached holder from the tag,
		// which is why every inflated row gets its tag set.
		if(convertView == null){			
			convertView = inflater.inflate(layoutResId, null);			
			listItemView = new ListItemView();
			listItemView.tvName = (TextView) convertView.findViewById(R.id.tv_category);
			listItemView.riLogo = (RemoteImageView) convertView.findViewById(R.id.iv_logo);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		listItemView.tvName.setText(teamInfo.unionName);
		
		listItemView.riLogo.setRoundCorner(true);
		listItemView.riLogo.setCacheEnabled(true);
		// The logo load receives the row position and the owning ListView as well as the URL.
		listItemView.riLogo.setListImageUrl(teamInfo.logoUrl, position, listView );
				
		return convertView;
	}
	
		
	public static class ListItemView{
		public TextView tvName;
		
		public RemoteImageView riLogo;
		
	}

}
