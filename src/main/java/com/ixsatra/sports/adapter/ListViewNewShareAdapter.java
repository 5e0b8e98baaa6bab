/*
 * Binds a list of ShareInfo posts to list rows, keeping each row's views in a holder stored as the
 * view tag so recycled rows skip the lookups. getView fills in the author avatar and name, a
 * trimmed time, the text, category, name and price, up to four post photos, and the comment, like
 * and collect counts with icons that reflect the post's state. A delete button appears only on
 * posts whose author id matches the stored user id. Tapping the avatar or name opens
 * UserInfoActivity; collect, like and delete taps go to the two listeners set through the setters.
 * setShares only replaces the list reference, so the caller must then call notifyDataSetChanged.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.listener.StateListener;
import com.ixsatra.sports.listener.ProgressListener;
import com.ixsatra.sports.activity.UserInfoActivity;
import com.ixsatra.sports.bean.Photo;
import com.ixsatra.sports.bean.ShareInfo;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

public class ListViewNewShareAdapter extends BaseAdapter {
	
	// 定义Context
	private Context context;
	// 定义整个LayoutInflater
	private LayoutInflater inflater;
	// 自定义的每一项的布局
	private int layoutResource;	
	// 存放帖子列表数据
	private List<ShareInfo> shares;
	/**
	 * Passed to RemoteImageView.loadImage together with the row position, so image loading
	 * is tied to this list.
	 */
	private ListView listView;

    //点击删除按钮监听
    private ProgressListener deleteClickListener;

    //点击收藏与点赞按钮监听
    private StateListener likeCollectClickListener;

    /**
     * Each delete click checks this field when it fires, so the listener can be set or changed
     * after rows are bound. While it is null, delete clicks do nothing.
     */
    public void setDeleteClickListener(ProgressListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    /**
     * Like the delete listener, this field is read when a click fires. While it is null, like and
     * collect clicks do nothing.
     */
    public void setLikeCollectClickListener(StateListener likeCollectClickListener) {
        this.likeCollectClickListener = likeCollectClickListener;
    }

    // 存放控件
    static class ShareViewHolder {
    	public TextView usernameText;
    	public TextView timeText;
    	public TextView contentText;
    	/**
    	 * Has exactly four slots. getView fills the first min(photo count, 4) and hides the rest,
    	 * so a post with 6 photos shows only its first 4.
    	 */
    	public RemoteImageView[] photoImages = new RemoteImageView[4];
        /**
         * The author avatar, looked up under R.id.iv_photo. The post's own photos go in
         * photoImages instead.
         */
        public RemoteImageView photoImage;

        public TextView nameText, priceText, categoryText;
    	public TextView likeCountText;
    	public TextView collectCountText;
    	public TextView commentCountText;
    	
    	public LinearLayout photoLayout;
    	
    	public TextView deleteButton;
    }
	
    /**
     * 有参构造函数，初始化数据
     * 
     * @param context
     * @param shares
     * @param layoutResource
     * @param listView
     */
	public ListViewNewShareAdapter(Context context, List<ShareInfo> shares, int layoutResource, ListView listView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context); 	
		this.layoutResource = layoutResource;
		// The list is stored by reference and not copied, so later changes the caller makes to it
		// appear after notifyDataSetChanged.
		this.shares = shares;
		this.listView = listView;
	}
	
	public void setShares(List<ShareInfo> shares)
	{
		this.shares = shares;
	}
	
	/**
	 * 返回列表长度
	 */
	public int getCount() {
		// Requires a non-null list, because size() is called without a check.
		return shares.size();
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
		final ShareViewHolder listItemView;
		// 如果convertView为空，则新建一个listItemView，并初始化布局
		if (convertView == null) {
			convertView = inflater.inflate(layoutResource, null);
			listItemView = new ShareViewHolder();
			listItemView.usernameText = (TextView) convertView.findViewById(R.id.tv_username);
			listItemView.contentText = (TextView) convertView.findViewById(R.id.tv_content);
			listItemView.photoImage = (RemoteImageView)convertView.findViewById(R.id.iv_photo);
			
			//初始化赛事控件
			listItemView.timeText = (TextView)convertView.findViewById(R.id.tv_time);
			listItemView.categoryText = (TextView) convertView.findViewById(R.id.tv_category);
			listItemView.photoLayout = (LinearLayout)convertView.findViewById(R.id.ll_photo);

			//初始化装备控件
            listItemView.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            listItemView.priceText = (TextView) convertView.findViewById(R.id.tv_price);

			listItemView.photoImages[0] =(RemoteImageView)convertView.findViewById(R.id.iv_image1);
			listItemView.photoImages[1] =(RemoteImageView)convertView.findViewById(R.id.iv_image2);
			listItemView.photoImages[2] =(RemoteImageView)convertView.findViewById(R.id.iv_image3);
			listItemView.photoImages[3] =(RemoteImageView)convertView.findViewById(R.id.iv_image4);
			
			listItemView.collectCountText = (TextView)convertView.findViewById(R.id.tv_collect_count);
			listItemView.likeCountText = (TextView)convertView.findViewById(R.id.tv_like_count);
			listItemView.commentCountText = (TextView)convertView.findViewById(R.id.tv_comment_count);

			// This lookup returns null when the row layout has no btn_delete. The binding code
			// checks for null before it uses the button.
			listItemView.deleteButton = (TextView) convertView.findViewById(R.id.btn_delete);
						
			// 保存
			convertView.setTag(listItemView);
		}
		else {
			listItemView = (ShareViewHolder)convertView.getTag();
		}
		
		// 取得当前项的分享信息
		final ShareInfo shareInfo = shares.get(position);
		
		// For a null entry nothing is bound, so a recycled row keeps showing whatever it last
		// displayed.
		if(shareInfo != null)
		{
            listItemView.usernameText.setText(shareInfo.getUsername());
			// 去掉时间末尾的9个字符
			String time = shareInfo.getTime();
			// getTime must return a non-null string of at least 9 characters, or substring throws.
			// For example, a 19-character value keeps its first 10 characters.
			time = time.substring(0, time.length() - 9);
            listItemView.timeText.setText(time);
			listItemView.contentText.setText(shareInfo.getDesc());
			listItemView.categoryText.setText(shareInfo.getCategory());
            //装备
            listItemView.nameText.setText(shareInfo.getName());
            listItemView.priceText.setText(shareInfo.getPrice());

			// 显示用户头像
            if(shareInfo.getHeadurl() != null && !StringUtils.isEmpty(shareInfo.getHeadurl()))
            {
                listItemView.photoImage.setMemoryCacheEnabled(true);
                listItemView.photoImage.setDiskCacheEnabled(true);
                // With no head URL the recycled avatar is cleared below.
                listItemView.photoImage.loadImage(shareInfo.getHeadurl(), position, listView);
            }
            else
            {
                listItemView.photoImage.setImageUrl(null);
            }
			
			// 点击ICON时 显示该用户基本信息
			View.OnClickListener listener = new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					bundle.putString("user_id", shareInfo.getUserId());
					UIHelper.startActivity(UserInfoActivity.class, bundle, 0);
				}
			};
			listItemView.photoImage.setOnClickListener(listener);
			listItemView.usernameText.setOnClickListener(listener);
		
			// 加载帖子图片
			if(shareInfo.getPhotos() != null)
			{
				ArrayList<Photo> photos = shareInfo.getPhotos();
				if(photos.size() > 0)
				{
					// The loop stops at both the photo count and the four slots. With 6 photos,
					// only slots 0 to 3 are loaded.
					for(int i = 0; i <photos.size() && i < listItemView.photoImages.length; i++ )
					{
						listItemView.photoImages[i].setMemoryCacheEnabled(true);
						listItemView.photoImages[i].setDiskCacheEnabled(true);
						listItemView.photoImages[i].loadImage(photos.get(i).mainUrl, position, listView);
						listItemView.photoImages[i].setVisibility(View.VISIBLE);
						// photoLayout is shown again on every bind, because an earlier post
						// without photos may have set this recycled row's layout to GONE.
						listItemView.photoLayout.setVisibility(View.VISIBLE);
					}
					
					// The loop starts at the photo count and hides and clears the unused slots.
					// With 2 photos, slots 2 and 3 are hidden; with 4 or more, the loop does not
					// run.
					for(int i = photos.size(); i < 4; i++)
					{
						// INVISIBLE rather than GONE keeps the empty slots' space inside
						// photoLayout.
						listItemView.photoImages[i].setVisibility(View.INVISIBLE);
						listItemView.photoImages[i].setImageUrl(null);
					}
				}
				else
					listItemView.photoLayout.setVisibility(View.GONE);
			}
			else
			{
				listItemView.photoLayout.setVisibility(View.GONE);
			}
					
			listItemView.commentCountText.setText(String.valueOf(shareInfo.commentCount));
			listItemView.likeCountText.setText(String.valueOf(shareInfo.likeCount));
			
			// The padding value 16 is in pixels, not dp, so the gap between icon and text varies
			// with screen density.
			listItemView.collectCountText.setCompoundDrawablePadding(16);
			// Only a value of exactly 1 counts as collected. Any other value shows the
			// not-collected icon and text; the like flag below follows the same rule.
			if(shareInfo.collected == 1)
			{
				listItemView.collectCountText.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.icon_collected), null, null, null);
				listItemView.collectCountText.setText("已收藏");
			}
			else
			{
				listItemView.collectCountText.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.icon_no_collect), null, null, null);	
				listItemView.collectCountText.setText("收藏");
			}
			if(shareInfo.liked == 1)
			{
				listItemView.likeCountText.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.icon_liked), null, null, null);
			}
			else
			{
				listItemView.likeCountText.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.icon_no_like), null, null, null);	
			}

			// Both listeners are attached again on every bind, so a recycled row reports its
			// current position and not the one it had before.
			listItemView.collectCountText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (likeCollectClickListener != null) {
						// Collect clicks go to onCollect and like clicks to onLike of the same
						// listener, carrying the row position.
						likeCollectClickListener.onCollect(position);
					}
				}
			});

			listItemView.likeCountText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (likeCollectClickListener != null) {
						likeCollectClickListener.onLike(position);
					}
				}
			});

			// Shown only when the post's user id equals the user id from SharedPrefHelper.
			// getUserId must return non-null here, or equals throws.
			if(listItemView.deleteButton != null && shareInfo.getUserId().equals(SharedPrefHelper.getUserId()))
			{
				listItemView.deleteButton.setVisibility(View.VISIBLE);
				listItemView.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (deleteClickListener != null) {
							// The listener gets the post's share id rather than the row position.
							deleteClickListener.onDelete(shareInfo.getShare_id());
						}
					}
				});
			}
			else if(listItemView.deleteButton != null)
			{
				// 复用的视图不能保留别人帖子的删除按钮
				listItemView.deleteButton.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
}
