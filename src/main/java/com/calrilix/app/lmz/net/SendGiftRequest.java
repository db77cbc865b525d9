/*
 * POST request that sends one gift of the given gift type to the user with the given uid; the
 * reply carries no data, as EmptyResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class SendGiftRequest extends HttpAsyncRequest<EmptyResponse> {

	private long uid;
	/**
	 * 礼物类型的ID
	 */
	private int gift_type_id;

	public SendGiftRequest(long uid, int gift_type_id) {
		super(EmptyResponse.class);
		this.url = ConstantValue.BASE_URI + "/gift/send";
		this.httpMethod = "post";
		this.uid = uid;
		this.gift_type_id = gift_type_id;
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("gift_type_id", gift_type_id);
	}

}
