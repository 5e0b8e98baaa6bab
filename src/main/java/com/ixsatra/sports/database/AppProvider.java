/*
 * Content provider over one SQLite file, sports.db, holding two tables, chat and privmsg. Each is
 * addressed as the authority URI followed by the table name. Every operation takes the table from
 * the first path segment and passes selection, arguments and values straight to SQLiteDatabase.
 * Unknown tables throw IllegalArgumentException. The helper is created in onCreate and opens the
 * database on the first query or write. An empty projection array in query is a special request
 * for the total unread count.
 */
package com.ixsatra.sports.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's local store: the chat list (ChatColumns) and the private messages (PrivmsgDetailColumns).
 */
public class AppProvider extends ContentProvider {
	private static final String AUTHORITY = "com.ixsatra.sports.provider";
	private static final String TABLE_CHAT = "chat";
	private static final String TABLE_PRIVMSG = "privmsg";
	public static final Uri CHAT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CHAT);
	/**
	 * Package-private, so only this package addresses the message table directly.
	 */
	static final Uri PRIVMSG_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_PRIVMSG);

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DbHelper(getContext());
		return true;
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			// Schema version 1; because onUpgrade is empty, a higher version number would leave
			// the existing tables as they are.
			super(context, "sports.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The chat key autoincrements, while the privmsg key is a plain INTEGER PRIMARY KEY
			// that PrivMsgTable fills from each message's own key id.
			db.execSQL("CREATE TABLE " + TABLE_CHAT + " (" + ChatColumns.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ ChatColumns.USER_ID + " TEXT, " + ChatColumns.TYPE + " INTEGER, " + ChatColumns.TARGET_ID + " TEXT, "
					+ ChatColumns.CREATE_TIME + " TEXT, " + ChatColumns.LAST_TIME + " TEXT, " + ChatColumns.LAST_TEXT + " TEXT, "
					+ ChatColumns.LAST_USER_ID + " TEXT, " + ChatColumns.LAST_USERNAME + " TEXT, " + ChatColumns.LOGO_URL + " TEXT, "
					+ ChatColumns.CHAT_NAME + " TEXT, " + ChatColumns.POSITION + " TEXT, " + ChatColumns.COMPANY + " TEXT, "
					+ ChatColumns.STATUS + " INTEGER, " + ChatColumns.USER_COUNT + " INTEGER, " + ChatColumns.UNREAD_COUNT + " INTEGER)");
			db.execSQL("CREATE TABLE " + TABLE_PRIVMSG + " (" + PrivmsgDetailColumns.KEY_ID + " INTEGER PRIMARY KEY, "
					+ PrivmsgDetailColumns.USER_ID + " TEXT, " + PrivmsgDetailColumns.SEND_ID + " TEXT, " + PrivmsgDetailColumns.SREQID
					+ " TEXT, " + PrivmsgDetailColumns.TARGET_ID + " TEXT, " + PrivmsgDetailColumns.ACTION_TYPE + " INTEGER, "
					+ PrivmsgDetailColumns.CONTENT + " TEXT, " + PrivmsgDetailColumns.TIME + " TEXT, " + PrivmsgDetailColumns.SEND_STATUS
					+ " INTEGER, " + PrivmsgDetailColumns.FROM_USER_ID + " TEXT, " + PrivmsgDetailColumns.AUDIO_ID + " INTEGER, "
					+ PrivmsgDetailColumns.AUDIO_DUR + " REAL, " + PrivmsgDetailColumns.PHOTO_ID + " INTEGER, " + PrivmsgDetailColumns.SIZE
					+ " INTEGER, " + PrivmsgDetailColumns.URL + " TEXT, " + PrivmsgDetailColumns.MSG_TYPE + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** URI 的第一段就是表名 */
	private static String table(Uri uri) {
		// Only the first segment counts, so a URI ending in chat/5 still addresses the whole chat
		// table. A URI with no path throws IndexOutOfBoundsException from get(0).
		String table = uri.getPathSegments().get(0);
		if (!TABLE_CHAT.equals(table) && !TABLE_PRIVMSG.equals(table)) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return table;
	}

	/** 投影为空数组时返回未读数之和（ChatTable.countUnread） */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (projection != null && projection.length == 0) {
			// e.g. rows with unread counts 2, 0 and 3 give a one-column cursor holding 5; with no
			// matching rows, ifnull turns sum's NULL into 0.
			projection = new String[] { "ifnull(sum(" + ChatColumns.UNREAD_COUNT + "), 0)" };
		}
		// No grouping is applied; the caller owns and closes the returned cursor.
		return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = helper.getWritableDatabase().insert(table(uri), null, values);
		// SQLiteDatabase.insert returns -1 on failure, which gives a URI ending in -1 rather than
		// an exception.
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for either table.
		return null;
	}
}
