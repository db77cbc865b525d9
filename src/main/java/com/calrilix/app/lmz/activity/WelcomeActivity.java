/*
 * Shows a full-width welcome image that the user drags vertically. Releasing after its top has
 * passed half the screen height slides it off the bottom and opens HomeActivity; otherwise it
 * animates back to where it started. The touch listener keeps the drag state in its own fields,
 * and Umeng analytics is paused and resumed with the activity.
 */
package com.calrilix.app.lmz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.calrilix.app.lmz.R;

public class WelcomeActivity extends AppStateActivity {
	private WindowManager wm;
	private Display display;
	private ImageView iv_welcome_view;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		iv_welcome_view = (ImageView) findViewById(R.id.iv_welcome_view);
		iv_welcome_view.setOnTouchListener(new View.OnTouchListener() {
			int startY;
			// Top of the image at the first touch, recorded only once through isY, and used as the
			// home position for every spring-back.
			int startYY;
			// Set once a move pushes the top below half of LmzApplication's screen height; it
			// stays set for the life of this listener.
			boolean flag = false;
			boolean isY = true;

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startY = (int) event.getRawY();
					if (isY) {
						startYY = iv_welcome_view.getTop();
						isY = false;
					}

					break;

				case MotionEvent.ACTION_MOVE:

					int newY = (int) event.getRawY();
					int deltaY = newY - startY;
					int top = iv_welcome_view.getTop();
					int bottom = iv_welcome_view.getBottom();

					int newTop = top + deltaY;
					int newBottom = bottom + deltaY;
					// 要求移动以后的View 不能低于父类控件的边界
					if (newTop >= 0 && newBottom <= display.getHeight()) {
						iv_welcome_view.layout(0, newTop, display.getWidth(),
								newBottom);
						// 重新初始化起点
						startY = (int) event.getRawY();

						// E.g. with a screen height of 1000, dragging the top to 520 sets flag,
						// while 480 does not.
						if (newTop > LmzApplication.getInstance().getScrHeigh() / 2) {
							flag = true;
						}
					}

					break;

				case MotionEvent.ACTION_UP:

					if (flag) {
						int lastY = display.getHeight();
						// Translates by the remaining distance to the display bottom, e.g. top 600
						// on a 1000-pixel display moves 400; fillAfter keeps the image there until
						// gotoHome replaces the activity.
						TranslateAnimation ta = new TranslateAnimation(0, 0, 0,
								lastY - iv_welcome_view.getTop());
						ta.setDuration(500);
						ta.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

								iv_welcome_view.clearAnimation();

							}

							@Override
							public void onAnimationEnd(Animation animation) {

								gotoHome();

							}
						});
						ta.setFillAfter(true);
						iv_welcome_view.startAnimation(ta);
					} else {
						int lastY = iv_welcome_view.getTop();
						TranslateAnimation ta = new TranslateAnimation(0, 0, 0,
								startYY - lastY);
						ta.setDuration(500);
						ta.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

								iv_welcome_view.clearAnimation();

							}

							@SuppressWarnings("deprecation")
							@Override
							public void onAnimationEnd(Animation animation) {

								iv_welcome_view.layout(0, startYY,
										display.getWidth(), startYY
												+ iv_welcome_view.getHeight());

								iv_welcome_view.clearAnimation();
							}
						});
						ta.setFillAfter(false);
						iv_welcome_view.startAnimation(ta);
					}
					break;
				default:
					break;
				}
				// Consuming every event, including ACTION_DOWN, is what makes the view receive the
				// following MOVE and UP events.
				return true;
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void gotoHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		// Forwards the incoming "update" flag to HomeActivity, defaulting to false when it is
		// absent.
		intent.putExtra("update", getIntent().getBooleanExtra("update", false));
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		finish();
	}

}
