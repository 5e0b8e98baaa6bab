/*
 * Runs a small touch state machine over a header, a subclass-made content view and a footer,
 * stacked vertically with both indicators at zero height. onInterceptTouchEvent watches a gesture
 * until detectPull fixes a direction, then takes the events over. onTouchEvent grows the matching
 * indicator and moves the state between PULL_TO_REFRESH and RELEASE_TO_REFRESH. A release in the
 * second state calls refresh, which parks the indicator in REFRESHING and calls the listener.
 * onRefreshComplete is the only way back to RESET; direction, state and initialY are shared by all
 * of these methods.
 */
package com.ixsatra.sports.widget.pulltofresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsatra.sports.widget.pulltofresh.StateModeInfo.Mode;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo.State;

/**
 * Vertical layout holding a scrollable view between a header and a footer. Dragging down at the
 * top (or up at the end) opens the header (footer); releasing past a threshold calls the listener
 * until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private final T refreshableView;
	private final TextView headerView;
	private final TextView footerView;
	private final int touchSlop;
	private final float threshold;
	private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
	private State state = State.RESET;
	// PULL_DOWN_TO_REFRESH or PULL_UP_TO_REFRESH while a pull runs, else null
	private Mode direction;
	private float initialY;
	private OnRefreshListener<T> refreshListener;
	private OnPullEventListener<T> pullEventListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels: at density 2 the indicator must reach 120 px, which takes 240 px of
		// finger travel, to arm a refresh.
		threshold = 60 * getResources().getDisplayMetrics().density;
		headerView = addIndicator(context);
		// Built by the subclass from inside this constructor, before the subclass's own fields are
		// initialised, so createRefreshableView must not rely on them.
		refreshableView = createRefreshableView(context);
		// Weight 1 with zero height gives the content all the space the two indicators leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		footerView = addIndicator(context);
	}

	protected abstract T createRefreshableView(Context context);

	private TextView addIndicator(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.GRAY);
		// Zero height hides the indicator until a pull sets its height.
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		return view;
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		pullEventListener = listener;
	}

	/**
	 * Ends a refresh or cancels a short pull. It sets state and direction directly, without
	 * setState, so no pull event is reported for the return to RESET, and it collapses both
	 * indicators.
	 */
	public void onRefreshComplete() {
		state = State.RESET;
		direction = null;
		setIndicatorHeight(headerView, 0);
		setIndicatorHeight(footerView, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every new gesture starts undecided, measured from the touch-down position.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			initialY = ev.getY();
			direction = null;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && direction == null) {
			detectPull(ev.getY());
		}
		// Once a direction is known, returning true hands the rest of the gesture to onTouchEvent.
		return direction != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			// Also detected here because a gesture the child does not consume comes straight to
			// onTouchEvent without passing the intercept check.
			if (direction == null) {
				detectPull(ev.getY());
			}
			if (direction != null && state != State.REFRESHING) {
				// Half the finger's travel towards the pull, so a pull feels heavier than a scroll
				float travel = direction == Mode.PULL_DOWN_TO_REFRESH ? ev.getY() - initialY : initialY - ev.getY();
				// Example at density 2 with a 120 px threshold: a finger 300 px past the start
				// gives distance 150, so the state becomes RELEASE_TO_REFRESH; moving back to 200
				// px gives 100 and returns to PULL_TO_REFRESH. Travel against the pull clamps to
				// zero.
				float distance = Math.max(0, travel) / 2;
				setIndicatorHeight(indicator(), (int) distance);
				setState(distance > threshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			}
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && direction != null
				&& state != State.REFRESHING) {
			// A release short of the threshold collapses the indicator without calling the
			// listener.
			if (state == State.RELEASE_TO_REFRESH) {
				refresh();
			} else {
				onRefreshComplete();
			}
		}
		// Always consumes, so the gesture stays with this view once it arrives here.
		return true;
	}

	/**
	 * Starts a pull when the finger has moved past the slop towards an allowed edge that the view
	 * has reached; the pull is then measured from here.
	 */
	private void detectPull(float y) {
		float dy = y - initialY;
		// No new pull starts during a refresh, and moves still within the system touch slop are
		// ignored.
		if (state == State.REFRESHING || Math.abs(dy) < touchSlop) {
			return;
		}
		// canScrollVertically(-1) is false only at the list's top; when the list can still scroll,
		// no direction is set, interception stays off and the list scrolls instead.
		if (dy > 0 && mode.allows(Mode.PULL_DOWN_TO_REFRESH) && !refreshableView.canScrollVertically(-1)) {
			direction = Mode.PULL_DOWN_TO_REFRESH;
		} else if (dy < 0 && mode.allows(Mode.PULL_UP_TO_REFRESH) && !refreshableView.canScrollVertically(1)) {
			direction = Mode.PULL_UP_TO_REFRESH;
		}
		if (direction != null) {
			// Rebasing initialY here keeps the slop distance out of the pull, so the indicator
			// grows from zero.
			initialY = y;
		}
	}

	private void refresh() {
		// Parks the indicator at the threshold height while the listener works.
		setIndicatorHeight(indicator(), (int) threshold);
		setState(State.REFRESHING);
		// With no listener set, the refresh ends at once.
		if (refreshListener == null) {
			onRefreshComplete();
		} else if (direction == Mode.PULL_DOWN_TO_REFRESH) {
			refreshListener.onPullDownToRefresh(this);
		} else {
			refreshListener.onPullUpToRefresh(this);
		}
	}

	private void setState(State newState) {
		// Repeated MOVE events in the same state neither change the text nor notify the listener.
		if (state == newState) {
			return;
		}
		state = newState;
		boolean down = direction == Mode.PULL_DOWN_TO_REFRESH;
		if (state == State.PULL_TO_REFRESH) {
			indicator().setText(down ? "下拉刷新" : "上拉加载更多");
		} else if (state == State.RELEASE_TO_REFRESH) {
			indicator().setText(down ? "松开刷新" : "松开加载更多");
		} else {
			indicator().setText(down ? "正在刷新…" : "正在加载…");
		}
		if (pullEventListener != null) {
			pullEventListener.onPullEvent(this, state, direction);
		}
	}

	private TextView indicator() {
		// Any direction other than pull-down, including null, selects the footer.
		return direction == Mode.PULL_DOWN_TO_REFRESH ? headerView : footerView;
	}

	private void setIndicatorHeight(TextView indicator, int height) {
		indicator.getLayoutParams().height = height;
		indicator.requestLayout();
	}
}
