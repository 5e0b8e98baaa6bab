/*
 * Exception whose makeToast always shows the same network-failure message, whatever caused it.
 */
package com.ixsatra.sports.app;

import android.content.Context;
import android.widget.Toast;

/**
 * A failed request, shown to the user as a toast.
 */
public class AppException extends Exception {
	private static final long serialVersionUID = 1L;

	public void makeToast(Context context) {
		Toast.makeText(context, "网络不给力，请检查网络设置", Toast.LENGTH_SHORT).show();
	}
}
