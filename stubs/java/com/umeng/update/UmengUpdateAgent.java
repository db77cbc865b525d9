// Stand-in for the Umeng update SDK (com.umeng.update); there is no update service, so it answers "no update".
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * update() answers on the main looper, through the listener set at that time, with
 * UpdateStatus.No and null, or with UpdateStatus.Yes and the response a test set.
 */
public class UmengUpdateAgent {
	private static UmengUpdateListener listener;
	private static UpdateResponse pendingResponse;

	/** For tests only: a non-null response makes update() report that an update exists. */
	public static void setPendingResponse(UpdateResponse response) {
		pendingResponse = response;
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					UpdateResponse response = pendingResponse;
					listener.onUpdateReturned(response != null ? UpdateStatus.Yes : UpdateStatus.No, response);
				}
			}
		});
	}

	/**
	 * Ignored here, unlike Umeng, which pops up its own update dialog unless this is false.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("有新版本可用")
				.setPositiveButton("确定", null).show();
	}
}
