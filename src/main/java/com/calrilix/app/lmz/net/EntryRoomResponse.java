/*
 * Result of EnterRoomRequest, holding a list of recent Message objects.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.Message;

import java.util.List;

public class EntryRoomResponse {
	public List<Message> recent_messages;
}
