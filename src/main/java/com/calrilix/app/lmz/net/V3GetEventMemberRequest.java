/*
 * GET request for one event's member ranking, scoped by user, event and school with paging, whose
 * reply type declares no fields.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

/**
 * 获取一个赛事的成员
 */
public class V3GetEventMemberRequest extends HttpAsyncRequest<V3GetEventMemberResponse> {
    public V3GetEventMemberRequest(long uid, int eventid, int schoolid, int page, int count) {
        super(V3GetEventMemberResponse.class);
        this.httpMethod = "get";
        // V3GetMatchRank calls this same path; this class adds a uid and parses the reply into
        // V3GetEventMemberResponse.
        this.url = ConstantValue.BASE_URI + "/event/oneeventrank";
        this.uid = uid;
        this.eventid = eventid;
        this.schoolid = schoolid;
        this.page = page;
        this.count = count;
    }
    private long uid;
    private int eventid;
    private int schoolid;
    private int page;
    private int count;

	@Override
	protected void prepareParameters() {
        params = new HashMap<String, Object>();
        params.put("eventid",this.eventid);
        params.put("uid",this.uid);
        params.put("schoolid",this.schoolid);
        params.put("page",this.page);
        params.put("count",this.count);
	}

}
