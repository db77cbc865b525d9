/*
 * Lists the schools for an event via GET and returns GetSchoolResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetSchoolRequest extends HttpAsyncRequest<GetSchoolResponse> {

    private Integer event_id;

    public GetSchoolRequest(Integer event_id) {
	super(GetSchoolResponse.class);
	this.url = ConstantValue.BASE_URI + "/event/school";
	this.httpMethod = "get";
	this.event_id = event_id;
    }

    @Override
    protected void prepareParameters() {
	params = new HashMap<String, Object>();
	// event_id is added as a boxed Integer, including when it is null.
	params.put("event_id", event_id);
    }

}
