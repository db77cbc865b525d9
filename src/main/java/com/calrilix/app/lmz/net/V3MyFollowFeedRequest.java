/*
 * Builds a GET request to the followed-users message endpoint, sending page and count as query
 * parameters and parsing the reply as RoomHostMessageResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class V3MyFollowFeedRequest extends HttpAsyncRequest<RoomHostMessageResponse> {

    private int page, count;

    public V3MyFollowFeedRequest(int page, int count) {
        super(RoomHostMessageResponse.class);
        this.url = ConstantValue.BASE_URI + "/message/myfollow";
        this.httpMethod = "get";
        this.page = page;
        this.count = count;
    }

    @Override
    protected void prepareParameters() {
        // A new map is built on each call, so only page and count are sent.
        params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("count", count);
    }
}
