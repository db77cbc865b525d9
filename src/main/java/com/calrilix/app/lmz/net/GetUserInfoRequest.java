/*
 * Fetches one user's profile via GET into GetUserInfResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetUserInfoRequest extends HttpAsyncRequest<GetUserInfResponse> {

    private Long uid;

    public GetUserInfoRequest(Long uid) {
	super(GetUserInfResponse.class);
	this.httpMethod = "get";
	this.url = ConstantValue.BASE_URI + "/user/info";
	this.uid = uid;
    }

    @Override
    protected void prepareParameters() {
	params = new HashMap<String, Object>();
	// uid is sent only when it is non-null and positive; a null uid or a uid of 0 leaves the map
	// empty.
	if (uid != null && uid > 0) {
	    params.put("uid", uid + "");
	}
    }
}
