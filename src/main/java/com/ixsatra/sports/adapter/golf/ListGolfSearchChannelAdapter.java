/*
 * Shows Channel objects in rows inflated from a caller-chosen layout, each with a logo, a name and
 * a new-message marker. The list comes from the constructor or setChannels, and setChannels also
 * triggers a redraw. getView recycles rows through a ChannelViewHolder tag. Tapping the logo opens
 * GolfChannelInfoActivity with the channel and the module value in a Bundle. Tapping the right
 * button reports the row position to an optional MemberBtnClickListener.
 */
package com.ixsatra.sports.adapter.golf;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.golf.GolfChannelInfoActivity;
import com.ixsatra.sports.bean.Channel;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.List;

public class ListGolfSearchChannelAdapter extends BaseAdapter {
	
	private Context context;	
	private List<Channel> channels;
	private LayoutInflater inflater;
	private MemberBtnClickListener memberBtnClickListener;
	private int layoutResId;
	/**
	 * Passed on unchanged under the key "module" when a logo is tapped.
	 */
	private int module = 0;
	
	public ListGolfSearchChannelAdapter(Context context, List<Channel> channels, int layoutResId, int module) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);	
		this.layoutResId = layoutResId;
		this.channels = channels;
		this.module = module;
	}
	
	public void setMemberBtnClickListener(MemberBtnClickListener memberBtnClickListener) {
		this.memberBtnClickListener = memberBtnClickListener;
	}
	
	public int getCount() {
		return channels != null ? channels.size() : 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ChannelViewHolder listItemView = null;		
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, null);
			listItemView = new ChannelViewHolder();
			listItemView.logoView = (RemoteImageView) convertView
					.findViewById(R.id.iv_logo);
			listItemView.nameView = (TextView) convertView
					.findViewById(R.id.tv_name);			
			// The right icon is hidden only when a row is inflated; recycled rows keep that state
			// because nothing sets it back.
			convertView.findViewById(R.id.icon_right).setVisibility(View.INVISIBLE);
			listItemView.descView = (TextView) convertView
					.findViewById(R.id.tv_des);
			listItemView.rightButton = (TextView) convertView
					.findViewById(R.id.btn_right);	
			listItemView.newMsgIcon = (ImageView) convertView.findViewById(R.id.icon_new_msg);
			
			convertView.setTag(listItemView);
		} else {
			listItemView = (ChannelViewHolder) convertView.getTag();
		}
		final Channel info = channels.get(position);
		
		String faceURL = info.logoUrl;
		// Rows with an empty logo URL show the bundled person_img drawable. Otherwise the image is
		// loaded from the URL with round corners and caching. Both branches set an image source,
		// so a recycled row does not keep the previous channel's picture.
		if (StringUtils.isEmpty(faceURL)) {
			listItemView.logoView.setImageResource(R.drawable.person_img);
		} else {
			listItemView.logoView.setRoundCorner(true);
			listItemView.logoView.setCacheEnabled(true);
			listItemView.logoView.setImageUrl(faceURL );
		}
		
		// Any positive newMsgCount shows the marker. Zero or less removes it with GONE, which also
		// clears a marker left on a recycled row.
		if(info.newMsgCount > 0){
			listItemView.newMsgIcon.setVisibility(View.VISIBLE);
		} else {			
			listItemView.newMsgIcon.setVisibility(View.GONE);
		}
		
			
		listItemView.nameView.setText(info.name);
		listItemView.descView.setText(String.valueOf(info.fansCount) + "人");
		// The fans count is written, but the label is removed with GONE, so it takes no space in
		// the row.
		listItemView.descView.setVisibility(View.GONE);
		listItemView.rightButton.setVisibility(View.VISIBLE);
		if(info.followed == 0){
			listItemView.rightButton.setVisibility(View.INVISIBLE);
		} else {
			listItemView.rightButton.setVisibility(View.INVISIBLE);
		}
		
		// Listeners are attached again on every bind. They capture the final info and position, so
		// a recycled row's clicks act on the channel it now shows.
		listItemView.logoView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("channel", info);		
				bundle.putInt("module", module );
				UIHelper.startActivity(GolfChannelInfoActivity.class, bundle, 0);	
			}
		});
		
		listItemView.rightButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Without a registered listener, a tap on the button does nothing.
				if(memberBtnClickListener != null){
					memberBtnClickListener.onMemberBtnClick(position);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Replaces the list by reference and notifies observers so the ListView redraws. A null list
	 * gives zero rows.
	 */
	public void setChannels(List<Channel> channels){
		this.channels = channels;
		notifyDataSetChanged();
		
	}
	
	
	public interface MemberBtnClickListener {
		void onMemberBtnClick(int position);
	} 

	static class ChannelViewHolder{
		public RemoteImageView logoView;
		public TextView nameView;
		public TextView descView;
		public TextView rightButton;	
		public ImageView newMsgIcon;
	}

}
