/*
 * GETs one page of /user/blocked, yielding the blocked users.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetBlockListRequest extends
		HttpAsyncRequest<GetBlockedListResponse> {
	private int page;
	private int count;

	public GetBlockListRequest(int page, int count) {
		super(GetBlockedListResponse.class);
		url = ConstantValue.BASE_URI + "/user/blocked";
		httpMethod = ConstantValue.HTTP_GET;
		this.page = page;
		this.count = count;
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		// page and count go in as boxed Integer values, not as strings the way GetFansListRequest
		// sends them.
		params.put("page", page);
		params.put("count", count);
	}
}
