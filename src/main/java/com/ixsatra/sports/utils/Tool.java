/*
 * Supplies the app's writable file directory, recursive deletion, compact random IDs and
 * input-format checks. Other helpers add file names directly to getFileDir, which is why it always
 * ends with a separator.
 */
package com.ixsatra.sports.utils;

import com.ixsatra.sports.app.AppApplication;
import com.ixsatra.sports.constants.NetConsts;

import java.io.File;
import java.util.UUID;

/**
 * 文件目录、唯一文件名和输入校验
 */
public class Tool {

	/** 程序可写的文件目录，以 "/" 结尾 */
	public static String getFileDir() {
		// Falls back to internal storage when external storage is not available.
		File dir = AppApplication.getInstance().getExternalFilesDir(null);
		if (dir == null) {
			dir = AppApplication.getInstance().getFilesDir();
		}
		// Called on every request, so the directory exists even if it was deleted since the last
		// call.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** 删除文件或整个目录 */
	public static void delFolder(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		// Children are deleted first, because a directory can only be deleted once it is empty.
		// For a plain file, listFiles returns null and the loop is skipped.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public static String getUUID() {
		// Removing the four hyphens leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 11位手机号 */
	public static boolean matchPhoneNum(String phone) {
		// Exactly 11 digits, the first of which must be 1.
		return phone != null && phone.matches("1\\d{10}");
	}

	/** 6到16位字母数字密码 */
	public static boolean matchPwdRule(String pwd) {
		// The length limits come from NetConsts, and the whole string must match.
		return pwd != null && pwd.matches("[A-Za-z0-9]{" + NetConsts.MIN_PASSWORDLEN + "," + NetConsts.MAX_PASSWORDLEN + "}");
	}
}
