/*
 * Holds a list of gift sender entries under gift_sender.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.GiftSenderInf;

import java.util.ArrayList;

public class GiftSenderResponse {

	public ArrayList<GiftSenderInf> gift_sender;

}
