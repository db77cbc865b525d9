/*
 * Holds a list of User objects together with an int totals count.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.User;

import java.util.List;

public class GetFansListResponse {
	public List<User> users;
	public int totals;
}
