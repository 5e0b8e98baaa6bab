/*
 * Shows a list of User records, with an avatar, nickname and city in each row, plus an invite
 * button in invite mode. setType switches between the default "normal" mode and "invite".
 * setInviteListener receives the id of the user whose button is tapped, and setUsers replaces the
 * backing list by reference.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.List;

public class ListViewUserAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private int layoutId;
	private Context context;
	private List<User> users;
	/**
	 * Compared with equals in getView; only the exact value "invite" turns on the invite button.
	 */
	private String type = "normal";
	private InviteListener inviteListener;

	public ListViewUserAdapter(Context context, List<User> data, int resource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = resource;
		this.users = data;
	}

	public void setType(String mType) {
		type = mType;
	}

	public void setInviteListener(InviteListener lintener) {
		inviteListener = lintener;
	}

	@Override
	public int getCount() {
		return users.size();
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
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// Same recycling scheme as the share list: the holder is created once per inflated row and
		// read back from the tag afterwards.
		UserItemView listItemView = null;
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);

			listItemView = new UserItemView();
			listItemView.avatar = (RemoteImageView) convertView.findViewById(R.id.tv_userface);
			listItemView.nickname = (TextView) convertView.findViewById(R.id.tv_username);
			listItemView.city = (TextView) convertView.findViewById(R.id.tv_city);

			listItemView.inviteButton = (TextView) convertView.findViewById(R.id.btn_invite);
			convertView.setTag(listItemView);
		} else {
			listItemView = (UserItemView) convertView.getTag();
		}

		final User recommendUser = users.get(pos);

		String faceURL = recommendUser.getFace();
		// When StringUtils.isEmpty reports the face URL empty, the bundled placeholder drawable is
		// shown and nothing is loaded from the network.
		if (StringUtils.isEmpty(faceURL)) {
			listItemView.avatar.setImageResource(R.drawable.person_img);
		} else {
			listItemView.avatar.setRoundCorner(true);
			listItemView.avatar.setCacheEnabled(true);
			listItemView.avatar.setImageUrl(faceURL);
		}
		listItemView.avatar.setRoundCorner(true);
		listItemView.avatar.setCacheEnabled(true);

		listItemView.nickname.setText(recommendUser.getNickname());
		listItemView.city.setText(recommendUser.getCity());

		if (type.equals("invite")) {
			listItemView.inviteButton.setVisibility(View.VISIBLE);
			// A hasInvited of 0 means not yet invited: the button gets its label, its background
			// and a listener bound to this row's user. Any other value shows the already-invited
			// label.
			if (recommendUser.hasInvited == 0) {
				listItemView.inviteButton.setText("邀请");
				listItemView.inviteButton.setBackgroundResource(R.drawable.search_btn_bg_selector);
				listItemView.inviteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (inviteListener != null) {
							inviteListener.onInvite(recommendUser.getUserId());
						}
					}
				});
			} else {
				// Background and listener are cleared because a recycled row may have been
				// clickable before; with no listener, tapping sends no invite.
				listItemView.inviteButton.setBackgroundDrawable(null);
				listItemView.inviteButton.setOnClickListener(null);
				listItemView.inviteButton.setText("已邀请");
			}
		}

		return convertView;
	}

	static class UserItemView {
		public RemoteImageView avatar;
		public TextView nickname;
		public TextView city;
		public TextView inviteButton;
	}

	public void setUsers(List<User> mCommonRecommendData) {
		users = mCommonRecommendData;

	}

	/**
	 * Callback for the invite button; it receives the tapped user's id.
	 */
	public interface InviteListener {
		public void onInvite(String userId);
	}

}
