/*
 * Lists channels in a single row layout with a logo, name, fan count and subscribe button. Tapping
 * a logo opens ChannelInfoActivity with the whole Channel passed as the serializable "channel"
 * extra. Tapping subscribe reports the row position to the OnFollowClickListener. Data comes from
 * the constructor or from setChannels, and setChannels also refreshes the ListView.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.ChannelInfoActivity;
import com.ixsatra.sports.bean.Channel;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.List;

public class ListViewChannelAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int layoutResource;
    private List<Channel> channels;

    /**
     * Optional; while it is null, subscribe taps are ignored.
     */
    private OnFollowClickListener followListener;

    public void setFollowClickListener(OnFollowClickListener memberBtnClickListener) {
        this.followListener = memberBtnClickListener;
    }

    public ListViewChannelAdapter(Context context, List<Channel> data, int resource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResource = resource;
        this.channels = data;
    }

    @Override
    public int getCount() {
        return channels != null ? channels.size(): 0;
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
        ViewHolder listItemView;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResource, null);

            listItemView = new ViewHolder();
            listItemView.logoView = (RemoteImageView) convertView.findViewById(R.id.iv_logo);
            listItemView.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            listItemView.descView = (TextView) convertView.findViewById(R.id.tv_des);
            listItemView.followButton = (TextView) convertView.findViewById(R.id.btn_right);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ViewHolder) convertView.getTag();
        }

        final Channel info = channels.get(position);
        String faceURL = info.logoUrl;
        // When StringUtils.isEmpty reports the URL empty, the row shows the person_img
        // placeholder. Any other URL loads with memory and disk caching turned on.
        if (StringUtils.isEmpty(faceURL)) {
            listItemView.logoView.setImageResource(R.drawable.person_img);
        } else {
            listItemView.logoView.setMemoryCacheEnabled(true);
            listItemView.logoView.setDiskCacheEnabled(true);
            listItemView.logoView.loadImage(faceURL);
        }

        listItemView.nameView.setText(info.name);
        // Always shown. For example, fansCount 40 gives "40人" (40 people).
        listItemView.descView.setText(String.valueOf(info.fansCount) + "人");
        // An unfollowed channel (followed 0) shows "订阅" (subscribe). Any other value hides the
        // button as INVISIBLE, keeping its space. The VISIBLE call in the first branch undoes that
        // hiding when a recycled row shows an unfollowed channel.
        if (info.followed == 0) {
            listItemView.followButton.setVisibility(View.VISIBLE);
            listItemView.followButton.setText("订阅");
            
        } else {
            listItemView.followButton.setVisibility(View.INVISIBLE);
        }

        // Listeners are replaced on every bind, so each one captures this row's channel and
        // position rather than those a recycled view showed before.
        listItemView.logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("channel", info);
                UIHelper.startActivity(ChannelInfoActivity.class, bundle, 0);
            }
        });
        listItemView.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (followListener != null) {
                    // Only the position is sent, and it indexes the list this adapter currently
                    // shows.
                    followListener.onFollowClick(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Replaces the list and calls notifyDataSetChanged, so the ListView rebinds every visible row.
     * Passing null shows no rows.
     */
    public void setChannels(List<Channel> list) {
        channels = list;
        this.notifyDataSetChanged();
    }

    static class ViewHolder {
        public RemoteImageView logoView;
        public TextView nameView;
        public TextView descView;
        public TextView followButton;
    }

    public interface OnFollowClickListener {
        public void onFollowClick(int position);
    }
}
