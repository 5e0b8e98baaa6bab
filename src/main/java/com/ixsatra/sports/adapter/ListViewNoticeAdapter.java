/*
 * Shows notices as rows with content text, a creation time and an unread marker, keeping each
 * row's views in a holder stored as the view tag. getCount returns 0 for a null list. setNotices
 * swaps the list reference and leaves the refresh to the caller through notifyDataSetChanged.
 * getView reads the notice at the given position directly, so the list must hold at least getCount
 * entries whenever rows are drawn.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.bean.Notice;

import java.util.List;

public class ListViewNoticeAdapter extends BaseAdapter {
	
	// 定义Context
	private Context context;
	// 定义整个LayoutInflater
	private LayoutInflater inflater;
	// 自定义的每一项的布局
	private int layoutResource;	
	// 存放通知列表数据
	private List<Notice> notices;

	public void setNotices(List<Notice> notices)
	{
		this.notices = notices;
	}
	
	public ListViewNoticeAdapter(Context context, List<Notice> noticeList, int layoutResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context); 	
		this.layoutResource = layoutResource;
		this.notices = noticeList;
	}
	
	/**
	 * 返回列表长度
	 */
	public int getCount() {
		return notices == null ? 0 : notices.size();
	}

	/**
	 * 获取某项的值
	 */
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
		final NoticeViewHolder listItemView;
		// 如果convertView为空，则新建一个listItemView，并初始化布局
		if (convertView == null) {
			convertView = inflater.inflate(layoutResource, null);
			listItemView = new NoticeViewHolder();
			listItemView.timeText = (TextView) convertView.findViewById(R.id.tv_notice_time);
			listItemView.contentText = (TextView) convertView.findViewById(R.id.tv_notice_content);
			listItemView.unreadIcon = (ImageView) convertView.findViewById(R.id.red_icon);

			convertView.setTag(listItemView);
		}
		else {
			listItemView = (NoticeViewHolder)convertView.getTag();
		}

		Notice notice = notices.get(position);
		
		listItemView.contentText.setText(notice.content);
		// formatCreatedTime is shown as it is; no date formatting happens in this adapter.
		listItemView.timeText.setText(notice.formatCreatedTime);

		// Only unread equal to 1 shows the marker. INVISIBLE rather than GONE keeps the row's
		// layout the same whether the notice is read or not.
		if(notice.unread == 1)
			listItemView.unreadIcon.setVisibility(View.VISIBLE);
		else
			listItemView.unreadIcon.setVisibility(View.INVISIBLE);
		
		return convertView;
	}
	
	// 存放控件
	static class NoticeViewHolder {
		public TextView timeText;
		public TextView contentText;
		public ImageView unreadIcon;
	}
	
}
