/*
 * Shows one coloured line built from a list of Like entries and a separate total count; setLikes
 * rebuilds the whole text on every call.
 */
package com.ixsatra.sports.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsatra.sports.bean.Like;

import java.util.List;

/**
 * Line naming the users who liked an item, followed by the total.
 */
public class LikesLinearLayout extends LinearLayout {

	private final TextView namesView;

	public LikesLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		namesView = new TextView(context);
		namesView.setTextColor(Color.parseColor("#3393ff"));
		addView(namesView);
	}

	public void setLikes(List<Like> likes, int total) {
		StringBuilder names = new StringBuilder();
		if (likes != null) {
			for (Like like : likes) {
				// The separator goes before every name except the first; a null or empty list
				// leaves only the count suffix, e.g. likes by A and B with total 5 read "A，B
				// 等5人觉得很赞".
				names.append(names.length() > 0 ? "，" : "").append(like.userName);
			}
		}
		namesView.setText(names.append(" 等").append(total).append("人觉得很赞"));
	}
}
