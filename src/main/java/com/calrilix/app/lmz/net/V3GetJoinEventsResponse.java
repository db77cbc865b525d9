/*
 * Reply holder that lists joined events as MemberInf entries together with a user.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.MemberInf;
import com.calrilix.app.lmz.data.User;

import java.util.ArrayList;

public class V3GetJoinEventsResponse {
    public ArrayList<MemberInf> events;
    public User user;
}
