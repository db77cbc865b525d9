/*
 * Paged GET request for the user's progress messages; it sends only page and count and parses the
 * reply into RoomHostMessageResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

/**
 * 用获取我的活动祝来获取我的自拍
 */
public class V3GetMyFeedRequest extends HttpAsyncRequest<RoomHostMessageResponse>  {
    private int count;
    private int page;
    /**
     * The arguments are page then count, the reverse of the field order.
     */
    public V3GetMyFeedRequest(int page,int count) {
        super(RoomHostMessageResponse.class);
        this.count=count;
        this.page=page;
        this.url= ConstantValue.BASE_URI+"/user/myprogress";
        this.httpMethod="get";
    }

	@Override
	public void prepareParameters() {
        params=new HashMap<String,Object>();
        params.put("page",page);
        params.put("count",count);
	}
}
