/*
 * Paged GET request for interaction messages that sends page and count as boxed integers; the
 * reply holds a user and a message list.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class V3GetPushMsgRequest extends HttpAsyncRequest<V3GetPushMsgResponse> {
    public V3GetPushMsgRequest(int page,int count) {
        super(V3GetPushMsgResponse.class);
        this.page=page;
        this.count=count;
        this.url= ConstantValue.BASE_URI+"/user/interaction";
        this.httpMethod="get";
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
