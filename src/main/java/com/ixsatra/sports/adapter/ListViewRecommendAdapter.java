/*
 * Lists recommended users with an avatar, name, service description, a score on a RatingBar and a
 * phone button, keeping each row's views in a holder stored as the view tag. getView binds each
 * field from the RecommendUser at the given position. It also attaches a phone-button listener
 * that calls the user's number with an ACTION_CALL intent started from the stored context.
 * getCount calls size() on the list directly, so the list passed to the constructor must be
 * non-null.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.bean.RecommendUser;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.List;

public class ListViewRecommendAdapter extends BaseAdapter {
	
	// 定义Context
	private Context context;
	// 定义整个LayoutInflater
	private LayoutInflater inflater;
	// 自定义的每一项的布局
	private int layoutResource;	
	// 存放推荐用户列表数据
	private List<RecommendUser> users;
	
	public ListViewRecommendAdapter(Context context, List<RecommendUser> users, int layoutResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context); 	
		this.layoutResource = layoutResource;
		this.users = users;
	}
	
	/**
	 * 返回列表长度
	 */
	public int getCount() {
		return users.size();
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
		final RecommendViewHolder listItemView;
		// 如果convertView为空，则新建一个listItemView，并初始化布局
		if (convertView == null) {
			convertView = inflater.inflate(layoutResource, null);
			listItemView = new RecommendViewHolder();
			listItemView.avatarImage = (RemoteImageView) convertView.findViewById(R.id.tv_userface);
			listItemView.nameText = (TextView) convertView.findViewById(R.id.tv_username);
			listItemView.phoneButton = (Button) convertView.findViewById(R.id.btn_phone);
			listItemView.ratingBar = (RatingBar) convertView.findViewById(R.id.rb_user_score);
			listItemView.commentText = (TextView) convertView.findViewById(R.id.tv_comment_content);
			
			convertView.setTag(listItemView);
		}
		else {
			listItemView = (RecommendViewHolder)convertView.getTag();
		}
		
		// This variable is final so the phone listener can capture it. The listener is replaced on
		// every bind, so a recycled row calls the number of the user it shows now.
		final RecommendUser recommendUser = users.get(position);
		String faceURL = recommendUser.getFace();
		if(StringUtils.isEmpty(faceURL))
			listItemView.avatarImage.setImageResource(R.drawable.person_img);
		else
			listItemView.avatarImage.setImageUrl(faceURL);
		
		listItemView.avatarImage.setImageUrl(recommendUser.getFace());
		listItemView.commentText.setText(recommendUser.getServiceDescription());
		listItemView.nameText.setText(recommendUser.getUsername());
		listItemView.ratingBar.setRating(recommendUser.getScore());
		
		listItemView.phoneButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// This action string is Intent.ACTION_CALL, which places the call directly instead
				// of opening the dialer, and it needs the CALL_PHONE permission. The URI is tel:
				// followed by the user's number.
				Intent phoneIntent = new Intent("android.intent.action.CALL",
			             Uri.parse("tel:" + recommendUser.getTel()));
				// Starting an activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK, which is not set here. The context must therefore be an
				// Activity.
				context.startActivity(phoneIntent);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
			}
			
		});
		
		return convertView;
	}
	
	// 存放控件
	static class RecommendViewHolder {
		public RemoteImageView avatarImage;
		public TextView nameText;
		public Button phoneButton;
		public TextView commentText;
		public RatingBar ratingBar;
	}
	
}
