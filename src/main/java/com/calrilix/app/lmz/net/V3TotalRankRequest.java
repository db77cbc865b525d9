/*
 * Builds a GET request to the mainboard message endpoint for one page of results, parsed as
 * RoomHostMessageResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class V3TotalRankRequest extends HttpAsyncRequest<RoomHostMessageResponse> {

    /**
     * These fields are public and are read only when prepareParameters runs, so any change made
     * before then is what gets sent.
     */
    public int page,count;
    public V3TotalRankRequest(int page, int count) {
        super(RoomHostMessageResponse.class);
        this.page = page;
        this.count = count;
        this.url = ConstantValue.BASE_URI + "/message/mainboard";
        this.httpMethod = "get";
    }

    @Override
    protected void prepareParameters() {
        params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("count", count);
    }
}
