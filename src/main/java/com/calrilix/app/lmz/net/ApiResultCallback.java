package com.calrilix.app.lmz.net;

/**
 * onError gets no request id, so a caller running several requests must keep one callback per
 * request to tell failures apart.
 */
public interface ApiResultCallback<T> {

	/**
	 * 获取数据成功的回调
	 * 
	 * @param data
	 *            数据
	 * @param reqId
	 *            请求id
	 */
	void onSuccess(T data, String reqId);

	/**
	 * 获取数据失败的回调
	 * 
	 * @param code
	 *            错误码
	 * @param msg
	 *            错误信息
	 */
	void onError(int code, String msg);
}
