/*
 * Posts mobile and password to /user/login and expects a LoginResponse holding the token and user.
 */
package com.calrilix.app.lmz.net;

import android.util.Log;

import java.util.HashMap;

/**
 * 登录请求
 */
public class LoginRequest extends HttpAsyncRequest<LoginResponse> {

    private String mobile;
    private String password;
    /**
     * Public and read only in prepareParameters, so it must be set before parameters are prepared.
     * Left unset, it is sent as "false".
     */
    public boolean is_event_member;

    public LoginRequest(String mobile, String password) {
        super(LoginResponse.class);

        this.mobile = mobile;
        this.password = password;

        url = ConstantValue.BASE_URI + "/user/login";
        httpMethod = "post";
        Log.d("LoginRequest",url);
    }

    @Override
    public void prepareParameters() {
        params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("is_event_member", is_event_member);
    }
}
