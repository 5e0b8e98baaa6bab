/*
 * Sets up process-wide state: it installs a CrashHandler that wraps the previous default
 * uncaught-exception handler and keeps a static instance for getInstance. It also owns a lazily
 * created LocalBroadcastManager and an XmppConnectionManager. startXmppManager and stopXmppManager
 * create, mark running and shut down that manager. logoutApp clears preferences, stops it and then
 * opens LoginActivity.
 */
package com.ixsatra.sports.app;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.frontia.FrontiaApplication;
import com.ixsatra.sports.activity.CrashHandler;
import com.ixsatra.sports.activity.LoginActivity;
import com.ixsatra.sports.constants.AppConstants;
import com.ixsatra.sports.xmpp.XmppConnectionManager;
import com.ixsatra.sports.utils.DebugLog;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.UIHelper;

public class AppApplication extends FrontiaApplication {

	private static AppApplication instance;
	public static final String TAG="ShareCloudAppApplication";
	private LocalBroadcastManager localBroadcastManager;
	private XmppConnectionManager xmppManager = null;

	@Override
	public void onCreate() {
		// 获取默认的 Thread上的Exception 处理器
		Thread.UncaughtExceptionHandler defalut = Thread
				.getDefaultUncaughtExceptionHandler(); // 保存默认的handler
		// 设置自定义的异常的Exception 的处理器
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(defalut));

		// The crash handler is installed before this call, so exceptions thrown from here on reach
		// it.
		super.onCreate();
		// getInstance returns null until onCreate reaches this assignment.
		instance = this;
		AppConstants.init(this);
	}

	public static boolean isMethodsCompat(int VersionCode) {
		int currentVersion = Build.VERSION.SDK_INT;
		// For example, a device on level 19 asked about 11 returns true.
		return currentVersion >= VersionCode;
	}

	public PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// Never returns null; when the lookup fails, an empty PackageInfo with default field
		// values comes back.
		if (pi == null) {
			pi = new PackageInfo();
		}
		return pi;
	}

	public static synchronized AppApplication getInstance() {
		return instance;
	}
	
	public LocalBroadcastManager getLocalBroadcastManager() {
		synchronized (this) {
			// Created once, under the lock, on first request.
			if ( localBroadcastManager == null ) {
				localBroadcastManager = LocalBroadcastManager.getInstance(this);
			}
		}
		return localBroadcastManager;
	}
	
	public void startXmppManager() {
		// Repeated starts reuse the existing manager and only call markRunning again.
		if ( xmppManager == null ) {
			xmppManager = new XmppConnectionManager(getApplicationContext());
		}

		xmppManager.markRunning();
		DebugLog.logi("", "   startXmppManager" );

	}

	public void stopXmppManager() {
		if ( xmppManager != null ) {
			xmppManager.shutdown();
			// Clearing the field makes the next startXmppManager build a new manager.
			xmppManager = null;
			DebugLog.logi("", "   stopXmppManager" );
		}
	}

	public XmppConnectionManager getXmppManager() {
		return xmppManager;
	}

	public void logoutApp() {
		// clear preference
		SharedPreferences.Editor mEditor = SharedPrefHelper.getEditor();
		mEditor.clear();
		// commit writes synchronously, so the preferences are empty before the login screen opens.
		mEditor.commit();
		
		//stop asmack
		stopXmppManager();

		//启到登录画面
		UIHelper.startActivity(LoginActivity.class);
	}

}
