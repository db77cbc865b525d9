/*
 * Shows the login screen and sends the entered phone number and password to the server, storing
 * the returned user and token before opening the home screen. On creation it asks the update agent
 * for a new version and prints the app version, adding a marker when the debug server is in use.
 * Every click goes through onClick, which dispatches by view id to helpers for login, password
 * reset, guest entry, registration, third-party auth and a switch between two login modes. The
 * visibility of the mode switch's logo is the state that decides which mode the next login request
 * uses.
 */
package com.calrilix.app.lmz.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.ConstantValue;
import com.calrilix.app.lmz.net.LoginRequest;
import com.calrilix.app.lmz.net.LoginResponse;
import com.calrilix.app.lmz.util.StringUtil;
import com.calrilix.app.lmz.view.LoadingDialog;

public class LoginActivity extends Activity implements View.OnClickListener {
	private Button login = null;
	private TextView forget = null;
	private TextView tourist = null;
	private TextView regist = null;
	private LinearLayout sina = null;
	private EditText phone_num = null;
	private LinearLayout princess = null;
	private EditText psw = null;
	private TextView title_text = null;
	private ImageView princess_logo = null;
	private Button princess_button = null;
	private LoginRequest mLoginRequest = null;
	private LoadingDialog mLoadingDialog = null;
	/**
	 * Set when the update check returns with any status, and passed on to the home screen in the
	 * update extra.
	 */
	private boolean update_has_show = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginactivity);	
		
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);      
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
		    @Override
		    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
		    	update_has_show = true;
		        // Status 0 and status 2 both show the update dialog; any other status only records
		        // that the check returned.
		        switch (updateStatus) {
		        case 0: // has update
		        	UmengUpdateAgent.showUpdateDialog(LoginActivity.this, updateInfo);
		            break;
		        case 2: // none wifi
		        	UmengUpdateAgent.showUpdateDialog(LoginActivity.this, updateInfo);
		            break;
		        default:
		            break;
		        }
		    }
		});
		
		login = (Button)findViewById(R.id.login_loginbutton);
		forget = (TextView)findViewById(R.id.login_forget);
		tourist = (TextView)findViewById(R.id.login_tourist);
		regist = (TextView)findViewById(R.id.login_regist);
		sina = (LinearLayout)findViewById(R.id.login_sina);
		phone_num = (EditText)findViewById(R.id.login_phone);
		princess = (LinearLayout)findViewById(R.id.login_princess);
		psw = (EditText)findViewById(R.id.login_psw);
		title_text = (TextView)findViewById(R.id.login_text_title);
		princess_logo = (ImageView)findViewById(R.id.login_princess_logo);
		princess_button = (Button)findViewById(R.id.login_princess_button);
		
		login.setOnClickListener(this);
		forget.setOnClickListener(this);
		tourist.setOnClickListener(this);
		regist.setOnClickListener(this);
		sina.setOnClickListener(this);
		princess.setOnClickListener(this);
		
		mLoadingDialog = new LoadingDialog(this);
		
		TextView app_version = (TextView)findViewById(R.id.login_appversion);
		PackageManager mPackageManager = this.getPackageManager();
		// Stays null if the package lookup fails, and string concatenation then prints null in the
		// version label.
		String versionName = null;
        try {
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(this.getPackageName(), 0);
            versionName = mPackageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        String exr = "";
        if(ConstantValue.DEBUG_SERVER)
            exr = "(T)";
		app_version.setText("版本号：" + versionName + exr);
	}
	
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
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.login_loginbutton:
				gotoLogin();
				break;
			case R.id.login_forget:
				gotoForget();
				break;
			case R.id.login_tourist:
				gotoTourist();
				break;
			case R.id.login_regist:
				gotoRegist();
				break;
			case R.id.login_princess:
				gotoPrincessLogin();
				break;
			case R.id.login_sina:
				gotoAuth(1);
				break;
		}
	}

	/**
	 * Uses the logo's visibility as the mode state: a hidden logo becomes visible with the first
	 * title and button text, and a visible one becomes gone with the other texts. Each click
	 * reverses the previous one.
	 */
	private void gotoPrincessLogin() {
		if(princess_logo.getVisibility() != View.VISIBLE) {
			title_text.setText("欢迎登录");
			princess_logo.setVisibility(View.VISIBLE);
			princess_button.setText("校花登录");
		} else {
			title_text.setText("欢迎您，校花");
			princess_logo.setVisibility(View.GONE);
			princess_button.setText("用户登录");
		}
	}

	private void gotoLogin() {
		
		// Only the phone number is validated; the password is sent exactly as typed, even when
		// empty.
		if(!StringUtil.isPhoneNumber(phone_num.getText().toString())){
			Toast.makeText(this, "手机号错误", Toast.LENGTH_SHORT).show();			
		} else {
			mLoadingDialog.show();
			mLoginRequest = new LoginRequest(phone_num.getText().toString(), psw.getText().toString());
			// A visible logo sends is_event_member as false, and a gone logo sends true.
			mLoginRequest.is_event_member = (princess_logo.getVisibility() != View.VISIBLE);
			mLoginRequest.execute(new ApiResultCallback<LoginResponse>() {

				@Override
				public void onSuccess(LoginResponse data, String result) {
					// The raw response text is stored with the parsed user, and then the token is
					// stored, before the home screen starts.
					LmzApplication.getInstance().setUser(data.user, result);
					LmzApplication.getInstance().setToken(data.access_token);
					Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
					LoginActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					intent.putExtra("update", update_has_show);
					LoginActivity.this.startActivity(intent);
					// Finishing this screen means going back from the home screen does not return
					// here; the loading dialog is dismissed last.
					finish();
					mLoadingDialog.dismiss();
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
					mLoadingDialog.dismiss();
				}
				
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the latest request is held in the field, so only that one is cancelled.
		if(mLoginRequest != null)
			mLoginRequest.cancel();
	}
	
	private void gotoForget() {
		startActivity(new Intent(this, ResetPswActivity.class));
	}
	
	private void gotoTourist() {
		// Guest mode stores a user whose uid is -1, with no response text, and then closes this
		// screen without starting another one.
		User user = new User();
		user.uid = -1L;
		LmzApplication.getInstance().setUser(user, null);
		finish();
	}
	
	private void gotoRegist() {
		Intent intent = new Intent(this, WelcomeRegistActivity.class);
		startActivity(intent);
	}
	
	private void gotoAuth(int type) {
		// Only the sina view calls this, passing 1 as the type extra; the activity is started for
		// a result with request code 0.
		Intent intent = new Intent(this,AuthActivity.class);
		intent.putExtra("type",type);
		startActivityForResult(intent, 0);	
	}
}
