/*
 * Paged GET request for comments on messages, parsed as a RoomHostMessageResponse; uid is public
 * and set by the caller after construction.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class V3GetMyCommentRequest extends HttpAsyncRequest<RoomHostMessageResponse> {
    private int page;
    private int count;
    public Long uid;

    public V3GetMyCommentRequest(int page,int count) {
        super(RoomHostMessageResponse.class);
        this.page=page;
        this.count=count;
        this.url= ConstantValue.BASE_URI+"/user/messagecomment";
        this.httpMethod="get";
    }

	@Override
	protected void prepareParameters() {
        params=new HashMap<String,Object>();
        params.put("page",this.page);
        params.put("count",this.count);
        // A uid left unset goes into the map as null.
        params.put("uid",this.uid);
	}

}
