/*
 * Adapts the pulltofresh list to a simpler listener: setOnRefreshListener wraps the
 * single-callback PullToRefreshBase.OnRefreshListener in the generic two-callback listener.
 */
package com.ixsatra.sports.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;

/**
 * Pull-down-to-refresh list of the search screen, reporting a pull through one onRefresh().
 */
public class PullToRefreshListView extends com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final PullToRefreshBase.OnRefreshListener listener) {
		// Both pull directions call the same onRefresh, so the listener cannot tell a pull-down
		// from a pull-up; which directions occur depends on the inherited mode, which is pull-down
		// only unless setMode changes it.
		setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase<ListView> refreshView) {
				listener.onRefresh();
			}

			@Override
			public void onPullUpToRefresh(com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase<ListView> refreshView) {
				listener.onRefresh();
			}
		});
	}
}
