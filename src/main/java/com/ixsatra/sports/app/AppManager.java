/*
 * A single process-wide instance holds activities in the order addActivity registered them.
 */
package com.ixsatra.sports.app;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities: the current screen for UIHelper, closing one screen or all of them.
 */
public class AppManager {
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	/**
	 * Synchronized so that two threads can't each create an instance.
	 */
	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public static AppManager getAppManager() {
		return getInstance();
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 栈顶仍在运行的界面，没有时返回 null */
	public Activity currentActivity() {
		// Walks from the top down and skips finishing or destroyed entries, so a screen that
		// called finish without being removed is passed over.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				return activity;
			}
		}
		return null;
	}

	public void finishActivity(Activity activity) {
		// Removing first keeps the stack free of finished screens; an activity that isn't in the
		// stack is still finished.
		activityStack.remove(activity);
		activity.finish();
	}

	public void removeActivity(Activity activity) {
		finishActivity(activity);
	}

	public void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			// Pops from the top, so the newest screens finish first and the stack ends up empty.
			activityStack.pop().finish();
		}
	}
}
