/*
 * Fetches a page of gift senders for the user with the given uid through GET into
 * GiftSenderResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GiftSenderRequest extends HttpAsyncRequest<GiftSenderResponse> {

	private int count, page;
	private long uid;

	public GiftSenderRequest(long uid, int page, int count) {
		super(GiftSenderResponse.class);
		this.count = count;
		this.page = page;
		this.uid = uid;
		this.httpMethod = "get";
		this.url = ConstantValue.BASE_URI + "/gift/sender";
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		params.put("count", count);
		params.put("page", page);
		// Adding uid is the only difference from GiftReceiverRequest, which calls the same
		// endpoint.
		params.put("uid", uid);
	}

}
