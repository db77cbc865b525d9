/*
 * First registration step: collects a phone number, an SMS verification code and an optional
 * invite code, and requires the terms toggle to be on. getAuthCode sends a GetVeryCodeRequest and,
 * on success, sets count to 60 and starts a GetVeryCodeThread that posts a message with what 1
 * each second. The Handler on the main thread decrements count and shows the remaining seconds on
 * the button until it becomes clickable again. goNext validates the fields and hands a
 * RegistUserInfo to RegistActivity under "regist_user_inf".
 */
package com.calrilix.app.lmz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.RegistUserInfo;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.GetVeryCodeRequest;
import com.calrilix.app.lmz.util.StringUtil;

public class WelcomeRegistActivity extends ImageActivity implements View.OnClickListener {
	
	/**
	 * Terms acceptance starts on; the icon's selected state mirrors it, and both getAuthCode and
	 * goNext refuse to proceed while it is off.
	 */
	private boolean is_agreement=true;
	private EditText phone,auth,invite_code;
	private Button  get_auth;
	/**
	 * Seconds left before another code may be requested, written by the request callback and the
	 * Handler and read by the timer thread; getAuthCode allows a request only when it is 0 or
	 * below.
	 */
	private int count=0;
	/**
	 * Created but not started here; the success callback interrupts it and replaces it with a
	 * started thread.
	 */
	private Thread mTread=new GetVeryCodeThread();
	private RegistUserInfo rui;
	private ImageView agreement_icon;


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_regist_activity);
		Button back=(Button)findViewById(R.id.welcome_regist_back);
		Button next=(Button)findViewById(R.id.welcome_regist_next);
		TextView agreement=(TextView)findViewById(R.id.welcome_regist_agreement);
		agreement_icon=(ImageView)findViewById(R.id.welcome_regist_agreement_img);
		auth=(EditText)findViewById(R.id.welcome_auth_code);
		invite_code=(EditText)findViewById(R.id.welcome_regist_inivte_code);
		phone=(EditText)findViewById(R.id.welcome_regist_phone);
		get_auth=(Button)findViewById(R.id.welcome_regist_auth_button);
		agreement_icon.setOnClickListener(this);
		agreement.setOnClickListener(this);
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		get_auth.setOnClickListener(this);
		rui=new RegistUserInfo();
		agreement_icon.setSelected(is_agreement);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcome_regist_next:
			goNext();
			break;
		case R.id.welcome_regist_back:
			goBack();
			break;
		case R.id.welcome_regist_agreement_img:
			changeAgreement();
			break;
		case R.id.welcome_regist_agreement:
			gotoWebView();
			break;
		case R.id.welcome_regist_auth_button:
			getAuthCode();
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	}
	
	private void goBack(){
		finish();
	}
	
	private void goNext(){
		// Validation order decides which single toast appears; the checks read the raw text while
		// the stored values are trimmed, and the invite code may be empty.
		if(phone.getText().toString().length()==0){
			// A duration of 0 equals Toast.LENGTH_SHORT.
			Toast.makeText(this, "请输入手机号", 0).show();
		}else if(!StringUtil.isPhoneNumber(phone.getText().toString())){
			Toast.makeText(this, "手机号错误", 0).show();
		}else if(auth.getText().toString().length()==0){
			Toast.makeText(this, "请输入验证码", 0).show();
		}else if(!is_agreement){
			Toast.makeText(this, "请接受校花驾到条款", 0).show();
		}else{
			rui.auth_code=auth.getText().toString().trim();
			rui.invite_code=invite_code.getText().toString().trim();
			rui.phone=phone.getText().toString().trim();
			Intent intent=new Intent();
			intent.setClass(WelcomeRegistActivity.this, RegistActivity.class);
			intent.putExtra("regist_user_inf", rui);
			startActivity(intent);
		}
		
	}
	
	private void changeAgreement(){
		is_agreement=!is_agreement;
		agreement_icon.setSelected(is_agreement);
	}
	
	private void gotoWebView(){
		startActivity(new Intent(WelcomeRegistActivity.this,AgreementActivity.class));
	}

	private void getAuthCode() {
		if(!is_agreement){
			Toast.makeText(this, "请接受校花驾到条款", 0).show();
		}else if(!StringUtil.isPhoneNumber(phone.getText().toString())){
			Toast.makeText(this, "手机号错误", 0).show();
		}else if (count > 0) {
			Toast.makeText(this, "请稍后再试", 0).show();
			return;
		} else {
			showLoading();
			new GetVeryCodeRequest(phone.getText().toString(), true).execute(new ApiResultCallback<EmptyResponse>() {

				@Override
				public void onSuccess(EmptyResponse data, String result) {
					Toast.makeText(WelcomeRegistActivity.this, "验证码已发送", 0).show();
					count = 60;
					// Any earlier timer thread is interrupted and dropped before a new one is
					// started.
					if (mTread != null) {
						mTread.interrupt();
						mTread = null;
					}
					mTread = new GetVeryCodeThread();
					mTread.start();
					loadingDone();
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Toast.makeText(WelcomeRegistActivity.this, errorMessage, 0).show();
					loadingDone();
				}
			});
		}

	}

	// Counts down the resend timer once per tick from GetVeryCodeThread
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Post-decrement: with count 60 the first tick shows 59, count 1 shows 0, and the
				// tick that finds 0 re-enables the button and leaves count at -1.
				if (count-- <= 0) {
					get_auth.setClickable(true);
					get_auth.setText("获取验证码");
				} else {
					get_auth.setClickable(false);
					get_auth.setText("重新获取" + count + "S'");
				}
				break;

			default:
				break;
			}
		}
	};

	private class GetVeryCodeThread extends Thread implements Runnable {
		private Message obtain;

		@Override
		public void run() {
			// Loops while count is non-negative, so it stops after the Handler drives count to -1;
			// an InterruptedException only prints, and the loop continues.
			while (count >= 0) {
				try {
					sleep(1000);
					obtain = new Message();
					obtain.what = 1;
					handle.sendMessage(obtain);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
		}

	}

}
