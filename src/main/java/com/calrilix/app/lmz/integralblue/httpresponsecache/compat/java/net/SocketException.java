/*
 * Subclass of java.net.SocketException with three message-building constructors.
 */
package com.calrilix.app.lmz.integralblue.httpresponsecache.compat.java.net;

/**
 * 封装一些socket级别的错误
 * 
 */
public class SocketException extends java.net.SocketException {

	public SocketException() {
		super();
	}

	public SocketException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * The cause is only appended to the message as text after a newline, not chained, and a null
	 * cause throws NullPointerException.
	 */
	public SocketException(String detailMessage, Throwable cause) {
		super(detailMessage + "\n" + cause.toString());
	}

}
