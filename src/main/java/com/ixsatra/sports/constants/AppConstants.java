/*
 * A single static step copies a host value into the shared preferences.
 */
package com.ixsatra.sports.constants;

import android.content.Context;

import com.ixsatra.sports.utils.SharedPrefHelper;

/**
 * Start-up settings: seeds the XMPP host that XmppConnectionManager reads from the preferences.
 */
public class AppConstants {

	/** 主机取系统属性 sports.xmpp.host，没有时取 NetConsts 的默认值 */
	public static void init(Context context) {
		String host = System.getProperty("sports.xmpp.host", NetConsts.XMPP_SERVER_HOST_VALUE);
		// Each call replaces whatever host was stored before.
		SharedPrefHelper.getEditor().putString(NetConsts.XMPP_SERVER_HOST, host).commit();
	}
}
