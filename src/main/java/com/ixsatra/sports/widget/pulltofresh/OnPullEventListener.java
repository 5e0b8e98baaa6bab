/*
 * Receives the pull view, its new state and the pull's direction at each state change of a pull.
 */
package com.ixsatra.sports.widget.pulltofresh;

import android.view.View;

/**
 * Called each time a pull changes state.
 */
public interface OnPullEventListener<V extends View> {

	void onPullEvent(PullToRefreshBase<V> refreshView, StateModeInfo.State state, StateModeInfo.Mode direction);
}
