/*
 * Turns bracketed tokens in text into inline image spans. getExpressionString wraps a String, or a
 * Message rendered through StringUtil.replaceClientText, in a SpannableString and compiles the
 * pattern case-insensitively. dealExpression then looks up each match in the application's
 * expression-name map.
 */
package com.calrilix.app.lmz.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.data.Message;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class ExpressionUtil {

	/**
	 * The lazy match pairs a [ with the nearest ], so "[a][b]" yields two matches rather than one.
	 */
	public static final String RULE = "\\[.*?\\]";

	public static void dealExpression(Context context,
			SpannableString spannableString, Pattern patten, int start)
			throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		HashMap<String, Integer> key_map = LmzApplication.getInstance()
				.getExpName();
		Resources res = context.getResources();
		int size = res.getDimensionPixelSize(R.dimen.v3_expression_size);
		while (matcher.find()) {
			String key = matcher.group();
			Integer newKey = key_map.get(matcher.group());
			// Matches before start, unknown keys and a resource id of 0 are all left as plain
			// text.
			if (matcher.start() < start || newKey == null || newKey == 0) {
				continue;
			}
			Drawable expr_drawable = res.getDrawable(newKey);
			// Left and top are 5 while right and bottom are size, so the image is drawn (size
			// minus 5) pixels square.
			expr_drawable.setBounds(5, 5, size, size);
			ImageSpan imageSpan = new ImageSpan(expr_drawable,
					ImageSpan.ALIGN_BASELINE);
			int end = matcher.start() + key.length();
			spannableString.setSpan(imageSpan, matcher.start(), end,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	public static SpannableString getExpressionString(Context context,
			String str, String zhengze) {

		if (str == null) {
			return null;
		}
		SpannableString spannableString = new SpannableString(str);
		Pattern mPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);

		try {
			dealExpression(context, spannableString, mPatten, 0);
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
		return spannableString;
	}

	public static SpannableString getExpressionString(Context context,
			Message msg, String zhengze, String location) {
		if (msg == null) {
			return null;
		}
		return getExpressionString(context,
				StringUtil.replaceClientText(msg, location), zhengze);
	}
}
