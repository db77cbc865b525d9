/*
 * The activity asks RechargePayRequest for a payment URL while a loading dialog shows, loads that
 * URL into a JavaScript-enabled WebView, and lets PayClient check the start of every page against
 * the two result URLs the server returned. A success page sets RESULT_OK and closes the screen. A
 * failure page closes it without a result. A request error shows the server's message and closes
 * the screen at once, and a request still pending is cancelled in onDestroy.
 */
package com.calrilix.app.lmz.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.RechargePayRequest;
import com.calrilix.app.lmz.net.RechargePayResponse;
import com.calrilix.app.lmz.view.LoadingDialog;

/**
 * Pays for the recharge package in the "recharge_package_id" extra: asks the server for a payment
 * page, shows it, and ends when the page goes on to the success or the failure URL.
 */
public class RechargeWebViewActivity extends Activity {

	private WebView mWebView;
	private LoadingDialog mLoadingDialog;
	private RechargePayRequest mRechargePayRequest;
	private String success_url, fail_url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_webview_activity);
		Button back = (Button) findViewById(R.id.recharge_webview_activity_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.recharge_webview_activity_webview);
		// PayClient is installed before any loadUrl, so no page of the payment flow can start
		// without being checked.
		mWebView.setWebViewClient(new PayClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mLoadingDialog = new LoadingDialog(this);
		getPayUrl(getIntent().getStringExtra("recharge_package_id"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The request can still be pending if the user leaves with back before the server answers.
		if (mRechargePayRequest != null)
			mRechargePayRequest.cancel();
	}

	private void getPayUrl(String recharge_package_id) {
		mLoadingDialog.show();
		mRechargePayRequest = new RechargePayRequest(recharge_package_id);
		mRechargePayRequest.execute(new ApiResultCallback<RechargePayResponse>() {

			@Override
			public void onSuccess(RechargePayResponse data, String result) {
				// The result URLs are set before loading starts, so the client can check every page.
				success_url = data.success_url;
				fail_url = data.fail_url;
				mLoadingDialog.dismiss();
				mWebView.loadUrl(data.pay_url);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(RechargeWebViewActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				mLoadingDialog.dismiss();
				finish();
			}
		});
	}

	private class PayClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The match is on a prefix, so a result URL with extra query parameters still counts.
			// stopLoading keeps the result page from being rendered while the screen finishes.
			if (url.startsWith(success_url)) {
				view.stopLoading();
				Toast.makeText(RechargeWebViewActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			} else if (url.startsWith(fail_url)) {
				view.stopLoading();
				Toast.makeText(RechargeWebViewActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}
