/*
 * Wraps a screen on/off broadcast receiver so a caller can register and unregister it on one
 * Context. When the screen turns on, the application's timer is stopped and the online state is
 * set online. When it turns off, a task on the application's timer calls onffline after 1 ms.
 * unregistReceiver does nothing when no receiver exists.
 */
package com.calrilix.app.lmz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calrilix.app.lmz.activity.LmzApplication;

import java.util.TimerTask;

public class ScreenStateReceiver {

	private Context mContext;
	private Receiver mReceiver;
	
	public ScreenStateReceiver(Context context) {
		this.mContext = context;
		this.mReceiver = null;
	}
	
	public void unregistReceiver() {
		if(mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			// Clearing the field lets the next registReceiver call build a new Receiver.
			mReceiver = null;
		}
	}
	
	public void registReceiver() {
		if(mReceiver == null)
			mReceiver = new Receiver(mContext);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		mContext.registerReceiver(mReceiver, filter);
	}
	
	public class Receiver extends BroadcastReceiver {
		
		public Receiver(Context context) {
			// This assigns the outer class's mContext, since Receiver has no field of its own.
			mContext = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				LmzApplication.getInstance().stopTimer();
				LmzApplication.getInstance().getOnLineState().online();
			}else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				LmzApplication.getInstance().getTimer().schedule(new TimerTask() {
					@Override
					public void run() {
						LmzApplication.getInstance().getOnLineState().onffline();
					}
				}, 1L);
			}
		}
	}
}
