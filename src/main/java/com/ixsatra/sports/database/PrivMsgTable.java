/*
 * Static helpers that store private chat messages through AppProvider's message URI. Calling
 * canInsert with a message's request id before insertMessage keeps a repeated message from being
 * stored twice. updateSendStatus later changes the send status of every row sharing a request id.
 */
package com.ixsatra.sports.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 私聊消息表
 */
public class PrivMsgTable {

	/**
	 * 没有相同请求ID的消息时才可插入（去掉重复的xmpp消息）
	 */
	public static boolean canInsert(Context context, String sreqId) {
		// Only the key column is fetched, since only the row count matters.
		Cursor cursor = context.getContentResolver().query(AppProvider.PRIVMSG_URI, new String[] { PrivmsgDetailColumns.KEY_ID },
				PrivmsgDetailColumns.SREQID + "=?", new String[] { sreqId }, null);
		if (cursor == null) {
			// A null cursor counts as no duplicate, so the message may be inserted.
			return true;
		}
		boolean empty = cursor.getCount() == 0;
		cursor.close();
		return empty;
	}

	public static void insertMessage(Context context, String userId, String targetId, PrivMsgDetail msg) {
		ContentValues values = new ContentValues();
		// The key comes from the message, so a second insert with the same key id breaks the
		// primary key; SQLiteDatabase.insert then stores nothing and returns -1 without throwing.
		values.put(PrivmsgDetailColumns.KEY_ID, msg.getKeyId());
		values.put(PrivmsgDetailColumns.USER_ID, userId);
		values.put(PrivmsgDetailColumns.TARGET_ID, targetId);
		values.put(PrivmsgDetailColumns.SEND_ID, msg.getSendId());
		values.put(PrivmsgDetailColumns.SREQID, msg.getSreqId());
		values.put(PrivmsgDetailColumns.ACTION_TYPE, msg.getActionType());
		values.put(PrivmsgDetailColumns.CONTENT, msg.getContent());
		values.put(PrivmsgDetailColumns.TIME, msg.getTime());
		values.put(PrivmsgDetailColumns.SEND_STATUS, msg.getSendStatus());
		// fromUserId is read as a field, while the other values come through getters.
		values.put(PrivmsgDetailColumns.FROM_USER_ID, msg.fromUserId);
		values.put(PrivmsgDetailColumns.AUDIO_ID, msg.getAudioId());
		values.put(PrivmsgDetailColumns.AUDIO_DUR, msg.getAudioDur());
		values.put(PrivmsgDetailColumns.PHOTO_ID, msg.getPhotoId());
		values.put(PrivmsgDetailColumns.SIZE, msg.getSize());
		values.put(PrivmsgDetailColumns.URL, msg.getUrl());
		values.put(PrivmsgDetailColumns.MSG_TYPE, msg.getMsgType());
		context.getContentResolver().insert(AppProvider.PRIVMSG_URI, values);
	}

	public static void updateSendStatus(Context context, String sreqId, int status) {
		ContentValues values = new ContentValues();
		values.put(PrivmsgDetailColumns.SEND_STATUS, status);
		// Matches on request id rather than row key, so every row with that sreqId gets the
		// status; if none matches, nothing changes.
		context.getContentResolver().update(AppProvider.PRIVMSG_URI, values, PrivmsgDetailColumns.SREQID + "=?", new String[] { sreqId });
	}
}
