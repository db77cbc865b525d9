/*
 * Order record with text, a string order id, a float fee, a long paid time and credits_to_buy.
 */
package com.calrilix.app.lmz.data;

/**
 * 在线商城订单
 */
public class Orders {
	public String text;
	public String order_id;
	public float fee;
	public long paid_time;
	public int credits_to_buy;
}
