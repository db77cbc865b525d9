/*
 * Paged GET request for the list of gifts received; only page and count are sent, with no user id,
 * and the reply is a V3GetGiftResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

/**
 * 获取被公主收到的礼物列表
 */
public class V3GetGiftRequest extends HttpAsyncRequest<V3GetGiftResponse>{
    public V3GetGiftRequest(int page,int count) {
        super(V3GetGiftResponse.class);
        this.page=page;
        this.count=count;
		this.httpMethod = "get";
		this.url = ConstantValue.BASE_URI + "/user/getgifts";
    }
    private int page;
    private int count;
	@Override
	protected void prepareParameters() {
        params=new HashMap<String,Object>();
        params.put("page",this.page);
        params.put("count",this.count);
	}

}
