/*
 * Tracks whether the client went offline and tells MessagePushService through an "online" extra of
 * 0 or 1. onffline always sends 0 and sets the flag. online sends 1 only when a network is
 * connected and the flag is set, and it leaves the flag set.
 */
package com.calrilix.app.lmz.data;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calrilix.app.lmz.activity.MessagePushService;

public class OnLineState {
    private Context mContext;
    private boolean hasOffline;
    public OnLineState(Context context){
        mContext=context ;
    }
    public void onffline(){
        hasOffline=true;
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, MessagePushService.class);
        mIntent.putExtra("online",  0);
        mContext.startService(mIntent);
    }
    public void online(){
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networInfo = cm.getActiveNetworkInfo();
        if (networInfo != null && networInfo.isConnected()) {
            // Without a prior onffline or setState(true), online sends nothing even when
            // connected.
            if(hasOffline) {
                Intent mIntent = new Intent();
                mIntent.setClass(mContext, MessagePushService.class);
                mIntent.putExtra("online", 1);
                mContext.startService(mIntent);
            }
        } 
    } 
    public void setState(boolean is_ofline){  
    	hasOffline=is_ofline ;
    }
}
