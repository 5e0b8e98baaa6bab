/*
 * Creates and shows Toasts, with short duration as the default.
 */
package com.ixsatra.sports.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastHelper {

	public static Toast makeText(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public static Toast makeText(Context context, String text) {
		return makeText(context, text, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, String text) {
		makeText(context, text).show();
	}
}
