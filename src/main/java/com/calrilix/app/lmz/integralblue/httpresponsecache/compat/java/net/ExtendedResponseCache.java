package com.calrilix.app.lmz.integralblue.httpresponsecache.compat.java.net;

import java.net.CacheResponse;
import java.net.HttpURLConnection;

/**
 * 这是一个于{@link java.net.ResponseCache}类型的扩展接口。
 * 
 */
public interface ExtendedResponseCache {
	/**
	 * 统计反馈的来源，如果是成功重新验证的。
	 */
	void trackConditionalCacheHit();

	/**
	 * 每一次更新缓存，都要调用这个。这样允许来记录获取情况，如网络走了多少次，缓存走了多少次等。
	 * 
	 * @param response
	 *            数据的来源
	 */
	void trackResponse(ResponseSource response);

	/**
	 * 传递一个更新的反馈，因此也要更新缓存的数据。
	 * 
	 * @param cached
	 *            缓存的反馈
	 * @param conn
	 *            过程中操作的连接
	 */
	void update(CacheResponse cached, HttpURLConnection conn);
}
