/*
 * Reads and writes the logged-in user's fields in one private preferences file, fetched through
 * the application instance on every call. Each write uses a new editor and a synchronous commit.
 * Being logged in means only that a non-empty token is stored.
 */
package com.ixsatra.sports.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixsatra.sports.app.AppApplication;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.constants.AppConstants;
import com.ixsatra.sports.constants.NetConsts;

/**
 * The app's one preferences file: the logged-in user and the XMPP settings.
 */
public class SharedPrefHelper {
	private static final String PREF_NAME = "sports_pref";

	public static SharedPreferences getSharedPref() {
		// Nothing is cached here, so every call goes through the application instance again.
		return AppApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getEditor() {
		return getSharedPref().edit();
	}

	/** 保存登录信息；退出登录会清空整个文件，所以这里重新写入 XMPP 主机 */
	public static void saveLogInInfo(User user) {
		// One editor writes all fields, and commit saves them in a single step before
		// AppConstants.init runs.
		getEditor().putString(NetConsts.USER_ID, user.getUserId()).putString(NetConsts.USER_TOKEN, user.getToken())
				.putString(NetConsts.USER_NAME, user.getName()).putString(NetConsts.USER_PASSWORD, user.getPwd())
				.putString(NetConsts.NICK_NAME, user.getNickname()).putString(NetConsts.USER_FACE, user.getFace())
				.putInt(NetConsts.USER_ROLE, user.getRole()).putInt(NetConsts.USER_TYPE, user.getUserType())
				.putInt(NetConsts.USER_FORBIDEN, user.getForbiden()).putInt(NetConsts.USER_GENDER, user.getGender()).commit();
		AppConstants.init(AppApplication.getInstance());
	}

	public static boolean hasLogin() {
		// An empty default token means nobody is logged in.
		return getUserToken().length() > 0;
	}

	public static void logout() {
		// Only the ID, token and password are removed. The name, nickname, face, role and other
		// fields remain after logout.
		getEditor().remove(NetConsts.USER_ID).remove(NetConsts.USER_TOKEN).remove(NetConsts.USER_PASSWORD).commit();
		// Runs after the commit, so the token is already gone.
		AppApplication.getInstance().stopXmppManager();
	}

	public static String getUserId() {
		// These getters return "" or 0 when no value is stored, never null.
		return getSharedPref().getString(NetConsts.USER_ID, "");
	}

	public static String getUserToken() {
		return getSharedPref().getString(NetConsts.USER_TOKEN, "");
	}

	public static String getNickName() {
		return getSharedPref().getString(NetConsts.NICK_NAME, "");
	}

	public static int getRole() {
		return getSharedPref().getInt(NetConsts.USER_ROLE, 0);
	}

	public static int getUserType() {
		return getSharedPref().getInt(NetConsts.USER_TYPE, 0);
	}

	public static int getForbiden() {
		return getSharedPref().getInt(NetConsts.USER_FORBIDEN, 0);
	}

	public static int getUserGender() {
		return getSharedPref().getInt(NetConsts.USER_GENDER, 0);
	}

	public static void saveUserFace(String url) {
		getEditor().putString(NetConsts.USER_FACE, url).commit();
	}

	public static void resetPassword(String password) {
		getEditor().putString(NetConsts.USER_PASSWORD, password).commit();
	}
}
