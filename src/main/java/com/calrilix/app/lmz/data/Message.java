/*
 * Chat and topic message model with static helpers that persist it in the message_new SQLite table
 * through LmzSQLiteHelper. Rows for different logged-in users share one table and are told apart
 * by cur_uid, which is taken from getUser_2 of the application. buildMessageValue and buildMessage
 * convert between a Message and a row, splitting the image into five columns. saveMessage stores
 * the sender and receiver through User, and buildMessage loads them back. Each helper opens a
 * fresh helper and database per call.
 */
package com.calrilix.app.lmz.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.db.LmzSQLiteHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class Message implements Serializable {
	public static final String TABLE_NAME = "message_new";
	public static final String UNIQUE_INDEX = "idx_mid_uid";
	/**
	 * Alias for count(*) in getNotificationText, read back by this name from its cursor.
	 */
	public static final String MESSAGE_COUNT = "message_count" ;
	public static final String USER_COUNT = "user_count" ;

	/**
	 * Column names of message_new; BaseColumns also supplies _ID and _COUNT.
	 */
	public class Columns implements BaseColumns {
		/**
		 * Message ID Type: long
		 */
		public static final String MESSAGE_ID = "mid";

		/**
		 * Type: string
		 */
		public static final String TEXT = "text";

		/**
		 * Type: string
		 */
		public static final String DESCRIPTION = "description";

		/**
		 * Unix timestamp. Type: long
		 */
		public static final String TIME = "time";

		/**
		 * to user uid Type: long
		 */
		public static final String UID_TO = "uid_to";

		/**
		 * from user uid Type: long
		 */
		public static final String UID_FROM = "uid_from";

		/**
		 * 消息类型 Type: int
		 */
		public static final String TYPE = "type";

		/**
		 * 语音地址 Type: String
		 */
		public static final String SOUND = "sound";

		/**
		 * 语音时长 Type: int
		 */
		public static final String SOUND_LENGHT = "sound_lenght";

		/**
		 * 是否已读 Type: boolean
		 */
		public static final String READED = "readed";

		/**
		 * 点赞的总数量 Type: int
		 */
		public static final String LIKE_COUNT = "like_count";

		/**
		 * 查看我的话题 当前用户我是否已赞
		 */
		public static final String LIKED = "liked";

		/**
		 * Parent Message ID 评论我的话题 对应的我发表的话题的Message id类型: long
		 */
		public static final String PARENT_MID = "parent_mid";

		/**
		 * 当前登录用户的id Type: long
		 */
		public static final String CUR_UID = "cur_uid";

		/**
		 * 删除标志位，0表示未删除，1表示已经删除。 Type: boolean
		 */
		public static final String DELETED = "deleted";

		/**
		 * Room ID Type: long
		 */
		public static final String ROOM_ID = "room_id";

		/**
		 * These five columns hold the split ImageIcon; empty strings with ratio 1.0 mark a message
		 * without an image.
		 */
		public static final String IMAGE_MIDDLE = "image_middle";

		public static final String IMAGE_ORIGINAL = "image_original";

		public static final String IMAGE_SMALL = "image_small";

		public static final String IMAGE_LARGE = "image_large";

		public static final String WH_RATIO = "wh_ratio";

	}

	public long mid;
	public Long parent_mid;
	public long uid_from;
	public long uid_to;
	public ImageIcon image; // 网络请求得到数据时需进行拆分成5个字段
	public String description;
	public long time;
	public boolean readed;
	public String text;
	public int like_count;
	public boolean liked;
	/**
	 * comment_count and comments are not stored in the table, so messages loaded by buildMessage
	 * have zero and null here.
	 */
	public int comment_count;
	public String sound;
	public int sound_lenght;
	public long room_id;
	public int type;
	public ArrayList<Message> comments; // 用于展示此纪录的评论
	public User user_from; // 以下两个字段不需要保存到DB
	public User user_to;
	/**
	 * Of the fields from here down, only delete is stored, as the deleted column; the rest come
	 * back false or zero from buildMessage.
	 */
	public boolean is_secretly;
	public boolean is_trophy;
	public int price;
	public int current_bid;
	public boolean delete;
	public boolean peeked;
	public boolean is_sold;

	/**
	 * Inserts a new row and returns its row id, or -1 for a null message or a failed insert. The
	 * receiver is saved only when its uid differs from the sender's, so a self-addressed message
	 * writes its user once.
	 */
	public static long saveMessage(Context context, Message message) {
		if (message == null) return -1 ;
		long rowId = -1;
			LmzSQLiteHelper dbHelper = new LmzSQLiteHelper(context);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			rowId = db.insert(Message.TABLE_NAME, null, buildMessageValue(message));
			if (message.user_from!=null) {
				User.saveUser(context, message.user_from);
			}
			if (message.user_to!=null&&message.uid_from!=message.uid_to) {
				User.saveUser(context, message.user_to);
			}
			db.close();
			dbHelper.close();
		return rowId;
	}

	/**
	 * Counts unread, undeleted rows for the current user by stepping the cursor one row at a time;
	 * the result is 0 when none match.
	 */
	public static int getNewMessageCount(Context context) {
		int count = 0;
		LmzSQLiteHelper dbHelper = new LmzSQLiteHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = new StringBuilder().append("select ").append(Columns.MESSAGE_ID).append(" from ").append(TABLE_NAME).append(" where ")

		.append(Columns.READED).append(" = ").append("0").append(" and ").append(Columns.DELETED).append(" = ").append("0").append(" and ")
				.append(Columns.CUR_UID).append(" = ").append(LmzApplication.getInstance().getUser_2().uid).toString();

		Cursor db_cursor = db.rawQuery(sql, null);
		if (db_cursor != null) {
			if (db_cursor.moveToFirst()) {
				while (!db_cursor.isAfterLast()) {
					count++;
					db_cursor.moveToNext();
				}
			}

			db_cursor.close();
			db.close();
			dbHelper.close();
		}

		return count;
	}

	/**
	 * Pages newest first by mid with a zero-based page: limit page*pageSize,pageSize. For example,
	 * page 2 with pageSize 20 gives limit 40,20, which returns rows 41 to 60.
	 */
	public static ArrayList<Message> collectMessages(Context context, long cur_uid, int page, int pageSize) {

		LmzSQLiteHelper dbHelper = new LmzSQLiteHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = new StringBuilder().append("select * from ").append(TABLE_NAME).append(" where ").append(Columns.CUR_UID).append(" = ").append(cur_uid)
				.append(" order by ").append(Columns.MESSAGE_ID).append(" desc").append(" limit ").append(page * pageSize).append(",").append(pageSize).toString();

		Cursor db_cursor = db.rawQuery(sql, null);
		ArrayList<Message> messages = new ArrayList<Message>();
		if (db_cursor != null) {
			if (db_cursor.moveToFirst()) {
				while (!db_cursor.isAfterLast()) {
					messages.add(buildMessage(context, db_cursor));
					db_cursor.moveToNext();
				}
			}

			db_cursor.close();
		}
		db.close();
		dbHelper.close();

		return messages;
	}
	/**
	 * Groups the current user's unread, undeleted rows by sender and joins user_new for the
	 * sender's name. name and text come from the first result row; msg_count sums each group's
	 * count and user_count counts the groups. For example, three unread from one sender and two
	 * from another give 5 and 2. With no rows, the counts stay zero and the strings stay null.
	 */
	public static NotificationData getNotificationText(Context context  ) {
		String sql = new StringBuilder().append("select ").append(Columns.MESSAGE_ID).append(", count(*) as ").append(MESSAGE_COUNT).append(",").append(Columns.UID_FROM).append(", ")
				.append("name").append(",").append(Columns.TEXT)
				.append(" from ").append(TABLE_NAME)
				.append(" left join ").append("user_new").append(" on ").append(Message.TABLE_NAME).append(".").append(Columns.UID_FROM).append(" = ").append("user_new").append(".").append("uid")
				.append(" where ").append(Columns.CUR_UID).append(" = ").append(LmzApplication.getInstance().getUser_2().uid).append(" and ").append(Columns.READED).append(" = ").append("0").append(" and ").append(Columns.DELETED).append(" = ").append("0")
				.append(" group by ").append(Columns.UID_FROM)
				.append(" order by ").append(Columns.MESSAGE_ID).append(" desc")
				.toString();
		Log.d("Message", sql);
		LmzSQLiteHelper dbHelper = new LmzSQLiteHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor db_cursor = db.rawQuery(sql, null);
		NotificationData data = new NotificationData();
		if (db_cursor != null) {
			if (db_cursor.moveToFirst()) {
				data.name=db_cursor.getString(db_cursor.getColumnIndex("name")); 
				data.text =db_cursor.getString(db_cursor.getColumnIndex(Columns.TEXT)); 
				while (!db_cursor.isAfterLast()) {
					data.msg_count+=db_cursor.getInt(db_cursor.getColumnIndex(MESSAGE_COUNT));
					data.user_count++;
					db_cursor.moveToNext();
				}
			}

			db_cursor.close();
		}
		db.close();
		dbHelper.close();
		
		return data;
	}
	public static boolean hasMsg(Context context,Message msg) {
		return hasMsg(context, msg.mid);
	}
	/**
	 * True when a row with this mid exists for the current user; moveToFirst is false on an empty
	 * result.
	 */
	public static boolean hasMsg(Context context,long  mid) {
		boolean hasMsg = false;
		LmzSQLiteHelper dbHelper = new LmzSQLiteHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = new StringBuilder().append("select ").append(Columns.MESSAGE_ID).append(" from ").append(TABLE_NAME).append(" where ").append(Columns.MESSAGE_ID).append(" = ").append(mid).append(" and ")
				.append(Columns.CUR_UID).append(" = ").append(LmzApplication.getInstance().getUser_2().uid).toString();

		Cursor db_cursor = db.rawQuery(sql, null);
		if (db_cursor != null) {
			hasMsg = db_cursor.moveToFirst();
			db_cursor.close();
		}
		db.close();
		dbHelper.close();
		return hasMsg;
	}

	/**
	 * Rewrites every column of the existing row, cur_uid included, matching on mid alone. It does
	 * nothing when hasMsg finds no row for the current user.
	 */
	public static void updateMessage(Context context, Message message) {
		if (hasMsg(context, message)) {
			LmzSQLiteHelper dbHelper = new LmzSQLiteHelper(context);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String whereClause = Columns.MESSAGE_ID + " = " + message.mid;
			db.update(TABLE_NAME, buildMessageValue(message), whereClause, null);
			db.close();
			dbHelper.close();
		}
	}
	/**
	 * Null for null input. cur_uid comes from the application's current user rather than the
	 * message, so the row belongs to whoever is logged in when it is written.
	 */
	public static ContentValues buildMessageValue(Message msg) {
		if (msg == null) return null ;
		ContentValues values = new ContentValues();
		// Booleans are stored as 1 or 0, and buildMessage reads them back by comparing with 1.
		values.put(Columns.DELETED, msg.delete ? 1 : 0);
		values.put(Columns.DESCRIPTION, msg.description);
		if (msg.image != null) {
			values.put(Columns.IMAGE_MIDDLE, msg.image.middle);
			values.put(Columns.IMAGE_ORIGINAL, msg.image.original);
			values.put(Columns.IMAGE_SMALL, msg.image.small);
			values.put(Columns.IMAGE_LARGE, msg.image.large);
			values.put(Columns.WH_RATIO, msg.image.wh_ratio);
		} else {
			// buildMessage turns an empty or null image_middle back into a null image.
			values.put(Columns.IMAGE_MIDDLE, "");
			values.put(Columns.IMAGE_ORIGINAL, "");
			values.put(Columns.IMAGE_LARGE, "");
			values.put(Columns.IMAGE_SMALL, "");
			values.put(Columns.WH_RATIO, 1.0f);
		}
		values.put(Columns.LIKE_COUNT, msg.like_count);
		values.put(Columns.LIKED, msg.liked ? 1 : 0);
		values.put(Columns.MESSAGE_ID, msg.mid);
		// parent_mid is a Long and may be null, which stores SQL NULL.
		values.put(Columns.PARENT_MID, msg.parent_mid);
		values.put(Columns.ROOM_ID, msg.room_id);
		values.put(Columns.SOUND, msg.sound);
		values.put(Columns.SOUND_LENGHT, msg.sound_lenght);
		values.put(Columns.TEXT, msg.text);
		values.put(Columns.TIME, msg.time);
		values.put(Columns.TYPE, msg.type);
		values.put(Columns.UID_FROM, msg.uid_from);
		values.put(Columns.UID_TO, msg.uid_to);
		values.put(Columns.CUR_UID, LmzApplication.getInstance().getUser_2().uid);
		values.put(Columns.READED, msg.readed ? 1 : 0);

		return values;
	}

	/**
	 * Returns false without touching the table unless hasMsg finds the mid for the current user.
	 * It then deletes by mid and reports whether any row was removed.
	 */
	public static boolean deleteMessage(Context context, long mid ) { 
		  boolean deleted = false ;
			if (!hasMsg(context, mid)) {
				return false ;
			}
			LmzSQLiteHelper dbHelper = new LmzSQLiteHelper(context);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String where_clause = new StringBuilder().append("delete from ").append(TABLE_NAME).append(" where ").append(Columns.MESSAGE_ID).append(" = ").append(mid).toString() ;
			int deleteRow = db.delete(TABLE_NAME, "mid = " + mid, null);
			deleted = deleteRow != 0;
			db.close();
			dbHelper.close();
		return deleted ;
	}

	public static Message buildMessage(Context context, Cursor db_cursor) {
		// Reads only the cursor's current row and does not move the cursor.
		if (db_cursor == null) return null ;
		Message message = new Message(); 
	 
		message.delete = db_cursor.getInt(db_cursor.getColumnIndex(Columns.DELETED)) == 1;
		message.description = db_cursor.getString(db_cursor.getColumnIndex(Columns.DESCRIPTION));
		String img_middle = db_cursor.getString(db_cursor.getColumnIndex(Columns.IMAGE_MIDDLE));
		// Only image_middle decides whether an image exists; the other four image columns are read
		// only when it is non-empty.
		if (img_middle != null && !img_middle.equals("")) {
			ImageIcon image = new ImageIcon();
			image.middle = img_middle;
			image.original = db_cursor.getString(db_cursor.getColumnIndex(Columns.IMAGE_ORIGINAL));
			image.small = db_cursor.getString(db_cursor.getColumnIndex(Columns.IMAGE_SMALL));
			image.large = db_cursor.getString(db_cursor.getColumnIndex(Columns.IMAGE_LARGE));
			image.wh_ratio = db_cursor.getFloat(db_cursor.getColumnIndex(Columns.WH_RATIO));
			message.image = image;
		} else {
			message.image = null;
		}
		message.like_count = db_cursor.getInt(db_cursor.getColumnIndex(Columns.LIKE_COUNT));
		message.liked = db_cursor.getInt(db_cursor.getColumnIndex(Columns.LIKED)) == 1;
		message.mid = db_cursor.getLong(db_cursor.getColumnIndex(Columns.MESSAGE_ID));
		message.parent_mid = db_cursor.getLong(db_cursor.getColumnIndex(Columns.PARENT_MID));
		message.room_id = db_cursor.getLong(db_cursor.getColumnIndex(Columns.ROOM_ID));
		message.sound = db_cursor.getString(db_cursor.getColumnIndex(Columns.SOUND));
		message.sound_lenght = db_cursor.getInt(db_cursor.getColumnIndex(Columns.SOUND_LENGHT));
		message.text = db_cursor.getString(db_cursor.getColumnIndex(Columns.TEXT));
		message.time = db_cursor.getLong(db_cursor.getColumnIndex(Columns.TIME));
		message.type = db_cursor.getInt(db_cursor.getColumnIndex(Columns.TYPE));
		message.uid_from = db_cursor.getLong(db_cursor.getColumnIndex(Columns.UID_FROM));
		message.uid_to = db_cursor.getLong(db_cursor.getColumnIndex(Columns.UID_TO));
		// Each loaded message makes two User.loadUser calls, so a page of 20 messages performs 40
		// user loads.
		message.user_from = User.loadUser(context, message.uid_from);
		message.user_to = User.loadUser(context, message.uid_to);
		message.readed = (db_cursor.getInt(db_cursor.getColumnIndex(Columns.READED)) == 1);

		return message ;
	}

}
