/*
 * Posts a mobile number to the phone verify endpoint and expects an EmptyResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetVeryCodeRequest extends HttpAsyncRequest<EmptyResponse> {

	private String phone_num;
	private boolean isNewBy;

	public GetVeryCodeRequest(String phone_num, boolean isNew) {
		super(EmptyResponse.class);
		this.isNewBy = isNew;
		this.phone_num = phone_num;
		this.url = ConstantValue.BASE_URI + "/user/phone/verify";
		this.httpMethod = "post";

	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		params.put("mobile", phone_num);
		// isNewBy comes from the constructor's isNew flag and is sent as a Boolean under
		// "for_new_user".
		params.put("for_new_user", isNewBy);
	}

}
