/*
 * Draws count small dots centred in a row, the dot at index in white and the rest in grey.
 * updateIndicator stores the two numbers and invalidates the view, and onDraw recomputes every
 * position from the current width, so nothing else is cached.
 */
package com.ixsatra.sports.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a picture carousel, the current picture's dot highlighted.
 */
public class SlideLayout extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private int count = 0;
	private int index = 0;

	public SlideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
	}

	public void updateIndicator(Context context, int count, int index) {
		this.count = count;
		this.index = index;
		invalidate();
	}

	/**
	 * Delegates to updateIndicator with the same arguments.
	 */
	public void setIndicator(Context context, int count, int index) {
		updateIndicator(context, count, index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height defaults to 16 dp unless the parent fixes it; the width takes what the parent
		// offers.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (16 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float gap = 12 * density;
		// Centres the row: with count 3 at density 2 the gap is 24 px, so a 200 px width gives x =
		// (200 - 48) / 2 = 76 and the dots sit at 76, 100 and 124. An index outside 0..count-1
		// highlights no dot.
		float x = (getWidth() - gap * (count - 1)) / 2;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == index ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + gap * i, getHeight() / 2f, 3 * density, paint);
		}
	}
}
