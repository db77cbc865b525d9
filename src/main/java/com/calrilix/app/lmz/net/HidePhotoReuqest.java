/*
 * Posts a message id to hide or unhide that message, and expects an EmptyResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class HidePhotoReuqest extends HttpAsyncRequest<EmptyResponse> {

	private long mid;

	public HidePhotoReuqest(long mid, boolean isHide) {
		super(EmptyResponse.class);
		// This local url shadows the field. isHide true gives BASE_URI plus "/message/hide", and
		// false gives BASE_URI plus "/message/unhide".
		String url;
		if (isHide) {
			url = "/message/hide";
		} else {
			url = "/message/unhide";
		}
		this.url = ConstantValue.BASE_URI + url;
		this.httpMethod = "post";
		this.mid = mid;
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		params.put("mid", mid + "");
	}

}
