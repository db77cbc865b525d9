/*
 * Dialog that changes the user's password: it checks three input fields in order and, once they
 * pass, sends the old and new password in an UpdateUserInfRequest. The visible progress bar serves
 * as the in-flight flag. The request is kept in a field so the cancel control can abort it before
 * dismissing.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetUserInfResponse;
import com.calrilix.app.lmz.net.UpdateUserInfRequest;

public class ResetPswDialog extends MyDialog {

	private EditText psw,new_psw,confirm_new_psw;
	private Button ok;
	private TextView title_cancel;
	private ProgressBar mProgressBar;
	
	/**
	 * Holds the latest request so cancelling the dialog can stop it; stays null until the first
	 * submit.
	 */
	private UpdateUserInfRequest req;
	
	
	public ResetPswDialog(Context context, int theme) {
		super(context, theme);
	}

	public ResetPswDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_psw_dialog);
		
		psw = (EditText) findViewById(R.id.reset_psw_dialog_edittext);
		new_psw = (EditText) findViewById(R.id.reset_psw_dialog_edittext2);
		confirm_new_psw = (EditText) findViewById(R.id.reset_psw_dialog_edittext3);
		ok = (Button) findViewById(R.id.reset_psw_dialog_ok);
		title_cancel = (TextView) findViewById(R.id.dialog_cancel);
		mProgressBar = (ProgressBar) findViewById(R.id.reset_psw_dialog_loading);
		
		TextView title = (TextView) findViewById(R.id.dialog_title);		
		title.setText("更改密码");
		
		title_cancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(req != null){
					req.cancel();				
				}
				dismiss();
			}
			
		});
		
		ok.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				confirmPsw();
			}
			
		});
		
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, each with its own toast: empty
	 * old password, empty new password, empty confirmation, then a mismatch. With new "abc" and
	 * confirmation "abd", only the mismatch toast appears.
	 */
	private void confirmPsw(){
		if(TextUtils.isEmpty(psw.getText().toString())){
			Toast.makeText(mContext, "请输入原密码", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(new_psw.getText().toString())){
			Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(confirm_new_psw.getText().toString())){
			Toast.makeText(mContext, "请确认密码", Toast.LENGTH_SHORT).show();
		}else if(!new_psw.getText().toString().equals(confirm_new_psw.getText().toString())){
			Toast.makeText(mContext, "密码不一致", Toast.LENGTH_SHORT).show();
		}else{
			// The confirmation is sent as the new password; by this point it equals new_psw.
			updateInf(psw.getText().toString(), confirm_new_psw.getText().toString());
		}
	}
	
	private void updateInf(String content,String content2){
		// A visible progress bar means a request is already running, so another tap on OK does
		// nothing until a callback hides it.
		if(mProgressBar.getVisibility()!=View.VISIBLE){
		mProgressBar.setVisibility(View.VISIBLE);
		req = new UpdateUserInfRequest();
		req.old_password = content;
		req.password = content2;
		req.execute(new ApiResultCallback<GetUserInfResponse>() {

			@Override
			public void onSuccess(GetUserInfResponse data, String result) {
				// Only a response carrying a user updates the stored user and closes the dialog.
				// Otherwise the dialog stays open with no message, but the progress bar is still
				// hidden below so the user can try again.
				if(data!=null&&data.user!=null){
					LmzApplication.getInstance().setUser(data.user, result);					
					Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
					dismiss();
				}
				mProgressBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onError(int errorCode, String msg){
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				mProgressBar.setVisibility(View.GONE);
			}
			
		});
		}
	}

}
