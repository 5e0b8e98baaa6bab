/*
 * Splits its height into equal rows, one for each entry of the public letters array, and maps a
 * touch's y to a row. chosen holds the touched row, so a letter is reported only when the finger
 * enters a new row, and onDraw colours that row. Lifting resets chosen to -1 and hides the overlay
 * text view.
 */
package com.ixsatra.sports.widget.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical bar of the letters in letters; touching one reports it and shows it in the overlay
 * text view until the finger lifts.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/**
	 * Public and replaced by callers; empty by default, so nothing is drawn. Null entries are
	 * skipped when drawing and can never be chosen.
	 */
	public String[] letters = new String[0];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private TextView dialogText;
	private int chosen = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView dialogText) {
		this.dialogText = dialogText;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The max with 1 avoids dividing by zero when the array is empty.
		float rowHeight = (float) getHeight() / Math.max(1, letters.length);
		for (int i = 0; i < letters.length; i++) {
			if (letters[i] != null) {
				paint.setColor(i == chosen ? Color.parseColor("#3393ff") : Color.DKGRAY);
				// The row centre plus a third of the text size puts the baseline so the glyph sits
				// near the middle of its row.
				canvas.drawText(letters[i], getWidth() / 2f, rowHeight * (i + 0.5f) + paint.getTextSize() / 3, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Example: 26 letters on a 520 px bar give 20 px rows, so y = 45 maps to index 2. A y
		// below the bar gives an index past the end, which the check below ignores; just above the
		// top, truncation toward zero still gives 0.
		int index = (int) (event.getY() / getHeight() * letters.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			chosen = -1;
			if (dialogText != null) {
				dialogText.setVisibility(View.INVISIBLE);
			}
		} else if (index != chosen && index >= 0 && index < letters.length && !TextUtils.isEmpty(letters[index])) {
			chosen = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(letters[index]);
			}
			if (dialogText != null) {
				dialogText.setText(letters[index]);
				dialogText.setVisibility(View.VISIBLE);
			}
		}
		// Redraws on every event so the highlight follows chosen.
		invalidate();
		return true;
	}
}
