/*
 * Builds a GET user-search request that sends a keyword together with page and count, and parses
 * the reply as RankingListResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class V3SearchRequest extends HttpAsyncRequest<RankingListResponse> {

    private String name;
    private int page, count;

    public V3SearchRequest(int page, int count, String key_words) {
        super(RankingListResponse.class);
        this.url = ConstantValue.BASE_URI + "/user/v3searchuser";
        this.httpMethod = "get";
        this.page = page;
        this.count = count;
        // The key_words argument is sent under the parameter name "name".
        this.name = key_words;
    }

    @Override
    protected void prepareParameters() {
        params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("count", count);
        params.put("name", name);
    }
}
