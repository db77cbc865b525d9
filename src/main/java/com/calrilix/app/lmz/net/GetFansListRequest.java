/*
 * GETs one page of /user/fans, yielding a GetFollowResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetFansListRequest extends HttpAsyncRequest<GetFollowResponse> {

	private int page;
	private int count;

	public GetFansListRequest(int page, int count) {
		super(GetFollowResponse.class);
		url = ConstantValue.BASE_URI + "/user/fans";
		httpMethod = ConstantValue.HTTP_GET;
		this.page = page;
		this.count = count;
	}

	@Override
	protected void prepareParameters() {
		this.params = new HashMap<String, Object>();
		// Numbers are converted to strings here, so page 2 with count 20 becomes "2" and "20".
		params.put("page", page + "");
		params.put("count", count + "");
	}

}
