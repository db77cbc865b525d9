/*
 * Requests a page of ID photo request messages via GET and returns them as
 * RoomHostMessageResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetIdWantRequest extends HttpAsyncRequest<RoomHostMessageResponse> {

    private Integer count, page;

    public GetIdWantRequest(Integer page, Integer count) {
	super(RoomHostMessageResponse.class);
	this.count = count;
	this.page = page;
	this.url = ConstantValue.BASE_URI + "/message/id_photo/requests";
	this.httpMethod = "get";
    }

    @Override
    protected void prepareParameters() {
	params = new HashMap<String, Object>();
	// Concatenating with "" turns the Integer fields into text, so a null page or count is sent as
	// the string "null".
	params.put("page", page + "");
	params.put("count", count + "");
    }

}
