/*
 * Spreads up to MAX fed keywords over the view as clickable TextViews on a three-column grid with
 * random jitter, size and colour, each flying to its place on go2Show. feedKeyword and rubKeywords
 * fill and empty parallel text and id lists. go2Show lays them out at once when the view has a
 * size; otherwise it stores the animation type, and onSizeChanged posts a second go2Show once both
 * sides are non-zero. show rebuilds all children each time, and a tap reports the tag's text and
 * id to the listener set at that moment.
 */
package com.calrilix.app.lmz.witget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Tag cloud: the fed keywords are spread over the view as TextViews of random size and colour and
 * fly in (from the centre) or out (from beyond the edges) to their places. Tapping one reports its
 * text and id.
 */
public class KeywordsFlow extends FrameLayout {

	public static final int ANIMATION_IN = 1;
	public static final int ANIMATION_OUT = 2;
	/**
	 * Cap on fed keywords; further feeds are refused.
	 */
	public static final int MAX = 12;
	private static final long ANIM_DURATION = 800;
	private static final int COLUMNS = 3;
	private static final int[] COLORS = { 0xffff6699, 0xff3399cc, 0xff66bb33, 0xffff9933, 0xff9966cc, 0xff666666 };

	public interface OnTagSelectedListener {
		public void onSelected(String text, int id);
	}

	private ArrayList<String> keywords = new ArrayList<String>();
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	private OnTagSelectedListener mListener;
	private Random random = new Random();
	/**
	 * 0 means no show is waiting; ANIMATION_IN and ANIMATION_OUT are non-zero, so either can wait.
	 */
	private int pendingAnimType;

	public KeywordsFlow(Context context) {
		super(context);
	}

	public void setOnTagSelectedListener(OnTagSelectedListener l) {
		mListener = l;
	}

	public void rubKeywords() {
		keywords.clear();
		ids.clear();
	}

	public boolean feedKeyword(String text, int id) {
		// Returns false when full, so callers can stop feeding; text and id stay at the same index
		// in their lists.
		if (keywords.size() >= MAX) return false;
		keywords.add(text);
		ids.add(id);
		return true;
	}

	/**
	 * Lays the keywords out and animates them in; before the view has a size this waits for the
	 * first layout.
	 */
	public boolean go2Show(int animType) {
		// A zero size would give zero-width cells and place every tag at the origin, so the show
		// waits for layout.
		if (getWidth() == 0 || getHeight() == 0) {
			pendingAnimType = animType;
			return false;
		}
		pendingAnimType = 0;
		show(animType);
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingAnimType != 0 && w > 0 && h > 0) {
			final int animType = pendingAnimType;
			// Posted rather than run here so the children are added after the current layout pass.
			post(new Runnable() {
				@Override
				public void run() {
					go2Show(animType);
				}
			});
		}
	}

	private void show(int animType) {
		// Old tags go first; with no keywords the view is simply left empty.
		removeAllViews();
		int count = keywords.size();
		if (count == 0) return;
		int width = getWidth();
		int height = getHeight();
		// Rows round up: 7 keywords fill 3 rows, so cellH is a third of the height; count is at
		// least 1 here, so rows is never zero.
		int rows = (count + COLUMNS - 1) / COLUMNS;
		int cellW = width / COLUMNS;
		int cellH = height / rows;
		for (int i = 0; i < count; i++) {
			final String text = keywords.get(i);
			final int id = ids.get(i);
			TextView tag = new TextView(getContext());
			tag.setText(text);
			tag.setGravity(Gravity.CENTER);
			tag.setSingleLine(true);
			// Text size is a random whole value from 14 to 21 sp.
			tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(8));
			tag.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			tag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// text and id are copied per tag, so each click reports its own keyword
						// even after the lists change.
						mListener.onSelected(text, id);
					}
				}
			});
			// Measured by hand because the margins below need the tag's size before layout; width
			// is capped at the view's.
			tag.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int tw = tag.getMeasuredWidth();
			int th = tag.getMeasuredHeight();
			// centre of its grid cell, shifted a little at random so the rows do not line up
			int cx = (i % COLUMNS) * cellW + cellW / 2 + (random.nextInt(cellW / 2 + 1) - cellW / 4);
			int cy = (i / COLUMNS) * cellH + cellH / 2 + (random.nextInt(cellH / 2 + 1) - cellH / 4);
			// Clamps the tag inside the view; a tag wider than the view gets a negative value from
			// min, which max turns into 0.
			int left = Math.max(0, Math.min(cx - tw / 2, width - tw));
			int top = Math.max(0, Math.min(cy - th / 2, height - th));
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.leftMargin = left;
			lp.topMargin = top;
			addView(tag, lp);
			// dx, dy run from the tag's centre to the view's centre, so ANIMATION_IN starts each
			// tag at the middle.
			tag.startAnimation(createAnimation(animType, width / 2 - (left + tw / 2), height / 2 - (top + th / 2)));
		}
	}

	/** dx, dy: offset from the tag's place to the centre of the view. */
	private AnimationSet createAnimation(int animType, int dx, int dy) {
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new DecelerateInterpolator());
		set.setDuration(ANIM_DURATION);
		if (animType == ANIMATION_IN) {
			set.addAnimation(new TranslateAnimation(dx, 0, dy, 0));
			set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
		} else {
			// -2 times the offset starts the tag twice as far from the centre on its own side,
			// coming in from beyond the edge at double size.
			set.addAnimation(new TranslateAnimation(-dx * 2, 0, -dy * 2, 0));
			set.addAnimation(new ScaleAnimation(2f, 1f, 2f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
		}
		// Both types fade in and end at the tag's laid-out place with scale 1.
		set.addAnimation(new AlphaAnimation(0f, 1f));
		return set;
	}
}
