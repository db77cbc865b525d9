/*
 * Holds a list of GiftSenderInf entries under gift_receiver.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.GiftSenderInf;

import java.util.ArrayList;

public class GiftReceiverResponse {

    public ArrayList<GiftSenderInf> gift_receiver;
}
