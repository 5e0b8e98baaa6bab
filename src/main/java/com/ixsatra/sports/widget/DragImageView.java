/*
 * An ImageView that clips its drawing to a rounded rectangle when that option is on. It fades in
 * over 300 ms when a non-null bitmap is set while fade-in is enabled.
 */
package com.ixsatra.sports.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView base of the remote image views: optional rounded corners, and a fade-in when a
 * bitmap is set.
 */
public class DragImageView extends ImageView {

	private boolean roundCorner = false;
	private boolean fadeIn = false;
	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRoundCorner(boolean roundCorner) {
		this.roundCorner = roundCorner;
		invalidate();
	}

	public void setFadeInEnabled(boolean fadeIn) {
		// Applies only to later setImageBitmap calls, so no redraw is needed.
		this.fadeIn = fadeIn;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (fadeIn && bm != null) {
			// Alpha is reset to 0 first, so every new bitmap fades in from fully transparent.
			setAlpha(0f);
			animate().alpha(1f).setDuration(300);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (roundCorner) {
			// The radius is a sixth of the shorter side, so a 120x90 view gets 15-pixel corners.
			float radius = Math.min(getWidth(), getHeight()) / 6f;
			bounds.set(0, 0, getWidth(), getHeight());
			clipPath.reset();
			clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
			// The clip is set before super.onDraw, so the image itself is drawn inside the rounded
			// shape.
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
}
