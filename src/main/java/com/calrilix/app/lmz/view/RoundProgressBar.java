package com.calrilix.app.lmz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress ring with the percentage in its centre, used for video downloads.
 */
public class RoundProgressBar extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public synchronized void setMax(int max) {
		if (max < 0) max = 0;
		this.max = max;
	}

	public synchronized void setProgress(int progress) {
		if (progress < 0) progress = 0;
		if (progress > max) progress = max;
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float ringWidth = 4 * density;
		int centre = Math.min(getWidth(), getHeight()) / 2;
		float radius = centre - ringWidth / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(0x66ffffff);
		canvas.drawCircle(centre, centre, radius, paint);

		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		paint.setColor(Color.WHITE);
		canvas.drawArc(oval, -90, max == 0 ? 0 : 360f * progress / max, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setTextSize(12 * density);
		String text = (max == 0 ? 0 : progress * 100 / max) + "%";
		canvas.drawText(text, centre - paint.measureText(text) / 2, centre + paint.getTextSize() / 3, paint);
	}
}
