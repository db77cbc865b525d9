/*
 * Carries the follow flag returned by the follow-state request.
 */
package com.calrilix.app.lmz.net;

public class GetFollowStateResponse {

    public boolean is_following;
}
