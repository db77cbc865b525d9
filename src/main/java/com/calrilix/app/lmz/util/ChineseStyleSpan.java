package com.calrilix.app.lmz.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.StyleSpan;

/**
 * StyleSpan that draws bold with fake bold, because CJK fonts have no real bold face.
 */
public class ChineseStyleSpan extends StyleSpan {

	public ChineseStyleSpan(int style) {
		super(style);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Unlike StyleSpan, this never swaps the typeface. The font is kept and only the paint
		// changes.
		apply(ds, getStyle());
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint, getStyle());
	}

	private static void apply(Paint paint, int style) {
		if ((style & Typeface.BOLD) != 0) {
			paint.setFakeBoldText(true);
		}
		if ((style & Typeface.ITALIC) != 0) {
			// This is the same skew StyleSpan uses for fake italics.
			paint.setTextSkewX(-0.25f);
		}
	}
}
