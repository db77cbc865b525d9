/*
 * GET request that posts text to the listed third-party sites with a new_feed flag and expects no
 * data back.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class ThirdShareRequest extends HttpAsyncRequest<EmptyResponse> {

    private String third_parties;
    private boolean new_feed;
    private String text;

    public ThirdShareRequest(String third_parties, boolean new_feed, String text) {
        super(EmptyResponse.class);
        this.third_parties = third_parties;
        this.httpMethod = "get";
        this.url = ConstantValue.BASE_URI + "/thirdparty/post";
        this.text = text;
        this.new_feed = new_feed;
    }

    @Override
    protected void prepareParameters() {
        params = new HashMap<String, Object>();
        // All three values are put on every call, even when third_parties or text is null.
        params.put("third_parties", third_parties);
        params.put("new_feed", new_feed);
        params.put("text", text);
    }

}
