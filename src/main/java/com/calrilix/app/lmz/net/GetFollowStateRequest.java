/*
 * Asks whether the user with the given uid is followed; the reply is a single flag in
 * GetFollowStateResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetFollowStateRequest extends
	HttpAsyncRequest<GetFollowStateResponse> {

    private long uid;

    public GetFollowStateRequest(long uid) {
	super(GetFollowStateResponse.class);
	this.uid = uid;
	this.httpMethod = "get";
	this.url = ConstantValue.BASE_URI + "/user/is_following";
    }

    @Override
    protected void prepareParameters() {
	params = new HashMap<String, Object>();
	// uid is a primitive long, so it is stored as a boxed Long and is never null.
	params.put("uid", uid);
    }

}
