/*
 * GET request to the thirdparty friend find path under ConstantValue.BASE_URI. It sends the
 * third_party value as its only parameter and parses the reply as a RankingListResponse.
 */
package com.calrilix.app.lmz.view;

import com.calrilix.app.lmz.net.ConstantValue;
import com.calrilix.app.lmz.net.HttpAsyncRequest;
import com.calrilix.app.lmz.net.RankingListResponse;

import java.util.HashMap;

public class FindThridFriendsRequest extends HttpAsyncRequest<RankingListResponse> {

	private int third_party;

	public FindThridFriendsRequest(int third_party) {
		super(RankingListResponse.class);
		this.url = ConstantValue.BASE_URI + "/thirdparty/friend/find";
		this.httpMethod = "get";
		this.third_party = third_party;
	}

	@Override
	protected void prepareParameters() {
		// A new map is built on each call, so repeated preparation never piles up parameters.
		this.params = new HashMap<String, Object>();
		this.params.put("third_party", this.third_party);
	}
}
