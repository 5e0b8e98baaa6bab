/*
 * Lists the user's teams mixed with section headers. An entry with a groupId of zero or more
 * becomes a team row inflated from layoutResource, and a negative groupId becomes a plain TextView
 * showing its des text. Team rows show the name, member count, logo, a new-message dot and a
 * pin/unpin button. Clicks go out through the TabListener with the row position: the logo calls
 * onTabSelected, and the pin button calls onTabReset only for teams the user has joined. Data
 * arrives via setData, and the ListView passed to the constructor goes to each logo load.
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
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.listener.TabListener;
import com.ixsatra.sports.bean.TeamInfo;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.List;

public class ListMyTeamAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int layoutResource;
    private List<TeamInfo> teams;
    private TabListener listener;
    /**
     * Passed together with the row position to RemoteImageView.setListImageUrl on each logo load.
     */
    private ListView listView;

    public ListMyTeamAdapter(Context context, int resource, ListView listView) {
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
        // The list must be set and the position in range. getCount reports zero for a null list,
        // so the ListView then asks for no rows.
        final TeamInfo teamInfo = teams.get(position);
        if (teamInfo.groupId >= 0) {
            // A header row's TextView can come back as convertView, because the adapter reports a
            // single view type. That view has no ListItemView tag, so reusing it would leave
            // listItemView null and fail on the first field access. Dropping it forces a fresh
            // inflate.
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
                listItemView.redIcon = (ImageView) convertView.findViewById(R.id.icon_new_msg);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }

            listItemView.tvName.setText(teamInfo.name);
            // Shows the count followed by the character for people. For example, memberCount 12
            // shows "12人".
            listItemView.tvCount.setText(String.valueOf(teamInfo.memberCount) + "人");
            listItemView.riLogo.setMemoryCacheEnabled(true);
            listItemView.riLogo.setDiskCacheEnabled(true);
            listItemView.riLogo.setListImageUrl(teamInfo.logoUrl, position, listView);

            // Any positive newMsgCount shows the dot. Zero or a negative count hides it, which
            // also clears a dot left over on a recycled row.
            if (teamInfo.newMsgCount > 0) {
                listItemView.redIcon.setVisibility(View.VISIBLE);
            } else {
                listItemView.redIcon.setVisibility(View.GONE);
            }

            // Only isTop == 1 counts as pinned and shows "取消置顶" (unpin); any other value shows
            // "置顶" (pin). The button is visible in both cases.
            if (teamInfo.isTop == 1) {
                listItemView.btnDetail.setVisibility(View.VISIBLE);
                listItemView.btnDetail.setText("取消置顶");
            } else {
                listItemView.btnDetail.setVisibility(View.VISIBLE);
                listItemView.btnDetail.setText("置顶");
            }

            listItemView.btnDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle param = new Bundle();
                    param.putSerializable("group_id", teamInfo.groupId);
                    param.putString("group_name", teamInfo.name);
                    // A team whose joined value is anything other than 1 ignores the click, and a
                    // missing listener also makes the click a no-op.
                    if (teamInfo.joined == 1) {
                        if (listener != null) {
                            listener.onTabReset(position);
                        }
                    }
                }
            });

            listItemView.riLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTabSelected(position);
                    }
                }
            });
        } else {
            // Header rows get a new TextView on each call and ignore convertView. The text size is
            // 18 dip, and the padding values are raw pixels.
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
        public ImageView redIcon;
    }
}
