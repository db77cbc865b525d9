package com.calrilix.app.lmz.witget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.calrilix.app.lmz.view.EnhancedImageView;

/**
 * Full-screen image view with pinch zoom (up to 4 times the fitted size) and drag, done with an
 * image Matrix.
 */
public class TouchImageView extends EnhancedImageView {

	private static final float MAX_ZOOM = 4f;

	private Matrix matrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private PointF last = new PointF();
	private boolean dragging;
	// scale and size at which the drawable is shown fitted, taken from the bounds it came with
	private float baseScale = 1f;
	private float curZoom = 1f;
	private int drawableW;
	private int drawableH;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Zoom is kept in 1..4 and the factor recomputed to match. At 3.5 a pinch of 1.5
				// gives zoom 4, and 4/3.5 ≈ 1.14 is applied.
				float zoom = Math.max(1f, Math.min(MAX_ZOOM, curZoom * factor));
				factor = zoom / curZoom;
				curZoom = zoom;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
	}

	/**
	 * Shows the drawable at the size of the bounds already set on it, centred.
	 */
	public void setDrawable(Drawable drawable) {
		Rect bounds = drawable.getBounds();
		drawableW = drawable.getIntrinsicWidth();
		drawableH = drawable.getIntrinsicHeight();
		baseScale = 1f;
		if (drawableW > 0 && bounds.width() > 0) {
			// E.g. bounds 1080 wide over an intrinsic width of 540 gives 2. With no bounds or no
			// intrinsic width it stays 1.
			baseScale = (float) bounds.width() / drawableW;
		}
		setScaleType(ScaleType.MATRIX);
		setImageDrawable(drawable);
		resetMatrix();
	}

	private void resetMatrix() {
		curZoom = 1f;
		matrix.reset();
		matrix.postScale(baseScale, baseScale);
		// Centred against the view size, which is 0 before layout, so onSizeChanged redoes this.
		matrix.postTranslate((getWidth() - drawableW * baseScale) / 2, (getHeight() - drawableH * baseScale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A MATRIX scale type means setDrawable has run and baseScale is set.
		if (getDrawable() != null && getScaleType() == ScaleType.MATRIX) {
			resetMatrix();
		}
	}

	/** Centres the image on an axis where it is smaller than the view, else keeps the edges out of view. */
	private void fixTranslation() {
		// The image's rectangle in view coordinates under the current matrix.
		RectF rect = new RectF(0, 0, drawableW, drawableH);
		matrix.mapRect(rect);
		matrix.postTranslate(fixOffset(rect.left, rect.right, getWidth()), fixOffset(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private float fixOffset(float start, float end, int viewSize) {
		if (end - start <= viewSize) {
			// Smaller than the view: centre it. View 1000, image 100..700: (1000-600)/2 - 100 =
			// 100, so it ends at 200..800.
			return (viewSize - (end - start)) / 2 - start;
		}
		// Larger than the view: close a gap at the start edge, else one at the end edge.
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return false;
		}
		// The detector sees every event first so isInProgress is current below.
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			dragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves only with a single finger and never during a pinch.
			if (dragging && !mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTranslation();
			}
			// Always updated so the image does not jump when a drag resumes after a pinch.
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger left on screen goes on dragging from where it is
			int index = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(index), event.getY(index));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return true;
	}
}
