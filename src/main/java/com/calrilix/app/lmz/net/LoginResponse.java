/*
 * Holds the token and user that Gson reads, by field name, from the data object of a login reply.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.User;

/**
 * 登入返回
 */
public class LoginResponse {
    public String access_token;
    public User user;


    public LoginResponse(String access_token, User user) {
        super();
        this.access_token = access_token;
        this.user = user;
    }

}
