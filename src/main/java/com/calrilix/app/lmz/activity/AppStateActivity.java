/*
 * Base activity that keeps the user's online state in step with the app's visibility. Each start
 * registers the screen-state receiver, calls stopTimer and marks the user online. A stop
 * unregisters the receiver and, if this activity is not on top and self_stop is false, schedules
 * going offline on the shared timer 1 ms later.
 */
package com.calrilix.app.lmz.activity;

import android.os.Bundle;

import com.calrilix.app.lmz.receiver.ScreenStateReceiver;
import com.calrilix.app.lmz.util.Utils;

import java.util.TimerTask;

public class AppStateActivity extends ImageActivity {
	private ScreenStateReceiver mReceiver;
	/**
	 * Subclasses set this to keep onStop from scheduling offline; AddNewFeedActivity clears it in
	 * onActivityResult.
	 */
	protected boolean self_stop;
	protected boolean hasOffline=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per activity; onStart registers it and onStop unregisters it, so they stay
		// paired.
		mReceiver = new ScreenStateReceiver(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		mReceiver.registReceiver();
		LmzApplication.getInstance().stopTimer();
		LmzApplication.getInstance().getOnLineState().online();
		
	}

	@Override
	public void onStop() {
		super.onStop();
		mReceiver.unregistReceiver();
		if (!Utils.isTopActivity(this) && !self_stop) {// 若当前Activity位于顶端则不执行
			LmzApplication.getInstance().getTimer().schedule(new TimerTask() {
				@Override
				public void run() {
					LmzApplication.getInstance().getOnLineState().onffline();
				}
			}, 1);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
