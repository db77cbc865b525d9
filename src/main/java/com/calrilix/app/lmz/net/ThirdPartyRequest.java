/*
 * POST request that starts a third-party login or account binding. isBinding chooses the bind or
 * the login endpoint, and the reply supplies an authorize URL and a callback URL.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class ThirdPartyRequest extends HttpAsyncRequest<ThirdPartyResponse> {

	public ThirdPartyRequest(int third_party, boolean isBinding) {
		super(ThirdPartyResponse.class);

		httpMethod = "post";
		if (isBinding) {
			this.url = ConstantValue.BASE_URI + "/oauth/bind";
		} else {
			url = ConstantValue.BASE_URI + "/oauth/login";
		}

		this.third_party = third_party;
	}
	
	private int     third_party;     //三方类型

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		
		params.put("third_party", third_party + "");
	}

}
