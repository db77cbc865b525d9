/*
 * Posts mid to /message/auction/sell, expecting an EmptyResponse; a null mid is sent as the string
 * "null".
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class DealRequest extends HttpAsyncRequest<EmptyResponse> {
	private Long mid;

	public DealRequest(Long mid) {
		super(EmptyResponse.class);
		httpMethod = ConstantValue.HTTP_POST;
		url = ConstantValue.BASE_URI + "/message/auction/sell";
		this.mid = mid;
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		params.put("mid", "" + mid);
	}
}
