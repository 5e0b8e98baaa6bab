/*
 * Stores downloaded files in the directory from Tool.getFileDir and copies streams. A file's cache
 * name is the text after the last '/' in its URL, so two URLs that end the same way share one
 * file.
 */
package com.ixsatra.sports.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载文件的缓存：以 URL 的最后一段为文件名
 */
public class FileUtils {

	public static String getFileName(String url) {
		// "a/b/c.amr" gives "c.amr". With no '/', lastIndexOf returns -1, so the whole string is
		// the name.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** 缓存中的完整路径，不存在时返回 "" */
	public static String getCacheFile(String fileName) {
		File file = new File(Tool.getFileDir() + fileName);
		return file.exists() ? file.getAbsolutePath() : "";
	}

	/** 写入缓存并返回路径，失败时返回 "" */
	public static String writeToFile(InputStream in, String url) {
		File file = new File(Tool.getFileDir() + getFileName(url));
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			// The partly written file is removed, so a later getCacheFile call will not find it.
			file.delete();
			return "";
		}
	}

	/** 复制全部内容，并关闭输入流 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		try {
			// The loop stops at end of stream, when read returns -1. The output stream is left
			// open for the caller to close.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
