/*
 * Holds the received gift counts, one entry per gift type.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.GiftGetInf;

import java.util.ArrayList;

public class GiftReceivedResponse {

	public ArrayList<GiftGetInf> gift_count_by_type;

}
