/*
 * Builds equal-width TextView tabs from a title array and keeps one selected index. A click on a
 * different tab goes through setCurrentTab, which restyles the tabs and calls
 * ItemListener.onSelected. In indicator mode all tabs stay white, and dispatchDraw draws a blue
 * bar under the selected one.
 */
package com.ixsatra.sports.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsatra.sports.listener.ItemListener;

/**
 * Row of text tabs. Selecting a tab highlights it (or underlines it, with the indicator shown)
 * and reports its index to the ItemListener.
 */
public class CommonTabLayout extends LinearLayout implements View.OnClickListener {

	private static final int BLUE = Color.parseColor("#3393ff");
	private final Paint indicatorPaint = new Paint();
	private ItemListener listener;
	/**
	 * Not reset by setTitles, so a new set of titles keeps the old index.
	 */
	private int selectedTab = 0;
	private boolean showIndicator = false;

	public CommonTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		indicatorPaint.setColor(BLUE);
	}

	public void setTitles(String[] titles) {
		removeAllViews();
		// 12dp in pixels, for example 24 px at a density of 2.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (String title : titles) {
			TextView tab = new TextView(getContext());
			tab.setText(title);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(this);
			// Zero width with a weight of 1 splits the row equally between the tabs.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		updateTabStyles();
	}

	public void setTabTitles(String[] titles) {
		setTitles(titles);
	}

	public void setOnTabSelectedListener(ItemListener listener) {
		this.listener = listener;
	}

	public void setItemListener(ItemListener listener) {
		setOnTabSelectedListener(listener);
	}

	public void setOnItemSelectedListener(ItemListener listener) {
		setOnTabSelectedListener(listener);
	}

	public void setOnTabSelectListener(ItemListener listener) {
		setOnTabSelectedListener(listener);
	}

	public void setShowIndicator(boolean showIndicator) {
		this.showIndicator = showIndicator;
		updateTabStyles();
	}

	/**
	 * Selects the tab and notifies the listener, even when the tab is already selected.
	 */
	public void setCurrentTab(int index) {
		// The index is not range-checked. An out-of-range value leaves every tab unfilled, and no
		// indicator is drawn because getChildAt returns null.
		selectedTab = index;
		updateTabStyles();
		if (listener != null) {
			listener.onSelected(index);
		}
	}

	@Override
	public void onClick(View v) {
		int index = indexOfChild(v);
		// Clicking the current tab does nothing and does not notify the listener. Use
		// setCurrentTab to force a notification.
		if (index != selectedTab) {
			setCurrentTab(index);
		}
	}

	private void updateTabStyles() {
		for (int i = 0; i < getChildCount(); i++) {
			boolean filled = i == selectedTab && !showIndicator;
			// Every child must be a TextView, which holds when the tabs come only from setTitles.
			TextView tab = (TextView) getChildAt(i);
			tab.setTextColor(filled ? Color.WHITE : BLUE);
			tab.setBackgroundColor(filled ? BLUE : Color.WHITE);
		}
		// Triggers dispatchDraw, so the indicator moves too.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = getChildAt(selectedTab);
		if (showIndicator && tab != null) {
			// A 6-pixel bar along the bottom edge, as wide as the selected tab.
			canvas.drawRect(tab.getLeft(), getHeight() - 6, tab.getRight(), getHeight(), indicatorPaint);
		}
	}
}
