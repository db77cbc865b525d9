// Stand-in for the Umeng feedback SDK (com.umeng.fb); there is no feedback service, the text goes nowhere.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
	/** For tests only: the agent whose feedback screen was opened last. */
	public static FeedbackAgent lastStarted;
	private final Context mContext;
	private UserInfo mUserInfo;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public void setUserInfo(UserInfo info) {
		mUserInfo = info;
	}

	/** Shows a plain dialog with a text box in place of the SDK's feedback screen. */
	public void startFeedbackActivity() {
		lastStarted = this;
		new AlertDialog.Builder(mContext).setTitle("意见反馈").setView(new EditText(mContext))
				.setPositiveButton("发送", null).setNegativeButton("取消", null).show();
	}
}
