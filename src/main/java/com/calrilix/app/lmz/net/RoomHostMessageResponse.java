/*
 * Reply holder for message lists: an optional user, a total record count and the current page of
 * messages.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;

import java.util.List;

public class RoomHostMessageResponse {

	// 	如果有将包含uid字段，为该用户信息；否则该字段为空
	public User user;
	// total数值表示总记录数。
	public int total;
	// 聊天室信息列表，每个元素的结构参见聊天信息
	public List<Message> messages;

}
