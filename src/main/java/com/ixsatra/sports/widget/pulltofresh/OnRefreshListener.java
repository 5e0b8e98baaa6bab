/*
 * Split by direction, so one listener can reload on a pull-down and page on a pull-up; the view
 * stays in REFRESHING until onRefreshComplete.
 */
package com.ixsatra.sports.widget.pulltofresh;

import android.view.View;

/**
 * Called when a pull is released far enough: pull-down reloads, pull-up loads the next page.
 */
public interface OnRefreshListener<V extends View> {

	void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

	void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
}
