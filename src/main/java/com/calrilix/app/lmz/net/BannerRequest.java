/*
 * Sends mid and price by POST to the /message/auction/bid path and expects an EmptyResponse; the
 * constructor fixes URL and method, and prepareParameters builds the map.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class BannerRequest extends HttpAsyncRequest<EmptyResponse> {
	private Long mid;
	private Integer price;

	public BannerRequest(Long mid, Integer price) {
		super(EmptyResponse.class);
		url = ConstantValue.BASE_URI + "/message/auction/bid";
		httpMethod = ConstantValue.HTTP_POST;
		this.mid = mid;
		this.price = price;
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		// String concatenation turns a null mid or price into the text "null" rather than
		// throwing.
		params.put("mid", "" + mid);
		params.put("price", "" + price);
	}
}
