/*
 * Names the three sources a response can come from; requiresConnection is true for
 * CONDITIONAL_CACHE and NETWORK, and false only for CACHE.
 */
package com.calrilix.app.lmz.integralblue.httpresponsecache.compat.java.net;

/**
 * 说明实体或者连接可以返回数据的来源。需要注意的是一个数据的可用性并不是说只有这些具体来源就行了。
 * 一个缓存的反馈，而这个反馈项包含了一个过期的验证并且与服务器连接。
 * 
 */
public enum ResponseSource {
	
	/**
	 * 说明一个缓存的反馈完全是可用的且没有一个失败
	 */
	CACHE,
	/**
	 * 说明一个缓存的反馈是可信的并且必须通过网络或者服务器协同来判断是否是对的。
	 * 因此数据是实时的。如果这个反馈被网络或者服务器判定为过期，
	 * 那么这个反馈将被自动舍弃并且返回远程反馈。
	 */
	CONDITIONAL_CACHE,
	/**
	 * 说明可以通过网络获取到这份数据
	 */
	NETWORK;

	/**
	 * 如果要完整的获取数据将会需要去连接服务器或者发送一个验证请求，这个将会返回true。
	 */
	public boolean requiresConnection() {
		return this == CONDITIONAL_CACHE || this == NETWORK;
	}
}
