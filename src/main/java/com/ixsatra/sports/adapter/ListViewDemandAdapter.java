/*
 * Binds a list of DemandInfo records to ListView rows. Each inflated row keeps its view lookups in
 * a ListItemView holder stored as the row's tag. getView fills the text, the trimmed time, the
 * avatar, the counts and the like and collect icons, then attaches click handlers. Avatar and user
 * name open UserInfoActivity for the poster. The like and collect labels report the row position
 * to a StateListener, and a delete button, when the layout has one, reports the demand id to a
 * PageListener. Both listeners are read at tap time, so they may be set after rows are bound.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.listener.PageListener;
import com.ixsatra.sports.listener.StateListener;
import com.ixsatra.sports.activity.UserInfoActivity;
import com.ixsatra.sports.bean.DemandInfo;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.List;

public class ListViewDemandAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private List<DemandInfo> demands;// 信息集合
	private LayoutInflater inflater;// 视图容器
	/**
	 * The layout must contain every id looked up in getView; only btn_delete may be missing, since
	 * it alone is null-checked.
	 */
	private int layoutResource;// 自定义项视图源
	private StateListener likeCollectListener;
	private PageListener deleteListener;
	private boolean isMyDemand = false;

	public ListViewDemandAdapter(Context context, List<DemandInfo> data,int resource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		layoutResource = resource;
		demands = data;
	}
	
	public void setLikeCollectListener(StateListener likeCollectClickListener){
		this.likeCollectListener = likeCollectClickListener;
		
	}

	/**
	 * Only replaces the list reference; the caller must call notifyDataSetChanged afterwards for
	 * the ListView to redraw.
	 */
	public void setDemands(List<DemandInfo> data) {
		this.demands = data;
	}
	
	public void setDeleteListener(PageListener listener){
		deleteListener = listener;
	}
	
	@Override
	public int getCount() {
		// A null list throws here, so the constructor and setDemands must be given a list.
		return demands.size();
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
		// 自定义视图
		final ListItemView listItemView;
		if (convertView == null) {
			convertView = inflater.inflate(layoutResource, null);
			// 获取控件对象
			listItemView = new ListItemView();
			listItemView.tvDemand = (TextView) convertView.findViewById(R.id.tv_demand_content);
			listItemView.tvPrice = (TextView) convertView.findViewById(R.id.tv_price_content);
			listItemView.tvDescribe = (TextView) convertView.findViewById(R.id.tv_describe);
			listItemView.tvCategory = (TextView) convertView.findViewById(R.id.tv_category_content);
			listItemView.tvUsername = (TextView)convertView.findViewById(R.id.tv_username);
			listItemView.ivUserface = (RemoteImageView)convertView.findViewById(R.id.iv_userface);
			listItemView.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
			listItemView.tvCollectCount = (TextView) convertView.findViewById(R.id.tv_collect_count);
			listItemView.tvLikeCount = (TextView) convertView.findViewById(R.id.tv_like_count);
			listItemView.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			
			listItemView.btnDelete = (TextView)convertView.findViewById(R.id.btn_delete);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		// position indexes the list directly, so the list must not shrink between getCount and
		// binding without a notify.
		final DemandInfo demandInfo = demands.get(position);
		// 设置文字和图片
		listItemView.tvDemand.setText(demandInfo.getName());
		listItemView.tvPrice.setText(demandInfo.getPrice());
		listItemView.tvDescribe.setText(demandInfo.getDescribe());
		listItemView.tvCategory.setText(demandInfo.getCategory());
		listItemView.tvUsername.setText(demandInfo.getUserName());
		// The last nine characters are dropped, so a 19-character date-and-time value keeps only
		// its first 10 characters; a string shorter than nine characters throws
		// StringIndexOutOfBoundsException.
		String time = demandInfo.getTime();
		//去掉末尾9个字符（时分秒部分）
		time = time.substring(0, time.length()-9);
		listItemView.tvTime.setText(time);

		// With an empty head URL the image view is cleared, so a recycled row does not keep the
		// previous user's face.
		if (!StringUtils.isEmpty(demandInfo.getHeadurl())) {
			listItemView.ivUserface.setCacheEnabled(true);
			listItemView.ivUserface.setFadeInEnabled(true);
			listItemView.ivUserface.setImageUrl(demandInfo.getHeadurl());
		} else {
			listItemView.ivUserface.setImageUrl(null);
		}
		
		//填充数据后再添加事件监听器
		View.OnClickListener lisenter = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 跳转到个人空间的界面
				Bundle bundle = new Bundle();
				bundle.putString("user_id", demandInfo.getUserId());
				UIHelper.startActivity(UserInfoActivity.class, bundle,Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		};
		// The shared listener is rebuilt on every bind and captures this row's demandInfo, so a
		// recycled row opens the profile of the poster now shown, not the earlier one.
		listItemView.ivUserface.setOnClickListener(lisenter);
		listItemView.tvUsername.setOnClickListener(lisenter);
		
		//这里进行一些统计数字
		//评论数
		listItemView.tvCommentCount.setText(String.valueOf(demandInfo.commentCount));
		
		listItemView.tvLikeCount.setText(String.valueOf(demandInfo.likeCount));
		
		// The padding is in pixels, between the left icon chosen below and the label text.
		listItemView.tvCollectCount.setCompoundDrawablePadding(16);
		 
		// Only exactly 1 counts as collected; any other value gets the empty icon. This label
		// shows a state word rather than the collect count.
		if (demandInfo.collected == 1) {
			listItemView.tvCollectCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_collected), null, null, null);
			listItemView.tvCollectCount.setText("已收藏");
		} else {
			listItemView.tvCollectCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_no_collect), null, null,null);
			listItemView.tvCollectCount.setText("收藏");
		}
		
		// The like label keeps the count set above; only its icon follows liked, again with 1 as
		// the only liked value.
		if (demandInfo.liked == 1){
			listItemView.tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_liked), null, null, null);
		} else {
			listItemView.tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_no_like), null, null, null);
		}
		
		// Collect taps report through onCollect and like taps through onLike, both with the
		// row position.
		listItemView.tvCollectCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(likeCollectListener!=null){
					likeCollectListener.onCollect(position);
				}
			}
		});
		
		listItemView.tvLikeCount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(likeCollectListener!=null){
					likeCollectListener.onLike(position);
				}
			}
		});
		
		// The button is shown only on the user's own demand and hidden otherwise. A null user id
		// on the demand throws.
		if(listItemView.btnDelete!=null&&demandInfo.getUserId().equals(SharedPrefHelper.getUserId())){
			listItemView.btnDelete.setVisibility(View.VISIBLE);
			listItemView.btnDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(deleteListener!=null){
						deleteListener.onDelete(demandInfo.getDemand_id());
					}
				}
			});
		} else if (listItemView.btnDelete != null) {
			listItemView.btnDelete.setVisibility(View.GONE);
			listItemView.btnDelete.setOnClickListener(null);
		}

		return convertView;
	}
	
	public void setMyDemand(boolean isMyDemand) {
		this.isMyDemand = isMyDemand;
	}

	/**
	 * Filled once per inflated row and reused while the row is recycled; btnDelete stays null when
	 * the layout has no btn_delete.
	 */
	public static class ListItemView { // 自定义控件集合
		public TextView tvDemand;// 需求名
		public TextView tvPrice;// 金额
		public TextView tvDescribe;// 描述
		public TextView tvCategory;// 分类
		public TextView tvTime;//发布时间
		public TextView tvUsername;
		public RemoteImageView ivUserface;
		public TextView tvCommentCount;//评论数
		public TextView tvLikeCount;//Like数
		public TextView tvCollectCount;//Collect数
		public TextView btnDelete;
	}

}
