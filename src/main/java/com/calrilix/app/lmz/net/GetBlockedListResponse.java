/*
 * Result of GetBlockListRequest, holding the list of blocked User objects.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.User;

import java.util.List;

public class GetBlockedListResponse {
	public List<User> blocked_users;
}
