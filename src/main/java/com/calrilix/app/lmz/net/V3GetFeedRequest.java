/*
 * Paged GET request for one user's video messages, chosen by uid, with the reply parsed as a
 * RoomHostMessageResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class V3GetFeedRequest extends HttpAsyncRequest<RoomHostMessageResponse> {

	private long uid;
	private int page;
	private int count;
	/**
	 * The arguments come in the order page, count, uid, which differs from the field order.
	 */
	public V3GetFeedRequest(int page,int count,long uid) {
		super(RoomHostMessageResponse.class);
		this.url = ConstantValue.BASE_URI + "/message/personvideo";
		httpMethod= "get";
		this.page=page;
		this.count=count;
		this.uid=uid;

	}

	@Override
	public void prepareParameters() {

		params = new HashMap<String, Object>();
        params.put("page",this.page);
        params.put("count",this.count);
        params.put("uid",this.uid);
	}

}
