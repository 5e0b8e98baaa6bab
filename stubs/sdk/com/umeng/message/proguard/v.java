// Stand-in for the Umeng push SDK's statistics helper (not the vendor's code): records nothing.
package com.umeng.message.proguard;

import android.content.Context;

public class v {
	public static void c(Context context, String errorCode) {
	}

	public static void d(Context context, String response) {
	}

	public static void e(Context context) {
	}
}
