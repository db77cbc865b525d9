/*
 * Posts for a page of comments on the message identified by mid, and the results come back as
 * RoomHostMessageResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetPhotoCommentRequest extends
	HttpAsyncRequest<RoomHostMessageResponse> {

    private long mid;
    private int count, page;

    public GetPhotoCommentRequest(long mid, int page, int count) {
	super(RoomHostMessageResponse.class);
	this.count = count;
	this.page = page;
	this.mid = mid;
	this.url = ConstantValue.BASE_URI + "/message/v3comment/get";
	// Unlike the feed and news requests, which use GET, this one uses POST. All three parameters
	// are sent as strings.
	this.httpMethod = "post";
    }

    @Override
    protected void prepareParameters() {
	params = new HashMap<String, Object>();
	params.put("mid", mid + "");
	params.put("page", page + "");
	params.put("count", count + "");
    }

}
