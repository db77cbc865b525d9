/*
 * Paged GET request for the events a user has joined; it sends only page and count and parses the
 * reply into V3GetJoinEventsResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

/**
 * 获取一个用户的赛事活动
 */
public class V3GetJoinEventsRequest extends HttpAsyncRequest<V3GetJoinEventsResponse> {

	private int page;
	private int count;

	public V3GetJoinEventsRequest(int page,int count) {
		super(V3GetJoinEventsResponse.class);
		this.page=page;
		this.count=count;
		this.url = ConstantValue.BASE_URI + "/user/userjoinevent";
		this.httpMethod = "get";
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
        params.put("page",this.page);
        params.put("count",this.count);
	}

}
