/*
 * Shows a splash screen with the app version. After a three-second delay it opens the login screen
 * when no access token is stored, and the home screen otherwise, finishing itself either way.
 * MobclickAgent is registered for errors at creation and gets paired onResume and onPause calls.
 */
package com.calrilix.app.lmz.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.net.ConstantValue;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends FragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadingactivity);

		MobclickAgent.onError(this);

		// The task runs on the Timer's background thread, not the UI thread.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {

				//跳转登录页面
				if(LmzApplication.getInstance().getToken() == null || TextUtils.isEmpty(LmzApplication.getInstance().getToken())){
					gotoLogin();
				}else{
					gotoHome();
				}
			}			
		}, 3000);
		
		TextView tx = (TextView)findViewById(R.id.loading_appversion);
		PackageManager mPackageManager = getPackageManager();
        String versionName = null;
		try {
			PackageInfo mPackageInfo = mPackageManager.getPackageInfo(getPackageName(), 0);
			// If the package lookup fails, versionName stays null and the label shows "null".
			versionName = mPackageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String exr = "";
		// When DEBUG_SERVER is set, "(T)" is added to the version label.
		if(ConstantValue.DEBUG_SERVER){
			exr = "(T)";
		}
		tx.setText("版本号："+versionName+exr);
	}
	
	private void gotoHome(){
		Intent intent = new Intent( LoadingActivity.this,HomeActivity.class);
		startActivity(intent);
        finish();
	}
	
	private void gotoLogin(){
 		Intent intent = new Intent();
 		intent.setClass(this, LoginActivity.class);
 		startActivity(intent);
 		finish();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
