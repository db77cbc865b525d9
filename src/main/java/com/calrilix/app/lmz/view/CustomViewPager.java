package com.calrilix.app.lmz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Banner pager: an ExpressionViewPager that turns a tap (no drag) into performClick on itself, so
 * its OnClickListener fires.
 */
public class CustomViewPager extends ExpressionViewPager {

	private float mDownX;
	private float mDownY;
	private boolean mTap;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mTap = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop) {
				mTap = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTap) {
				// the children get a cancel instead, so a page's own click does not fire as well
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				performClick();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mTap = false;
			break;
		}
		return super.dispatchTouchEvent(event);
	}
}
