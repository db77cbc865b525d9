/*
 * GET request to the OAuth callback endpoint that sends one callback URL as its only value and
 * parses the reply into a ReturnAuthCallBackResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class ReturnAuthCallBackRequest extends HttpAsyncRequest<ReturnAuthCallBackResponse> {
	private String callback_url;
	public ReturnAuthCallBackRequest(String callback_url) {
		super(ReturnAuthCallBackResponse.class);
		this.callback_url = callback_url;
		url = ConstantValue.BASE_URI + "/oauth/callback";
		httpMethod = "get";
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		params.put("callback_url", callback_url);
	}

}
