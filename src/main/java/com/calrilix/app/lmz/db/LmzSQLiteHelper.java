/*
 * Creates and upgrades the local SQLite store of messages, user profiles and video drafts.
 * SQLiteOpenHelper calls onCreate when no database file exists and onUpgrade when the stored
 * version is below DATABASE_VERSION. onCreate builds three CREATE TABLE statements and one unique
 * index with StringBuilder and runs each one. onUpgrade steps through each version number from
 * oldVersion to newVersion inclusive. newVersion is 15 here and every number other than 7 and 8
 * drops the three tables and reruns onCreate, so every upgrade ends with those tables rebuilt
 * empty.
 */
package com.calrilix.app.lmz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LmzSQLiteHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper stores this number in the database file; raising it makes the next open
	 * call onUpgrade with the old and new numbers.
	 */
	public static final int DATABASE_VERSION = 15;

	public static final String DATABASE_NAME = "lmz_new.db";

	public LmzSQLiteHelper(Context context) {
		// A null CursorFactory makes queries return the default cursor type.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("LmzSQLiteHelper", "onCreate");

		// message table
		StringBuilder sb0 = new StringBuilder();
		// Columns declared as big integer get INTEGER affinity in SQLite because the type name
		// contains INT, so they hold 64-bit values such as ids and times.
		sb0.append("create table if not exists ").append("message_new")
				.append("(").append("_id")
				.append(" integer primary key autoincrement,")
				.append("deleted").append(" integer,")
				.append("description").append(" text,")
				.append("image_middle").append(" text,")
				.append("image_original").append(" text,")
				.append("image_small").append(" text,")
				.append("image_large").append(" text,")
				.append("like_count").append(" integer,")
				.append("liked").append(" integer,")
				.append("mid").append(" big integer,")
				.append("parent_mid").append(" big integer,")
				.append("room_id").append(" big integer,")
				.append("sound").append(" text,")
				.append("sound_lenght").append(" integer,")
				.append("text").append(" text,")
				.append("time").append(" big integer,")
				.append("type").append(" integer,")
				.append("uid_from").append(" big integer,")
				.append("cur_uid").append(" big integer,")
				.append("readed").append(" integer,")
				.append("wh_ratio").append(" real,")
				.append("uid_to").append(" big integer)");
		db.execSQL(sb0.toString());
		sb0 = new StringBuilder();
		// The unique index allows each mid only once per cur_uid, so the same message may be
		// stored for different local users, but a second insert of an existing pair violates the
		// constraint.
		sb0.append("create unique index if not exists [")
				.append("idx_mid_uid").append("] on [")
				.append("message_new").append("] ([")
				.append("cur_uid").append("], [")
				.append("mid").append("])");
		db.execSQL(sb0.toString());

		// user table
		sb0 = new StringBuilder();
		// uid is declared unique, so each user has at most one row in this table.
		sb0.append("create table if not exists ").append("user_new")
				.append(" (").append("_id")
				.append(" integer primary key autoincrement,")
				.append("bio").append(" text,")
				.append("birthday").append(" text,")
				.append("blood_group").append(" integer,")
				.append("city_belong").append(" integer,")
				.append("city_id").append(" integer,")
				.append("city_name").append(" text,")
				.append("commission").append(" integer,")
				.append("credits").append(" integer,")
				.append("event_id").append(" integer,")
				.append("fans_count").append(" integer,")
				.append("gender").append(" integer,")
				.append("gift_count").append(" integer,")
				.append("home_bg_middle").append(" text,")
				.append("home_bg_original").append(" text,")
				.append("home_bg_small").append(" text,")
				.append("home_bg_large").append(" text,")
				.append("icon_middle").append(" text,")
				.append("icon_original").append(" text,")
				.append("icon_small").append(" text,")
				.append("icon_large").append(" text,")
				.append("is_event_member").append(" integer,")
				.append("is_following").append(" integer,")
				.append("kaixin_state").append(" integer,")
				.append("like_count").append(" integer,")
				.append("member_last_order").append(" integer,")
				.append("member_last_score").append(" integer,")
				.append("member_order").append(" integer,")
				.append("member_score").append(" integer,")
				.append("name").append(" text,")
				.append("notification_switch").append(" integer,")
				.append("photo_count").append(" integer,")
				.append("province_id").append(" integer,")
				.append("province_name").append(" text,")
				.append("qq_state").append(" integer,")
				.append("qq_weibo_state").append(" integer,")
				.append("renren_state").append(" integer,")
				.append("room_id").append(" big integer,")
				.append("school_id").append(" integer,")
				.append("school_name").append(" text,")
				.append("silent_time_begin")
				.append(" big integer,")
				.append("silent_time_end").append(" big integer,")
				.append("sina_state").append(" integer,")
				.append("uid").append(" big integer unique,")
				.append("zodiac_sign").append(" integer)");
		db.execSQL(sb0.toString());

		// video draft table
		sb0 = new StringBuilder();
		sb0.append("create table if not exists ")
				.append("video_draft").append(" (")
				.append("_id")
				.append(" integer primary key autoincrement,")
				.append("name").append(" text,")
				.append("uid").append(" big integer,")
				.append("time").append(" big integer)");
		db.execSQL(sb0.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: an upgrade from 6 to 15 runs step 6 (drop and recreate), step 7 (rebuild the
		// old message table), step 8 (nothing), then steps 9 to 15, each dropping and recreating
		// again.
		for (int i = oldVersion; i <= newVersion; i++) {
			switch (i) {
			case 7:
				db.beginTransaction();
				// Case 7 works on the older table named message, not message_new: it builds
				// message0 with the target layout, copies the rows, and swaps the new table in
				// under the original name.
				String table = "message";
				db.execSQL("CREATE TABLE "
						+ table
						+ "0 (_id integer primary key autoincrement, mid big integer, uid_from big integer,"
						+ "uid_to big integer,room_id big integer,type integer,time big integer,text text,description text, uid_with big integer,"
						+ "image_small text,image_middle text,image_large text,image_original text,cur_uid big integer)");
				// select * copies by column position, so the old message table must have the same
				// number of columns, in the same order, as message0, or this statement fails.
				db.execSQL("insert into " + table + "0 select * from " + table);
				// The old table is kept as message1 only until the new one has taken its name, and
				// then it is dropped.
				db.execSQL("alter table " + table + " rename to " + table + "1");
				db.execSQL("alter table " + table + "0 rename to " + table);
				db.execSQL("DROP TABLE IF EXISTS " + table + "1");
				// The index is created after the swap because dropping message1 also drops any
				// index that belonged to the old table.
				db.execSQL("CREATE UNIQUE INDEX if not exists [idx_mid] ON [" + table + "] ([cur_uid], [mid])");
				// Marking the transaction successful before endTransaction commits every statement
				// since beginTransaction; ending it without the mark would roll them back.
				db.setTransactionSuccessful();
				db.endTransaction();
				break;
			case 8:
				break;
			default:
				// The default branch covers every version number except 7 and 8, including
				// oldVersion itself and newVersion 15.
				db.execSQL("DROP TABLE IF EXISTS " + "message_new");
				db.execSQL("DROP TABLE IF EXISTS " + "user_new");
				db.execSQL("DROP TABLE IF EXISTS " + "video_draft");
				onCreate(db);
				break;
			}
		}
		Log.d("LmzSQLiteHelper", "onUpgrade");
	}

}
