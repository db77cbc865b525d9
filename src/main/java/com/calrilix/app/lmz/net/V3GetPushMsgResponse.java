/*
 * Reply holder for interaction messages together with a user object.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;

import java.util.ArrayList;

public class V3GetPushMsgResponse {
    public User user;
    public ArrayList<Message> messages;
}
