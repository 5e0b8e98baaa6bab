/*
 * Lists RecommendUser beans grouped under letter headers, with avatar, name, gender, city,
 * industry, a selection checkbox and two action buttons. Each row carries its sort letters, and
 * the SectionIndexer methods find the first row of each letter so getView shows the header only
 * there. Two caller-set values shape each row: mode 1 turns the buttons into re-recommend and
 * delete, any other mode into a share toggle, and myRecommend false hides the checkbox and that
 * button. Button clicks go to a DataListener, while checkbox changes are written into the beans
 * themselves.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.bean.RecommendUser;
import com.ixsatra.sports.listener.DataListener;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.List;

public class ListViewMyRecommendAdapter extends BaseAdapter implements SectionIndexer{
	private Context context;// 运行上下文
	private LayoutInflater inflater;
	private List<RecommendUser> users ;
	private DataListener forbidListener;
	// 界面列表视图
	private int layoutResource;
	/**
	 * Read both when a row is bound and when its button is clicked, so a change made without
	 * rebinding already decides the next click.
	 */
	private int mode = 0;
	private boolean myRecommend;

	public ListViewMyRecommendAdapter(Context context, List<RecommendUser> data, int resource) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.layoutResource = resource;
		users = data ;
	}
	
	public void setForbidListener(DataListener mForbidListener) {
		this.forbidListener = mForbidListener ;
	}

	public int getCount() {
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the bean itself, so getItemAtPosition on the list yields the RecommendUser.
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		RecommendViewHolder listItemView = null;
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = inflater.inflate(layoutResource, null);
			listItemView = new RecommendViewHolder();
			// 获取控件对象
			listItemView.sectionTitle = (TextView) convertView.findViewById(R.id.catalog);
			listItemView.avatar = (RemoteImageView) convertView.findViewById(R.id.tv_userface);
			listItemView.name = (TextView) convertView.findViewById(R.id.tv_username);
			listItemView.gender = (TextView) convertView.findViewById(R.id.tv_gender);
			listItemView.city = (TextView) convertView.findViewById(R.id.tv_city);
			listItemView.industry = (TextView) convertView.findViewById(R.id.tv_industry);
			listItemView.checkBox = (CheckBox) convertView.findViewById(R.id.cb_recommend);
			listItemView.forbidButton = (TextView) convertView.findViewById(R.id.btn_forbid);
			listItemView.deleteButton = (TextView) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(listItemView);
		} else {
			listItemView = (RecommendViewHolder) convertView.getTag();
		}

		final RecommendUser recommendUser = users.get(position);
		// The section is the char code of the first sort letter, and a row starts its group when
		// the scan finds it first; with letters A, A, B, rows 0 and 2 show a header and row 1 does
		// not.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			listItemView.sectionTitle.setVisibility(View.VISIBLE);
			listItemView.sectionTitle.setText(recommendUser.getSortLetters());
		} else {
			listItemView.sectionTitle.setVisibility(View.GONE);
		}
		String faceURL = recommendUser.getFace();
		if (StringUtils.isEmpty(faceURL)) {
			listItemView.avatar.setImageResource(R.drawable.person_img);
		} else {
			listItemView.avatar.setRoundCorner(true);
			listItemView.avatar.setCacheEnabled(true);
			listItemView.avatar.setImageUrl(faceURL);
		}
		listItemView.name.setText(recommendUser.getUsername());
		listItemView.city.setText(recommendUser.getCity());
		// Gender 0 gets the female label; every other value gets the male label.
		if (recommendUser.getGender() == 0) {
			listItemView.gender.setText("女");
		} else {
			listItemView.gender.setText("男");
		}
		if (recommendUser.getIndustry() != null) {
			listItemView.industry.setText(recommendUser.getIndustry());
		}
		
		if (recommendUser.getStatus() == 0) {
		}
		
		// In mode 1 the button becomes re-recommend and delete shows, with the checkbox left as it
		// was; otherwise the checkbox and delete are hidden and the label follows forbidden, 1 for
		// allow and 2 for forbid sharing.
		if (mode == 1) {
			listItemView.forbidButton.setVisibility(View.GONE);
			listItemView.forbidButton.setVisibility(View.VISIBLE);
			listItemView.forbidButton.setText("重新推荐");

			listItemView.deleteButton.setVisibility(View.VISIBLE);
		} else {
			listItemView.checkBox.setVisibility(View.GONE);
			listItemView.forbidButton.setVisibility(View.VISIBLE);
			listItemView.deleteButton.setVisibility(View.GONE);
		
			if(recommendUser.getForbidden() == 1) {
				listItemView.forbidButton.setText("允许分享");
			}
			if(recommendUser.getForbidden() == 2) {
				listItemView.forbidButton.setText("禁止分享");
			}
		}
		// 我的全部推荐中，隐藏复选框和操作按钮
		if (!myRecommend) {
			// This check runs last, so it overrides the mode branch; the delete button keeps
			// whatever visibility the mode gave it.
			listItemView.checkBox.setVisibility(View.GONE);
			listItemView.forbidButton.setVisibility(View.GONE);
		} 
	
		// The row shows the bean's checked state, and a change is written straight into the bean;
		// the old listener goes first so a recycled row does not write into its previous bean.
		listItemView.checkBox.setOnCheckedChangeListener(null);
		listItemView.checkBox.setChecked(recommendUser.isChecked());
		listItemView.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				recommendUser.setChecked(isChecked) ;
			}
		});
		listItemView.forbidButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mode 1 hands the whole bean to onAddRecommend; otherwise onForbid gets the user
				// id and the current forbidden value, leaving the new state to the listener.
				if (mode == 1) {
					if (forbidListener != null) {
						forbidListener.onAddRecommend(recommendUser) ;
					} 
				} else if (forbidListener != null) {
					forbidListener.onForbid(recommendUser.getUserId(), recommendUser.getForbidden()) ;
				}
			}
		});
		listItemView.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Delete reports only in mode 1, the one mode where the button is shown.
				if (mode == 1) {
					if (forbidListener != null) {
						forbidListener.onDeleteRecommend(recommendUser) ;
					} 
				}
			}

		
		});

		return convertView;
	}

	public void setUsers(List<RecommendUser> list) {
		users = list ;
		// This redraws at once, unlike setMode and setMyRecommend, after which the caller must
		// call notifyDataSetChanged.
		notifyDataSetChanged() ;
	}
	
	public void setMode(int mFlag) {
		mode = mFlag;
	}
	
	public void setMyRecommend(boolean isMyRecommend) {
		myRecommend = isMyRecommend ;
	}
	

	static class RecommendViewHolder {
		public TextView sectionTitle;
		public RemoteImageView avatar;
		public TextView name;
		public TextView gender;
		public TextView city;
		public TextView industry;
		public CheckBox checkBox;
		public TextView forbidButton;
		public TextView deleteButton;
	}
	
	public int getSectionForPosition(int position) {
		return users.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		// A linear scan that uppercases each row's first letter before comparing it with section;
		// it returns -1 when no row matches, which no position equals, so no header shows, and its
		// cost grows with the list on every bind.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = users.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
