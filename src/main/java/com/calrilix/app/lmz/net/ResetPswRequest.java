/*
 * Builds a POST to the password-reset endpoint that carries a mobile number, a verification code
 * and the new password, and parses the reply as a LoginResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class ResetPswRequest extends HttpAsyncRequest<LoginResponse> {
	public ResetPswRequest(String mobile, String verify_code, String password) {
		super(LoginResponse.class);
		this.httpMethod = "post";
		this.url = ConstantValue.BASE_URI + "/user/password/reset";

		this.mobile = mobile;
		this.verify_code = verify_code;
		this.password = password;
	}

	private String verify_code;
	private String mobile;
	private String password;

	@Override
	protected void prepareParameters() {
		// Each call replaces the inherited params with a fresh map, so no keys from an earlier
		// call survive.
		params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("verify_code", verify_code);
		params.put("password", password);
	}

}
