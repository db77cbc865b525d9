package com.calrilix.app.lmz.data;

import java.io.Serializable;

/** 
 * @Name 		PrivateSkipWithUser
 * @Description private skip data
 */

public class PrivateSkipWithUser implements Serializable {
	/**
	 * Plain data holder that is serialized whole, so every field type must also be Serializable.
	 */
	public User user;
	public String text;
	public Long time;
	public int count;
}
