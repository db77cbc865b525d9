/*
 * Fetches a page of the users that are followed, returned as GetFollowResponse along with a total.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetFollowRequest extends HttpAsyncRequest<GetFollowResponse> {

	private int page, count;

	/**
	 * The constructor does not set this, so it must be assigned before execute for a uid value to
	 * be sent; if it is left unset, null goes into the map.
	 */
	public Long uid;

	public GetFollowRequest(int page, int count) {
		super(GetFollowResponse.class);
		this.url = ConstantValue.BASE_URI + "/user/following";
		this.httpMethod = "get";
		this.count = count;
		this.page = page;
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		// page and count are sent as strings, so page 2 becomes "2".
		params.put("page", page + "");
		params.put("count", count + "");
		params.put("uid", uid);
	}

}
