/*
 * Token, registered user and a user list, read by Gson from the data object of a sign-up reply;
 * the keys match the field names.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.User;

import java.util.ArrayList;

/**
 * 注册返回
 */
public class RegistResponse {
    public String access_token;
    public User user;
    public ArrayList<User> users;

    public RegistResponse(String access_token, User user,
                          ArrayList<User> users) {
        super();
        this.access_token = access_token;
        this.user = user;
        this.users = users;
    }

}
