/*
 * Paged POST request for the list of recommended apps, parsed into V3GetRecommandAppRespnse. page
 * and count are public and are read when parameters are prepared, so changes made after
 * construction still take effect.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

/**
 * 获取推荐的应用
 */
public class V3GetRecommandApp extends HttpAsyncRequest<V3GetRecommandAppRespnse> {
	public int page, count;
	public V3GetRecommandApp(int page, int count) {
		super(V3GetRecommandAppRespnse.class);
		this.url= ConstantValue.BASE_URI +"/sdk/allsdk";
		this.httpMethod="post";
		this.page=page;
		this.count=count;
	}

	@Override
	protected void prepareParameters() {
		params=new HashMap<String,Object>();
		params.put("page",page);
		params.put("count",count);
	}

}
