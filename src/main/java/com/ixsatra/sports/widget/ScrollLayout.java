/*
 * Lays its children side by side, each as wide as the layout, and pages between them horizontally.
 * onInterceptTouchEvent leaves touches to the children until a horizontal move passes touch slop
 * or a scroll animation is running. onTouchEvent then drags the content with scrollBy and, on
 * release, picks a screen from the fling speed or the nearest position. snapToScreen starts a
 * Scroller animation that computeScroll advances frame by frame. currentScreen is shared by
 * measuring, snapping and touch handling, and onMeasure scrolls back to it after each measure.
 */
package com.ixsatra.sports.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollLayout extends ViewGroup {

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Index of the page shown or being animated to; onMeasure keeps scrollX at currentScreen times
     * the width.
     */
    private int currentScreen;
    private int defaultScreen = 0;
    /**
     * 0 means at rest; 1 means a horizontal drag is in progress and touches are intercepted.
     */
    private int touchState = 0;
    private int lastScreen = 0;
    private OnScreenChangedListener screenChangedListener;
    private OnScreenSnappedListener screenSnappedListener;

    public interface OnScreenChangedListener {
        public void onScreenChanged(int whichScreen);
    }

    public interface OnScreenSnappedListener {
        public void onScreenSnapped(int whichScreen);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        currentScreen = defaultScreen;

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int i = 0;
        int childLeft = 0;

        final int count = getChildCount();
        System.out.println("childCount=" + count);
        for (i = 0; i < count; i++) {
            final View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                final int childWidth = childView.getMeasuredWidth();
                // Children are placed left to right at offsets that add up their widths; at width
                // 720, child 2 starts at 1440. GONE children take no space.
                childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
                childLeft += childWidth;
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.e("ScrollLayout", "onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Both dimensions must be exact because the paging math uses the exact width; other modes
        // throw.
        if (widthMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ScrollLayout only canmCurScreen run at EXACTLY mode!");
        }

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child gets the layout's own specs, so every page is exactly as large as the
            // layout.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        System.out.println("moving to screen " + currentScreen);
        // Re-aligns to the current page after a size change, e.g. screen 2 at width 720 scrolls to
        // 1440.
        scrollTo(currentScreen * width, 0);
    }

    public void snapToNearestScreen() {
        final int screenWidth = getWidth();
        // Rounds to the nearest page: at width 720, scrollX 1000 gives (1000 + 360) / 720 = 1,
        // while 1100 gives 2. The width is the divisor and must be above zero.
        int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;

        snapToScreen(destScreen);
    }

    public void snapToScreen(int whichScreen) {
        // Clamped to a valid page; with no children the result is 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // If the view is already aligned, nothing happens and currentScreen is left unchanged.
        if (getScrollX() != (whichScreen * getWidth())) {
            // The animation lasts twice the distance in milliseconds, e.g. 720 pixels takes 1440
            // ms.
            final int delta = whichScreen * getWidth() - getScrollX();
            // 在mScroller这个对象记录下滑动的起始坐标和位移量,并且调用invalidate()它会调用computeScroll()  
            // 在computeSroll()方法里面完成整个滑动过程,这里只是记录滑动的起始坐标、位移量,以及滑动时长. 
            scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
            // Set as the animation starts, so currentScreen already names the target while
            // scrolling.
            currentScreen = whichScreen;
            invalidate();
        }
    }

    //每一次invalidate都会导致computeScroll的时候去重新计算视图滑动的位置
    @Override
    public void computeScroll() {
        // 判断Scroller是否执行完毕  
        if (scroller.computeScrollOffset()) {
            // getCurrX()获取Scroller当前水平滚动的位置  
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Asks for another frame, so computeScroll runs again until computeScrollOffset
            // reports the animation done.
            postInvalidate();
        }      
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        //通过addMovement(event) 方法记录下动作和位置.
        velocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.e("ScrollLayout", "event down!");
                // A touch stops any running snap so the finger takes over at the current offset.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchX = x;
                break;

            case MotionEvent.ACTION_MOVE:
                // Content moves opposite to the finger: a finger moving 30 pixels left gives
                // deltaX 30 and scrolls 30 pixels right. lastTouchX was set at down, here or in
                // onInterceptTouchEvent, so the first move is measured from there.
                int deltaX = (int) (lastTouchX - x);
                lastTouchX = x;
                scrollBy(deltaX, 0);
                break;

            case MotionEvent.ACTION_UP:
                Log.e("ScrollLayout", "event : up");
                final VelocityTracker velocityTracker = this.velocityTracker;
                
                // 计算出1000ms内划过的像素数  
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();
                Log.e("ScrollLayout", "velocityX:" + velocityX);
                // 手指至少每秒划过600个像素  
                if (velocityX > 600 && currentScreen > 0) {
                    Log.e("ScrollLayout", "snap left");
                    if (screenChangedListener != null) {
                        screenChangedListener.onScreenChanged(currentScreen - 1);
                    }
                    System.out.println("mCurScreen=" + (currentScreen - 1));
                    snapToScreen(currentScreen - 1);
                } else if (velocityX < -600 && currentScreen < getChildCount() - 1) {
                    Log.e("ScrollLayout", "snap right");              
                    if (screenChangedListener != null) {
                        screenChangedListener.onScreenChanged(currentScreen + 1);
                    }
                    if (screenSnappedListener != null) {
                        screenSnappedListener.onScreenSnapped(currentScreen + 1);
                    }
                    snapToScreen(currentScreen + 1);
                } else {
                    // Slow releases settle on whichever page covers more of the view.
                    snapToNearestScreen();                 
                }
                // Released after each gesture; the next event obtains a fresh tracker.
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                touchState = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchState = 0;
                break;
            default:
                break;
        }

        // Consumes every event so the whole gesture stays with this layout.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.e("ScrollLayout", "onInterceptTouchEvent-slop:" + touchSlop);
        final int action = ev.getAction();
        // Once a drag is in progress, every further move is taken from the children without
        // rechecking.
        if ((action == MotionEvent.ACTION_MOVE) && (touchState != 0)) {
            return true;
        }

        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;
                // A touch during a snap animation is intercepted immediately.
                touchState = scroller.isFinished() ? 0 : 1;
                break;

            case MotionEvent.ACTION_MOVE:
                final int xDiff = (int) Math.abs(lastTouchX - x);
                // Only horizontal travel counts; vertical movement never starts a drag.
                if (xDiff > touchSlop) {
                    touchState = 1;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchState = 0;
                break;
        }

        return touchState != 0;
    }

}
