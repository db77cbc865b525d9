/*
 * Paged GET request for an event ranking, optionally narrowed to a school, with the reply parsed
 * as a RankingListResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

/**
 * 三级排行榜
 */
public class V3GetMatchRank extends HttpAsyncRequest<RankingListResponse> {
    public V3GetMatchRank(int page,int count,Integer eventid,Integer schoolid) {
        super(RankingListResponse.class);
        this.page=page;
        this.count=count;
        this.eventid=eventid;
        this.schoolid=schoolid;
        this.url= ConstantValue.BASE_URI+"/event/oneeventrank";
        this.httpMethod="get";
    }
    public int page;
    public int count;
    /**
     * eventid and schoolid are boxed, so either may be null, and that null is then put into the
     * map as it is.
     */
    public Integer eventid;
    public Integer schoolid;

	@Override
	protected void prepareParameters() {
        params=new HashMap<String,Object>();
        params.put("page",this.page);
        params.put("count",this.count);
        params.put("eventid",this.eventid);
        params.put("schoolid",this.schoolid);
	}

}
