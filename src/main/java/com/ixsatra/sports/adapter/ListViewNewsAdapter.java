/*
 * Shows a list of News entries as rows with an avatar, a name and a description line, keeping each
 * row's views in a holder stored as the view tag. getView shows the person_img placeholder when
 * the icon URL is empty. Otherwise it turns on memory and disk caching and gives the URL to the
 * RemoteImageView. getCount treats a null list as empty, so the adapter can be built before the
 * data arrives and filled later through setNewsList, followed by a call to notifyDataSetChanged.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.bean.News;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.List;

public class ListViewNewsAdapter extends BaseAdapter {
	
	// 定义Context
	private Context context;
	// 定义整个LayoutInflater
	private LayoutInflater inflater;
	// 自定义的每一项的布局
	private int layoutResource;	
	// 存放新闻列表数据
	private List<News> newsList;
	
	public ListViewNewsAdapter(Context context, List<News> newsList, int layoutResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context); 	
		this.layoutResource = layoutResource;
		this.newsList = newsList;
	}
	
	/**
	 * 返回列表长度
	 */
	public int getCount() {
		return newsList == null ? 0 : newsList.size();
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
		final NewsViewHolder listItemView;
		// 如果convertView为空，则新建一个listItemView，并初始化布局
		if (convertView == null) {
			convertView = inflater.inflate(layoutResource, null);
			listItemView = new NewsViewHolder();
			listItemView.avatarImage = (RemoteImageView) convertView.findViewById(R.id.tv_userface);
			listItemView.nameText = (TextView) convertView.findViewById(R.id.tv_username);
			listItemView.cityText = (TextView) convertView.findViewById(R.id.tv_city);
			listItemView.inviteButton = (TextView) convertView.findViewById(R.id.btn_invite);
			
			convertView.setTag(listItemView);
		}
		else {
			listItemView = (NewsViewHolder)convertView.getTag();
		}

		News news = newsList.get(position);
		String faceURL = news.iconUrl;
		// The placeholder is set whenever StringUtils.isEmpty reports the URL empty, so a recycled
		// row never keeps the previous entry's avatar.
		if(StringUtils.isEmpty(faceURL))
			listItemView.avatarImage.setImageResource(R.drawable.person_img);
		else
		{
			listItemView.avatarImage.setMemoryCacheEnabled(true);
			listItemView.avatarImage.setDiskCacheEnabled(true);
			listItemView.avatarImage.setImageUrl(faceURL);
		}
		
		listItemView.avatarImage.setMemoryCacheEnabled(true);
		listItemView.avatarImage.setDiskCacheEnabled(true);
		
		listItemView.nameText.setText(news.name);
		// The news description goes into the view held as cityText, under R.id.tv_city.
		listItemView.cityText.setText(news.description);
		
		return convertView;
	}
	
	public void setNewsList(List<News> mCommonRecommendData) {
		// This only replaces the reference; rows change after the caller calls
		// notifyDataSetChanged.
		this.newsList = mCommonRecommendData;
		
	}
	// 存放控件
	static class NewsViewHolder {
		public RemoteImageView avatarImage;
		public TextView nameText;
		public TextView cityText;
		public TextView inviteButton;
	}
	
}
