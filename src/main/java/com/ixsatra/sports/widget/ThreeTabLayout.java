/*
 * Inflates a three-tab bar and keeps exactly one tab selected. Clicking a tab that is not selected
 * updates selectedTab and restyles all three tabs with on and off backgrounds and text colors. It
 * then reports the new index to the ItemListener. Styling also runs once while the views are
 * built, so a listener given to the four-argument constructor hears index 0 at that point.
 */
package com.ixsatra.sports.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.listener.ItemListener;

@SuppressLint("NewApi")
public class ThreeTabLayout extends LinearLayout implements View.OnClickListener {
	private TextView tabLeft, tabMiddle, tabRight;
	private String[] titles;
	private ItemListener tabSelectListener;
	/**
	 * 0, 1 or 2 for left, middle and right; starts at 0.
	 */
	private int selectedTab = 0;
	private Context context;

	public ThreeTabLayout(Context context) {
		super(context);
		// Must be set before initViews, which inflates the layout from this context.
		this.context = context;
		initViews();
	}

	public ThreeTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public ThreeTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public ThreeTabLayout(Context context, String[] titles,
			ItemListener listener) {
		super(context);
		this.titles = titles;
		this.tabSelectListener = listener;
		this.context = context;
		initViews();
		setTitles(titles);
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
		// Needs at least three titles; null leaves the labels unchanged.
		if (titles != null) {
			this.tabLeft.setText(titles[0]);
			this.tabMiddle.setText(titles[1]);
			this.tabRight.setText(titles[2]);
		}
	}

	public void setTabSelectListener(ItemListener listener) {
		this.tabSelectListener = listener;
	}

	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.three_tab_layout, this,
				true);

		tabLeft = (TextView) findViewById(R.id.tab1);
		tabMiddle = (TextView) findViewById(R.id.tab2);
		tabRight = (TextView) findViewById(R.id.tab3);

		tabLeft.setOnClickListener(this);
		tabMiddle.setOnClickListener(this);
		tabRight.setOnClickListener(this);

		updateTabStyles();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			// Clicking the selected tab again does nothing, so the listener is not called twice
			// for the same tab.
			if (selectedTab != 0) {
				selectedTab = 0;
				updateTabStyles();
			}
			break;
		case R.id.tab2:
			if (selectedTab != 1) {
				selectedTab = 1;
				updateTabStyles();
			}
			break;
		case R.id.tab3:
			if (selectedTab != 2) {
				selectedTab = 2;
				updateTabStyles();
			}
			break;
		}
	}

	private void updateTabStyles() {
		switch (selectedTab) {
		case 0:
			tabLeft.setBackgroundResource(R.drawable.three_tab_left_on);
			tabMiddle.setBackgroundResource(R.drawable.three_tab_mid_off);
			tabRight.setBackgroundResource(R.drawable.three_tab_right_off);

			// The selected tab gets white text on its on background, while the others use the blue
			// color on their off backgrounds.
			tabLeft.setTextColor(Color.WHITE);
			tabMiddle.setTextColor(Color.parseColor("#3393ff"));
			tabRight.setTextColor(Color.parseColor("#3393ff"));

			break;
		case 1:
			tabLeft.setBackgroundResource(R.drawable.three_tab_left_off);
			tabMiddle.setBackgroundResource(R.drawable.three_tab_mid_on);
			tabRight.setBackgroundResource(R.drawable.three_tab_right_off);

			tabMiddle.setTextColor(Color.WHITE);
			tabLeft.setTextColor(Color.parseColor("#3393ff"));
			tabRight.setTextColor(Color.parseColor("#3393ff"));

			break;
		case 2:
			tabLeft.setBackgroundResource(R.drawable.three_tab_left_off);
			tabMiddle.setBackgroundResource(R.drawable.three_tab_mid_off);
			tabRight.setBackgroundResource(R.drawable.three_tab_right_on);

			tabRight.setTextColor(Color.WHITE);
			tabLeft.setTextColor(Color.parseColor("#3393ff"));
			tabMiddle.setTextColor(Color.parseColor("#3393ff"));

			break;
		}
		// Called on every restyle, including the one during construction.
		if (tabSelectListener != null) {
			tabSelectListener.onSelected(selectedTab);
		}
	}
}
