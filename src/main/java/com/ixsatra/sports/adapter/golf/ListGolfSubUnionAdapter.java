/*
 * Lists Union objects, each with a name, a logo loaded through RemoteImageView and two buttons
 * that open TeachTeamActivity for that union. The list is supplied through setUnions, and getView
 * reuses rows through a ListItemView tag. Both buttons send the same Bundle keys. They differ only
 * in the range_value they put: 1 for the VIP button and 0 for the common button.
 */
package com.ixsatra.sports.adapter.golf;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.hutong.TeachTeamActivity;
import com.ixsatra.sports.bean.Union;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.List;

public class ListGolfSubUnionAdapter extends BaseAdapter {

	private Context context;
	private List<Union> unions;
	/**
	 * Handed to setListImageUrl along with the row position on each bind.
	 */
	private ListView listView;
	private LayoutInflater inflater;
	private int layoutResId;
	
	public ListGolfSubUnionAdapter(Context context, int layoutResId, ListView listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.listView = listView;
		
	}
	
	/**
	 * Stores the list by reference without notifying observers. A null list gives zero rows.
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
		
		// Only a freshly inflated row runs the findViewById lookups. A recycled row takes its
		// cached holder from the tag, so every inflated row must get its tag set here.
		if(convertView == null){			
			convertView = inflater.inflate(layoutResId, null);			
			listItemView = new ListItemView();
			listItemView.tvName = (TextView) convertView.findViewById(R.id.tv_category);
			listItemView.riLogo = (RemoteImageView) convertView.findViewById(R.id.iv_logo);
			listItemView.vipButtom = (Button)convertView.findViewById(R.id.btn_vip_team);
			listItemView.commonButtom = (Button)convertView.findViewById(R.id.btn_common_team);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		listItemView.tvName.setText(teamInfo.unionName);
		listItemView.riLogo.setRoundCorner(true);
		listItemView.riLogo.setCacheEnabled(true);
		listItemView.riLogo.setListImageUrl(teamInfo.logoUrl, position, listView);
		// Click listeners are set again on every bind, so a recycled row's buttons launch for the
		// union at the current position rather than the one the row first showed.
		listItemView.vipButtom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("team_type", teamInfo.id);//团队类型
				bundle.putString("team_name", teamInfo.unionName);//团队名称
				// This range_value of 1, against 0 from the common button below, is the only
				// difference between the two launches.
				bundle.putInt("range_value", 1);//成员范围
				bundle.putInt("group_type", 1);//界面所属类型
				UIHelper.startActivity(TeachTeamActivity.class, bundle, 0);
			}
		});
		listItemView.commonButtom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("team_type", teamInfo.id);//团队类型
				bundle.putString("team_name", teamInfo.unionName);//团队名称
				bundle.putInt("range_value", 0);//成员范围
				bundle.putInt("group_type", 1);//界面所属类型
				UIHelper.startActivity(TeachTeamActivity.class, bundle, 0);
			}
		});
				
		return convertView;
	}
	
	
	
	public static class ListItemView {

		public TextView tvName;

		public RemoteImageView riLogo;
		
		public Button vipButtom;
		
		public Button commonButtom;
		

	}

}
