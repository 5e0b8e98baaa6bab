// Stand-in for the Umeng analytics SDK (not the vendor's code): the two calls the app makes, reporting nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
