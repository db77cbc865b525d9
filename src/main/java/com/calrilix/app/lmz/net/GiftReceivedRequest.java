/*
 * Asks, via GET, how many gifts of each type the user with this uid has received.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GiftReceivedRequest extends
	HttpAsyncRequest<GiftReceivedResponse> {

    private long uid;

    public GiftReceivedRequest(long uid) {
	super(GiftReceivedResponse.class);
	this.httpMethod = "get";
	this.url = ConstantValue.BASE_URI + "/gift/received/count";
	this.uid = uid;
    }

    @Override
    protected void prepareParameters() {
	params = new HashMap<String, Object>();
	// uid is stored as a boxed Long.
	params.put("uid", uid);
    }

}
