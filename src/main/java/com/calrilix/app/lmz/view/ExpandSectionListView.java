package com.calrilix.app.lmz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

/**
 * ExpandableListView that draws the title of the open group at its top (the pinned header) while
 * that group's rows scroll under it; taps on the pinned header go to the header view.
 */
public class ExpandSectionListView extends ExpandableListView {

	private View mHeaderView;
	private boolean mHeaderVisible;
	private boolean mHeaderTouched;

	public ExpandSectionListView(Context context) {
		super(context);
	}

	public ExpandSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			if (mHeaderView.getLayoutParams() == null) {
				mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Shows the pinned header for the group at the given flat position when that group is open,
	 * pushing it up as the next group's row reaches it.
	 */
	public void configureHeaderView(int firstVisibleItem) {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (mHeaderView == null || adapter == null) return;
		long packed = getExpandableListPosition(firstVisibleItem);
		int group = getPackedPositionGroup(packed);
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL || group < 0 || !isGroupExpanded(group)) {
			mHeaderVisible = false;
			invalidate();
			return;
		}
		setHeaderText(mHeaderView, String.valueOf(adapter.getGroup(group)));
		int height = mHeaderView.getMeasuredHeight();
		int y = 0;
		if (group + 1 < adapter.getGroupCount()) {
			int index = getFlatListPosition(getPackedPositionForGroup(group + 1)) - getFirstVisiblePosition();
			View next = index >= 0 && index < getChildCount() ? getChildAt(index) : null;
			if (next != null && next.getTop() < height) {
				y = next.getTop() - height;
			}
		}
		if (mHeaderView.getTop() != y) {
			mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), height + y);
		}
		mHeaderVisible = true;
		invalidate();
	}

	private static boolean setHeaderText(View view, String text) {
		if (view instanceof TextView) {
			((TextView) view).setText(text);
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (setHeaderText(group.getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible && mHeaderView != null) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	private boolean inHeader(MotionEvent ev) {
		return ev.getX() >= mHeaderView.getLeft() && ev.getX() <= mHeaderView.getRight()
				&& ev.getY() >= mHeaderView.getTop() && ev.getY() <= mHeaderView.getBottom();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHeaderView != null) {
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_DOWN && mHeaderVisible && inHeader(ev)) {
				mHeaderTouched = true;
				return true;
			}
			if (mHeaderTouched) {
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					mHeaderTouched = false;
					if (action == MotionEvent.ACTION_UP && inHeader(ev)) {
						mHeaderView.performClick();
					}
				}
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
