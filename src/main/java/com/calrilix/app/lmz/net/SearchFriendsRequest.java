/*
 * GET request that searches users by name with paging and parses the reply as a
 * RankingListResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class SearchFriendsRequest extends HttpAsyncRequest<RankingListResponse>{

	private String name;
	private int page;
	private int count;
	public SearchFriendsRequest(String name, int page, int count) {
		super(RankingListResponse.class);
		this.name = name;
		this.page = page;
		this.count = count;
		httpMethod = "get";
		url = ConstantValue.BASE_URI + "/user/search";
	}

	@Override
	public void prepareParameters() {
		params = new HashMap<String, Object>();
		params.put("name", name);
		// Page and count go into the map as boxed integers, not as strings.
		params.put("page", page);
		params.put("count", count);
	}

}
