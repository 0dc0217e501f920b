/*
 * Keeps chat messages in one SQLite table behind a single instance per application context; every
 * method locks that instance, so reads and writes don't interleave. Rows are written from and read
 * back into MessageDto, and a conversation between two users is matched in both directions. New
 * rows start unread. The read flag is set per conversation or per list of messages and counted per
 * sender.
 */
package com.jalrarix.im.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalrarix.im.client.dto.MessageDto;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Local store of chat messages, one row per message with a read flag for incoming ones.
 */
public class MessageDBService {

	private static final String DB_NAME = "im_message.db";
	private static final String TABLE = "message";
	/**
	 * Bound as you, me, me, you so both directions of one conversation match.
	 */
	private static final String CONVERSATION = "((fromuser=? AND touser=?) OR (fromuser=? AND touser=?))";

	private static MessageDBService instance;

	private final Context context;
	private final SQLiteOpenHelper helper;

	private MessageDBService(Context context) {
		this.context = context;
		helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, starttime INTEGER, fromuser TEXT,"
						+ " touser TEXT, url TEXT, message TEXT, status INTEGER, type INTEGER, readed INTEGER DEFAULT 0)");
				db.execSQL("CREATE INDEX message_users ON " + TABLE + " (fromuser, touser)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized MessageDBService getDBService(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A new instance is built only when none exists or the application context differs.
		if (instance == null || instance.context != app) {
			instance = new MessageDBService(app);
		}
		return instance;
	}

	/** Inserts the message and returns its new id. */
	public synchronized int saveMessageDtoWithId(MessageDto dto) {
		ContentValues values = new ContentValues();
		values.put("starttime", dto.getStarttime());
		values.put("fromuser", dto.getFromuser());
		values.put("touser", dto.getTouser());
		values.put("url", dto.getUrl());
		values.put("message", dto.getMessage());
		values.put("status", dto.getStatus());
		values.put("type", dto.getType());
		// SQLiteDatabase.insert returns the row id, or -1 on error; the id is not written back
		// into dto.
		return (int) helper.getWritableDatabase().insert(TABLE, null, values);
	}

	public synchronized void updateSendMessageStatus(MessageDto dto, int status) {
		dto.setStatus(status);
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Matched by dto's id, so the dto must come from a stored row; its status field changes
		// even when no row matches.
		helper.getWritableDatabase().update(TABLE, values, "id=?", new String[] { String.valueOf(dto.getId()) });
	}

	/**
	 * The newest count messages between you and me, skipping the newest offset ones and keeping
	 * only ids above minId (0, 0: no skip, no bound), ordered oldest to newest.
	 */
	public synchronized LinkedList<MessageDto> getMessageDtos(String you, String me, int offset, int minId, int count) {
		LinkedList<MessageDto> list = new LinkedList<MessageDto>();
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " WHERE " + CONVERSATION
				+ " AND id>? ORDER BY starttime DESC, id DESC LIMIT ? OFFSET ?",
				new String[] { you, me, me, you, String.valueOf(minId), String.valueOf(count), String.valueOf(offset) });
		try {
			while (c.moveToNext()) {
				// addFirst turns the descending rows into oldest-first order, e.g. for ids 1 to 10
				// with offset 2 and count 3 the query skips 10 and 9, takes 8, 7, 6, and the list
				// is 6, 7, 8.
				list.addFirst(toDto(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Marks every message from you to me as read. */
	public synchronized void setMessageReaded(String you, String me) {
		ContentValues values = new ContentValues();
		values.put("readed", 1);
		// Only incoming messages are touched; my own messages to you keep their flag.
		helper.getWritableDatabase().update(TABLE, values, "fromuser=? AND touser=?", new String[] { you, me });
	}

	public synchronized void setMessageReaded(List<MessageDto> dtos) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("readed", 1);
		// One transaction applies every update or none; an empty list changes nothing.
		db.beginTransaction();
		try {
			for (MessageDto dto : dtos) {
				db.update(TABLE, values, "id=?", new String[] { String.valueOf(dto.getId()) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Every peer that me has exchanged at least one message with. */
	public synchronized List<String> getContactHistory(String me) {
		List<String> list = new ArrayList<String>();
		// UNION drops duplicates, so a peer seen in both directions is listed once.
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT fromuser FROM " + TABLE + " WHERE touser=? UNION SELECT touser FROM " + TABLE
				+ " WHERE fromuser=?", new String[] { me, me });
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The newest message between peer and me in either direction, or null. */
	public synchronized MessageDto getLastMessageDtoBoth(String peer, String me) {
		// Count 1 returns only the newest row.
		LinkedList<MessageDto> list = getMessageDtos(peer, me, 0, 0, 1);
		return list.isEmpty() ? null : list.getFirst();
	}

	public synchronized int getUnreadMessageCountByFromUser(String peer, String me) {
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE fromuser=? AND touser=? AND readed=0",
				new String[] { peer, me });
		try {
			// Counts only unread messages that peer sent to me.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private MessageDto toDto(Cursor c) {
		// Columns are found by name, so the column order of SELECT * doesn't matter.
		MessageDto dto = new MessageDto(c.getLong(c.getColumnIndex("starttime")), c.getString(c.getColumnIndex("fromuser")),
				c.getString(c.getColumnIndex("touser")), c.getString(c.getColumnIndex("url")), c.getString(c.getColumnIndex("message")),
				c.getInt(c.getColumnIndex("status")), c.getInt(c.getColumnIndex("type")));
		dto.setId(c.getInt(c.getColumnIndex("id")));
		return dto;
	}
}
