// Stand-in for the Umeng push SDK's timeout scaling (not the vendor's code): no scaling.
package com.umeng.message.proguard;

public class as {
	public static long a(long timeout, String scale) {
		return timeout;
	}
}
