/*
 * GETs /user/is_following for one uid and yields a CheckFollowResponse; uid is public, so whatever
 * value it holds when prepareParameters runs is the one sent.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class CheckFollowRequest extends HttpAsyncRequest<CheckFollowResponse> {
	public long uid;

	public CheckFollowRequest(long uid) {
		super(CheckFollowResponse.class);
		httpMethod = ConstantValue.HTTP_GET;
		url = ConstantValue.BASE_URI + "/user/is_following";
		this.uid = uid;
	}

	@Override
	protected void prepareParameters() {
		this.params = new HashMap<String, Object>();
		params.put("uid", uid + "");
	}
}
