/*
 * Posts a message id to /message/delete and yields a Message; the two constructors take the id as
 * a long or a String and differ only in that.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.Message;

import java.util.HashMap;

public class DeletePhotoRequest extends HttpAsyncRequest<Message> {
	private Object mid;

	public DeletePhotoRequest(long mid) {
		super(Message.class);
		url = ConstantValue.BASE_URI + "/message/delete";
		httpMethod = ConstantValue.HTTP_POST;
		this.mid = mid;
	}

	public DeletePhotoRequest(String mid) {
		super(Message.class);
		url = ConstantValue.BASE_URI + "/message/delete";
		httpMethod = ConstantValue.HTTP_POST;
		this.mid = mid;
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		// A long id is boxed to Long, so both forms go through toString; a null String id throws
		// NullPointerException here.
		params.put("mid", mid.toString());
	}

}
