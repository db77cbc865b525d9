/*
 * Paged GET request for gifts sent by fans, parsed as a RoomHostMessageResponse; uid is a public
 * field that the caller sets after construction.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class V3GetSendGiftRequest extends HttpAsyncRequest<RoomHostMessageResponse> {

	private int page;
	private int count;
	public Long uid; //自己在赛事中的uid

	public V3GetSendGiftRequest(int page,int count) {
		super(RoomHostMessageResponse.class);
        this.page=page;
        this.count=count;
		this.url = ConstantValue.BASE_URI + "/user/fanssendgift";
		this.httpMethod = "get";
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
        params.put("page",this.page);
        params.put("count",this.count);
        // A uid left unset is put into the map as null.
        params.put("uid",this.uid);
	}

}
