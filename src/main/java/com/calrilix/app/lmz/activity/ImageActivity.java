/*
 * Base activity that gives its subclasses an image fetcher from the application and a shared
 * loading dialog guarded by a request counter. showLoading raises cur_req and shows the dialog
 * once; each dismissal of the dialog lowers it. The request-code and action constants are shared
 * values for subclasses.
 */
package com.calrilix.app.lmz.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.view.LoadingDialog;

public class ImageActivity extends FragmentActivity {

	public static final int REQUEST_CODE_PHOTO = 5;
	public static final int REQUEST_CODE_FEED_ADD = 6;
	public static final int REQUEST_CODE_MESSAGE = 7;
	public static final int REQUEST_CODE_FEED_DETAIL = 8;
	public static final int REQUEST_CODE_BIND_THIRD = 9;
	public static final int REQUEST_CODE_SEARCH_FRIENDS = 10;

	/**
	 * mAction holds one of these and starts as NOTHING.
	 */
	protected static final int REFRESH = 0;
	protected static final int LOADMOE = 1;
	protected static final int NOTHING = 2;

	protected ImageView title_left_button;
	protected ImageView title_right_button;
	protected TextView title;
	protected int mAction = NOTHING;
	protected boolean isLoading = false;

	protected ImageFetcher mImageFetcher;

	public static final String IMAGE_CACHE_DIR = "images";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application builds the fetcher; the field passed in is still null at this point.
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(mImageFetcher, this);

		mLoadingDialog = new LoadingDialog(this);
		// This fires on any dismissal, whether from loadingDone or from the user cancelling, so
		// every close lowers the counter by one.
		mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				cur_req--;
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the exit-early flag so loads resume when the screen returns.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setPauseWork(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public LoadingDialog mLoadingDialog;
	protected int cur_req = 0;

	protected void showLoading() {
		// Overlapping calls only raise the counter; for example, two calls leave cur_req at 2 with
		// a single dialog showing.
		cur_req++;
		if (!mLoadingDialog.isShowing())
			mLoadingDialog.show();
	}

	protected void loadingDone() {
		mLoadingDialog.dismiss();
		if (cur_req <= 0)
			mLoadingDialog.dismiss();
	}
}
