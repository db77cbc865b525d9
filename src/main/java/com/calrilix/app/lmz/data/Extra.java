/*
 * Holder pairing a mode value, a user and a follow flag.
 */
package com.calrilix.app.lmz.data;

public class Extra {
	public int mode;
	public User user; // appUser
	public boolean follow;
}
