/*
 * Shows a list of members, one row each with the name and member type, and a delete icon that
 * reports the member's id to a registered OnDeleteClickListener. The caller supplies the list
 * through setData and decides through isMyTeam whether the delete icons appear. getView reads both
 * each time it binds a row, so a change takes effect on the next redraw.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.bean.Member;

import java.util.List;

public class ListMemberAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int layoutResource;
    private List<Member> members;
    private OnDeleteClickListener deleteListener;
    /**
     * Read on every bind. True shows the delete icon on each row, and false hides it with GONE so
     * it takes no space. Set it before the list is drawn, or notify the adapter afterwards.
     */
    public boolean isMyTeam = false;

    public ListMemberAdapter(Context context, int resource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResource = resource;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener mOnDeleteClickListener) {
        this.deleteListener = mOnDeleteClickListener;
    }

    /**
     * Only swaps the list reference, so the ListView does not redraw until notifyDataSetChanged is
     * called. A null list yields zero rows through getCount.
     */
    public void setData(List<Member> data) {
        this.members = data;
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder listItemView;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResource, null);
            listItemView = new ViewHolder();
            listItemView.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            listItemView.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ViewHolder) convertView.getTag();
        }

        final Member member = members.get(position);
        // Shows the name, then the type in parentheses, padded with two spaces on each side.
        listItemView.nameView.setText("  " + member.memberName + "  (" + member.memberType + ")  ");
        // A new listener is set on every bind so that a recycled row reports this row's member. It
        // passes memberId, not the position, and does nothing while no delete listener is
        // registered.
        listItemView.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDeleteClick(member.memberId);
                }
            }
        });

        if (isMyTeam) {
            listItemView.deleteButton.setVisibility(View.VISIBLE);
        } else {
            listItemView.deleteButton.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView nameView;
        public ImageView deleteButton;
    }

    public interface OnDeleteClickListener {
        public void onDeleteClick(int memberId);
    }
}
