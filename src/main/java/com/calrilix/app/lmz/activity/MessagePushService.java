/*
 * Keeps a long-lived streaming GET to the message server open on a background thread and reads one
 * JSON object per line. New messages are saved locally, acknowledged to the server, broadcast
 * inside the app and shown as a notification; messages already stored are only acknowledged.
 * onStart records the online flag, closes any open stream and starts the thread if none is alive,
 * while onDestroy sets the stop flag and closes the stream. The connection and stream fields are
 * shared so these lifecycle calls can close what the thread is reading, and failures retry with a
 * doubling delay.
 */
package com.calrilix.app.lmz.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.NotificationData;
import com.calrilix.app.lmz.libcore.net.http.HttpHandler;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.ConstantValue;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.MessagePushReceivRequest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class MessagePushService extends Service {
	public static final String TAG = "MessagePushService";
	public static final int ONLINE = 1;
	public static final int OFFLINE = 0;
	/**
	 * Cap for the backoff check: reconnectTime keeps doubling while it is at most this value, so
	 * the delay settles at 1024 seconds.
	 */
	public static final int RETRY_TIME = 600; // seconds
	boolean stopped = false;
	private Message data = null;
	private MsgSwitch queue = null;
	private HttpURLConnection conn = null;
	private InputStream is = null;
	private int online = ONLINE;
	private Thread backgroundThread = null;
	private int reconnectTime = 1;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			online = intent.getIntExtra("online", ONLINE);
		}
		Log.d(TAG, "onStart --- online = "+online);
		stopped = false;
		// Closing the shared connection makes a running thread's read fail, so the thread
		// reconnects through its retry path with the new online value. Because reconnectTime is
		// reset to 1 here and then doubled, that reconnect comes after a 2 second wait.
		disconnect();
		reconnectTime = 1;
		// A new thread is created only when none is running. After it has ended, a later start
		// creates another one.
		if (backgroundThread == null || !backgroundThread.isAlive()) {
			backgroundThread = new Thread(new Runnable() {
				@Override
				public void run() {
					connect();
				}
			});
			backgroundThread.start();
		}
	}
		
	@Override
	public void onDestroy() {
		stopped = true;
		disconnect();
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}
	
	public static void showNotification(Context context) {  
		Notification notification = new Notification();  
		// Flag  
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;  
		notification.flags |= Notification.FLAG_AUTO_CANCEL;  
        notification.defaults = Notification.DEFAULT_ALL;
		// Icon  
		notification.icon = R.drawable.app_logo;  
		// Time  
		notification.when = System.currentTimeMillis();
		
		Intent i = new Intent();  
		i.setClass(context, HomeActivity.class);  
		i.putExtra("notification",true);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);  
		String text = "";  
		String name = "";
		String sub_text = "";
		NotificationData data = Message.getNotificationText(context);
		// No notification is posted when either count is zero. One sender with one message shows
		// that sender and the text; one sender with several messages shows a count line; any other
		// case shows both the sender count and the message count.
		if(data.msg_count == 0 || data.user_count == 0)
			return;
		if(data.user_count == 1 && data.msg_count == 1) {
			name = data.name;
			sub_text = data.text;
		} else if(data.user_count == 1 && data.msg_count > 1) {
			name = "校花驾到";
			sub_text = data.name + "给您发来" + data.msg_count + "条消息";
		} else {
			name = "校花驾到";
			sub_text = data.user_count + "个联系人给您发来" + data.msg_count + "条消息";
		}
		text = data.text;
		notification.tickerText = text; 
		notification.setLatestEventInfo(context, name, sub_text, pi);  
		NotificationManager nm = (NotificationManager)context.getSystemService(Service.NOTIFICATION_SERVICE);  
		// Id 0 is used every time, so each new notification replaces the previous one;
		// FLAG_CANCEL_CURRENT likewise replaces the earlier pending intent.
		nm.notify(0,notification);  
	} 
	
	/**
	 * Gson target for the queues object that arrives alongside each message.
	 */
	class MsgSwitch{
		public Boolean news;
		public Boolean private_chat;
		public Boolean room_chat;
		public Boolean room_show;   
	}
	
	/**
	 * Shape of a result list in which each entry pairs a message with its queue switches.
	 */
	class Data{
		List<Result> result;
	}

	class Result{
		Message message;
		MsgSwitch queues;

	}
	
    /**
     * Sends a receipt for the message id; the outcome is only logged and nothing is retried.
     */
    private void msgPushResp(Long mid) {
    	
    	MessagePushReceivRequest mMessagePushReceivRequest = new MessagePushReceivRequest(mid);
    	mMessagePushReceivRequest.execute(new ApiResultCallback<EmptyResponse>(){

			@Override
			public void onSuccess(EmptyResponse data, String result) {
				Log.d("msgPushResp", "onSuccess");
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Log.d("msgPushResp", "errorMessage = " + errorMessage);
			}
    		
    	});
    }
    
	private void disconnect() {
		Log.d(TAG, "disconnect");
		try {
			if (conn != null) {
				conn.disconnect();
				conn=null;
			}
			if (is != null) {
				is.close();
				is = null;
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void connect() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no connected network at the start, the loop never runs and the thread ends; a later
        // onStart then starts a new thread.
        if (info == null || !info.isConnected()) {
        	stopped = true;
        }
		while (!stopped) {
			try {
				String access_token = LmzApplication.getInstance().getToken();
	        	// The online flag goes in the query string and the token goes in the Authorization
	        	// header; getInputStream blocks until the server answers.
	        	conn = (HttpURLConnection) new URL(null, ConstantValue.MESSAGE_SUB_URL+"?is_online="+online, new HttpHandler()).openConnection();
	        	conn.setRequestMethod("GET");
	        	conn.setRequestProperty("Authorization", "LmzAuth access_token=\"" + access_token+"\"");
	            String userAgent = LmzApplication.getInstance().getDeviceInfio();
	            conn.addRequestProperty("User-Agent", userAgent);
	        	is = conn.getInputStream();
	        	if(online != OFFLINE) {
	        		LmzApplication.getInstance().getOnLineState().setState(false);
	        	}
	    		reconnectTime=1;
	    		Log.d(TAG, "connected online = "+online);

	    		BufferedReader in = new BufferedReader(new InputStreamReader(is,"utf-8"));
	
	    		JSONObject obj;
	    		String message;

				// end of stream throws here and falls through to the reconnect delay
				while (true) {
					message = in.readLine();
	    			if(message.length() == 0)
	    				continue;
	    			Log.d(TAG, "message = "+message);
			        Gson gson = new Gson();
					obj = new JSONObject(message);
					// A line without a message key leaves data holding the previous line's
					// message, which then goes through the checks again.
					if(obj.has("message")){
			            data = gson.fromJson(obj.getString("message"), Message.class);
			            queue = gson.fromJson(obj.getString("queues"), MsgSwitch.class);
					}
					if (data != null) {

						boolean stopMsgService = false;
				            
						// these message types end the push loop
						switch(data.type) {
							case 0:
							case 4:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
								stopMsgService = true;
		    					break;
		    			}
		    			// Returning still runs the finally block, so the stream is closed and the
		    			// thread ends with stopped unchanged.
		    			if(stopMsgService){
			    			return;
			    		}

						Intent intent = new Intent();
			            intent.putExtra("message", data);
			            intent.setAction("news");
			            intent.setPackage(getPackageName());
						// Only messages not already stored are saved; a failed save returns -1,
						// and then nothing is acknowledged, broadcast or shown.
						if(!Message.hasMsg(LmzApplication.getInstance(), data)) {
							Log.d(TAG, "insertmessage before insert");
							if(Message.saveMessage(LmzApplication.getInstance(), data) != -1) {
								Log.d(TAG, "insertmessage success");
								msgPushResp(data.mid);
								sendBroadcast(intent);
								showNotification(MessagePushService.this);
							}
						} else {
							msgPushResp(data.mid);
						}
		            }
	    		}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "Exception = "+e);
				
		        // The delay starts at 1 and doubles to 2 before the first sleep, then goes to 4, 8
		        // and so on up to 512. Since 512 is still within 600 it becomes 1024, and after
		        // that it stays at 1024 seconds. A successful connect resets it to 1.
		        if (reconnectTime<=RETRY_TIME)
		        	reconnectTime <<= 1;
		        try {
		        	Log.d(TAG, "reconnectTime = "+reconnectTime);
					Log.d(TAG, "sleep");
					Thread.sleep(reconnectTime*1000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			} finally {
				// Runs after every pass, including after the sleep, and the loop then re-checks
				// stopped, so onDestroy ends the thread at the next pass.
				disconnect();
			}
		}
	}	
}
