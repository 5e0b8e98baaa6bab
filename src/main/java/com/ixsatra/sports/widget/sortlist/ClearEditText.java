/*
 * Keeps a clear icon as the right compound drawable exactly while the text is non-empty,
 * refreshing it from onTextChanged, and treats a finger lift within the right padding as a tap on
 * that icon.
 */
package com.ixsatra.sports.widget.sortlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText showing a clear icon at its right end while it holds text; tapping the icon empties it.
 */
public class ClearEditText extends EditText {

	private final Drawable clearIcon;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// The icon's side is 1.5 times the text size, e.g. 48 px for 32 px text.
		int size = (int) (getTextSize() * 1.5f);
		clearIcon.setBounds(0, 0, size, size);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	private void updateClearIcon() {
		// Also runs from the superclass constructor, before clearIcon is set
		Drawable[] drawables = getCompoundDrawables();
		// Left, top and bottom drawables are kept; only the right slot changes.
		setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearIcon : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP && length() > 0
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// Clearing fires onTextChanged, which removes the icon.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
