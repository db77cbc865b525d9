/*
 * Requests a page of users for one event through GET and reads them as RankingListResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetPrincessRequest extends
	HttpAsyncRequest<RankingListResponse> {

    public GetPrincessRequest(int page, int count, Integer event_id) {
	super(RankingListResponse.class);
	this.httpMethod = "get";
	this.url = ConstantValue.BASE_URI + "/event/user";
	this.page = page;
	this.count = count;
	this.event_id = event_id;
    }

    /**
     * These fields are declared after the constructor, but they are ordinary instance fields, so
     * the constructor's assignments still reach them.
     */
    private int page, count;
    private Integer event_id;

    @Override
    protected void prepareParameters() {
	params = new HashMap<String, Object>();
	params.put("page", page);
	params.put("count", count);
	// page and count are added as boxed numbers, and event_id is added even when it is null.
	params.put("event_id", event_id);
    }

}
