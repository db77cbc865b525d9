/*
 * Builds a POST request to the defaultfollow endpoint carrying a uids string and myid, parsing the
 * reply as EmptyResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class V3UnfollowRequest extends HttpAsyncRequest<EmptyResponse> {
    private String uids;
    private long myid;
    public V3UnfollowRequest(String uids,long myid) {
        super(EmptyResponse.class);
        this.url = ConstantValue.BASE_URI + "/user/defaultfollow";
        this.uids = uids;
        this.myid = myid;
        this.httpMethod = "post";
    }
    @Override
    public void prepareParameters() {
        // uids goes as one string value, not as a list.
        params = new HashMap<String, Object>();
        params.put("uids", uids);
        params.put("myid", myid);
    }
}
