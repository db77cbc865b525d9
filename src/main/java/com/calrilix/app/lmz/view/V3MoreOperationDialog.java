/*
 * Shows a one-button dialog that either deletes or reports the given message, depending on the
 * type passed to the constructor. onCreate sets the button label and routes the click to delete()
 * or report(). Each of these sends one network request, and both share the isLoading flag, so a
 * second tap while a request is pending does nothing. Success shows a toast and closes the dialog;
 * failure shows the server's error text and leaves the dialog open for another try.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.DeletePhotoRequest;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.UserReport;

public class V3MoreOperationDialog extends MyDialog {
	public static final int TYPE_DELETE = 0;
	public static final int TYPE_REPORT = 1;

	private int type;
	private Button text;
	private Message msg;
	private UserReport mUserReport;
	private DeletePhotoRequest mDeletePhotoRequest;
	/**
	 * Set when a request is sent and cleared in both callbacks, so a failed attempt can be retried
	 * from the same dialog.
	 */
	private boolean isLoading;

	public V3MoreOperationDialog(Context context, int type, Message msg) {
		super(context);
		this.type = type;
		this.msg = msg;
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_dialog);
		text = (Button) findViewById(R.id.delete_dialog_button);
		// Any type other than TYPE_DELETE, not only TYPE_REPORT, is treated as a report.
		if (type == TYPE_DELETE) {
			text.setText("删除");
		} else {
			text.setText("举报");
		}

		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (type == TYPE_DELETE) {
					delete();
				} else {
					report();
				}
			}
		});
	}

	private void report() {
		if (!isLoading) {
			isLoading = true;
			// The report carries the message's uid_from and its mid.
			mUserReport = new UserReport(msg.uid_from, msg.mid);
			mUserReport.execute(new ApiResultCallback<EmptyResponse>() {
				@Override
				public void onSuccess(EmptyResponse data, String result) {
					Toast.makeText(mContext, "举报成功", Toast.LENGTH_SHORT).show();
					isLoading = false;
					dismiss();
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
					isLoading = false;
				}
			});
		}
	}

	private void delete() {
		if (!isLoading) {
			isLoading = true;
			mDeletePhotoRequest = new DeletePhotoRequest(msg.mid);
			mDeletePhotoRequest.execute(new ApiResultCallback<Message>() {
				@Override
				public void onSuccess(Message data, String result) {
					// Only the delete path calls l, and only after the server confirms, passing
					// true and two nulls.
					if (l != null) {
						l.onAction(true, null, null);
					}
					Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
					isLoading = false;
					dismiss();
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
					isLoading = false;
				}
			});
		}
	}
}
