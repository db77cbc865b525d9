/*
 * Two server calls drive the screen. GetVeryCodeRequest sends a code to the typed phone and starts
 * a 60-second countdown, and ResetPswRequest sends phone, code and new password after local
 * checks. The countdown state is count, shared by a background thread and the handler. The thread
 * posts one tick per second, and the handler, on the main thread, decrements count and updates the
 * get-code button. While count is above zero, a further code request is refused. On a successful
 * reset the returned user and token are stored before the home screen opens.
 */
package com.calrilix.app.lmz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.GetVeryCodeRequest;
import com.calrilix.app.lmz.net.LoginResponse;
import com.calrilix.app.lmz.net.ResetPswRequest;
import com.calrilix.app.lmz.util.StringUtil;

/**
 * Forgotten-password screen: phone, verification code and a new password entered twice. A
 * successful reset signs the user in, opens the home screen and finishes with RESULT_OK, so the
 * login screen that started it (request LOGIN_REQUEST_FOGET) closes too.
 */
public class ResetPswActivity extends ImageActivity implements View.OnClickListener {

	private EditText phone, auth, psw, psw_confirm;
	private Button get_auth, reset;
	/**
	 * Seconds left before another code may be requested: 0 allows a request, 60 is set when a code
	 * is sent, and the handler decrements it once per tick.
	 */
	private int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_psw_activity);
		Button back = (Button) findViewById(R.id.reset_psw_activity_back);
		phone = (EditText) findViewById(R.id.reset_psw_activity_phone);
		auth = (EditText) findViewById(R.id.reset_psw_activity_verifycode);
		get_auth = (Button) findViewById(R.id.reset_psw_activity_getverifycode);
		psw = (EditText) findViewById(R.id.reset_psw_activity_psw);
		psw_confirm = (EditText) findViewById(R.id.reset_psw_activity_psw_confirm);
		reset = (Button) findViewById(R.id.reset_psw_activity_reset);
		back.setOnClickListener(this);
		get_auth.setOnClickListener(this);
		reset.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_psw_activity_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.reset_psw_activity_getverifycode:
			getVerifyCode();
			break;
		case R.id.reset_psw_activity_reset:
			gotoReset();
			break;
		default:
			break;
		}
	}

	private void getVerifyCode() {
		if (!StringUtil.isPhoneNumber(phone.getText().toString())) {
			Toast.makeText(this, "手机号错误", Toast.LENGTH_SHORT).show();
		} else if (count > 0) {
			Toast.makeText(this, "请稍后再试", Toast.LENGTH_SHORT).show();
		} else {
			showLoading();
			// false: the code is for an existing account, not a new registration.
			new GetVeryCodeRequest(phone.getText().toString(), false)
					.execute(new ApiResultCallback<EmptyResponse>() {

						@Override
						public void onSuccess(EmptyResponse data, String result) {
							Toast.makeText(ResetPswActivity.this,
									"验证码已发送,请注意查收", Toast.LENGTH_SHORT).show();
							// count is set before the thread starts, because the thread's loop
							// runs only while count is at least 0.
							count = 60;
							// Any earlier countdown thread is interrupted so that only one thread
							// posts ticks. The interrupt wakes it from sleep and its catch breaks
							// the loop.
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
							Toast.makeText(ResetPswActivity.this, errorMessage,
									Toast.LENGTH_SHORT).show();
							loadingDone();
						}
					});
		}
	}

	private void gotoReset() {
		// An empty phone gets its own message before the format check.
		if (phone.getText().toString().length() == 0) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		} else if (!StringUtil.isPhoneNumber(phone.getText().toString())) {
			Toast.makeText(this, "手机号错误", Toast.LENGTH_SHORT).show();
			return;
		}

		if (auth.getText().toString().length() == 0) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}

		String s_psw = psw.getText().toString();
		String c_psw = psw_confirm.getText().toString();

		if (TextUtils.isEmpty(s_psw)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(c_psw)) {
			Toast.makeText(this, "请确认密码", Toast.LENGTH_SHORT).show();
			return;
		} else if (!s_psw.equals(c_psw)) {
			Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		showLoading();
		new ResetPswRequest(phone.getText().toString(), auth.getText().toString(), s_psw)
				.execute(new ApiResultCallback<LoginResponse>() {

					@Override
					public void onSuccess(LoginResponse data, String result) {
						LmzApplication.getInstance().setUser(data.user, result);
						LmzApplication.getInstance().setToken(data.access_token);
						loadingDone();
						// setResult is called before finish so that the starting screen receives
						// RESULT_OK.
						startActivity(new Intent(ResetPswActivity.this, V3HomeActivity.class));
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						Toast.makeText(ResetPswActivity.this, errorMessage,
								Toast.LENGTH_SHORT).show();
						loadingDone();
					}
				});
	}

	// Ticks the verification code countdown once per second
	private class GetVeryCodeThread extends Thread implements Runnable {

		/**
		 * Each tick gets a fresh Message, because a message already handed to the queue must not
		 * be sent again.
		 */
		private Message obtain;

		@Override
		public void run() {
			// The loop ends once the handler has taken count below zero, or at an interrupt during
			// sleep.
			while (count >= 0) {
				try {
					sleep(1000);
					obtain = new Message();
					obtain.what = 1;
					handle.sendMessage(obtain);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}

	private Thread mTread;

	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * may change get_auth.
	 */
	private Handler handle = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The post-decrement compares the old value. With count 60, the first tick leaves
				// 59 and shows 59 seconds. The tick that finds 0 leaves -1, makes the button
				// clickable again and lets the thread's loop end.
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
		};
	};
}
