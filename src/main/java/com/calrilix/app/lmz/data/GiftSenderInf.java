/*
 * Serializable gift summary holding sender and receiver uids and users, the gift count and the
 * total spent.
 */
package com.calrilix.app.lmz.data;

import java.io.Serializable;

public class GiftSenderInf implements Serializable {
	public int spend_total;
	public long sender_uid;
	public User sender;
	public long receiver_uid;
	public User receiver ;
	public int gift_count;
}
