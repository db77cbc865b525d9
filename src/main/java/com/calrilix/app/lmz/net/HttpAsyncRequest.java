/*
 * Base for the API request classes. Subclasses set url and httpMethod in their constructors and
 * fill params in prepareParameters. execute stores the callback, builds the parameters and then
 * starts an HttpAsyncTask on a background thread. The two execute overloads differ in callback
 * type and in whether a token is passed, and cancel stops the task the last execute started.
 */
package com.calrilix.app.lmz.net;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Map;

@SuppressLint("NewApi")
public abstract class HttpAsyncRequest<T> {

    protected String url;
    protected String httpMethod;
    public Map<String, Object> params;
    protected ApiResultCallback<T> resultCallback;
    protected Class<T> resultType;
    protected HttpAsyncTask<T> mTask;
    /**
     * Only the token-taking execute sets this to true, and nothing here sets it back to false.
     */
    protected boolean hasExtra;
    protected ApiResultCallbackWithExtra<T> resultCallbackWithExtra;

    public HttpAsyncRequest(Class<T> resultType) {
	this.resultType = resultType;
    }

    /**
     * 提交请求
     * 
     * @param handler
     *            网络回调callback
     */
    public void execute(ApiResultCallback<T> handler) {
	this.resultCallback = handler;
	// prepareParameters runs before the task is created, so params is already filled when the task
	// receives this request.
	prepareParameters();
	mTask = new HttpAsyncTask<T>(this, resultType);
	// A changed execution method between Android SDK 3.0.
	if (Build.VERSION.SDK_INT >= 11) {
	    // From API 11, AsyncTask.execute runs tasks one at a time, so the thread pool executor is
	    // used to let requests run in parallel.
	    mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	} else {
	    mTask.execute();
	}
    }

    /**
     * 提交请求2
     * 
     * @param handler
     *            网络回调callback
     * @param token
     *            包含token数据对象
     */
    public void execute(ApiResultCallbackWithExtra<T> handler, Object token) {
	this.hasExtra = true;

	this.resultCallbackWithExtra = handler;
	prepareParameters();
	mTask = new HttpAsyncTask<T>(this, resultType, token);
	// A changed execution method between Android SDK 3.0.
	if (Build.VERSION.SDK_INT >= 11) {
	    mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	} else {
	    mTask.execute();
	}
    }

    /**
     * 取消请求
     */
    public void cancel() {
	// Before execute, mTask is null and cancel does nothing. cancel(true) may interrupt the worker
	// thread.
	if (mTask != null && !mTask.isCancelled()) {
	    mTask.cancel(true);
	}
    }

    /**
     * 添加请求参数
     */
    protected abstract void prepareParameters();

}
