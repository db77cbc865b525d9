/*
 * Posts a recharge package id to /payment/recharge; the reply carries the payment URLs and order
 * id.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class RechargePayRequest extends HttpAsyncRequest<RechargePayResponse> {
	private String recharge_package_id;

	public RechargePayRequest(String recharge_package_id) {
		super(RechargePayResponse.class);

		this.httpMethod = "post";
		url = ConstantValue.BASE_URI + "/payment/recharge";
		this.recharge_package_id = recharge_package_id;
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		// A null id is dropped from the form body by HttpClientAdapter.execute.
		params.put("recharge_package_id", recharge_package_id);
	}

}
