/*
 * Feeds touches to a ScaleGestureDetector whose scale steps go through zoomTo. zoomTo clamps the
 * view's own scaleX and scaleY and keeps the static isZoomed flag and the pager's enabled state in
 * step. While the image is zoomed, single-finger moves shift the view's translation by the raw
 * finger delta. The static flags are shared by every instance.
 */
package com.ixsatra.sports.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image view that zooms with two fingers and pans while zoomed. A zoomed image disables its
 * pager, so a drag pans instead of paging.
 */
public class TouchImageView extends DragImageView {

	/**
	 * Static, so it reflects whichever instance zoomed last.
	 */
	public static boolean isZoomed = false;
	public static boolean isShowing = false;
	private static final float MAX_SCALE = 4f;
	private final ScaleGestureDetector scaleDetector;
	private NonSwipeableViewPager pager;
	private boolean zoomEnabled = true;
	private float lastX, lastY;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(getScaleX() * detector.getScaleFactor());
				return true;
			}
		});
	}

	private void zoomTo(float scale) {
		// Clamps to the range 1 to 4, e.g. 1.5 times a factor of 3 gives 4.5, which becomes 4;
		// back at exactly 1 the pan offset is also cleared.
		scale = Math.max(1f, Math.min(scale, MAX_SCALE));
		setScaleX(scale);
		setScaleY(scale);
		if (scale == 1f) {
			setTranslationX(0);
			setTranslationY(0);
		}
		isZoomed = scale > 1f;
		if (pager != null) {
			// Disables the pager while zoomed, so a drag pans the image instead of turning the
			// page.
			pager.setEnabled(!isZoomed);
		}
	}

	public void reset() {
		zoomTo(1f);
	}

	public void setPager(NonSwipeableViewPager pager) {
		this.pager = pager;
	}

	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
		reset();
	}

	public void setAutoFit(boolean autoFit) {
		setScaleType(autoFit ? ScaleType.FIT_CENTER : ScaleType.CENTER_INSIDE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (zoomEnabled) {
			scaleDetector.onTouchEvent(ev);
			// Panning waits while a pinch is running, so two-finger moves only scale the image.
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isZoomed && !scaleDetector.isInProgress()) {
				setTranslationX(getTranslationX() + ev.getRawX() - lastX);
				setTranslationY(getTranslationY() + ev.getRawY() - lastY);
			}
			// Stored on every event, including DOWN, so the first MOVE's delta starts from the
			// touch-down point.
			lastX = ev.getRawX();
			lastY = ev.getRawY();
		}
		// With zoom enabled the view always consumes the event, so the later events of the gesture
		// keep arriving.
		return super.onTouchEvent(ev) || zoomEnabled;
	}
}
