/*
 * Starts activities from the activity that AppManager says is on top. When there is none, it
 * starts them from the application context with FLAG_ACTIVITY_NEW_TASK. It also closes screens
 * through AppManager.
 */
package com.ixsatra.sports.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixsatra.sports.activity.MainActivity;
import com.ixsatra.sports.app.AppApplication;
import com.ixsatra.sports.app.AppManager;

import java.util.Map;

/**
 * Screen navigation without a Context: starts from the current activity, else from the application
 * in a new task.
 */
public class UIHelper {

	public static void startActivity(Class<?> cls) {
		startActivity(cls, null, 0);
	}

	public static void startActivity(Class<?> cls, Map<String, String> params) {
		// Every value is copied as a String extra.
		Bundle extras = new Bundle();
		for (Map.Entry<String, String> e : params.entrySet()) {
			extras.putString(e.getKey(), e.getValue());
		}
		startActivity(cls, extras, 0);
	}

	/** flags 是 Intent 的标志位 */
	public static void startActivity(Class<?> cls, Bundle extras, int flags) {
		Context context = AppManager.getInstance().currentActivity();
		if (context == null) {
			context = AppApplication.getInstance();
			// A non-Activity context cannot start an activity without a new task, so the flag is
			// added only in this branch, alongside the caller's own flags.
			flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
		}
		context.startActivity(intent(context, cls, extras).addFlags(flags));
	}

	public static void startActivityForResult(Activity from, Class<?> cls, Bundle extras, int requestCode) {
		// Uses the caller's Activity, so the result comes back to that Activity's
		// onActivityResult.
		from.startActivityForResult(intent(from, cls, extras), requestCode);
	}

	private static Intent intent(Context context, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}

	/** 退出程序：关闭所有界面 */
	public static void Exit(Activity activity) {
		// Closes the screens AppManager tracks, then the given activity as well.
		AppManager.getInstance().finishAllActivity();
		activity.finish();
	}

	/** 登录后进入主界面，关闭当前界面 */
	public static void checkStartMainActivity(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		// CLEAR_TOP removes any screens above an existing MainActivity in its task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		AppManager.getInstance().finishActivity(activity);
	}
}
