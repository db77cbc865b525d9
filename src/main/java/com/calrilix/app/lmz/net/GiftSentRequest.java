/*
 * Fetches a page of sent gifts through GET, parsed into RoomHostMessageResponse like the message
 * list requests.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GiftSentRequest extends HttpAsyncRequest<RoomHostMessageResponse> {

    private int page, count;

    public GiftSentRequest(int page, int count) {
	super(RoomHostMessageResponse.class);
	this.httpMethod = "get";
	this.url = ConstantValue.BASE_URI + "/gift/sent";
	this.page = page;
	this.count = count;
    }

    @Override
    protected void prepareParameters() {
	params = new HashMap<String, Object>();
	// page and count are boxed Integers, not strings.
	params.put("page", page);
	params.put("count", count);
    }
}
