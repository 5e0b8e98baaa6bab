/*
 * Fills rows of a caller-supplied layout with one DemandInfo each: name, category, price,
 * description and a shortened time. Which action buttons appear and what the cancel button says
 * depend on two caller-set values, from setMyDemand and setStatus, that apply to every row alike.
 * The button handlers pass a demand id, or for edit the row position, to the PageListener.
 * setDemands only swaps the list, so the caller has to call notifyDataSetChanged for the rows to
 * redraw.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.bean.DemandInfo;
import com.ixsatra.sports.listener.PageListener;

import java.util.List;

/**
 * List adapter for demands; the cancel, edit and delete buttons report to a PageListener.
 */
public class ListViewMyDemandAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private LayoutInflater inflater;
	private List<DemandInfo> demands ;
	private PageListener actionListener ;
	// 界面列表视图
	private int layoutResource;
	private boolean myDemand = false ;
	/**
	 * One status shared by all rows, not read from each DemandInfo: 2 hides the action buttons, 1
	 * switches the cancel label, and 0 selects onPause on click.
	 */
	private int status;

	public ListViewMyDemandAdapter(Context context, List<DemandInfo> data, int resource) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.layoutResource = resource;
		demands = data ;
	}
	
	
	public void setDemands(List<DemandInfo> data) {
		demands = data ;
	}
	
	public void setActionListener(PageListener listener) {
		this.actionListener = listener ;
	}

	public int getCount() {
		// The list is used directly, so it must be non-null whenever the adapter is attached.
		return demands.size() ;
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
		ListItemView listItemView = null;
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = inflater.inflate(layoutResource, null);
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.tvDemand = (TextView) convertView.findViewById(R.id.tv_demand_content);
			listItemView.tvCategory = (TextView) convertView.findViewById(R.id.tv_category_content);
			listItemView.tvPrice = (TextView) convertView.findViewById(R.id.tv_price_content);
			listItemView.tvDescribe = (TextView) convertView.findViewById(R.id.tv_describe);
			listItemView.btnDelete = (TextView) convertView.findViewById(R.id.btn_delete);
			listItemView.btnEdit = (TextView) convertView.findViewById(R.id.btn_edit);
			listItemView.btnCancel = (TextView) convertView.findViewById(R.id.btn_cancel);
			listItemView.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		final DemandInfo demandInfo = demands.get(position);
		listItemView.tvDemand.setText(demandInfo.getName());
		listItemView.tvCategory.setText(demandInfo.getCategory());
		listItemView.tvPrice.setText(demandInfo.getPrice());
		listItemView.tvDescribe.setText(demandInfo.getDescribe());
		String time = demandInfo.getTime() ;
		// Drops the last nine characters of the time string; a 19-character value keeps its first
		// 10, and a value shorter than nine characters throws.
		time = time.substring(0, time.length() - 9) ;
		listItemView.tvTime.setText(time);
		
		// Buttons show only for the caller's own demands while the status is not 2; every other
		// case hides all three.
		if (myDemand && status != 2) {
			listItemView.btnDelete.setVisibility(View.VISIBLE);
			listItemView.btnEdit.setVisibility(View.VISIBLE);
			listItemView.btnCancel.setVisibility(View.VISIBLE);
		} else {
			listItemView.btnDelete.setVisibility(View.GONE);
			listItemView.btnEdit.setVisibility(View.GONE);
			listItemView.btnCancel.setVisibility(View.GONE);
		}
		
		// Status 1 gives the republish label, every other status the pause label.
		if (status == 1) {
			listItemView.btnCancel.setText("重新发布");
		} else {
			listItemView.btnCancel.setText("暂停需求");
		}
		
		listItemView.btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					// Status 0 goes to onPause and every other status to onRepublish, both with
					// the demand id; the label test above uses 1, so status 2 also reaches
					// onRepublish if the button is visible.
					if (status == 0) {
						actionListener.onPause(demandInfo.getDemand_id()) ;
					} else {
						actionListener.onRepublish(demandInfo.getDemand_id()) ;
					}
				}				
			}


		});
		listItemView.btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					// Edit passes the row position, unlike cancel and delete, which pass the
					// demand id.
					actionListener.onEdit(position) ;
				}				
			}

		});
		listItemView.btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onDelete(demandInfo.getDemand_id()) ;
				}				
			}


		});

		return convertView;
	}
	
	
	public void setMyDemand(boolean isMyDemand) {
		myDemand = isMyDemand;
	}
	
	
	/**
	 * Holds one row's child views in the row tag so recycled rows skip the findViewById lookups.
	 */
	public static class ListItemView { // 自定义控件集合
		public TextView tvDemand ;
		
		public TextView tvCategory ;
		
		public TextView tvPrice ;
		
		public TextView tvDescribe ;
		
		public TextView btnDelete ;
		
		public TextView btnEdit ;
		
		public TextView btnCancel ;
		
		public TextView tvTime ;
	}



	public void setStatus(int status) {
		this.status = status ;
	}
	
	

}
