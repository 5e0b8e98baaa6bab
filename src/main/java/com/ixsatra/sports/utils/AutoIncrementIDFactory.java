/*
 * Hands out increasing int IDs from a single process-wide instance. Each call reads the last value
 * from its own preferences file, adds one and commits it before returning.
 */
package com.ixsatra.sports.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地自增ID（聊天和消息的主键），计数保存在单独的文件里，重启后继续递增
 */
public class AutoIncrementIDFactory {
	private static final String KEY_ID = "last_id";
	private static AutoIncrementIDFactory instance;
	private final SharedPreferences pref;

	private AutoIncrementIDFactory(Context context) {
		pref = context.getSharedPreferences("auto_increment_id", Context.MODE_PRIVATE);
	}

	/**
	 * Keeps only the application context, so the singleton does not hold on to an Activity.
	 */
	public static synchronized AutoIncrementIDFactory getInstance(Context context) {
		if (instance == null) {
			instance = new AutoIncrementIDFactory(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The first ID is 1. Being synchronized stops two threads in this process from getting the
	 * same number, and the synchronous commit means a returned ID is already on disk.
	 */
	public synchronized int getID() {
		int id = pref.getInt(KEY_ID, 0) + 1;
		pref.edit().putInt(KEY_ID, id).commit();
		return id;
	}
}
