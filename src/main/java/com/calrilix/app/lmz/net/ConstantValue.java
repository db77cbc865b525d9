/*
 * Static constants shared by the request classes and the app: server base addresses, HTTP method
 * tags, message-type and third-party codes, template tokens and parallel gift tables. The class is
 * abstract and holds only static members, so it is read rather than instantiated. Request
 * subclasses build url from BASE_URI and set httpMethod from the HTTP_ tags.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.GiftGetInf;

public abstract class ConstantValue {

	public static final String CHARSET = "UTF-8";

	/**
	 * Read only while BASE_URI and MESSAGE_SUB_URL are initialised, so changing it later leaves
	 * both addresses as they were; a set system property overrides it either way.
	 */
	public static boolean DEBUG_SERVER = false;

	// The system properties lmz.base_uri and lmz.sub_url point the app at another server.
	public static final String BASE_URI = System.getProperty("lmz.base_uri", DEBUG_SERVER ? "http://203.0.113.10:8088"
			: "http://api.service.example:8088");

	public static final String MESSAGE_SUB_URL = System.getProperty("lmz.sub_url", DEBUG_SERVER ? "http://push.service.example:8020/sub"
			: "http://push.service.example:8020/sub");

	/**
	 * Values the request subclasses assign to their httpMethod field.
	 */
	public static final String HTTP_POST = "post";
	public static final String HTTP_GET = "get";
	public static final String HTTP_POST_MULTIPART = "post_multipart";

	public static final String LOC_ROOM_CHAT = "room_chat";
	public static final String LOC_ROOM_SHOW = "room_show";
	public static final String LOC_PRIVATE_CHAT = "private_chat";
	public static final String LOC_NEWS = "news";

	public static final int MESSAGE_TYPE_PRIVATE_MESSAGE = 0x0;
	public static final int MESSAGE_TYPE_ROOM_MESSAGE = 0x1;
	public static final int MESSAGE_TYPE_OLD_GIFT = 0x02;
	public static final int MESSAGE_TYPE_FEED = 0x03;
	public static final int MESSAGE_TYPE_SALE = 0x04;
	public static final int MESSAGE_TYPE_SALE_BANNER = 0x05;
	public static final int MESSAGE_TYPE_SALE_DEAL = 0x06;
	public static final int MESSAGE_TYPE_ID_WANT = 0x07;
	public static final int MESSAGE_TYPE_ID_SEND = 0x08;
	public static final int MESSAGE_TYPE_ID_BUY = 0x09;
	public static final int MESSAGE_TYPE_PROTECT_WANTED = 0x0a;
	public static final int MESSAGE_TYPE_LIKE = 0x0b;
	public static final int MESSAGE_TYPE_OLD_COMMENT = 0x0c;
	public static final int MESSAGE_TYPE_UPLOAD_PHOTO = 0x0d;
	public static final int MESSAGE_TYPE_VOTE = 0x0e;
	public static final int MESSAGE_TYPE_GIFT = 0x0f;
	/**
	 * COMMENT is 0x11 and VIDEO 0x10, so this group is not listed in numeric order; each code in
	 * it is distinct.
	 */
	public static final int MESSAGE_TYPE_COMMENT = 0x11;
	public static final int MESSAGE_TYPE_VIDEO = 0x10;
	
	public static final int THIRD_PARTY_SELF = 0x0;
	public static final int THIRD_PARTY_SINA = 0x1;
	public static final int THIRD_PARTY_QQWEIBO = 0x2;
	public static final int THIRD_PARTY_QQ = 0x3;
	public static final int THIRD_PARTY_RENREN = 0x4;
	public static final int THIRD_PARTY_KAIXIN = 0x5;
	public static final int THIRD_PARTY_TAOBAO = 0x6;

	public static final int DEVICER_ANDROID = 0x3;

	public static final int ERROR_CODE_SINA_TOKEN_INVALIAD = -201;

	/**
	 * Each token is a word wrapped in percent signs; matching must use the whole string, both
	 * signs included.
	 */
	public static final String PARAMS_DESCRIPTION = "%description%";
	public static final String PARAMS_TEXT = "%text%";
	public static final String PARAMS_CUR_BID = "%current_bid%";
	public static final String PARAMS_PRICE = "%price%";
	public static final String PARAMS_USER_FROM_NAME = "%user_from_name%";
	public static final String PARAMS_USER_TO_NAME = "%user_to_name%";
	public static final String PARAMS_GIFT_NAME = "%gift_name%";

	/**
	 * Twelve entries, so valid indices run from 0 to 11.
	 */
	public static final String[] CONSTELLATION = { "水瓶座", "双鱼座", "白羊座", "金牛座",
			"双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", };
	
	/**
	 * GIFT_NAMES, GIFT_DRAWABLES, GIFT_DRAWABLES_TRANSPARENT, GIFT_DIALOG_BG, GIFT_PRICE and
	 * GIFT_IDS are parallel six-entry arrays: index i describes the same gift in each, so adding
	 * or reordering a gift means editing all of them together.
	 */
	public static final String[] GIFT_NAMES = { "玫瑰","月季","百合","名牌手袋", "豪华跑车", "至尊豪宅"};
	
	public static final int[] GIFT_DRAWABLES = {
		R.drawable.gift_free_one,R.drawable.gift_free_two,R.drawable.gift_free_three,
		R.drawable.gift_one,R.drawable.gift_two,R.drawable.gift_three
	};
	
	public static final int[] GIFT_DRAWABLES_TRANSPARENT = {
		R.drawable.gift_free_one_t,R.drawable.gift_free_two_t, R.drawable.gift_free_three_t,
		R.drawable.gift_one_t,R.drawable.gift_two_t, R.drawable.gift_three_t,
	};
	
	public static final int[] GIFT_DIALOG_BG = {
		R.drawable.gift_free_one_bg,R.drawable.gift_free_two_bg,R.drawable.gift_free_three_bg,
		R.drawable.gift_one_bg, R.drawable.gift_two_bg, R.drawable.gift_three_bg
	};
	
	/**
	 * The first three prices are 0, matching the GIFT_FREE_ indices 0 to 2; indices 3 to 5 cost
	 * 100, 200 and 300.
	 */
	public static final int[] GIFT_PRICE = new int[] {0,0,0,100,200,300};
	
	public static final int[] GIFT_IDS = new int[]{1,2,3,101,102,103};
	
	/**
	 * Static fields initialise in source order, so this array must stay below the tables it reads
	 * or it would hit null arrays; GIFTS[3], for example, takes id 101, GIFT_NAMES[3],
	 * GIFT_DRAWABLES[3] and price 100.
	 */
	public static final GiftGetInf[] GIFTS = new GiftGetInf[]{
		new GiftGetInf(GIFT_IDS[0],GIFT_NAMES[0],GIFT_DRAWABLES[0],GIFT_PRICE[0]),
		new GiftGetInf(GIFT_IDS[1],GIFT_NAMES[1],GIFT_DRAWABLES[1],GIFT_PRICE[1]),
		new GiftGetInf(GIFT_IDS[2],GIFT_NAMES[2],GIFT_DRAWABLES[2],GIFT_PRICE[2]),
		new GiftGetInf(GIFT_IDS[3],GIFT_NAMES[3],GIFT_DRAWABLES[3],GIFT_PRICE[3]),
		new GiftGetInf(GIFT_IDS[4],GIFT_NAMES[4],GIFT_DRAWABLES[4],GIFT_PRICE[4]),
		new GiftGetInf(GIFT_IDS[5],GIFT_NAMES[5],GIFT_DRAWABLES[5],GIFT_PRICE[5]),
	};
	
	/**
	 * Index constants into the parallel gift arrays and GIFTS, running from 0 to 5.
	 */
	public static final int GIFT_FREE_ONE = 0x0;
	public static final int GIFT_FREE_TWO = 0x1;
	public static final int GIFT_FREE_THREE = 0x2;
	public static final int GIFT_ONE = 0x3;
	public static final int GIFT_TWO = 0x4;
	public static final int GIFT_THREE = 0x5;
}
