/*
 * Posts a uid to follow or unfollow a user, expecting an EmptyResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class FollowRequest extends HttpAsyncRequest<EmptyResponse> {

	public long uid;
	public boolean isFollow;

	public FollowRequest(long uid, boolean isFollow) {
		super(EmptyResponse.class);
		this.uid = uid;
		this.isFollow = isFollow;
		// A true isFollow selects /user/unfollow and false selects /user/follow; the flag is also
		// kept on the instance.
		String suburl = isFollow ? "/user/unfollow" : "/user/follow";
		url = ConstantValue.BASE_URI + suburl;
		httpMethod = ConstantValue.HTTP_POST;
	}

	@Override
	protected void prepareParameters() {
		this.params = new HashMap<String, Object>();
		params.put("uid", uid + "");
	}
}
