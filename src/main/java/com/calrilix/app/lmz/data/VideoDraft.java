/*
 * Stores video drafts in the SQLite table video_draft, where each row's name is the path of a
 * video file and time orders the drafts. addDraft saves a row under the uid of the user currently
 * held by LmzApplication, and collectDrafts lists that user's drafts newest first. collectDrafts
 * also removes rows whose file no longer exists. deleteDraft removes both the row and the file.
 */
package com.calrilix.app.lmz.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.db.LmzSQLiteHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/** 
 * @Name 		VideoDraft
 * @Description Video data
 */

public class VideoDraft implements Serializable {
	public static final String TABLE_NAME = "video_draft";
	private static final long serialVersionUID = 1L;
	public String name;
	public long time;// record video generation time, used for sorting
	public long uid;

	/**
	 * Deletes every row whose name matches, using a bound argument, then deletes the file at that
	 * path if it is a regular file. It returns the number of rows removed.
	 */
	public static int deleteDraft(Context context, String name) {
		LmzSQLiteHelper sqLiteHelper = new LmzSQLiteHelper(context);
		SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
		int i = db.delete("video_draft", "name =?", new String[] { name });
		File file = new File(name);
		if (file != null && file.exists() && file.isFile()) {
			file.delete();
		}
		db.close();
		sqLiteHelper.close();
		return i;
	}

	/**
	 * Returns the new row id, or -1 if the insert fails.
	 */
	public static long addDraft(Context context, VideoDraft vd) {
		LmzSQLiteHelper sqLiteHelper = new LmzSQLiteHelper(context);
		SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
		long result = db.insert("video_draft", null, buildDraftValue(vd));
		db.close();
		sqLiteHelper.close();
		return result;
	}

	public class Columns implements BaseColumns {

		public static final String NAME = "name";
		public static final String TIME = "time";
		public static final String UID = "uid";

	}

	public static ContentValues buildDraftValue(VideoDraft vd) {// 将video_draft的Data
																// 类型转换成
																// ContentValue
																// 类型。
		ContentValues values = new ContentValues();
		values.put(Columns.NAME, vd.name);
		values.put(Columns.TIME, vd.time);
		// The uid comes from the current application user, not from vd.uid.
		values.put(Columns.UID, LmzApplication.getInstance().getUser_2().uid);
		return values;
	}

	public static VideoDraft buildVideoDraft(Context context, Cursor c) { // 将cursor转换成
																			// VideoDraft
																			// 类型
		VideoDraft vd = null;
		if (c == null) {
			return vd;
		}
		vd = new VideoDraft();
		// uid is not read here, so vd.uid stays 0 in drafts built from a cursor.
		vd.name = c.getString(c.getColumnIndex(Columns.NAME));
		vd.time = c.getLong(c.getColumnIndex(Columns.TIME));
		return vd;
	}

	public static ArrayList<VideoDraft> collectDrafts(Context context) {

		LmzSQLiteHelper sqLiteHelper = new LmzSQLiteHelper(context);
		SQLiteDatabase db = sqLiteHelper.getReadableDatabase();

		StringBuilder sql = new StringBuilder();
		sql.append("select * from ").append(TABLE_NAME);
		sql.append(" where ").append(Columns.UID).append(" = ").append(""
				+ LmzApplication.getInstance().getUser_2().uid);
		// Newest first: the highest time comes first.
		sql.append(" order by ").append(Columns.TIME).append(" desc");

		Cursor c = db.rawQuery(sql.toString(), null); // db 中的所有draft
		ArrayList<VideoDraft> draft = new ArrayList<VideoDraft>();

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					// After a successful moveToFirst this does not trigger, but it keeps the loop
					// from reading past the last row.
					if (c.isAfterLast()) {
						break;
					}
					VideoDraft vd = buildVideoDraft(context, c);
					File file = new File(vd.name);
					// Only existing regular files are returned. The deleteDraft call below opens
					// its own connection while this cursor is still open.
					if (file != null && file.exists() && file.isFile()) {
						draft.add(vd);
					} else {
						// the file is gone, drop the stale record
						deleteDraft(context, vd.name);
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		db.close();
		sqLiteHelper.close();
		return draft;
	}

}
