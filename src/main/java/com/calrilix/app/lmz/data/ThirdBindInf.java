package com.calrilix.app.lmz.data;

import java.io.Serializable;

/** 
 * @Name 		ThirdBindInf
 * @Description the data for the third category that user bind to
 */

public class ThirdBindInf implements Serializable {
	/**
	 * Whether status holds THIRD_STATE_BINDING or THIRD_STATE_UNBING is up to whoever fills it in.
	 */
	public int third_party;
	public int status;
	public String id;
	
	/*binding states*/
	public static final int THIRD_STATE_BINDING = 1;
	public static final int THIRD_STATE_UNBING = 2;
}
