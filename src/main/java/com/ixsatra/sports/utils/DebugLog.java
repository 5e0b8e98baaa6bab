/*
 * Writes to android.util.Log, using a shared default tag when the caller gives none.
 */
package com.ixsatra.sports.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class DebugLog {
	private static final String TAG = "sports";

	public static void logd(String msg) {
		// Always uses the default tag.
		Log.d(TAG, msg);
	}

	public static void logi(String msg) {
		logi(TAG, msg);
	}

	public static void logi(String tag, String msg) {
		Log.i(tag(tag), msg);
	}

	public static void logw(String tag, String msg) {
		Log.w(tag(tag), msg);
	}

	public static void loge(String msg) {
		loge(TAG, msg);
	}

	public static void loge(String tag, String msg) {
		Log.e(tag(tag), msg);
	}

	/** 调用处常传空的 tag */
	private static String tag(String tag) {
		// Both null and "" fall back to TAG.
		return tag == null || tag.length() == 0 ? TAG : tag;
	}
}
