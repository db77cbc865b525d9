/*
 * Payment URLs and the created order id, filled by Gson from the reply's data.
 */
package com.calrilix.app.lmz.net;

public class RechargePayResponse {
	public String success_url;
	public String fail_url;
	public String pay_url;
	public int order_id;

}
