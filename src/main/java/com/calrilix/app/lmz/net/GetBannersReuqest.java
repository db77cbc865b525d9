/*
 * Fetches /event/banner by GET with an empty parameter map, yielding a GetBannersResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetBannersReuqest extends HttpAsyncRequest<GetBannersResponse> {

	public GetBannersReuqest() {
		super(GetBannersResponse.class);
		url = ConstantValue.BASE_URI + "/event/banner";
		httpMethod = ConstantValue.HTTP_GET;
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
	}
}
