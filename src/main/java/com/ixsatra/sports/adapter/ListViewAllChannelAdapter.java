/*
 * Lists channels of several types in one ListView. TYPE_TITLE entries render as a plain TextView
 * holding the channel name. Every other type is inflated from layoutResource with a logo, name and
 * new-message dot, and TYPE_NORMAL alone also gets a fan count and a subscribe button. Tapping a
 * normal channel's logo opens ChannelInfoActivity with the Channel under the key "channel", and
 * the subscribe button reports the row position to the OnFollowClickListener. The list comes from
 * the constructor or from setChannels, and only setChannels refreshes the view.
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
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.ChannelInfoActivity;
import com.ixsatra.sports.bean.Channel;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.List;

public class ListViewAllChannelAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int layoutResource;
    private List<Channel> channels;

    /**
     * Receives only the row position, so the receiver has to index the same list this adapter
     * shows to find the channel.
     */
    private OnFollowClickListener followListener;

    public void setFollowClickListener(OnFollowClickListener memberBtnClickListener) {
        this.followListener = memberBtnClickListener;
    }

    public ListViewAllChannelAdapter(Context context, List<Channel> data, int resource) {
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
        final Channel info = channels.get(position);

        if (info.type != Channel.TYPE_TITLE) {
            // A title's TextView may be handed back for reuse, but it has no ViewHolder tag. It is
            // therefore dropped, and a full row is inflated instead.
            if (convertView != null && convertView instanceof TextView) {
                convertView = null;
            }

            ViewHolder listItemView;
            if (convertView == null) {
                convertView = inflater.inflate(layoutResource, null);

                listItemView = new ViewHolder();
                listItemView.logoView = (RemoteImageView) convertView.findViewById(R.id.iv_logo);
                listItemView.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                listItemView.descView = (TextView) convertView.findViewById(R.id.tv_des);
                listItemView.followButton = (TextView) convertView.findViewById(R.id.btn_right);
                listItemView.newMsgIcon = (ImageView) convertView.findViewById(R.id.icon_new_msg);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ViewHolder) convertView.getTag();
            }

            String faceURL = info.logoUrl;
            // When StringUtils.isEmpty reports the URL empty, the row shows the person_img
            // drawable. Otherwise the image loads with memory and disk caching turned on.
            if (StringUtils.isEmpty(faceURL)) {
                listItemView.logoView.setImageResource(R.drawable.person_img);
            } else {
                listItemView.logoView.setMemoryCacheEnabled(true);
                listItemView.logoView.setDiskCacheEnabled(true);
                listItemView.logoView.loadImage(faceURL);
            }

            // 新消息图标显示
            if (info.newMsgCount > 0) {
                listItemView.newMsgIcon.setVisibility(View.VISIBLE);
            } else {
                listItemView.newMsgIcon.setVisibility(View.GONE);
            }

            listItemView.nameView.setText(info.name);
            if (info.type == Channel.TYPE_NORMAL) {
                // Shows the fan count followed by 人 (people). For example, fansCount 250 shows
                // "250人".
                listItemView.descView.setText(String.valueOf(info.fansCount) + "人");
                listItemView.descView.setVisibility(View.VISIBLE);
                listItemView.followButton.setVisibility(View.VISIBLE);
                // followed 0 shows "订阅" (subscribe). Any other value makes the button INVISIBLE,
                // which keeps its space in the layout so the row does not shift.
                if (info.followed == 0) {
                    listItemView.followButton.setText("订阅");
                } else {
                    listItemView.followButton.setVisibility(View.INVISIBLE);
                }
            } else {
                // descView is hidden here and shown again when the row is reused for a normal channel.
                listItemView.descView.setVisibility(View.GONE);
                listItemView.followButton.setVisibility(View.GONE);
            }

            // Only normal channels get a logo click listener; other types clear any listener left
            // by the channel the row last showed.
            if (info.type == Channel.TYPE_NORMAL) {

                listItemView.logoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("channel", info);
                        UIHelper.startActivity(ChannelInfoActivity.class, bundle, 0);
                    }
                });
            } else {
                listItemView.logoView.setOnClickListener(null);
                listItemView.logoView.setClickable(false);
            }
            // Set on every non-title row, although the button is only visible for a normal channel
            // that is not yet followed.
            listItemView.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (followListener != null) {
                        followListener.onFollowClick(position);
                    }
                }
            });
        } else {
            // Titles use a fresh TextView on each call. The 15-pixel left padding is wider than
            // the other sides.
            TextView textView = new TextView(context);
            textView.setText(info.name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setPadding(15, 8, 5, 8);
            convertView = textView;
        }

        return convertView;
    }

    /**
     * Unlike the constructor, this also calls notifyDataSetChanged, so the ListView redraws at
     * once. Passing null shows no rows.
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
        public ImageView newMsgIcon;
    }

    public interface OnFollowClickListener {
        public void onFollowClick(int position);
    }
}
