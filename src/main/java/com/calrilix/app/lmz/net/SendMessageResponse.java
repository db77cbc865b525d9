/*
 * Reply holder that carries only the id of the message just left.
 */
package com.calrilix.app.lmz.net;

public class SendMessageResponse {

	/**
	 * 留言的id
	 */
	public long mid;
}
