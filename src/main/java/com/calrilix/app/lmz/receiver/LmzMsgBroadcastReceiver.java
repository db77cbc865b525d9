/*
 * Relays app broadcasts to one registered listener, passing it the Message from the intent's
 * "message" extra along with the intent's action string unchanged.
 */
package com.calrilix.app.lmz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrilix.app.lmz.data.Message;

public class LmzMsgBroadcastReceiver extends BroadcastReceiver{
	
	public static final String LMZ_MSG_NEWS = "news";
	public static final String LMZ_MSG_PRIVATE_CHAT = "private_chat";
	public static final String LMZ_MSG_ROOM_CHAT = "room_chat";
	public static final String LMZ_MSG_ROOM_SHOW = "room_show";
	
	private onReceiveListener l;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Nothing happens when the intent, its message extra or the listener is null, so a
		// listener must be set before any broadcast is delivered.
		if ((intent != null && intent.getSerializableExtra("message")!=null)
				&& l != null)
			l.onReceive((Message) intent.getSerializableExtra("message"),intent.getAction());
	}
	
	public interface onReceiveListener {
		void onReceive(Message msg,String action);
	}
	public void setonReceiveListener(onReceiveListener l) {
		this.l = l;
	}

}
