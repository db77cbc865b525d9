/*
 * GETs /event/schoolevent for a uid, yielding a GetEventsResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetEventsRequest extends HttpAsyncRequest<GetEventsResponse> {

	/**
	 * page and count are not set by the constructor; unless the caller assigns them, they are null
	 * and go into the map as null values.
	 */
	public Integer page;
	public Integer count;
	public long uid;

	public GetEventsRequest(long uid) {
		super(GetEventsResponse.class);
		httpMethod = ConstantValue.HTTP_GET;
		this.uid = uid;
		url = ConstantValue.BASE_URI + "/event/schoolevent";
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("page", page);
		params.put("count", count);
	}

}
