/*
 * Shows each comment as a clickable user name followed by its text. A reply prefixes the text with
 * 回复 (reply) and the replied-to name, with the name coloured #3393ff through a span. Tapping the
 * user name opens UserInfoActivity with the commenter's user_id. setComments only swaps the list,
 * so the adapter must be notified before the ListView redraws.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.UserInfoActivity;
import com.ixsatra.sports.bean.Comment;
import com.ixsatra.sports.utils.UIHelper;

import java.util.List;

public class ListViewCommentAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int layoutResource;
    private List<Comment> comments;

    public ListViewCommentAdapter(Context context, List<Comment> data, int resource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResource = resource;
        this.comments = data;
    }

    public void setComments(List<Comment> data) {
        this.comments = data;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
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
            listItemView.userNameView = (TextView) convertView.findViewById(R.id.tv_comment_user);
            listItemView.contentView = (TextView) convertView.findViewById(R.id.tv_comment_content);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ViewHolder) convertView.getTag();
        }

        final Comment comment = comments.get(position);
        // A null entry skips binding and leaves the row's views untouched.
        if (comment != null) {
            listItemView.userNameView.setText(comment.userName);
            // Rebound on every call, so a recycled row opens the profile of this comment's author.
            listItemView.userNameView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", comment.userId);
                    UIHelper.startActivity(UserInfoActivity.class, bundle, 0);
                }
            });

            // A missing reply name (null or empty, as TextUtils.isEmpty judges it) gives " : "
            // followed by the text.
            if (TextUtils.isEmpty(comment.replyUserName)) {
                listItemView.contentView.setText(" : " + comment.text);
            } else {
                // The prefix " 回复 " is four characters long (a space, the two characters for
                // reply, and a space), so the name starts at index 4.
                String text = " 回复 " + comment.replyUserName + ":" + comment.text;
                listItemView.contentView.setText(text);

                SpannableString fontStyleBuilder = new SpannableString(text);
                // For replyUserName "Ann" and text "hi", the string is " 回复 Ann:hi" and the span
                // covers indexes 4 to 7, exactly "Ann". EXCLUSIVE_EXCLUSIVE keeps text inserted at
                // either end of the span uncoloured.
                fontStyleBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#3393ff")), 4, 4 + comment.replyUserName.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                listItemView.contentView.setText(fontStyleBuilder);
            }
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView userNameView;
        public TextView contentView;
    }
}
