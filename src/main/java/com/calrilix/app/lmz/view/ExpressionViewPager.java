/*
 * ViewPager that declines to intercept a touch landing on a registered child view, so that child
 * keeps the gesture instead of the pager swiping. Ids are added and removed with addChildId and
 * removeChildId. Each intercept check looks them up inside the currently focused page.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class ExpressionViewPager extends ViewPager {

	private ArrayList<Integer> mChildIdList = new ArrayList<Integer>();

	public ExpressionViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpressionViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// With no focused child, or no registered view under the touch, normal ViewPager
		// interception applies.
		View view = getFocusedChild();
		if (view != null) {
			int count = mChildIdList.size();
			for (int i = 0; i < count; i++) {
				int id = mChildIdList.get(i);
				// Ids of zero or below are skipped.
				if (id > 0) {
					View item = view.findViewById(id);
					if (item != null) {
						Rect rect = new Rect();
						// Global visible rects are in screen coordinates, hence the comparison
						// with getRawX and getRawY.
						item.getGlobalVisibleRect(rect);
						if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
							return false;
						}
					}
				}
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void addChildId(int id) {
		mChildIdList.add(id);
	}

	public void removeChildId(int id) {
		// The Integer cast selects remove(Object), which removes the first matching id rather than
		// the element at that index.
		mChildIdList.remove((Integer) id);
	}
}
