/*
 * Builds a POST request to the vote-add endpoint, sending event_id and uid and parsing the reply
 * as EmptyResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class VoteRequest extends HttpAsyncRequest<EmptyResponse> {

    /**
     * Because this is a boxed Integer, a null event_id is put into the parameter map as null.
     */
    private Integer event_id;
    private long uid;

    public VoteRequest(Integer event_id, long uid) {
        super(EmptyResponse.class);
        this.event_id = event_id;
        this.uid = uid;
        this.httpMethod = "post";
        this.url = ConstantValue.BASE_URI + "/event/vote/add";
    }

    @Override
    public void prepareParameters() {
        params = new HashMap<String, Object>();
        params.put("event_id", event_id);
        params.put("uid", uid);
    }
}
