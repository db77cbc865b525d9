/*
 * Posts a mobiles string to /user/invite and expects an EmptyResponse.
 */
package com.calrilix.app.lmz.net;

import android.util.Log;

import java.util.HashMap;

public class InviteFriendsRequest extends HttpAsyncRequest<EmptyResponse>{

	private String mobiles;
	
	public InviteFriendsRequest(String mobiles){
		super(EmptyResponse.class);
		
		url = ConstantValue.BASE_URI + "/user/invite";
		httpMethod = "post";

		this.mobiles = mobiles;
	}
	
	@Override
	protected void prepareParameters() {
		// mobiles is sent as given; a null value is dropped from the form body by
		// HttpClientAdapter.execute.
		params = new HashMap<String, Object>();
		Log.d("InviteFriendsRequest", "mobiles = " + mobiles);
		params.put("mobiles", mobiles);
	}

}
