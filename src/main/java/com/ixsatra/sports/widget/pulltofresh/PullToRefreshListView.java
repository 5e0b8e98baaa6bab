/*
 * Supplies a plain ListView as the refreshable content of PullToRefreshBase and lets callers set
 * its adapter.
 */
package com.ixsatra.sports.widget.pulltofresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh wrapper around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Runs from the base class constructor, so it only builds the view.
	 */
	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	/**
	 * bindAdapter, setListAdapter and resetAdapter all do exactly what setAdapter does.
	 */
	public void bindAdapter(ListAdapter adapter) {
		setAdapter(adapter);
	}

	public void setListAdapter(ListAdapter adapter) {
		setAdapter(adapter);
	}

	public void resetAdapter(ListAdapter adapter) {
		setAdapter(adapter);
	}
}
