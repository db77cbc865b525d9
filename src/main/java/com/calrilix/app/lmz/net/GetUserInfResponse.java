/*
 * Holds a user's profile together with that user's received gifts, show photos and trophy photos
 * as message lists.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;

import java.util.List;

public class GetUserInfResponse {

    public User user;
    public List<Message> received_gifts;
    public List<Message> show_photos;
    public List<Message> trophy_photos;

}
