/*
 * Posts a message id to /message/received and expects an EmptyResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class MessagePushReceivRequest extends HttpAsyncRequest<EmptyResponse> {

	private Long mid;

	public MessagePushReceivRequest(Long mid) {
		super(EmptyResponse.class);
		this.httpMethod = "post";
		url = ConstantValue.BASE_URI + "/message/received";
		this.mid = mid;
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		// String concatenation turns a null mid into the text "null", which is sent rather than
		// dropped.
		params.put("mid", "" + mid);
	}

}
