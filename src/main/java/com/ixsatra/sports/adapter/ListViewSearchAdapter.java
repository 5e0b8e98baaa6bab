/*
 * Shows search results as rows with a title plus an author and date line, keeping each row's views
 * in a holder stored as the view tag. When a result has no author, getView hides the whole author
 * and date container. Otherwise it fills in the author and a relative publish time from
 * StringUtils.friendly_time. Each title view also carries its SearchResult as a tag, so the result
 * can be read back from the view.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.bean.SearchList;
import com.ixsatra.sports.utils.StringUtils;

import java.util.List;

public class ListViewSearchAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;

	private List<SearchList.SearchResult> results;
	
	private int layoutResource;
	
	// 存放控件 
	static class SearchViewHolder {
		public TextView titleText;
		public TextView authorText;
		public TextView dateText;
		public LinearLayout container;
	}
	
	public ListViewSearchAdapter(Context context, List<SearchList.SearchResult> lsv, int layoutResource)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context); 	
		this.layoutResource = layoutResource;
		this.results = lsv;
	}
	
	public int getCount() {
		// The results list must be non-null, because size() is called without a check.
		return results.size();
	}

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
		final SearchViewHolder listItemView;
		// 如果convertView为空，则新建一个listItemView，并初始化布局
		if (convertView == null) {
			convertView = inflater.inflate(layoutResource, null);
			listItemView = new SearchViewHolder();
			listItemView.titleText = (TextView)convertView.findViewById(R.id.search_listitem_title);
			listItemView.authorText = (TextView)convertView.findViewById(R.id.search_listitem_author);
			listItemView.dateText = (TextView)convertView.findViewById(R.id.search_listitem_date);
			listItemView.container = (LinearLayout)convertView.findViewById(R.id.search_listitem_ll);
			
			convertView.setTag(listItemView);
		}
		else {
			listItemView = (SearchViewHolder)convertView.getTag();
		}
		
		final SearchList.SearchResult res = results.get(position);
		listItemView.titleText.setText(res.getTitle());
		// This tag is set on titleText, separate from the holder tag on convertView, so the two
		// tags do not overwrite each other.
		listItemView.titleText.setTag(res);
		// The date depends on the author: when the author is empty, the date is hidden as well,
		// even if the result has a publish date.
		if(StringUtils.isEmpty(res.getAuthor()))
			listItemView.container.setVisibility(View.GONE);
		else
		{
			// The container is set back to VISIBLE because a recycled row may have been hidden for
			// an earlier result that had no author.
			listItemView.container.setVisibility(View.VISIBLE);
			listItemView.authorText.setText(res.getAuthor());
			listItemView.dateText.setText(StringUtils.friendly_time(res.getPubDate()));
		}
		
		return convertView;
	}
}
