/*
 * Holds the online user count returned for a room.
 */
package com.calrilix.app.lmz.net;

public class GetOnlineCountResponse {

    public int online_user_count;
}
