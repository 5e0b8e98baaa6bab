/*
 * Draws a vertical column of 27 index labels, a non-letter first entry followed by A to Z, and
 * turns touches on it into list jumps. Each touch maps its y position to a label and shows that
 * label in the overlay TextView. It then asks the list adapter, used as a SectionIndexer, for the
 * position of the label's first character. setListView and setTextView must be called before the
 * first touch.
 */
package com.ixsatra.sports.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

public class SideLetterBar extends View {

	private String[] letters;
	private SectionIndexer indexer = null;
	private ListView listView;
	private TextView overlayText;
	private final int letterCount = 27;
	Paint paint = new Paint();

	public SideLetterBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLetters();
	}

	public SideLetterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLetters();
	}

	public SideLetterBar(Context context) {
		super(context);
		initLetters();
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setTextView(TextView overlayText) {
		this.overlayText = overlayText;
	}

	private void initLetters() {
		letters = new String[] { "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I",
				"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
				"V", "W", "X", "Y", "Z" };
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		final int i = (int) event.getY();
		// Each label gets an equal band; height 540 gives bands of 20, so y 65 maps to index 3,
		// which is C. A height under 27 pixels makes the band 0 and the division fails.
		final int singleHeight = getMeasuredHeight() / letters.length;
		int idx = i / singleHeight;
		// Touches dragged above or below the bar are pinned to the first or last label.
		if (idx >= letters.length) {
			idx = letters.length - 1;
		} else if (idx < 0) {
			idx = 0;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			overlayText.setVisibility(View.VISIBLE);
			overlayText.setText("" + letters[idx]);

			// The list adapter is expected to implement SectionIndexer
			if (indexer == null) {
				indexer = (SectionIndexer) listView.getAdapter();
			}
			final int position = indexer.getPositionForSection(letters[idx]
					.charAt(0));
			// A result of -1 from the indexer leaves the list where it is.
			if (position != -1) {
				listView.setSelection(position);
			}

		} else {
			// Any other action, such as up or cancel, hides the overlay.
			overlayText.setVisibility(View.INVISIBLE);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		paint.setColor(0xff447b0f);
		paint.setTextSize(18f);
		paint.setTypeface(Typeface.SERIF);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		float widthCenter = (int) getMeasuredWidth() / 2;

		final int singleHeight = getMeasuredHeight() / letters.length;

		for (int i = 0; i < letters.length; i++) {
			// Each baseline sits at the bottom of its band, so label i is drawn at (i + 1) times
			// the band height, centered horizontally.
			canvas.drawText(String.valueOf(letters[i]), widthCenter, i
					* singleHeight + singleHeight, paint);
		}

		super.onDraw(canvas);
	}
}
