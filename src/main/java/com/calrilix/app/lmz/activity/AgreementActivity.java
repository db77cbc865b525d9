/*
 * Shows a fixed web page in a WebView with a back button. An explicit "url" extra takes priority;
 * otherwise the boolean "about" extra chooses between the about page and the terms page, and it
 * also sets the title.
 */
package com.calrilix.app.lmz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrilix.app.lmz.R;

/**
 * 使用协议
 */
public class AgreementActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement_activity);

		ImageView back = (ImageView) findViewById(R.id.agreement_activity_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.agreement_activity_title);
		// The same "about" flag picks both the title here and the default page below.
		title.setText(getIntent().getBooleanExtra("about",false)?"关于我们":"校花驾到条款");
		WebView webView = (WebView) findViewById(R.id.agreement_activity_webview);

		if (getIntent().getStringExtra("url") != null) {
			webView.loadUrl(getIntent().getStringExtra("url"));
		} else if (getIntent().getBooleanExtra("about",false)) {
			webView.loadUrl("http://site.example/about.htm");
		} else {
			webView.loadUrl("http://site.example/agreement.htm");

		}

	}

}
