/*
 * Fetches /misc/config by GET with an empty parameter map and yields a ConfigResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class ConfigRequest extends HttpAsyncRequest<ConfigResponse> {
	public ConfigRequest() {
		super(ConfigResponse.class);
		url = ConstantValue.BASE_URI + "/misc/config";
		httpMethod = ConstantValue.HTTP_GET;
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
	}
}
