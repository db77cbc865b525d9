/*
 * Holds one page of gift types and the total count.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.Gift;

import java.util.List;

public class GiftListResponse {

	public List<Gift> gifts;
	public int total;

}
