/*
 * Shows the account screen by inflating its layout, and adds nothing beyond what ImageActivity
 * already does.
 */
package com.calrilix.app.lmz.activity;

import android.os.Bundle;

import com.calrilix.app.lmz.R;

/**
 * 我的账户界面
 */
public class V3AccountActivity extends ImageActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_account_activity);
	}
}
