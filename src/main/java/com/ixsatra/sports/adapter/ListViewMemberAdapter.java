/*
 * Binds a list of RecommendUser beans into rows of a caller-supplied layout, showing avatar, name
 * and city and, for team management, block and remove buttons. getView reuses each row's
 * MemberViewHolder through the view tag, then rebinds every field and both click handlers, which
 * pass the row position to a MemberBtnClickListener set by the caller. setMyTeam changes which
 * rows show buttons, and setUsers swaps the data and asks the list to redraw.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.bean.RecommendUser;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.List;

public class ListViewMemberAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private LayoutInflater inflater;
	private List<RecommendUser> users ;
	private MemberBtnClickListener memberClickListener ;
	// 界面列表视图
	private int layoutResource;
	/**
	 * While false, no row shows the block and remove buttons, whatever the user.
	 */
	private boolean myTeam = false;

	public ListViewMemberAdapter(Context context, List<RecommendUser> data,
			int resource) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.layoutResource = resource;
		users = data ;
	}
	
	public void setMemberClickListener(MemberBtnClickListener memberBtnClickListener) {
		this.memberClickListener = memberBtnClickListener ;
	}
	
	public void setMyTeam(boolean isMyTeam){
		myTeam = isMyTeam;
	}

	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before setUsers supplies
		// data.
		return users != null ? users.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		MemberViewHolder listItemView = null;
		// A new row has its child views looked up once and stored in the tag; a recycled row skips
		// the lookups and reuses them.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = inflater.inflate(layoutResource, null);
			listItemView = new MemberViewHolder();
			// 获取控件对象
			listItemView.avatar = (RemoteImageView) convertView.findViewById(R.id.tv_userface);
			listItemView.name = (TextView) convertView.findViewById(R.id.tv_username);
			listItemView.city = (TextView) convertView.findViewById(R.id.tv_city);
			listItemView.forbidButton = (TextView) convertView.findViewById(R.id.btn_forbid);
			listItemView.deleteButton = (TextView) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(listItemView);
		} else {
			listItemView = (MemberViewHolder) convertView.getTag();
		}

		RecommendUser recommendUser = users.get(position);
		String faceURL = recommendUser.getFace();
		// An empty face URL falls back to the bundled placeholder; otherwise the image loads from
		// the URL with rounded corners and caching.
		if (StringUtils.isEmpty(faceURL)) {
			listItemView.avatar.setImageResource(R.drawable.person_img);
		} else {
			listItemView.avatar.setRoundCorner(true);
			listItemView.avatar.setCacheEnabled(true);
			listItemView.avatar.setImageUrl(faceURL);
		}
		listItemView.name.setText(recommendUser.getUsername());
		listItemView.city.setText(recommendUser.getCity());
		
		// 如果是自己，则不显示操作按钮
		if(!recommendUser.getUserId().equals(SharedPrefHelper.getUserId()) && myTeam){
			// Reached only in team mode when the row's user id differs from the id
			// SharedPrefHelper holds; every other case hides both buttons.
			listItemView.forbidButton.setVisibility(View.VISIBLE);
			listItemView.deleteButton.setVisibility(View.VISIBLE);
		}else {
			listItemView.forbidButton.setVisibility(View.GONE);
			listItemView.deleteButton.setVisibility(View.GONE);
		}
		
		
		// Only forbidden values 1 and 0 set a label; any other value leaves whatever text the
		// recycled row last had.
		if (recommendUser.getForbidden() == 1) {
			listItemView.forbidButton.setText("解除封禁");
		}
		if (recommendUser.getForbidden() == 0) {
			listItemView.forbidButton.setText("封禁");
		}
		
		
		// The handlers are replaced on every bind so a recycled row reports its current position,
		// not the one it was built for; nothing happens while no listener is set.
		listItemView.forbidButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (memberClickListener != null) {
					memberClickListener.onForbidClick(position) ;
				}
			}
		});
		listItemView.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (memberClickListener != null) {
					memberClickListener.onDeleteClick(position) ;
				}
			}

		
		});

		return convertView;
	}

	public void setUsers(List<RecommendUser> list) {
		users = list ;
		notifyDataSetChanged() ;
	}
	
	static class MemberViewHolder {
		public RemoteImageView avatar;
		public TextView name;
		public TextView city;
		public TextView forbidButton;
		public TextView deleteButton;
	}
	
	public interface MemberBtnClickListener {
		void onForbidClick(int position) ;
		
		void onDeleteClick(int position) ;
	}
	

}
