// Stand-in for the Umeng push SDK's logger (not the vendor's code).
package com.umeng.message.proguard;

import android.util.Log;

public class r {
	public static void a(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}

	public static void b(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
