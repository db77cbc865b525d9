/*
 * Posts to /user/check_in with an empty parameter map and yields a CheckInResponse holding the
 * bonus and streak counts.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class CheckInRequest extends HttpAsyncRequest<CheckInResponse> {
	public CheckInRequest() {
		super(CheckInResponse.class);
		url = ConstantValue.BASE_URI + "/user/check_in";
		httpMethod = ConstantValue.HTTP_POST;
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
	}

}
