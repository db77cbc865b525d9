package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.User;

/**
 * The reply from the OAuth callback. The action codes are 1 login, 2 login or register, 3 bind.
 */
public class ReturnAuthCallBackResponse {
	 public String     access_token;    //三方用户授权口令
     public int        third_party;     //三方用户类型
     public int        action;          //回调三方事件的类型 1 登录 2 登录或注册 3 绑定
     /**
      * When true, the caller is expected to ask the user to complete their profile.
      */
     public boolean    is_new_user;     //true表示需要完善用户信息
     public User       user;
}
