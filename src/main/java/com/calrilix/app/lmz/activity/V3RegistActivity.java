/*
 * Collects a phone number, an SMS verification code, a name and a password typed twice, plus a
 * school for one of two registration kinds, then submits them to create an account. The kind comes
 * from the launching intent's "is_fans" extra. It picks the title, the gender value sent and
 * whether a school is required. Requesting a code starts a countdown: a background thread posts a
 * message each second, and the main-thread handler decrements the shared count and updates the
 * button. A successful registration stores the user and token in the application, opens the
 * head-setup screen and finishes with RESULT_OK.
 */
package com.calrilix.app.lmz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.GetVeryCodeRequest;
import com.calrilix.app.lmz.net.RegistRequest;
import com.calrilix.app.lmz.net.RegistResponse;
import com.calrilix.app.lmz.util.StringUtil;
import com.calrilix.app.lmz.view.V3SchoolPopWindow;

import java.util.ArrayList;

public class V3RegistActivity extends ImageActivity implements View.OnClickListener {

	/**
	 * Starts true to match the icon that bindViews marks selected; changeAgreement keeps the two
	 * in step, and both code requests and registration are refused while it is false.
	 */
	private boolean is_agreement = true;

	private EditText auth, phone, name, psw, psw_confirm, invite_code;
	private Button get_auth;
	PopupWindow window;
	/**
	 * Seconds left before another code may be requested; set to 60 when a code is sent,
	 * decremented by handle, and read by the countdown thread as its loop condition.
	 */
	private int count = 0;
	/**
	 * -1 means no school is chosen; any province change resets it to -1.
	 */
	private int school_id = -1;

	private RegistRequest mRegistRequest;

	private Button regist, province, school;

	private ImageView agreenment_icon;
	private TextView agreenment_link;

	private boolean male;

	private boolean update;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before bindViews runs, because bindViews picks the title from this flag.
		male = getIntent().getBooleanExtra("is_fans", false);
		setContentView(R.layout.v3_regist_acitivty);
		bindViews();
		setListeners();
	}

	private void setListeners() {
		regist.setOnClickListener(this);
		province.setOnClickListener(this);
		school.setOnClickListener(this);
		get_auth.setOnClickListener(this);
		agreenment_icon.setOnClickListener(this);
		agreenment_link.setOnClickListener(this);
	}

	private void bindViews() {
		auth = (EditText) findViewById(R.id.v3_regist_activity_verifycode);
		phone = (EditText) findViewById(R.id.v3_regist_activity_phone);
		get_auth = (Button) findViewById(R.id.v3_regist_activity_getverifycode);
		ImageView back = (ImageView) findViewById(R.id.v3_regist_activity_back);
		back.setImageDrawable(getResources().getDrawable(R.drawable.v3_back));
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.v3_regist_activity_title);
		title.setText(male ? "粉丝注册" : "校花注册");
		name = (EditText) findViewById(R.id.v3_regist_activity_name);
		psw = (EditText) findViewById(R.id.v3_regist_activity_psw);
		psw_confirm = (EditText) findViewById(R.id.v3_regist_activity_psw_confirm);
		regist = (Button) findViewById(R.id.v3_regist_activity_regist);
		province = (Button) findViewById(R.id.v3_regist_activity_province);
		school = (Button) findViewById(R.id.v3_regist_activity_school);

		agreenment_icon = (ImageView) findViewById(R.id.v3_regist_activity_checkbox_argeement);
		agreenment_icon.setSelected(true);
		agreenment_link = (TextView) findViewById(R.id.v3_regist_activity_argeement);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v3_regist_activity_back:
			this.goBack();
			break;
		case R.id.v3_regist_activity_getverifycode:
			this.getVerifyCode();
			break;
		case R.id.v3_regist_activity_province:
			this.selectProvince();
			break;
		case R.id.v3_regist_activity_school:
			this.selectSchool();
			break;
		case R.id.v3_regist_activity_regist:
			this.gotoRegist();
			break;
		case R.id.v3_regist_activity_checkbox_argeement:
			this.changeAgreement();
			break;
		case R.id.v3_regist_activity_argeement:
			this.gotoWebActivity();
		default:
			break;
		}
	}

	private void goBack() {
		// Reports that registration was abandoned, in contrast with the RESULT_OK set by
		// gotoSetHead.
		setResult(RESULT_CANCELED);
		this.finish();
	}

	private void changeAgreement() {
		is_agreement = !is_agreement;
		agreenment_icon.setSelected(is_agreement);
	}

	private void gotoWebActivity() {
		startActivity(new Intent(this, AgreementActivity.class));
	}

	private void getVerifyCode() {
		if (!is_agreement) {
			Toast.makeText(this, "请接受校花驾到条款", Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.isPhoneNumber(phone.getText().toString())) {
			Toast.makeText(this, "手机号错误", Toast.LENGTH_SHORT).show();
		} else if (count > 0) {
			Toast.makeText(this, "请稍后再试", Toast.LENGTH_SHORT).show();
		} else {
			showLoading();
			new GetVeryCodeRequest(phone.getText().toString(), true)
					.execute(new ApiResultCallback<EmptyResponse>() {

						@Override
						public void onSuccess(EmptyResponse data, String result) {
							Toast.makeText(V3RegistActivity.this,
									"验证码已发送,请注意查收", Toast.LENGTH_SHORT).show();
							// Restarts the countdown at 60 and replaces any earlier countdown
							// thread; an interrupted running thread leaves its loop through the
							// InterruptedException catch, so only the new one keeps posting ticks.
							count = 60;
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
							Toast.makeText(V3RegistActivity.this, errorMessage,
									Toast.LENGTH_SHORT).show();
							loadingDone();
						}
					});
		}
	}

	private void selectProvince() {
		V3SchoolPopWindow pop = new V3SchoolPopWindow(this);
		// The popup is kept in window so onKeyDown can close it with the back key.
		window = pop.show(R.id.v3_regist_activity_root);
		pop.setOnSelectListener(new V3SchoolPopWindow.OnSelectListener() {

			@Override
			public void onSchoolSelect(String name, int id) {
				school.setText(name);
				school_id = id;
			}

			@Override
			public void onProvSelect(String name, int id) {
				province.setText(name);
				// A new province invalidates the chosen school, so the button text and school_id
				// revert and gotoRegist will ask for a school again.
				school.setText("选择学校");
				school_id = -1;
			}

			@Override
			public void onJump() {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean z;
		// Back first closes an open popup and consumes the key; otherwise the default key handling
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && window != null
				&& window.isShowing()) {
			window.dismiss();
			z = true;
		} else {
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}

	/**
	 * Opens the same popup with the same callbacks as selectProvince, so picking a province here
	 * also clears the school.
	 */
	private void selectSchool() {
		V3SchoolPopWindow pop = new V3SchoolPopWindow(this);
		window = pop.show(R.id.v3_regist_activity_root);
		pop.setOnSelectListener(new V3SchoolPopWindow.OnSelectListener() {

			@Override
			public void onSchoolSelect(String name, int id) {
				school.setText(name);
				school_id = id;
			}

			@Override
			public void onProvSelect(String name, int id) {
				province.setText(name);
				school.setText("选择学校");
				school_id = -1;
			}

			@Override
			public void onJump() {
			}
		});
	}

	/**
	 * Hands the suggested users from the registration response to the head-setup screen as the
	 * "sugesst" extra, reports RESULT_OK and finishes this screen.
	 */
	private void gotoSetHead(ArrayList<User> users) {
		Intent intent = new Intent();
		intent.putExtra("sugesst", users);
		intent.setClass(this, V3SetHeadActivity.class);
		startActivity(intent);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Checks fields in a fixed order and stops at the first failure with a toast: phone present
	 * and valid, code present, agreement accepted, name, password, confirmation, equal passwords,
	 * then a school only when male is false. The request sends 1 or 0 for male and the current
	 * school_id, which stays -1 when no school was picked.
	 */
	private void gotoRegist() {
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

		if (!is_agreement) {
			Toast.makeText(V3RegistActivity.this, "请接受校花驾到条款",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(name.getText().toString())) {
			Toast.makeText(V3RegistActivity.this, "请输入姓名", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		String s_psw = psw.getText().toString();
		String c_psw = psw_confirm.getText().toString();

		if (TextUtils.isEmpty(s_psw)) {
			Toast.makeText(V3RegistActivity.this, "请输入密码", Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (TextUtils.isEmpty(c_psw)) {
			Toast.makeText(V3RegistActivity.this, "请确认密码", Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (!s_psw.equals(c_psw)) {
			Toast.makeText(V3RegistActivity.this, "密码不一致", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if(!male && school_id == -1) {
			Toast.makeText(V3RegistActivity.this, "请选择学校", Toast.LENGTH_SHORT)
					.show();
			return ;
		}
		showLoading();
		mRegistRequest = new RegistRequest(phone.getText().toString(), auth
				.getText().toString(), name.getText().toString(), s_psw,
				male ? 1 : 0, null, school_id);

		mRegistRequest.execute(new ApiResultCallback<RegistResponse>() {

			@Override
			public void onSuccess(RegistResponse data, String result) {
				// The user and token are stored before navigating, so they are already in the
				// application when the head-setup screen starts.
				LmzApplication.getInstance().setUser(data.user, result);
				LmzApplication.getInstance().setToken(data.access_token);
				loadingDone();
				gotoSetHead(data.users);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(V3RegistActivity.this, errorMessage,
						Toast.LENGTH_SHORT).show();
				loadingDone();
			}
		});

	}

	// Ticks the verification code countdown once per second
	private class GetVeryCodeThread extends Thread implements Runnable {

		private Message obtain;

		@Override
		public void run() {
			// With count at 60 this posts 61 ticks: 60 of them bring count down to 0, and the next
			// turns it to -1, which ends the loop.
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

	/**
	 * Created but not started here; each sent code interrupts whatever is held and starts a fresh
	 * thread.
	 */
	private Thread mTread = new GetVeryCodeThread();

	private Handler handle = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Post-decrement: the test sees the value before decrementing. Starting from 60,
				// the button shows 59 down to 0, and the tick that finds 0 re-enables the button
				// and leaves count at -1.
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
