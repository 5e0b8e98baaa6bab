/*
 * Lists teams with section headers, aimed at joining them. Entries with a groupId of zero or more
 * become team rows, and negative ones become TextView headers showing des. Team rows show the
 * name, member count and logo, plus a join button for teams not yet joined. A joined team opens
 * FriendsCircleActivity with group_id and group_name in a Bundle. Other clicks go to the
 * TabListener as onTabSelected or onTabReset, carrying the row position.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.listener.TabListener;
import com.ixsatra.sports.activity.FriendsCircleActivity;
import com.ixsatra.sports.bean.TeamInfo;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.List;

public class ListTeamAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int layoutResource;
    private List<TeamInfo> teams;
    private TabListener listener;
    /**
     * Given to RemoteImageView.setListImageUrl together with each row's position.
     */
    private ListView listView;

    public ListTeamAdapter(Context context, int resource, ListView listView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResource = resource;
        this.listView = listView;
    }

    public void setData(List<TeamInfo> data) {
        this.teams = data;
    }

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return teams == null ? 0 : teams.size();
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
        final TeamInfo teamInfo = teams.get(position);
        if (teamInfo.groupId >= 0) {
            // A recycled header TextView carries no ListItemView tag. Clearing it makes the branch
            // below inflate a real team row instead of failing on a null holder.
            if (convertView != null && convertView instanceof TextView) {
                convertView = null;
            }

            ListItemView listItemView;
            if (convertView == null) {
                convertView = inflater.inflate(layoutResource, null);
                listItemView = new ListItemView();
                listItemView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                listItemView.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
                listItemView.btnDetail = (TextView) convertView.findViewById(R.id.btn_team_detail);
                listItemView.riLogo = (RemoteImageView) convertView.findViewById(R.id.iv_logo);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }

            listItemView.tvName.setText(teamInfo.name);
            // Shows the count followed by the character for people. For example, memberCount 8
            // shows "8人".
            listItemView.tvCount.setText(String.valueOf(teamInfo.memberCount) + "人");
            listItemView.riLogo.setMemoryCacheEnabled(true);
            listItemView.riLogo.setDiskCacheEnabled(true);
            listItemView.riLogo.setListImageUrl(teamInfo.logoUrl, position, listView);

            // Any joined value other than 1 shows "加入群组" (join group). Joined teams hide the
            // button with GONE, which also resets a recycled row that showed it.
            if (teamInfo.joined != 1) {
                listItemView.btnDetail.setVisibility(View.VISIBLE);
                listItemView.btnDetail.setText("加入群组");
            } else {
                listItemView.btnDetail.setVisibility(View.GONE);
            }

            listItemView.btnDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle param = new Bundle();
                    param.putSerializable("group_id", teamInfo.groupId);
                    param.putString("group_name", teamInfo.name);
                    // Since joined teams have this button hidden, taps come from unjoined teams,
                    // which call onTabReset with the position when a listener is set.
                    if (teamInfo.joined == 1) {
                        UIHelper.startActivity(FriendsCircleActivity.class, param, 1);
                    } else {
                        if (listener != null) {
                            listener.onTabReset(position);
                        }
                    }
                }
            });

            // A logo tap selects the tab for this position whether or not the team is joined.
            listItemView.riLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTabSelected(position);
                    }
                }
            });
            
            // A whole-row tap does nothing without a listener, even for a joined team. With a
            // listener, joined teams open FriendsCircleActivity and other teams call
            // onTabSelected, as a logo tap does.
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        if (teamInfo.joined == 1) {
                            Bundle param = new Bundle();
                            param.putSerializable("group_id", teamInfo.groupId);
                            param.putString("group_name", teamInfo.name);
                            UIHelper.startActivity(FriendsCircleActivity.class, param, 1);
                        } else {
                            listener.onTabSelected(position);
                        }
                    }
                }
            });

        } else {
            // Headers are built fresh on each call and ignore convertView. The text size is 18
            // dip, and the padding values are raw pixels.
            TextView textView = new TextView(context);
            textView.setText(teamInfo.des);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setPadding(5, 8, 5, 8);
            convertView = textView;
        }

        return convertView;
    }

    public static class ListItemView {
        public TextView tvName;
        public TextView tvCount;
        public TextView btnDetail;
        public RemoteImageView riLogo;
    }
}
