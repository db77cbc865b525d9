/*
 * Fetches a page of event messages through GET as RoomHostMessageResponse, together with a
 * nullable anchor message id.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetTrendRequest extends HttpAsyncRequest<RoomHostMessageResponse> {

    private Integer event_id;
    private int page, count;
    private Long anchor_mid;

    public GetTrendRequest(Integer event_id, int page, int count, Long anchor_mid) {
	super(RoomHostMessageResponse.class);
	this.event_id = event_id;
	this.page = page;
	this.count = count;
	this.url = ConstantValue.BASE_URI + "/event/message";
	this.httpMethod = "get";
	this.anchor_mid = anchor_mid;
    }

    @Override
    protected void prepareParameters() {
	params = new HashMap<String, Object>();
	// All four values are added as boxed objects rather than text. event_id and anchor_mid may be
	// null and are added anyway, stored under their keys as null.
	params.put("event_id", event_id);
	params.put("page", page);
	params.put("count", count);
	params.put("anchor_mid", anchor_mid);
    }

}
