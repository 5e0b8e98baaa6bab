/*
 * Binds a list of ShareInfo records to rows built from a caller-supplied layout. Each row shows a
 * name, a description, a date cut from the time string, up to four photo thumbnails, and edit,
 * pause and delete buttons. Two adapter-wide settings, from setMyShare and setShareStatus, decide
 * for every row whether the buttons show and which label and callback the pause button uses.
 * Changing them affects rows only when those rows are bound again. Button presses go to the
 * ProgressListener given by setShareListener, and do nothing while it is null.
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
import com.ixsatra.sports.listener.ProgressListener;
import com.ixsatra.sports.bean.Photo;
import com.ixsatra.sports.bean.ShareInfo;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

public class ListViewShareAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private int layoutId;
	private Context context;
	/**
	 * Held by reference; getCount and getView read it directly, so it must be non-null, and the
	 * caller's later changes appear the next time rows are bound.
	 */
	private List<ShareInfo> shareInfos;
	private ProgressListener shareListener;
	/**
	 * When false, every row hides its three buttons, whatever the status.
	 */
	private boolean isMyShare = false;

	/**
	 * Applies to every row alike: 2 hides the buttons, 1 gives the cancel button its first label,
	 * and 0 routes that button to onPause while any other value routes it to onRepublish.
	 */
	private int shareStatus = 0;

	public ListViewShareAdapter(Context context, List<ShareInfo> data, int resource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = resource;
		this.shareInfos = data;

	}

	/**
	 * Only swaps the reference; the list shows the new data once the adapter is notified of a
	 * change and rows are bound again.
	 */
	public void setShareInfos(List<ShareInfo> data) {
		this.shareInfos = data;
	}

	public void setShareListener(ProgressListener listener) {
		shareListener = listener;
	}

	@Override
	public int getCount() {
		return shareInfos.size();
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
		// Rows are recycled: a new row inflates the layout and caches its child views in a
		// ListItemView tag, and a reused row reads that tag back, so every view below must be set
		// again on each call.
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);

			listItemView = new ListItemView();
			listItemView.tvDescribe = (TextView) convertView.findViewById(R.id.tv_content);

			listItemView.btnCancel = (TextView) convertView.findViewById(R.id.btn_cancel);
			listItemView.btnDelete = (TextView) convertView.findViewById(R.id.btn_delete);
			listItemView.btnEdit = (TextView) convertView.findViewById(R.id.btn_edit);
			listItemView.llPhoto = (LinearLayout) convertView.findViewById(R.id.ll_photo);
			listItemView.tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
			listItemView.tvDate = (TextView) convertView.findViewById(R.id.tv_time);
			listItemView.image[0] = (RemoteImageView) convertView.findViewById(R.id.iv_image1);
			listItemView.image[1] = (RemoteImageView) convertView.findViewById(R.id.iv_image2);
			listItemView.image[2] = (RemoteImageView) convertView.findViewById(R.id.iv_image3);
			listItemView.image[3] = (RemoteImageView) convertView.findViewById(R.id.iv_image4);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		final ShareInfo shareInfo = shareInfos.get(position);
		listItemView.tvDescribe.setText(shareInfo.getDesc());
		listItemView.tvTitle.setText(shareInfo.getName());
		String time = shareInfo.getTime();
		// strip the trailing time-of-day part
		time = time.substring(0, time.length() - 9);
		listItemView.tvDate.setText(time);
		// 设置图片

		if (shareInfo.getPhotos() != null && shareInfo.getPhotos().size() > 0) {
			Photo photo = shareInfo.getPhotos().get(0);
			if (!StringUtils.isEmpty(photo.mainUrl) && !StringUtils.isEmpty(photo.photoId)) {
				String imgUrl = photo.mainUrl;
			}
		}

		// Buttons appear only for the user's own shares, and only when the status is not 2.
		if (!isMyShare || shareStatus == 2) {
			listItemView.btnEdit.setVisibility(View.GONE);
			listItemView.btnCancel.setVisibility(View.GONE);
			listItemView.btnDelete.setVisibility(View.GONE);
		} else {
			listItemView.btnEdit.setVisibility(View.VISIBLE);
			listItemView.btnCancel.setVisibility(View.VISIBLE);
			listItemView.btnDelete.setVisibility(View.VISIBLE);
		}

		if (shareInfo.getPhotos() != null) {
			ArrayList<Photo> photos = shareInfo.getPhotos();
			if (photos.size() > 0) {
				// Fills at most four slots; with six photos only the first four appear, and the
				// clearing loop below does not run.
				for (int i = 0; i < photos.size() && i < 4; i++) {
					listItemView.image[i].setRoundCorner(false);
					listItemView.image[i].setCacheEnabled(true);
					listItemView.image[i].setImageUrl(photos.get(i).mainUrl);
					listItemView.llPhoto.setVisibility(View.VISIBLE);
					listItemView.image[i].setVisibility(View.VISIBLE);
				}
				// Hides and clears the unused slots so that a recycled row does not keep an
				// earlier row's pictures; with two photos, slots 2 and 3 are cleared.
				for (int i = photos.size(); i < 4; i++) {
					listItemView.image[i].setVisibility(View.INVISIBLE);
					listItemView.image[i].setImageUrl((String) null);
				}
			} else {
				listItemView.llPhoto.setVisibility(View.GONE);
			}
		} else {
			listItemView.llPhoto.setVisibility(View.GONE);

		}
		if (shareStatus == 1) {
			listItemView.btnCancel.setText("重新分享");
		} else {
			listItemView.btnCancel.setText("暂停分享");

		}
		// Listeners are set again on every bind so that a recycled row reports the share it now
		// shows, not the one it was created for.
		listItemView.btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ListViewShareAdapter.this.shareListener != null) {
					// Status 0 reports through onPause. Every other status reports through
					// onRepublish. Both receive the share id.
					if (ListViewShareAdapter.this.shareStatus == 0) {
						ListViewShareAdapter.this.shareListener.onPause(shareInfo.getShare_id());
					} else {
						ListViewShareAdapter.this.shareListener.onRepublish(shareInfo.getShare_id());
					}
				}
			}
		});
		listItemView.btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ListViewShareAdapter.this.shareListener != null) {
					// Edit reports the row position rather than the share id, so the listener must
					// look the item up in the same list this adapter shows.
					ListViewShareAdapter.this.shareListener.onEdit(position);
				}
			}
		});
		listItemView.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ListViewShareAdapter.this.shareListener != null) {
					// Delete is reported with the share id.
					ListViewShareAdapter.this.shareListener.onDelete(shareInfo.getShare_id());
				}
			}
		});

		return convertView;
	}

	/**
	 * View holder stored as the row's tag; image holds the four thumbnail slots in the order
	 * iv_image1 to iv_image4.
	 */
	public static class ListItemView {
		public TextView tvTitle;
		public TextView tvDate;
		public TextView tvDescribe;
		public TextView btnEdit;
		public TextView btnCancel;
		public TextView btnDelete;

		public LinearLayout llPhoto;

		public RemoteImageView[] image = new RemoteImageView[4];
	}

	public void setMyShare(boolean isMyShare) {
		this.isMyShare = isMyShare;
	}

	public void setShareStatus(int mFlag) {
		shareStatus = mFlag;
	}

}
