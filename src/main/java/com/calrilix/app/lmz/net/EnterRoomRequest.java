/*
 * Posts room_id to /room/enter and yields an EntryRoomResponse with recent messages; a null
 * room_id is sent as "null".
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class EnterRoomRequest extends HttpAsyncRequest<EntryRoomResponse> {
	private Long room_id;

	public EnterRoomRequest(Long room_id) {
		super(EntryRoomResponse.class);
		this.room_id = room_id;
		url = ConstantValue.BASE_URI + "/room/enter";
		httpMethod = ConstantValue.HTTP_POST;
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		params.put("room_id", "" + room_id);
	}

}
