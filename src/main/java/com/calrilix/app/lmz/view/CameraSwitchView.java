/*
 * Covers the screen with two image panels that slide apart for open() and slide back together for
 * close(), in a camera-switch transition. init sizes both panels from the screen height once, and
 * the two animation methods reuse those sizes.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrilix.app.lmz.R;

/**
 * 相机切换
 */
public class CameraSwitchView extends RelativeLayout {

	private Context mContext;
	/**
	 * Screen height in pixels, read once in init; both the panel sizes and the bottom panel's
	 * travel distance are derived from it.
	 */
	private int scr_h;
	private ImageView top;
	private ImageView bottom;
	private int divider;

	public CameraSwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CameraSwitchView(Context context) {
		super(context);
		init(context);
	}

	public CameraSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		bindViews();
		scr_h = mContext.getResources().getDisplayMetrics().heightPixels;
		divider = (int) mContext.getResources().getDimension(R.dimen.v3_switch_camera_divider);
		LayoutParams top_lp = (LayoutParams) top.getLayoutParams();
		// The top panel is half the screen plus divider, so it overlaps the bottom panel; with
		// scr_h 1920 and divider 10, top is 970 tall and bottom is 960 tall starting at 960.
		top_lp.height = scr_h / 2 + divider;
		top.setLayoutParams(top_lp);
		bottom.getLayoutParams().height = scr_h / 2;
		LayoutParams bottom_lp = (LayoutParams) bottom.getLayoutParams();
		bottom_lp.height = scr_h / 2;
		bottom_lp.topMargin = scr_h / 2;
		bottom.setLayoutParams(bottom_lp);
	}

	/**
	 * fillAfter keeps a panel at its end position once the 300 ms slide finishes; without it the
	 * panel would snap back.
	 */
	private Animation getAnimation(int fromY, int toY) {
		Animation ta = new TranslateAnimation(0, 0, fromY, toY);
		ta.setDuration(300);
		ta.setFillAfter(true);
		return ta;
	}

	public void open() {
		// The distance is the top panel's laid-out height, which is 0 before layout, so call this
		// only once the view has been measured.
		top.startAnimation(getAnimation(0, -top.getHeight()));
		// The bottom panel moves down by its own height (half the screen) and leaves the visible
		// area.
		bottom.startAnimation(getAnimation(0, scr_h / 2));
	}

	public void close() {
		top.startAnimation(getAnimation(-top.getHeight(), 0));
		bottom.startAnimation(getAnimation(scr_h / 2, 0));
	}

	private void bindViews() {
		View view = FrameLayout.inflate(mContext, R.layout.camera_switch_view, this);
		top = (ImageView) view.findViewById(R.id.camera_switch_view_top);
		bottom = (ImageView) view.findViewById(R.id.camera_switch_view_bottom);
	}
}
