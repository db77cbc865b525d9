/*
 * Posts a single mid to fetch one message's details, which are parsed directly into a Message
 * instead of a wrapper response class.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.Message;

import java.util.HashMap;

public class GetPhotoDetailRequest extends HttpAsyncRequest<Message> {

    private long mid;

    public GetPhotoDetailRequest(long mid) {
	super(Message.class);
	this.url = ConstantValue.BASE_URI + "/message/info";
	this.httpMethod = "post";
	this.mid = mid;
    }

    @Override
    protected void prepareParameters() {
	params = new HashMap<String, Object>();
	// mid is sent as its decimal text, so 42 becomes "42".
	params.put("mid", mid + "");
    }

}
