/*
 * Base dialog for the app's other dialogs. Both constructors run init, which caches the context,
 * resources, logged-in user, per-level credit table, commission ratio and an image fetcher from
 * the application singleton, so subclasses can read them in onCreate. It also owns a separate
 * loading dialog that subclasses show and hide through showLoading and loadingDone, with cur_req
 * counting requests. Subclasses report results by calling the protected listener field l, which
 * callers set with setOnActionListener before showing.
 */
package com.calrilix.app.lmz.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.data.LevelCredits;
import com.calrilix.app.lmz.data.User;

import java.util.ArrayList;

public class MyDialog extends Dialog {
    /**
     * Result callback: confirmed is the user's choice, and the two strings carry dialog-specific
     * values that may be null.
     */
    public interface OnActionListener{
    	void onAction(boolean confirmed, String arg1, String arg2);
    }
    /**
     * Subclasses call this with true just before leaving for another activity.
     */
    public interface AppStateListener{
    	void onAppStop(boolean out);
    }
    protected ImageFetcher mImageFetcher;
    protected OnActionListener l;
    protected AppStateListener appStateListener;
    public void setOnActionListener(OnActionListener l) {
    	this.l = l;
    }
    public void setOnAppStateListener(AppStateListener l) {
    	this.appStateListener = l;
    }
    
	private LoadingDialog mLoadingDialog;
	protected Context mContext;
	protected User mLoginUser;
	protected LevelCredits commission_ratio;
	protected ArrayList<LevelCredits> level_credits;
	protected Resources res;
	public MyDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public MyDialog(Context context) {
		super(context, R.style.MyDialog);
		init(context);
	}

	/**
	 * Shared data is read at construction, so a dialog sees the user and credit tables as they
	 * were when it was built, not when it is shown.
	 */
	private void init(Context context) {
		mContext = context;
		res = mContext.getResources() ;
		mLoginUser = LmzApplication.getInstance().getUser_2();
		level_credits = LmzApplication.getInstance().getLevelCredits();
		commission_ratio = LmzApplication.getInstance().getCommissionRatio();
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(mImageFetcher,mContext);
		mLoadingDialog = new LoadingDialog(context);  
		// Each dismissal that fires this listener lowers cur_req by one.
		mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				cur_req--;
			}});
	}

	/**
	 * Every call is counted, but the loading dialog is shown only if not already visible; for
	 * example, two calls leave cur_req at 2 with one dialog on screen.
	 */
	protected void showLoading() {
		cur_req++;
		if(!mLoadingDialog.isShowing()) mLoadingDialog.show();
	}

	/**
	 * The loading dialog is dismissed at once, and that dismissal fires the listener set in init,
	 * which lowers cur_req.
	 */
	protected void loadingDone() {
        mLoadingDialog.dismiss();
		if(cur_req > 0) return;
		mLoadingDialog.dismiss();
	}
	private int cur_req;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tapping outside closes any subclass that calls through to this onCreate.
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("MyDialog","onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("MyDialog","onStop");
	}
	public void onDestroy() {
		super.onStop();
	}
}
