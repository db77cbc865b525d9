/*
 * Posts the room id to /room/leave and expects an EmptyResponse; the int is sent as decimal text.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class LeaveRoomRequest extends HttpAsyncRequest<EmptyResponse>{

	private int room_id;
	
	public LeaveRoomRequest(int room_id) {
		super(EmptyResponse.class);
		this.room_id = room_id;
		httpMethod = "post";
		url = ConstantValue.BASE_URI + "/room/leave";
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		params.put("room_id", room_id);
	}

}
