/*
 * Posts a message id to /message/like and expects an EmptyResponse; the id is sent as decimal
 * text, so 42 becomes "42".
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class LikePhotoRequest extends HttpAsyncRequest<EmptyResponse>{

	private long mid;

	public LikePhotoRequest(long mid) {
		super(EmptyResponse.class);
		this.mid = mid;
		url = ConstantValue.BASE_URI + "/message/like";
		httpMethod = "post";
	}
	
	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		params.put("mid", mid+"");
	}
	
	
	
}
