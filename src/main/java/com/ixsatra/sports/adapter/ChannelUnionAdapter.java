/*
 * Binds a list of Channel rows: TYPE_TITLE rows become bare TextViews built on each call, while
 * other rows reuse an inflated layout through a ViewHolder tag. The adapter holds the very list
 * object passed to the constructor or to setData, so the owner edits it directly and must notify
 * afterwards. The Up and More buttons forward the row position to the ItemButtonListener, and the
 * logo of a TYPE_NORMAL row opens ChannelInfoActivity.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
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

public class ChannelUnionAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Channel> data;
	private int layoutResource;
	/**
	 * Optional; button taps are dropped while it is null.
	 */
	private ItemButtonListener itemButtonListener;

	public void setItemButtonListener(ItemButtonListener itemButtonListener) {
		this.itemButtonListener = itemButtonListener;
	}

	static class ViewHolder {
		public RemoteImageView logo;
		public TextView tvName;
		public TextView tvDes;
		public TextView btnUp;
		public TextView btnMore;
		public ImageView iconNewMsg;
	}

	public ChannelUnionAdapter(Context context, List<Channel> data, int resource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutResource = resource;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return data != null ? data.size() : 0;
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
		final Channel info = data.get(position);
		if (info.type == Channel.TYPE_TITLE) {
			// Title rows get a fresh TextView each time, with 18dip text and padding given in
			// pixels (15, 8, 5, 8); no holder is attached.
			TextView tv = new TextView(context);
			tv.setText(info.name);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
			tv.setPadding(15, 8, 5, 8);
			convertView = tv;
		} else {
			// A recycled title TextView carries no ViewHolder tag, so it is discarded and a new
			// row is inflated.
			if (convertView == null || convertView instanceof TextView) {
				convertView = null;
			}
			ViewHolder viewHolder;
			if (convertView == null) {
				// With a null root, the layout_width and layout_height attributes on the item
				// layout's root are not applied.
				convertView = inflater.inflate(this.layoutResource, null);
				viewHolder = new ViewHolder();
				viewHolder.logo = (RemoteImageView) convertView.findViewById(R.id.iv_logo);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tvDes = (TextView) convertView.findViewById(R.id.tv_des);
				viewHolder.btnUp = (TextView) convertView.findViewById(R.id.btn_up);
				viewHolder.btnMore = (TextView) convertView.findViewById(R.id.btn_more);
				viewHolder.iconNewMsg = (ImageView) convertView.findViewById(R.id.icon_new_msg);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String faceURL = info.logoUrl;
			// A null or empty URL shows the placeholder drawable; otherwise the image loads with
			// round corners and caching.
			if (StringUtils.isEmpty(faceURL)) {
				viewHolder.logo.setImageResource(R.drawable.person_img);
			} else {
				viewHolder.logo.setRoundCorner(true);
				viewHolder.logo.setCacheEnabled(true);
				viewHolder.logo.loadImage(faceURL);
			}
			// Any positive count shows the dot; 0 or a negative count hides it, which also resets
			// recycled rows.
			if (info.newMsgCount > 0) {
				viewHolder.iconNewMsg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iconNewMsg.setVisibility(View.GONE);
			}

			viewHolder.tvName.setText(info.name);
			if (info.type == Channel.TYPE_NORMAL) {
				viewHolder.tvDes.setText(String.valueOf(info.fansCount) + "人");
				viewHolder.tvDes.setVisibility(View.VISIBLE);
				viewHolder.btnMore.setVisibility(View.GONE);

				viewHolder.btnUp.setVisibility(View.VISIBLE);

				// Unfollowed channels show the subscribe label; followed ones keep the button's
				// space but hide it (INVISIBLE, not GONE).
				if (info.followed == 0) {
					viewHolder.btnUp.setText("订阅");
				} else {
					viewHolder.btnUp.setVisibility(View.INVISIBLE);
				}
			} else {
				// The normal branch undoes these visibility changes, so a recycled row does not
				// carry hidden or visible states from a previous row type.
				viewHolder.tvDes.setVisibility(View.GONE);
				viewHolder.btnUp.setVisibility(View.VISIBLE);
				viewHolder.btnMore.setVisibility(View.VISIBLE);
				// The label follows weight > 0, matching the activity's onUpClick, which flips
				// weight between 0 and 1.
				if(info.weight>0){
					viewHolder.btnUp.setText("取消置顶");
				}else {
					viewHolder.btnUp.setText("置顶");
				}
			}
			
			if (info.type == Channel.TYPE_NORMAL) {
				viewHolder.logo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle param = new Bundle();
						param.putSerializable("channel", info);
						UIHelper.startActivity(ChannelInfoActivity.class, param, 0);
					}
				});
			}else if(info.type == Channel.TYPE_FIRST){
				// Clears a listener that a recycled normal row may have set, so a first-level logo
				// does nothing.
				viewHolder.logo.setOnClickListener(null);
				viewHolder.logo.setClickable(false);
			}
			// Listeners are rebuilt on each bind so they capture this call's position, not the
			// position the recycled view was first made for.
			viewHolder.btnUp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != itemButtonListener) {
						itemButtonListener.onUpClick(position);
					}
				}
			});
			viewHolder.btnMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != itemButtonListener) {
						itemButtonListener.onMoreClick(position);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * 更新数据
	 */
	public void setData(List<Channel> list) {
		// Keeps the given list itself and redraws; later edits to that list need another
		// notifyDataSetChanged.
		this.data = list;
		notifyDataSetChanged();
	}

	/**
	 * Positions are indexes into the adapter's list, title rows included.
	 */
	public interface ItemButtonListener {
		public void onUpClick(int postion);

		public void onMoreClick(int postion);
	}

}
