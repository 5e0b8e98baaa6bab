/*
 * Reads and writes chat summary rows through the content provider at AppProvider.CHAT_URI. Public
 * methods build a selection keyed on the owning user id, then go through the private query, insert
 * and update helpers. toContentValues turns a Chat bean into ContentValues, and chatFromCursor
 * turns a row back into a bean. The owner's user id is never put in by toContentValues, so it is
 * added only on insert and used only as a filter elsewhere.
 */
package com.ixsatra.sports.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixsatra.sports.bean.Chat;

/**
 * 聊天实体
 */
public class ChatTable {

	/**
	 * 列转换
	 * 
	 * @param chat 聊天实体
	 * @return 转换实体
	 */
	private static ContentValues toContentValues(Chat chat) {
		// Key id and user id are left out. The key comes from the provider on insert and the owner
		// is added by insertChatForUser, so an update never moves a row to another user.
		ContentValues values = new ContentValues();
		values.put(ChatColumns.TYPE, chat.getType());
		values.put(ChatColumns.TARGET_ID, chat.getTargetId());
		values.put(ChatColumns.LOGO_URL, chat.getHeadUrl());
		values.put(ChatColumns.CHAT_NAME, chat.getChatName());
		values.put(ChatColumns.CREATE_TIME, chat.getCreateTime());
		values.put(ChatColumns.LAST_USER_ID, chat.getLastUserId());
		values.put(ChatColumns.LAST_USERNAME, chat.getLastUserName());
		values.put(ChatColumns.LAST_TIME, chat.getLastTime());
		values.put(ChatColumns.LAST_TEXT, chat.getLastText());
		values.put(ChatColumns.POSITION, chat.getPosition());
		values.put(ChatColumns.COMPANY, chat.getCompany());
		values.put(ChatColumns.STATUS, chat.getStatus());
		values.put(ChatColumns.USER_COUNT, chat.getUserCount());
		values.put(ChatColumns.UNREAD_COUNT, chat.getUnreadCount());
		return values;
	}

	/**
	 * 获取第一个游标
	 * 
	 * @param cursor 游标
	 * @return 聊天
	 */
	private static Chat firstChatFrom(Cursor cursor) {
		// Returns null when the cursor is null or has no rows. The cursor is closed here in every
		// non-null case, so callers must not reuse it.
		Chat chat = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				chat = chatFromCursor(cursor);
			}
			cursor.close();
		}
		return chat;
	}

	/**
	 * 根据游标获取实体
	 * 
	 * @param cursor
	 * @return
	 */
	private static Chat chatFromCursor(Cursor cursor) {
		// Every column read here must be present in the cursor, which holds when the query
		// projection is null, as in findChat.
		Chat chat = new Chat();
		chat.setChatId(cursor.getInt(cursor.getColumnIndex(ChatColumns.KEY_ID)));
		chat.setTargetId(cursor.getString(cursor.getColumnIndex(ChatColumns.TARGET_ID)));
		chat.setChatName(cursor.getString(cursor.getColumnIndex(ChatColumns.CHAT_NAME)));
		chat.setHeadUrl(cursor.getString(cursor.getColumnIndex(ChatColumns.LOGO_URL)));
		chat.setCreateTime(cursor.getString(cursor.getColumnIndex(ChatColumns.CREATE_TIME)));
		chat.setLastText(cursor.getString(cursor.getColumnIndex(ChatColumns.LAST_TEXT)));
		chat.setLastTime(cursor.getString(cursor.getColumnIndex(ChatColumns.LAST_TIME)));
		chat.setLastUserId(cursor.getString(cursor.getColumnIndex(ChatColumns.LAST_USER_ID)));
		chat.setLastUserName(cursor.getString(cursor.getColumnIndex(ChatColumns.LAST_USERNAME)));
		chat.setPosition(cursor.getString(cursor.getColumnIndex(ChatColumns.POSITION)));
		chat.setCompany(cursor.getString(cursor.getColumnIndex(ChatColumns.COMPANY)));
		chat.setStatus(cursor.getInt(cursor.getColumnIndex(ChatColumns.STATUS)));
		chat.setUserCount(cursor.getInt(cursor.getColumnIndex(ChatColumns.USER_COUNT)));
		chat.setUnreadCount(cursor.getInt(cursor.getColumnIndex(ChatColumns.UNREAD_COUNT)));
		chat.setType(cursor.getInt(cursor.getColumnIndex(ChatColumns.TYPE)));
		return chat;
	}

	private static Cursor queryChats(Context context, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return context.getContentResolver().query(AppProvider.CHAT_URI, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * 插入一个聊天实体
	 * 
	 * @param context 上下文
	 * @param values 聊天列属性
	 * @return id
	 */
	private static long insertChatValues(Context context, ContentValues values) {
		Uri uri = context.getContentResolver().insert(AppProvider.CHAT_URI, values);
		// The new row id is the last path segment of the Uri the provider returns.
		return ContentUris.parseId(uri);
	}

	private static int updateChatValues(Context context, ContentValues values, String where, String[] selectionArgs) {
		return context.getContentResolver().update(AppProvider.CHAT_URI, values, where, selectionArgs);
	}

	/**
	 * 查询第一个
	 * 
	 * @param context
	 * @param userID
	 * @param targetID
	 * @param type
	 * @return
	 */
	public static Chat findChat(Context context, String userID, String targetID, int type) {
		// Values go in as selection arguments, so the type is passed as text: findChat(ctx, "42",
		// "7", 0) binds {"42", "7", "0"}. Only the first matching row is returned.
		String where = ChatColumns.USER_ID + "=? and " + ChatColumns.TARGET_ID + "=? and " + ChatColumns.TYPE + "=?";
		String[] whereArgs = new String[]{userID, targetID, String.valueOf(type)};
		Cursor cursor = queryChats(context, null, where, whereArgs, null);
		return firstChatFrom(cursor);
	}

	/**
	 * 更新聊天
	 * 
	 * @param context
	 * @param userID
	 * @param chat
	 */
	public static void updateChat(Context context, String userID, Chat chat) {
		// The row is matched on owner, target and the chat's key id, so the bean must carry the
		// key id read back by findChat. The count of updated rows is dropped.
		String where = ChatColumns.USER_ID + "=? and " + ChatColumns.TARGET_ID + "=? and " + ChatColumns.KEY_ID + "=?";
		String[] whereArgs = new String[]{userID, chat.getTargetId(), String.valueOf(chat.getChatId())};
		ContentValues values = toContentValues(chat);
		updateChatValues(context, values, where, whereArgs);
	}

	/**
	 * 插入聊天
	 * 
	 * @param context
	 * @param userID
	 * @param chat
	 */
	public static void insertChatForUser(Context context, String userID, Chat chat) {
		ContentValues values = toContentValues(chat);
		
		// The owner id is added only here, after toContentValues, so it is stored with the new
		// row.
		values.put(ChatColumns.USER_ID, userID);
		insertChatValues(context, values);
	}

	public static int countUnread(Context context, String userID) {
		int count = 0;
		String where = ChatColumns.USER_ID + "=?";
		// Reads the first column of the first of the user's rows and returns 0 when the cursor is
		// null or empty.
		Cursor cursor = queryChats(context, new String[]{}, where, new String[]{userID}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}
}
