/*
 * The activity fills the RegistUserInfo carried over from the previous step with the form values
 * when register is pressed. It checks nick, password, confirmation and their match in that order,
 * and stops at the first problem with a toast. Only then does it send RegistRequest, with gender
 * as 1 for male and 0 otherwise. On success the returned user and access token are stored in
 * LmzApplication before HomeActivity starts and this screen finishes. On an error the server's
 * message is shown and the form stays for another try.
 */
package com.calrilix.app.lmz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.RegistUserInfo;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.RegistRequest;
import com.calrilix.app.lmz.net.RegistResponse;

/**
 * Second registration step: takes phone, code and invite code from WelcomeRegistActivity in the
 * "regist_user_inf" extra, adds nick name, gender and password, registers, and opens HomeActivity.
 */
public class RegistActivity extends ImageActivity implements View.OnClickListener {

	private RegistUserInfo rui;
	private EditText nick, psw, psw_confirm;
	private RadioButton male;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_activity);
		// Precondition: the extra must be present, because gotoRegist writes into rui directly.
		rui = (RegistUserInfo) getIntent().getSerializableExtra("regist_user_inf");
		Button back = (Button) findViewById(R.id.regist_activity_back);
		Button regist = (Button) findViewById(R.id.regist_activity_regist);
		nick = (EditText) findViewById(R.id.regist_activity_nick);
		male = (RadioButton) findViewById(R.id.regist_activity_male);
		psw = (EditText) findViewById(R.id.regist_activity_psw);
		psw_confirm = (EditText) findViewById(R.id.regist_activity_psw_confirm);
		back.setOnClickListener(this);
		regist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_activity_back:
			finish();
			break;
		case R.id.regist_activity_regist:
			gotoRegist();
			break;
		default:
			break;
		}
	}

	private void gotoRegist() {
		// Only the nick is trimmed, so a nick of spaces counts as empty, while passwords are
		// compared and sent exactly as typed.
		rui.nick = nick.getText().toString().trim();
		// true only when the male radio is checked. Any other state, including nothing checked, is
		// sent as 0.
		rui.gender = male.isChecked();
		rui.psw = psw.getText().toString();
		rui.psw_confirm = psw_confirm.getText().toString();

		if (TextUtils.isEmpty(rui.nick)) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(rui.psw)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(rui.psw_confirm)) {
			Toast.makeText(this, "请确认密码", Toast.LENGTH_SHORT).show();
			return;
		} else if (!rui.psw.equals(rui.psw_confirm)) {
			Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		// The loading indicator appears only after every check passes, so both callbacks below
		// must call loadingDone.
		showLoading();
		// This generation has no school choice, so school is sent as -1, as V3RegistActivity does
		// for fans.
		new RegistRequest(rui.phone, rui.auth_code, rui.nick, rui.psw,
				rui.gender ? 1 : 0, rui.invite_code, -1)
				.execute(new ApiResultCallback<RegistResponse>() {

					@Override
					public void onSuccess(RegistResponse data, String result) {
						// User and token are stored before HomeActivity starts, so it opens with
						// the signed-in user already set.
						LmzApplication.getInstance().setUser(data.user, result);
						LmzApplication.getInstance().setToken(data.access_token);
						loadingDone();
						startActivity(new Intent(RegistActivity.this, HomeActivity.class));
						finish();
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						Toast.makeText(RegistActivity.this, errorMessage,
								Toast.LENGTH_SHORT).show();
						loadingDone();
					}
				});
	}
}
