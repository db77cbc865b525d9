/*
 * Fetches a page of a user's photos through GET and returns them with a total in GetPhotoResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetPhotoRequest extends HttpAsyncRequest<GetPhotoResponse> {

    private long uid;
    private int page, count;

    public GetPhotoRequest(long uid, int page, int count, boolean isMyPhoto) {
	super(GetPhotoResponse.class);
	// isMyPhoto true selects the show photo endpoint, and false selects the trophy endpoint. Both
	// endpoints receive the same uid, page and count strings.
	if (isMyPhoto) {
	    this.url = ConstantValue.BASE_URI + "/message/photo/show";
	} else {
	    this.url = ConstantValue.BASE_URI + "/message/photo/trophy";
	}
	this.httpMethod = "get";
	this.uid = uid;
	this.page = page;
	this.count = count;
    }

    @Override
    protected void prepareParameters() {
	params = new HashMap<String, Object>();
	params.put("uid", uid + "");
	params.put("page", page + "");
	params.put("count", count + "");
    }

}
