/*
 * POST request that reports a user, a message, or both. Each id is sent as a string only when it
 * is non-null, so passing two nulls sends an empty parameter map.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

/**
 * <p>
 * 功能：举报用户<br>
 *
 */
public class UserReport extends HttpAsyncRequest<EmptyResponse> {
    public UserReport(Long uid, Long mid) {
        super(EmptyResponse.class);
        this.httpMethod = "post";
        this.url = ConstantValue.BASE_URI + "/user/report";
        this.uid=uid;
        this.mid=mid;

    }
    private Long uid;
    private Long mid;

    @Override
    protected void prepareParameters() {
        params = new HashMap<String, Object>();
        if(uid!=null) {
            params.put("uid", uid.toString());
        }
        if(mid!=null) {
            params.put("mid", mid.toString());
        }
    }

}
