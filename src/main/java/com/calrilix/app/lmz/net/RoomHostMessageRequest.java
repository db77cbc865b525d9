/*
 * Paged GET request for room messages; the caller sets the public page, count and room_id fields
 * after construction and before parameters are prepared.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class RoomHostMessageRequest extends HttpAsyncRequest<RoomHostMessageResponse> {
	
	public Integer page;
	public Integer count;
	public Long room_id;

	public RoomHostMessageRequest() {
		super(RoomHostMessageResponse.class);
		httpMethod = "get";
		url = ConstantValue.BASE_URI + "/message/room_show";
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		// String concatenation turns a null field into the text "null" instead of leaving the key
		// out.
		params.put("page", "" + page);
		params.put("count", "" + count);
		params.put("room_id", "" + room_id);
	}

}
