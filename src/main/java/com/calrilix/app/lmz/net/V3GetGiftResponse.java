/*
 * Reply holder for gift messages together with a user object.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;

import java.util.ArrayList;

/**
 * 获取粉丝赠送给我的礼物列表的返回
 */
public class V3GetGiftResponse{
    public ArrayList<Message> messages;
    public User user;
}
