/*
 * Posts a province id to search for schools and reads the same GetSchoolResponse that
 * GetSchoolRequest uses.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetSchoolsRequest extends HttpAsyncRequest<GetSchoolResponse> {

    private int prov_id;

    public GetSchoolsRequest(int prov_id) {
	super(GetSchoolResponse.class);
	this.url = ConstantValue.BASE_URI + "/user/v3searchschool";
	this.httpMethod = "post";
	this.prov_id = prov_id;
    }

    @Override
    protected void prepareParameters() {
	params = new HashMap<String, Object>();
	// The field is named prov_id, but the parameter key is "provId".
	params.put("provId", prov_id);
    }

}
