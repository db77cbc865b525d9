/*
 * POST request that removes a third-party binding for a user, identified by uid and a third-party
 * type.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class UnBindThirdRequest extends HttpAsyncRequest<EmptyResponse> {

    private long uid;
    private int thirdparty;

    public UnBindThirdRequest(long uid, int thirdparty) {
        super(EmptyResponse.class);
        this.uid = uid;
        this.thirdparty = thirdparty;
        this.httpMethod = "post";
        this.url = ConstantValue.BASE_URI + "/oauth/unbind";
    }

    @Override
    public void prepareParameters() {
        params = new HashMap<String, Object>();
        params.put("uid", uid);
        // The type is sent under the key thirdpart, not thirdparty.
        params.put("thirdpart", thirdparty);
    }

}
