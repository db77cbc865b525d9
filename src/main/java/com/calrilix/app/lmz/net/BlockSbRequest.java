/*
 * Posts a uid to block or unblock a user; the constructor flag picks the path, /user/block when
 * true and /user/unblock when false, and prepareParameters sends uid as a string.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class BlockSbRequest extends HttpAsyncRequest<EmptyResponse> {
	private long uid;

	// true 为执行拉黑动作 否则为取消拉黑
	public BlockSbRequest(long uid, boolean isBlocked) {
		super(EmptyResponse.class);
		httpMethod = ConstantValue.HTTP_POST;
		this.uid = uid;
		String suburl = isBlocked ? "/user/block" : "/user/unblock";
		url = ConstantValue.BASE_URI + suburl;
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		params.put("uid", "" + uid);
	}

}
