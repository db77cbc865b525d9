/*
 * Posts mid and a public flag to /message/id_photo/purchase, expecting an EmptyResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class BuyIdPhotoRequest extends HttpAsyncRequest<EmptyResponse> {
	private Long mid;
	private boolean isPublic;

	public BuyIdPhotoRequest(boolean isPublic, Long mid) {
		super(EmptyResponse.class);
		this.isPublic = isPublic;
		this.mid = mid;
		httpMethod = ConstantValue.HTTP_POST;
		url = ConstantValue.BASE_URI + "/message/id_photo/purchase";
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		params.put("mid", "" + mid);
		// Stored as a Boolean object, unlike mid, which is first converted to a string.
		params.put("public", isPublic);
	}

}
