/*
 * FrameLayout that draws a shadowed rounded rectangle behind its children. init reads the shadow
 * offset and color from resources into a shared Paint. onDraw sizes the rectangle from the view's
 * size minus that offset.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.calrilix.app.lmz.R;

/***
 * @description 继承自FrameLayout重写了onDraw，画出阴影，当能拦截点击继承之后画出阴影，当不能拦截点击继承之后
 *              把要画阴影的部分作为子View加入即可
 */

public class ShandowFrameLayout extends FrameLayout {
	private int offset;
	private Paint paint;

	public ShandowFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ShandowFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ShandowFrameLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		offset = getResources().getDimensionPixelSize(R.dimen.shandow_size);
		paint = new Paint();
		paint.setAntiAlias(true);
		// The shadow has blur radius 1 and is shifted by offset on both axes.
		paint.setShadowLayer(1, offset, offset,
				getResources().getColor(R.color.shandow_color));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// A layout with no background is marked will-not-draw, which would skip onDraw.
		setWillNotDraw(false);
		Log.d("Shandow", "offset == " + offset);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The far edges are inset by offset three times in all: width 100 with offset 4 gives
		// PicWidth 92 and a right edge at 88. The left and top edges are fixed at 5 px.
		int PicWidth = getWidth() - offset * 2;
		int PicHegiht = getHeight() - offset * 2;
		canvas.drawColor(Color.TRANSPARENT);
		// save and restore bracket the drawing so changes to the canvas state do not carry over to
		// the children's drawing.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		Rect rect = new Rect(5, 5, PicWidth - offset, PicHegiht - offset);
		RectF rectF = new RectF(rect);
		canvas.drawRoundRect(rectF, 1, 1, paint);
		canvas.restore();

	}

}
