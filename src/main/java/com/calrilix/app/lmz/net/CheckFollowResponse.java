/*
 * Result type of CheckFollowRequest, carrying the single is_following flag.
 */
package com.calrilix.app.lmz.net;

public class CheckFollowResponse {
	public boolean is_following;
}
