/*
 * Lets other objects follow this activity's lifecycle. Each of onCreate, onStart, onStop and
 * onDestroy first runs the base class step, then calls the matching method on every registered
 * listener in registration order. A listener added after an event has fired does not get it
 * replayed.
 */
package com.ixsatra.sports.widget.crop;

import android.os.Bundle;

import com.ixsatra.sports.activity.BaseActivity;

import java.util.ArrayList;

public class MonitoredActivity extends BaseActivity {
	
	private final ArrayList<ActivityLifecycleListener> listeners = new ArrayList<ActivityLifecycleListener>();
	
	public interface ActivityLifecycleListener {

		public void onActivityCreate(MonitoredActivity activity);

		public void onActivityDestroy(MonitoredActivity activity);

		public void onActivityStart(MonitoredActivity activity);

		public void onActivityStop(MonitoredActivity activity);
	}
	
	/**
	 * Implements every callback as a no-op, so a subclass overrides only the events it needs.
	 */
	public static class EmptyActivityListener implements
			ActivityLifecycleListener {
		@Override
		public void onActivityCreate(MonitoredActivity activity) {
		}

		@Override
		public void onActivityDestroy(MonitoredActivity activity) {
		}

		@Override
		public void onActivityStart(MonitoredActivity activity) {
		}

		@Override
		public void onActivityStop(MonitoredActivity activity) {
		}
	}
	
	public void addListener(ActivityLifecycleListener listener) {
		// The contains check uses equals, so registering the same listener twice still gives one
		// call per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(ActivityLifecycleListener listener) {
		listeners.remove(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Iterating the ArrayList directly means a listener must not add or remove listeners
		// inside a callback, or a ConcurrentModificationException is thrown.
		for (ActivityLifecycleListener listener : listeners) {
			listener.onActivityCreate(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (ActivityLifecycleListener listener : listeners) {
			listener.onActivityDestroy(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (ActivityLifecycleListener listener : listeners) {
			listener.onActivityStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (ActivityLifecycleListener listener : listeners) {
			listener.onActivityStop(this);
		}
	}

}
