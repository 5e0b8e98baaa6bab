/*
 * Shows GuaranteeUser beans as rows with avatar, name, city and a star rating, plus one button
 * whose role depends on an adapter-wide mode. In mode 1 the button opens AddGuaranteeActivity for
 * that row's user; in any other mode it carries a message label and has no click handler. The mode
 * is read when a row is bound, so a change shows only after rows are rebound. setUsers swaps the
 * list without redrawing, so the caller must follow it with notifyDataSetChanged.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.AddGuaranteeActivity;
import com.ixsatra.sports.bean.GuaranteeUser;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.List;

public class ListViewMyGuaranteeAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private LayoutInflater inflater;
	private List<GuaranteeUser> users;
	// 界面列表视图
	private int layoutResource;
	// 1：立即担保，0：发起私信
	private int guaranteeMode = 0;

	public ListViewMyGuaranteeAdapter(Context context, List<GuaranteeUser> data, int resource) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.layoutResource = resource;
		users = data;
	}

	public int getCount() {
		// The list is used without a null check, so it must be set before the adapter is attached.
		return users.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		GuaranteeViewHolder listItemView = null;
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = inflater.inflate(layoutResource, null);
			listItemView = new GuaranteeViewHolder();
			// 获取控件对象
			listItemView.avatar = (RemoteImageView) convertView.findViewById(R.id.tv_userface);
			listItemView.name = (TextView) convertView.findViewById(R.id.tv_username);
			listItemView.city = (TextView) convertView.findViewById(R.id.tv_city);
			listItemView.ratingBar = (RatingBar) convertView.findViewById(R.id.rb_user_score);
			listItemView.guaranteeButton = (TextView) convertView.findViewById(R.id.btn_guarantee);
			convertView.setTag(listItemView);
		} else {
			listItemView = (GuaranteeViewHolder) convertView.getTag();
		}

		final GuaranteeUser guaranteeUser = users.get(position);
		String faceURL = guaranteeUser.getHeadurl();
		// An empty head URL shows the bundled placeholder; otherwise the image loads from the URL.
		if (StringUtils.isEmpty(faceURL)) {
			listItemView.avatar.setImageResource(R.drawable.person_img);
		} else {
			listItemView.avatar.setImageUrl(faceURL);
		}
		listItemView.name.setText(guaranteeUser.getUsername());
		listItemView.ratingBar.setRating(guaranteeUser.getStar());
		listItemView.city.setText(guaranteeUser.getCity());

		if (guaranteeMode == 1) {
			listItemView.guaranteeButton.setText("立即担保");

			listItemView.guaranteeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The whole bean travels in the bundle under the key "guarantee", so
					// GuaranteeUser must stay Serializable; with FLAG_ACTIVITY_CLEAR_TOP, if that
					// activity is already in the task, the activities above it are closed.
					bundle.putSerializable("guarantee", guaranteeUser);
					UIHelper.startActivity(AddGuaranteeActivity.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			});
		} else {
			listItemView.guaranteeButton.setText("发私信");
			// Clearing the handler keeps a recycled row that was bound in mode 1 from still
			// opening the activity.
			listItemView.guaranteeButton.setOnClickListener(null);
		}

		return convertView;
	}

	public void setGuaranteeMode(int guaranteeFlag) {
		this.guaranteeMode = guaranteeFlag;
	}

	public void setUsers(List<GuaranteeUser> mGuaranteedUsers) {
		users = mGuaranteedUsers;
	}

	static class GuaranteeViewHolder {
		public RemoteImageView avatar;
		public TextView name;
		public TextView city;
		public TextView guaranteeButton;
		public RatingBar ratingBar;
	}

}
