/*
 * Lists the provinces for an event via GET and returns GetProvinceResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetProvinceRequest extends HttpAsyncRequest<GetProvinceResponse> {

    private Integer event_id;

    public GetProvinceRequest(Integer event_id) {
	super(GetProvinceResponse.class);
	this.url = ConstantValue.BASE_URI + "/event/province";
	this.httpMethod = "get";
	this.event_id = event_id;
    }

    @Override
    protected void prepareParameters() {
	params = new HashMap<String, Object>();
	// The Integer event_id is added as it is, so a null event_id is stored as a null value under
	// its key.
	params.put("event_id", event_id);
    }

}
