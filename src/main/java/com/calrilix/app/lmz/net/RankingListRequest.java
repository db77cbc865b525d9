/*
 * Posts paging and filter values to /user/top, all as decimal text, and expects a
 * RankingListResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class RankingListRequest extends HttpAsyncRequest<RankingListResponse>{
    private int page;
    private int count;
    /**
     * period and type are public and default to 0, so an unset value is sent as "0". Assign them
     * before prepareParameters runs.
     */
    public int period;
    public int type;

    public RankingListRequest(int page,int count){
        super(RankingListResponse.class);
        this.page=page;
        this.count=count;
        url = ConstantValue.BASE_URI + "/user/top";
        httpMethod = "post";
    }
    @Override
    public void prepareParameters() {
        params = new HashMap<String, Object>();
        params.put("page", page+"");
        params.put("count", count+"");
        params.put("period",period+"");
        params.put("type",type+"");
    }
}
