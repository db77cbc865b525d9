/*
 * Runs a third-party sign-in or account binding inside a WebView. getAuthUrl asks the server for
 * an authorize URL and a callback URL and loads the first. AuthClient watches every page start,
 * and the first URL beginning with the callback URL is sent back to the server while the WebView
 * stops loading it. In binding mode the reply marks that party as bound on the current user and
 * returns its type; otherwise the returned user and token are stored, and a new user goes to
 * V3SetHeadActivity and an existing one to V3HomeActivity. A pending callback request is cancelled
 * on destroy.
 */
package com.calrilix.app.lmz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.ThirdBindInf;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.ReturnAuthCallBackRequest;
import com.calrilix.app.lmz.net.ReturnAuthCallBackResponse;
import com.calrilix.app.lmz.net.ThirdPartyRequest;
import com.calrilix.app.lmz.net.ThirdPartyResponse;

import java.util.ArrayList;

/**
 * 第三方填授权页面
 */
public class AuthActivity extends Activity {
	private WebView mWebView;
	/**
	 * Kept so onDestroy can cancel the request if it is still running.
	 */
	private ReturnAuthCallBackRequest callback_request;
	private int third_party_type;
	/**
	 * Filled in only when getAuthUrl succeeds; page starts are compared against it as a prefix.
	 */
	private String callback_url;
	
	private boolean isBinding;
	
	/**
	 * Indexed directly by third_party_type, so the type must lie between 0 and 6; the default type
	 * 1 shows the first name.
	 */
	private String[] titles={
			"",
			"新浪微博",
			"腾讯微博",
			"腾讯QQ",
			"人人网",
			"开心网",
			"淘宝网",
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_activity);

		third_party_type = getIntent().getIntExtra("type", 1);
		// Chooses binding an extra account for the signed-in user over logging in;
		// ThirdPartyRequest receives it too.
		isBinding = getIntent().getBooleanExtra("is_bind", false);

		mWebView = (WebView) findViewById(R.id.auth_activity_webview);
		mWebView.setWebViewClient(new AuthClient());
		// JavaScript is turned on because the provider's login page is run inside this WebView.
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		
		TextView title = (TextView) findViewById(R.id.auth_activity_title);
		title.setText(titles[third_party_type]);

		getAuthUrl();
		ImageView back=(ImageView) findViewById(R.id.auth_activity_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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


	private void returnCallBackUrl(String callback_url) {
		callback_request = new ReturnAuthCallBackRequest(callback_url);
		callback_request.execute(new ApiResultCallback<ReturnAuthCallBackResponse>() {
			@Override
			public void onSuccess(ReturnAuthCallBackResponse data, String result) {
				// In binding mode the user and token are left as they are; only the binding list
				// changes.
				if (isBinding) {
				changeState(data.third_party);
				}else {
				LmzApplication.getInstance().setUser(data.user, result);
				LmzApplication.getInstance().setToken(data.access_token);
				// The server decides whether this is a first login, which leads to the profile
				// setup screen instead of home.
				if (data.is_new_user) {
					gotoWelcome();
				} else {
					gotoHome();
				}
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(AuthActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				finish();
			}

		});

	}
	
	/**
	 * If the user already has a binding list, the first entry for this party is marked bound, and
	 * nothing is added when there is no entry for it. If the list is null, a new list is created
	 * with one bound entry. The caller gets RESULT_OK with the party type.
	 */
	private void changeState(int thirdParty){
		User user=LmzApplication.getInstance().getUser_2();
		if (user.bindings!=null) {
			for (int i = 0; i < user.bindings.size(); i++) {
				if (user.bindings.get(i).third_party==thirdParty) {
					LmzApplication.getInstance().getUser_2().bindings.get(i).status=1;// 已绑定
					break;
				}
			}
		}else{
			LmzApplication.getInstance().getUser_2().bindings=new ArrayList<ThirdBindInf>();
			ThirdBindInf inf=new ThirdBindInf();
			inf.third_party=thirdParty;
			inf.status=1;// 已绑定
			LmzApplication.getInstance().getUser_2().bindings.add(inf);
		}
		Toast.makeText(AuthActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
		Intent intent=new Intent();
		intent.putExtra("type", third_party_type);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void gotoHome() {
		Intent intent=new Intent();
		intent.setClass(this, V3HomeActivity.class);
		startActivity(intent);
		// The result is set before finish so the calling screen sees success.
		setResult(Activity.RESULT_OK);
		finish();
	}

	private void gotoWelcome() {
		Intent intent = new Intent(this, V3SetHeadActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a callback request still in flight so its handlers do not run after the activity
		// is gone.
		if (callback_request != null) {
			callback_request.cancel();
		}
	}

	/**
	 * get oauth page to login
	 */
	private void getAuthUrl() {
		ThirdPartyRequest mThirdPartyRequest = new ThirdPartyRequest(third_party_type, isBinding);
		mThirdPartyRequest.execute(new ApiResultCallback<ThirdPartyResponse>() {
			
			@Override
			public void onSuccess(ThirdPartyResponse data, String result) {
				// Loads the provider page and keeps the callback URL to match against later page
				// starts.
				mWebView.loadUrl(data.authorize_url);
				callback_url = data.callback_url;
			}
			
			@Override
			public void onError(int errorCode, String errorMessage) {
			}
		});
	}

	private class AuthClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A prefix match lets the callback URL arrive with its added parameters, and the full
			// URL is what goes to the server.
			if (url.startsWith(callback_url)) {
				returnCallBackUrl(url);
				// Stopping here keeps the WebView from loading the callback address itself.
				view.stopLoading();
				
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

}
