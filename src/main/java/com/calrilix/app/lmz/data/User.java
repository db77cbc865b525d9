/*
 * Holds a user's profile and saves it to the SQLite table user_new, one row per uid, through
 * LmzSQLiteHelper. saveUser asks hasUser whether a row exists and then updates or inserts it, and
 * buildUserValues flattens nested objects (event membership, images, school, province, third-party
 * bindings) into columns. loadUser and buildUser reverse that for one row, but only the stored
 * columns come back, so counts such as level or trophy_count are not kept. Each method opens its
 * own helper and closes it before returning.
 */
package com.calrilix.app.lmz.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.calrilix.app.lmz.db.LmzSQLiteHelper;

import java.io.Serializable;
import java.util.ArrayList;

/** 
 * @Name 		User
 * @Description user data
 */

public class User implements Serializable {
	/**
	 * Table queried and written by every database method in this class.
	 */
	public static final String TABLE_NAME = "user_new";
	private static final long serialVersionUID = 1L;
	
	public String bio;//introduction
	public String birthday;
	public int blood_group;
	public int commission;
	public int credits;
	public int charm_point;
	public int wealth_point;
	public long uid;
	public int score;
	public int order;
	public Event event_inf;
	public int trophy_count;
	public int vote_count;
	public int trophy_like_count;
	public City city;
	public long room_id;
	public int level;
	public int photo_like_count;
	public int sound_count;
	public int bid_starting_price;
	public int sound_like_count;
	public Province province;
	public ArrayList<Message> message;
	public long silent_time_end;
	public boolean notification_switch;
	public int zodiac_sign;
	public boolean gender;
	public boolean online;
	public boolean is_following;
	public ImageIcon home_bg;
	public int following_count;
	public int photo_count;
	public String name;
	public School school;
	public long silent_time_begin;
	public int like_count;
	public MemberInf event_member;
	public boolean blocked;
	public int fans_count;
	public int gift_count;
	public int room_online_user_count;
	public ArrayList<ThirdBindInf> bindings;
	public ImageIcon icon;
	public boolean is_event_member;
	
	
	
	
	/**
	 * Synchronized on the class, so concurrent saveUser calls run one at a time. It returns -1 for
	 * a null user; otherwise it returns the update's affected-row count or the insert's new row
	 * id, which is -1 if the insert fails.
	 */
	public static synchronized long saveUser(final Context context, final User user) {
		long ret = -1;
		if (user == null) {
			return ret;
		}
		LmzSQLiteHelper sqlHelper = new LmzSQLiteHelper(context);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		
		// hasUser opens and closes its own connection, separate from db opened above.
		if (hasUser(context, user)) {
			//数据库中已经保存有该用户信息
			ret = db.update(TABLE_NAME, buildUserValues(user), Columns.UID + " = " + user.uid, null);
		} else {
			//数据库中没有保存该用户信息
			ret = db.insert(TABLE_NAME, null, buildUserValues(user));
		}
		
		db.close();
		sqlHelper.close();
		
		return ret;
	}
	
	/**
	 * Does nothing when no row with this uid exists, and reports no result. The user must not be
	 * null, because hasUser reads user.uid.
	 */
	public static void updateUser(final Context context, final User user) {
		if (!hasUser(context, user)) {
			return;
		}
		LmzSQLiteHelper sqlHelper = new LmzSQLiteHelper(context);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		
		db.update(TABLE_NAME, buildUserValues(user), Columns.UID + " = " + user.uid, null);
		
		db.close();
		sqlHelper.close();
	}
	
	/**
	 * Runs "select uid from user_new where uid = <uid>" and returns true when at least one row
	 * matches. The uid is a long appended to the SQL, so no quoting is needed.
	 */
	public static boolean hasUser(final Context context, final User user) {
		LmzSQLiteHelper sqlHelper = new LmzSQLiteHelper(context);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		
		StringBuilder sql = new StringBuilder();
		sql.append("select ").append(Columns.UID).append(" from ").append(TABLE_NAME);
		sql.append(" where ").append(Columns.UID).append(" = ").append(user.uid);
		
		Cursor c = db.rawQuery(sql.toString(), null);
		boolean ret = false;
		
		if (c != null) {
			// moveToFirst is false on an empty cursor, so no match gives false.
			ret = c.moveToFirst() && !c.isAfterLast();
			
			c.close();
			db.close();
			sqlHelper.close();
		}
		
		return ret;
	}
	
	/**
	 * Column names of user_new; BaseColumns adds the _ID and _COUNT names.
	 */
	public class Columns implements BaseColumns {
		public static final String BIO = "bio";
		public static final String BIRTHDAY = "birthday";
		public static final String BLOOD_GROUP = "blood_group";
		public static final String COMMISSION = "commission";
		public static final String CREDITS = "credits";
		public static final String UID = "uid";
		public static final String CITY_ID = "city_id";
		public static final String CITY_NAME = "city_name";
		public static final String ROOM_ID = "room_id";
		public static final String SILENT_TIME_END = "silent_time_end";
		public static final String NOTIFICATION_SWITCH = "notification_switch";
		public static final String ZODIAC_SIGN = "zodiac_sign";
		public static final String GENDER = "gender";
		public static final String IS_FOLLOWING = "is_following";
		public static final String PROVINCE_ID = "province_id";
		public static final String PROVINCE_NAME = "province_name";
		public static final String CITY_BELONG = "city_belong";
		public static final String HOME_BG_MIDDLE = "home_bg_middle";
		public static final String HOME_BG_ORIGINAL = "home_bg_original";
		public static final String HOME_BG_SMALL = "home_bg_small";
		public static final String HOME_BG_LARGE = "home_bg_large";
		public static final String PHOTO_COUNT = "photo_count";
		public static final String NAME = "name";
		public static final String SCHOOL_ID = "school_id";
		public static final String SCHOOL_NAME = "school_name";
		public static final String SILENT_TIME_BEGIN = "silent_time_begin";
		public static final String LIKE_COUNT = "like_count";
		public static final String IS_EVENT_MEMBER = "is_event_member";
		public static final String MEMBER_LAST_ORDER = "member_last_order";
		public static final String MEMBER_SCORE = "member_score";
		public static final String MEMBER_LAST_SCORE = "member_last_score";
		public static final String MEMBER_ORDER = "member_order";
		public static final String EVENT_ID = "event_id";
		public static final String FANS_COUNT = "fans_count";
		public static final String GIFT_COUNT = "gift_count";
		public static final String ICON_MIDDLE = "icon_middle";
		public static final String ICON_ORIGINAL = "icon_original";
		public static final String ICON_SMALL = "icon_small";
		public static final String ICON_LARGE = "icon_large";
		public static final String SINA_STATE = "sina_state";
		public static final String QQ_WEIBO_STATE = "qq_weibo_state";
		public static final String RENREN_STATE = "renren_state";
		public static final String KAIXIN_STATE = "kaixin_state";
		public static final String QQ_STATE = "qq_state";
	}
	
	/**
	 * Returns null for a null user. Booleans are stored as 1 or 0 so buildUser can read them with
	 * getInt(...) == 1. Any group whose source object is null is left out, so an update keeps
	 * whatever those columns held before.
	 */
	public static ContentValues buildUserValues(User user) {
		ContentValues values = null;
		
		if (user == null) {
			return values;
		}
		
		values = new ContentValues();
		values.put(Columns.BIO, user.bio);
		values.put(Columns.BIRTHDAY, user.birthday);
		values.put(Columns.BLOOD_GROUP, user.blood_group);
		values.put(Columns.COMMISSION, user.commission);
		values.put(Columns.CREDITS, user.credits);
		values.put(Columns.IS_EVENT_MEMBER, user.is_event_member ? 1 : 0);
		// Event columns are written only when the flag is set and event_member is present, which
		// matches buildUser reading them only when the flag is 1.
		if (user.is_event_member && user.event_member != null) {
			values.put(Columns.EVENT_ID, user.event_member.event_id);
			values.put(Columns.MEMBER_LAST_ORDER, user.event_member.last_order);
			values.put(Columns.MEMBER_LAST_SCORE, user.event_member.last_score);
			values.put(Columns.MEMBER_ORDER, user.event_member.order);
			values.put(Columns.MEMBER_SCORE, user.event_member.score);
		}
		values.put(Columns.FANS_COUNT, user.fans_count);
		values.put(Columns.GENDER, user.gender ? 1 : 0);
		values.put(Columns.GIFT_COUNT, user.gift_count);
		if (user.home_bg != null) {
			values.put(Columns.HOME_BG_MIDDLE, user.home_bg.middle);
			values.put(Columns.HOME_BG_ORIGINAL, user.home_bg.original);
			values.put(Columns.HOME_BG_SMALL, user.home_bg.small);
			values.put(Columns.HOME_BG_LARGE, user.home_bg.large);
		}
		if (user.icon != null) {
			values.put(Columns.ICON_MIDDLE, user.icon.middle);
			values.put(Columns.ICON_ORIGINAL, user.icon.original);
			values.put(Columns.ICON_SMALL, user.icon.small);
			values.put(Columns.ICON_LARGE, user.icon.large);
		}
		values.put(Columns.IS_FOLLOWING, user.is_following);
		// Maps third_party codes 1 to 5 onto their state columns and ignores other codes. If two
		// bindings share a code, the later one wins because put overwrites the key.
		if (user.bindings != null) {
			for (int i = 0; i < user.bindings.size(); i++) {
				ThirdBindInf inf = user.bindings.get(i);
				switch(inf.third_party) {
				case 1://sina weibo
					values.put(Columns.SINA_STATE, inf.status);
					break;
				case 2://qq weibo
					values.put(Columns.QQ_WEIBO_STATE, inf.status);
					break;
				case 3://qq
					values.put(Columns.QQ_STATE, inf.status);
					break;
				case 4://renren
					values.put(Columns.RENREN_STATE, inf.status);
					break;
				case 5://kaixin
					values.put(Columns.KAIXIN_STATE, inf.status);
					break;
				}
			}
		}
		values.put(Columns.LIKE_COUNT, user.like_count);
		values.put(Columns.NAME, user.name);
		values.put(Columns.NOTIFICATION_SWITCH, user.notification_switch ? 1 : 0);
		values.put(Columns.PHOTO_COUNT, user.photo_count);
		if (user.province != null) {
			values.put(Columns.PROVINCE_ID, user.province.prov_id);
			values.put(Columns.PROVINCE_NAME, user.province.prov_name);
		} else {
			// -1 marks a missing province, and buildUser turns any negative id back into null.
			values.put(Columns.PROVINCE_ID, -1);
		}
		
		values.put(Columns.ROOM_ID, user.room_id);
		if (user.school != null) {
			values.put(Columns.SCHOOL_ID, user.school.school_id);
			values.put(Columns.SCHOOL_NAME, user.school.school_name);
		} else {
			// Same -1 marker for a missing school, read back as null by buildUser.
			values.put(Columns.SCHOOL_ID, -1);
		}
		values.put(Columns.SILENT_TIME_BEGIN, user.silent_time_begin);
		values.put(Columns.SILENT_TIME_END, user.silent_time_end);
		values.put(Columns.UID, user.uid);
		values.put(Columns.ZODIAC_SIGN, user.zodiac_sign);
		
		return values;
	}
	
	/**
	 * Returns null when no row has this uid. With more than one row, only the first is built.
	 */
	public static User loadUser(final Context context, final long uid) {
		LmzSQLiteHelper sqlHelper = new LmzSQLiteHelper(context);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		
		User user = null;
	
		StringBuilder sql = new StringBuilder();
		sql.append("select * from ").append(TABLE_NAME);
		sql.append(" where ").append(Columns.UID).append(" = ").append(uid);
		
		Cursor c = db.rawQuery(sql.toString(), null);
		
		if (c != null) {
			// The cursor must be positioned on a row before buildUser reads it.
			if (c.moveToFirst()) {
				user = buildUser(c);
			}
			c.close();
		}
		
		db.close();
		sqlHelper.close();
				
		return user;
	}
	
	/**
	 * Reads the cursor's current row without moving it and returns null only for a null cursor. It
	 * needs every column named below in the result, as "select *" in loadUser provides.
	 */
	public static User buildUser(Cursor c) {
		User user = null;
		
		if (c == null) {
			return user;
		}
		
		user = new User();
		user.bio = c.getString(c.getColumnIndex(Columns.BIO));
		user.birthday = c.getString(c.getColumnIndex(Columns.BIRTHDAY));
		user.blood_group = c.getInt(c.getColumnIndex(Columns.BLOOD_GROUP));
		user.commission = c.getInt(c.getColumnIndex(Columns.COMMISSION));
		user.credits = c.getInt(c.getColumnIndex(Columns.CREDITS));
		user.is_event_member = (c.getInt(c.getColumnIndex(Columns.IS_EVENT_MEMBER)) == 1);
		// Without the flag, event_member stays null even if event columns hold values.
		if (user.is_event_member) {
			MemberInf member_inf = new MemberInf();
			member_inf.event_id = c.getInt(c.getColumnIndex(Columns.EVENT_ID));
			member_inf.last_order = c.getInt(c.getColumnIndex(Columns.MEMBER_LAST_ORDER));
			member_inf.last_score = c.getInt(c.getColumnIndex(Columns.MEMBER_LAST_SCORE));
			member_inf.order = c.getInt(c.getColumnIndex(Columns.MEMBER_ORDER));
			member_inf.score = c.getInt(c.getColumnIndex(Columns.MEMBER_SCORE));
			user.event_member = member_inf;
		}
		user.fans_count = c.getInt(c.getColumnIndex(Columns.FANS_COUNT));
		user.gender = (c.getInt(c.getColumnIndex(Columns.GENDER)) == 1);
		user.gift_count = c.getInt(c.getColumnIndex(Columns.GIFT_COUNT));
		// home_bg and icon are always created, even when their columns are empty, and only the
		// middle, original and small sizes are read back.
		ImageIcon home_bg = new ImageIcon();
		home_bg.middle = c.getString(c.getColumnIndex(Columns.HOME_BG_MIDDLE));
		home_bg.original = c.getString(c.getColumnIndex(Columns.HOME_BG_ORIGINAL));
		home_bg.small = c.getString(c.getColumnIndex(Columns.HOME_BG_SMALL));
		user.home_bg = home_bg;
		ImageIcon icon = new ImageIcon();
		icon.middle = c.getString(c.getColumnIndex(Columns.ICON_MIDDLE));
		icon.original = c.getString(c.getColumnIndex(Columns.ICON_ORIGINAL));
		icon.small = c.getString(c.getColumnIndex(Columns.ICON_SMALL));
		user.icon = icon;
		user.is_following = (c.getInt(c.getColumnIndex(Columns.IS_FOLLOWING)) == 1);
		// Bindings are always rebuilt as five entries in a fixed order (kaixin 5, qq 3, qq weibo
		// 2, renren 4, sina 1), whatever was saved.
		user.bindings = new ArrayList<ThirdBindInf>();
		ThirdBindInf inf1 = new ThirdBindInf();
		inf1.third_party = 5;//kaixin
		inf1.status = c.getInt(c.getColumnIndex(Columns.KAIXIN_STATE));
		user.bindings.add(inf1);
		ThirdBindInf inf2 = new ThirdBindInf();
		inf2.third_party = 3;//qq
		inf2.status = c.getInt(c.getColumnIndex(Columns.QQ_STATE));
		user.bindings.add(inf2);
		ThirdBindInf inf3 = new ThirdBindInf();
		inf3.third_party = 2;//qq weibo
		inf3.status = c.getInt(c.getColumnIndex(Columns.QQ_WEIBO_STATE));
		user.bindings.add(inf3);
		ThirdBindInf inf4 = new ThirdBindInf();
		inf4.third_party = 4;//renren
		inf4.status = c.getInt(c.getColumnIndex(Columns.RENREN_STATE));
		user.bindings.add(inf4);
		ThirdBindInf inf5 = new ThirdBindInf();
		inf5.third_party = 1;//sina weibo
		inf5.status = c.getInt(c.getColumnIndex(Columns.SINA_STATE));
		user.bindings.add(inf5);
		user.like_count = c.getInt(c.getColumnIndex(Columns.LIKE_COUNT));
		user.name = c.getString(c.getColumnIndex(Columns.NAME));
		user.notification_switch = (c.getInt(c.getColumnIndex(Columns.NOTIFICATION_SWITCH)) == 1);
		user.photo_count = c.getInt(c.getColumnIndex(Columns.PHOTO_COUNT));
		user.room_id = c.getLong(c.getColumnIndex(Columns.ROOM_ID));
		int school_id = c.getInt(c.getColumnIndex(Columns.SCHOOL_ID));
		// Example: a stored -1 gives school == null, while 0 or more builds a School with the
		// stored name.
		if (school_id < 0) {
			user.school = null;
		} else {
			School school = new School();
			school.school_id = school_id;
			school.school_name = c.getString(c.getColumnIndex(Columns.SCHOOL_NAME));
			user.school = school;
		}
		
		int province_id = c.getInt(c.getColumnIndex(Columns.PROVINCE_ID));
		if (province_id < 0) {
			user.province = null;
		} else {
			Province province = new Province();
			province.prov_id = province_id;
			province.prov_name = c.getString(c.getColumnIndex(Columns.PROVINCE_NAME));
			user.province = province;
		}
		user.silent_time_begin = c.getLong(c.getColumnIndex(Columns.SILENT_TIME_BEGIN));
		user.silent_time_end = c.getLong(c.getColumnIndex(Columns.SILENT_TIME_END));
		user.uid = c.getLong(c.getColumnIndex(Columns.UID));
		user.zodiac_sign = c.getInt(c.getColumnIndex(Columns.ZODIAC_SIGN));
		
		return user;
	}
}
