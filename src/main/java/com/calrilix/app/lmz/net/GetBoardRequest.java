/*
 * GETs one page of /message/board for a room, yielding a RoomHostMessageResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetBoardRequest extends HttpAsyncRequest<RoomHostMessageResponse> {
	private int page;
	private int count;
	private long room_id;

	public GetBoardRequest(int page, int count, long room_id) {
		super(RoomHostMessageResponse.class);
		this.page = page;
		this.count = count;
		this.room_id = room_id;
		httpMethod = ConstantValue.HTTP_GET;
		url = ConstantValue.BASE_URI + "/message/board";
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		// All three values are stored boxed, page and count as Integer and room_id as Long, with
		// no string conversion.
		params.put("page", page);
		params.put("count", count);
		params.put("room_id", room_id);
	}

}
