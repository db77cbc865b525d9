/*
 * Holds one page of followed users plus the total count reported with it.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.User;

import java.util.List;

public class GetFollowResponse {

	public List<User> users;
	public int total;

}
