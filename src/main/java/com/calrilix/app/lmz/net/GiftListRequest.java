/*
 * Fetches a page of gift types through GET into GiftListResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GiftListRequest extends HttpAsyncRequest<GiftListResponse> {

	private int count, page;

	public GiftListRequest(int page, int count) {
		super(GiftListResponse.class);
		this.url = ConstantValue.BASE_URI + "/gift_type/list";
		this.httpMethod = "get";
		this.count = count;
		this.page = page;
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		// page and count are sent as text, so page 1 becomes "1".
		params.put("page", page + "");
		params.put("count", count + "");
	}

}
