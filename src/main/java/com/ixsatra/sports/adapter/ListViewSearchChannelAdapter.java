/*
 * Lists channels with a logo, name, fan count, new-message marker and follow button, keeping each
 * row's views in a holder stored as the view tag. Tapping the logo opens ChannelInfoActivity with
 * the Channel and the moduleType given to the constructor. Tapping the button passes the row
 * position to the OnItemButtonClickListener, if one is set. getCount treats a null list as empty.
 * setChannels replaces the list and calls notifyDataSetChanged itself.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.ChannelInfoActivity;
import com.ixsatra.sports.bean.Channel;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.List;

public class ListViewSearchChannelAdapter extends BaseAdapter {
	
	// 定义Context
	private Context context;
	// 定义整个LayoutInflater
	private LayoutInflater inflater;
	// 自定义的每一项的布局
	private int layoutResource;

	private List<Channel> channels;

	// 打开频道详情时传入的模块类型
	private int moduleType = 0;
	
	// 存放控件 
	static class ChannelViewHolder {
		public RemoteImageView logoImage;
		public TextView nameText;
		public TextView descText;
		public TextView actionButton;
		public ImageView newMsgIcon;
	}
	
	public ListViewSearchChannelAdapter(Context context, List<Channel> clubList, int layoutResource, int moduleType) {
		this.context = context;
		this.inflater = LayoutInflater.from(context); 	
		this.layoutResource = layoutResource;
		this.channels = clubList;
		this.moduleType = moduleType;
	}

	/**
	 * Optional: while this is null, button clicks do nothing. The field is read when the click
	 * fires, so it can be set after rows are bound.
	 */
	private OnItemButtonClickListener itemButtonListener;
	public interface OnItemButtonClickListener {
		void onItemButtonClick(int position);
	}

	public void setItemButtonListener(OnItemButtonClickListener memberBtnClickListener) {
		itemButtonListener = memberBtnClickListener;
	}
	
	/**
	 * 返回列表长度
	 */
	public int getCount() {
		return channels != null ? channels.size() : 0;
	}

	/**
	 * 获取某项的值
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * 获取当前项的ID
	 */
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * 获得当前item的视图
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChannelViewHolder listItemView;
		// 如果convertView为空，则新建一个listItemView，并初始化布局
		if (convertView == null) {
			convertView = inflater.inflate(layoutResource, null);
			listItemView = new ChannelViewHolder();
			listItemView.logoImage = (RemoteImageView) convertView.findViewById(R.id.iv_logo);
			listItemView.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			// The right-hand icon is hidden once, when the row is inflated. No bind step changes
			// it, so recycled rows keep it hidden. The layout must contain R.id.icon_right, since
			// no null check is made.
			View rightIcon =  convertView.findViewById(R.id.icon_right);
			rightIcon.setVisibility(View.INVISIBLE);
			listItemView.descText = (TextView) convertView.findViewById(R.id.tv_des);
			listItemView.actionButton = (TextView) convertView.findViewById(R.id.btn_right);
			listItemView.newMsgIcon = (ImageView) convertView.findViewById(R.id.icon_new_msg);

			convertView.setTag(listItemView);
		}
		else {
			listItemView = (ChannelViewHolder)convertView.getTag();
		}
		
		//赋值
		final Channel info = channels.get(position);
		String faceURL = info.logoUrl;
		// An empty logo URL shows the person_img placeholder, so a recycled row does not keep the
		// previous channel's logo.
		if(StringUtils.isEmpty(faceURL))
			listItemView.logoImage.setImageResource(R.drawable.person_img);
		else
		{
			listItemView.logoImage.setMemoryCacheEnabled(true);
			listItemView.logoImage.setDiskCacheEnabled(true);
			listItemView.logoImage.setImageUrl(faceURL);
		}

		// Any positive count shows the marker. Zero or a negative value hides it with GONE, which
		// also frees its space.
		if(info.newMsgCount > 0)
			listItemView.newMsgIcon.setVisibility(View.VISIBLE);
		else
			listItemView.newMsgIcon.setVisibility(View.GONE);

		listItemView.nameText.setText(info.name);
		// For example, a fansCount of 12 shows as "12人".
		listItemView.descText.setText(String.valueOf(info.fansCount)+"人");

		// The button is made VISIBLE again on every bind and then hidden for followed channels.
		// Only followed equal to 0 shows "关注", so a recycled row from a followed channel gets its
		// button back.
		listItemView.actionButton.setVisibility(View.VISIBLE);
		if (info.followed == 0) {
			listItemView.actionButton.setText("关注");
		} else {
			listItemView.actionButton.setVisibility(View.INVISIBLE);
		}

		// 查看详情
		listItemView.logoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The whole Channel object is passed, not just an id, together with the moduleType
				// fixed at construction.
				bundle.putSerializable("channel", info);
				bundle.putInt("module", moduleType);
				UIHelper.startActivity(ChannelInfoActivity.class, bundle, 0);
			}
		});

		listItemView.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemButtonListener != null) {
					// Only the row position is reported; the Channel itself is not passed to the
					// listener.
					itemButtonListener.onItemButtonClick(position);
				}
			}
		});
		
		return convertView;
	}

	public void setChannels(List<Channel> channels) {
		this.channels = channels;
		// The refresh happens here, so callers do not need to call notifyDataSetChanged
		// afterwards.
		notifyDataSetChanged();
	}
}
