/*
 * Declares only the nested OnRefreshListener interface and holds no state of its own.
 */
package com.ixsatra.sports.widget;

/**
 * Holds the one-callback refresh listener of the search screen's PullToRefreshListView.
 */
public abstract class PullToRefreshBase {

	public interface OnRefreshListener {
		void onRefresh();
	}
}
