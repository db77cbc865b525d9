package com.calrilix.app.lmz.util;

import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.data.ClientText;
import com.calrilix.app.lmz.data.GiftGetInf;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.net.ConstantValue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	private static final TimeZone TIME_ZONE = TimeZone.getTimeZone("GMT+8");
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern BIRTHDAY = Pattern.compile("(\\d{4})(?:\\D+(\\d{1,2})(?:\\D+(\\d{1,2}))?)?");

	/**
	 * msg.time is a unix time in seconds.
	 */
	public static String getTime(Message msg, boolean flag) {
		return getTime(msg.time * 1000, flag);
	}

	/**
	 * time is in milliseconds (GMT+8, like LmzApplication.getDate). flag true is the chat
	 * timeline ("14:05", "昨天 14:05", "05-01 14:05", "2013-05-01 14:05"); false is a feed row
	 * ("刚刚", "5分钟前", "3小时前", "昨天 14:05", "05-01", "2013-05-01").
	 */
	public static String getTime(long time, boolean flag) {
		long now = System.currentTimeMillis();
		long diff = now - time;
		if (!flag) {
			if (diff < 60 * 1000L) {
				return "刚刚";
			}
			if (diff < 60 * 60 * 1000L) {
				return diff / (60 * 1000L) + "分钟前";
			}
		}
		Calendar today = Calendar.getInstance(TIME_ZONE, Locale.CHINESE);
		today.setTimeInMillis(now);
		Calendar then = Calendar.getInstance(TIME_ZONE, Locale.CHINESE);
		then.setTimeInMillis(time);
		if (sameDay(today, then)) {
			return flag ? format("HH:mm", time) : diff / (60 * 60 * 1000L) + "小时前";
		}
		int year = today.get(Calendar.YEAR);
		today.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(today, then)) {
			return "昨天 " + format("HH:mm", time);
		}
		if (year == then.get(Calendar.YEAR)) {
			return format(flag ? "MM-dd HH:mm" : "MM-dd", time);
		}
		return format(flag ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", time);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static String format(String pattern, long time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINESE);
		dateFormat.setTimeZone(TIME_ZONE);
		return dateFormat.format(new Date(time));
	}

	/**
	 * Chinese mobile number: 11 digits starting with 13 to 19.
	 */
	public static boolean isPhoneNumber(String number) {
		return number != null && PHONE.matcher(number.trim()).matches();
	}

	/**
	 * Text of the message for a location (ConstantValue.LOC_*). The template is the client text
	 * with text_id "location_type" (e.g. "news_14"); its %..% fields (ConstantValue.PARAMS_*) are
	 * filled from the message. Without a template the message text is returned.
	 */
	public static String replaceClientText(Message msg, String location) {
		String template = null;
		Map<String, ClientText> texts = LmzApplication.getInstance().getClientText();
		if (texts != null) {
			ClientText ct = texts.get(location + "_" + msg.type);
			if (ct != null) {
				template = ct.text;
			}
		}
		if (template == null) {
			return msg.text;
		}
		return template
				.replace(ConstantValue.PARAMS_DESCRIPTION, notNull(msg.description))
				.replace(ConstantValue.PARAMS_TEXT, notNull(msg.text))
				.replace(ConstantValue.PARAMS_CUR_BID, String.valueOf(msg.current_bid))
				.replace(ConstantValue.PARAMS_PRICE, String.valueOf(msg.price))
				.replace(ConstantValue.PARAMS_USER_FROM_NAME, msg.user_from == null ? "" : notNull(msg.user_from.name))
				.replace(ConstantValue.PARAMS_USER_TO_NAME, msg.user_to == null ? "" : notNull(msg.user_to.name))
				.replace(ConstantValue.PARAMS_GIFT_NAME, ConstantValue.GIFT_NAMES[GiftGetInf.getIndex(msg.price) % 6]);
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Age in whole years (GMT+8 today) from a birthday such as "1994-05-01", e.g. "20岁".
	 */
	public static String getAgeFromBirthday(String birthday) {
		Matcher m = BIRTHDAY.matcher(birthday);
		if (!m.find()) {
			return "未知年龄";
		}
		Calendar today = Calendar.getInstance(TIME_ZONE, Locale.CHINESE);
		int age = today.get(Calendar.YEAR) - Integer.parseInt(m.group(1));
		if (m.group(2) != null) {
			int month = Integer.parseInt(m.group(2));
			int day = m.group(3) == null ? 1 : Integer.parseInt(m.group(3));
			int nowMonth = today.get(Calendar.MONTH) + 1;
			if (nowMonth < month || (nowMonth == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
				age--;
			}
		}
		if (age < 0 || age > 150) {
			return "未知年龄";
		}
		return age + "岁";
	}

	/**
	 * value at scale decimals with a BigDecimal rounding mode, e.g. round(1.2345f, 1,
	 * BigDecimal.ROUND_DOWN) is 1.2.
	 */
	public static float round(float value, int scale, int roundingMode) {
		return new BigDecimal(Float.toString(value)).setScale(scale, roundingMode).floatValue();
	}
}
