/*
 * Client text entry pairing a string text_id with its text.
 */
package com.calrilix.app.lmz.data;

public class ClientText {
	public String text_id;
	public String text;
}
