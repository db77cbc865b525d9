/*
 * Fetches a page of online room users through GET, parsed into RankingListResponse; no room id is
 * sent.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetRoomUsersRequest extends
	HttpAsyncRequest<RankingListResponse> {

    public GetRoomUsersRequest(Integer page, Integer count) {
	super(RankingListResponse.class);
	this.httpMethod = "get";
	this.url = ConstantValue.BASE_URI + "/room/user/online";
	this.page = page;
	this.count = count;
    }

    private Integer page, count;

    @Override
    protected void prepareParameters() {
	params = new HashMap<String, Object>();
	// The Integer page and count become text, and a null value becomes the string "null".
	params.put("page", page + "");
	params.put("count", count + "");
    }

}
