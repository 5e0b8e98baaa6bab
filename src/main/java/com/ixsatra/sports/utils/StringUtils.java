/*
 * Checks and formats strings. All dates use the pattern "yyyy-MM-dd HH:mm:ss" with Locale.CHINA,
 * for both formatting and parsing.
 */
package com.ixsatra.sports.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** null、空串或只有空白时为真 */
	public static boolean isEmpty(String str) {
		// Because of trim, "   " counts as empty.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 电话号码：数字，可带 + 和 - */
	public static boolean isPhoneNumberValid(String phone) {
		// An optional '+', one digit, then 4 to 19 digits or hyphens, so 5 to 20 characters after
		// any plus.
		return phone != null && phone.matches("\\+?[0-9][0-9-]{4,19}");
	}

	public static String formatDate(long millis) {
		// A new SimpleDateFormat is made on each call, because instances of that class are not
		// thread-safe.
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date(millis));
	}

	/** 发布时间转为“几分钟前”之类的文字 */
	public static String friendly_time(String time) {
		Date date;
		try {
			date = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			// Text that cannot be parsed is returned unchanged.
			return time;
		}
		// Whole minutes, rounded down. A time in the future gives a negative value and falls into
		// the first branch.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			// 150 minutes gives "2小时前" through integer division.
			return minutes / 60 + "小时前";
		} else if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		// At 30 days or more, the first 10 characters are kept, which is the yyyy-MM-dd part.
		return time.substring(0, 10);
	}
}
