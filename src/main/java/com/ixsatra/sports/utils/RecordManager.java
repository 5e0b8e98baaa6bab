/*
 * Maps a chat voice clip's id to its local .amr file path.
 */
package com.ixsatra.sports.utils;

/**
 * 聊天语音的本地文件
 */
public class RecordManager {

	public static String getFileFullPath(int audioId) {
		// For id 42 this gives Tool.getFileDir() followed directly by "42.amr", adding no
		// separator.
		return Tool.getFileDir() + audioId + ".amr";
	}
}
