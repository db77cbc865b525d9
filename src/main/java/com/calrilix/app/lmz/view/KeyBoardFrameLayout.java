package com.calrilix.app.lmz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports the soft keyboard opening (-3) or closing (-2) from its own height
 * change, for windows that resize with the keyboard.
 */
public class KeyBoardFrameLayout extends FrameLayout {

	public static final int KEYBOARD_STATE_SHOW = -3;
	public static final int KEYBOARD_STATE_HIDE = -2;

	public interface OnKeyBoardChangeListener {
		public void onKeyBoardStateChange(int state);
	}

	private OnKeyBoardChangeListener mListener;

	public KeyBoardFrameLayout(Context context) {
		super(context);
	}

	public KeyBoardFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyBoardFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnKeyBoardChangeListener(OnKeyBoardChangeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// the first layout (oldh 0) and small changes are not keyboard moves
		if (mListener == null || oldh == 0) return;
		int limit = (int) (100 * getResources().getDisplayMetrics().density);
		if (oldh - h > limit) {
			mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
		} else if (h - oldh > limit) {
			mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
		}
	}
}
