/*
 * Gson fills total and the users list from the reply's data object.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.User;

import java.util.List;

public class RankingListResponse {
    public int total;
    public List<User> users;
}
