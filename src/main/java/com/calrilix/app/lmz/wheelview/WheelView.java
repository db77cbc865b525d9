/*
 * Draws an adapter's items as a wheel five rows tall, with the current item bold between two
 * lines, and scrolls it by vertical drag. Touch moves add up in scrollOffset, which shifts every
 * drawn row. Each full item height of drag becomes one step of setCurrentItem, which wraps or
 * clamps the index and notifies the changing listeners. On release the leftover offset rounds to
 * the nearest item and is cleared. setCurrentItem does nothing until an adapter with items is set,
 * so set the adapter first.
 */
package com.calrilix.app.lmz.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: shows VISIBLE_ITEMS items of its adapter with the current one centred between
 * two lines. Dragging scrolls it item by item (firing onChanged as items pass the centre) and
 * releasing snaps to the nearest item.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	/**
	 * Index into the adapter, kept in 0..count-1 by setCurrentItem.
	 */
	private int currentItem = 0;
	private boolean cyclic = false;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint itemPaint;
	private Paint centerPaint;
	private Paint linePaint;
	private int itemHeight;
	/** Drag distance not yet turned into item steps; positive moves the items down. */
	private float scrollOffset = 0;
	private float lastY;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				context.getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint = new Paint(itemPaint);
		centerPaint.setColor(Color.BLACK);
		centerPaint.setFakeBoldText(true);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(Math.max(1, textSize / 16));
		// A row is twice the text size, e.g. 20sp at a scaled density of 2 gives 40px text and
		// 80px rows.
		itemHeight = (int) (textSize * 2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean isCyclic) {
		this.cyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Without items there is no valid index, so the current item and listeners are left alone.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// The double modulo also wraps negatives: with 24 items, -1 gives ((-1 % 24) + 24) %
			// 24 = 23, and 24 gives 0.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Listeners only hear of real changes; the redraw below happens in any case so a cleared
		// offset is shown.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is one "0" digit per character plus two spare, with at least 2 characters: "%02d"
		// items give 4 digit widths plus padding.
		int maxLength = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
		int width = (int) (centerPaint.measureText("0") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
		// Height fits exactly VISIBLE_ITEMS rows unless the parent's spec limits it.
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// half is 3, so rows -3..3 are drawn, one more on each side than fits, which fills the
		// edge while the offset shifts rows in.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			// Bold only while the drag is under half a row, e.g. under 40px with 80px rows, so the
			// highlight drops once another row is nearer the centre.
			Paint paint = (i == 0 && Math.abs(scrollOffset) < itemHeight / 2f) ? centerPaint : itemPaint;
			// Moves the baseline so the text's vertical middle, not its baseline, sits at y.
			float baseline = y - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, x, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down shows earlier items: each full row of offset steps back one item and
			// leaves the remainder, e.g. 210px with 80px rows steps twice and leaves 50.
			while (scrollOffset >= itemHeight && (cyclic || currentItem > 0)) {
				scrollOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (scrollOffset <= -itemHeight && (cyclic || currentItem < adapter.getItemsCount() - 1)) {
				scrollOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// Must run after the step loops, which stop at the ends and would otherwise leave
			// offset that draws rows past the first or last item.
			if (!cyclic) {
				// no scrolling past the first or last item
				if (currentItem == 0 && scrollOffset > 0) scrollOffset = 0;
				if (currentItem == adapter.getItemsCount() - 1 && scrollOffset < 0) scrollOffset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int step = 0;
			// Leftover offset beyond half a row counts as one more step: 50px with 80px rows steps
			// back once more, while 40px does not.
			if (scrollOffset > itemHeight / 2f) {
				step = -1;
			} else if (scrollOffset < -itemHeight / 2f) {
				step = 1;
			}
			// Cleared before setCurrentItem so the redraw it requests shows the settled wheel.
			scrollOffset = 0;
			setCurrentItem(currentItem + step);
			break;
		}
		return true;
	}
}
