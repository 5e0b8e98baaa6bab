/*
 * Builds one page of a first-run guide entirely in code. newInstance stores the page index in the
 * fragment's arguments, and onCreateView reads it back to pick the page's background colour and
 * text from two parallel arrays. Only the last page gets a button. Its click casts the hosting
 * activity to OnGuideFinishListener and calls enterLogin, so every host activity must implement
 * that interface.
 */
package com.ixsatra.sports.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One page of the first-run guide; the last page's button ends the guide through its activity.
 */
public class GuideFragment extends Fragment {

	public interface OnGuideFinishListener {
		void enterLogin();
	}

	/**
	 * Parallel to COLORS: entry i of each describes page i, so both arrays must keep the same
	 * length, and a valid index runs from 0 to TEXTS.length - 1.
	 */
	private static final String[] TEXTS = { "欢迎来到球会", "加入频道，结识球友", "组建球队，报名比赛" };
	private static final int[] COLORS = { 0xff3393ff, 0xff2fb36b, 0xfff08a24 };

	public static GuideFragment newInstance(int index) {
		GuideFragment fragment = new GuideFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// An index outside the arrays throws here, at COLORS[index] or TEXTS[index].
		int index = getArguments().getInt("index");
		LinearLayout page = new LinearLayout(getActivity());
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);
		page.setBackgroundColor(COLORS[index]);
		TextView text = new TextView(getActivity());
		text.setText(TEXTS[index]);
		text.setTextColor(Color.WHITE);
		text.setTextSize(24);
		page.addView(text);
		// With three texts only index 2 gets the button; adding a text moves the button to the new
		// last page.
		if (index == TEXTS.length - 1) {
			Button enter = new Button(getActivity());
			enter.setText("立即体验");
			enter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((OnGuideFinishListener) getActivity()).enterLogin();
				}
			});
			page.addView(enter);
		}
		return page;
	}
}
