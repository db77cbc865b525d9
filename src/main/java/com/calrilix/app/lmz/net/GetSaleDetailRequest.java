/*
 * Fetches an auction message and a page of its bidder messages through GET, parsed into
 * GetSailDetailResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

/**
 * 获取竞卖的详情
 */
public class GetSaleDetailRequest extends
	HttpAsyncRequest<GetSailDetailResponse> {

    /**
     * These fields are public, so they can be changed after construction. prepareParameters reads
     * whatever they hold at the moment execute runs.
     */
    public Long mid;

    public Integer page, count;

    public GetSaleDetailRequest(Long mid, Integer page, Integer count) {
	super(GetSailDetailResponse.class);
	this.mid = mid;
	this.page = page;
	this.count = count;
	this.httpMethod = "get";
	this.url = ConstantValue.BASE_URI + "/message/auction/bidder";
    }

    @Override
    protected void prepareParameters() {
	params = new HashMap<String, Object>();
	params.put("mid", mid + "");
	params.put("page", page + "");
	params.put("count", count + "");
    }

}
