/*
 * Fetches a page from the gift sender endpoint without a uid, parsing the result into
 * GiftReceiverResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GiftReceiverRequest extends
	HttpAsyncRequest<GiftReceiverResponse> {

    private int count, page;

    public GiftReceiverRequest(int page, int count) {
	super(GiftReceiverResponse.class);
	this.count = count;
	this.page = page;
	this.httpMethod = "get";
	this.url = ConstantValue.BASE_URI + "/gift/sender";
    }

    @Override
    protected void prepareParameters() {
	params = new HashMap<String, Object>();
	// count and page are added as boxed Integers. GiftSenderRequest uses the same URL but also
	// sends uid.
	params.put("count", count);
	params.put("page", page);
    }

}
