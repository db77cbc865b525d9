/*
 * POST request that withdraws a like from the message with the given mid; the reply carries no
 * data.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class UnLikePhotoRequest extends HttpAsyncRequest<EmptyResponse> {

	public UnLikePhotoRequest(long mid) {
		super(EmptyResponse.class);
		url = ConstantValue.BASE_URI + "/message/unlike";

		httpMethod = "post";

		this.mid = mid;
	}

	private long mid;

	@Override
	public void prepareParameters() {
		params = new HashMap<String, Object>();

		params.put("mid", mid);

	}

}
