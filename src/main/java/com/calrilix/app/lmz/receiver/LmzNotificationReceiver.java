/*
 * Receives broadcasts and compares each action with NOTIFICATION_ACTION.
 */
package com.calrilix.app.lmz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LmzNotificationReceiver extends BroadcastReceiver {
    /**
     * This is the action string that onReceive matches against.
     */
    public static final String NOTIFICATION_ACTION = "lmz_notification";
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals(NOTIFICATION_ACTION)) {
        }
    }
}
