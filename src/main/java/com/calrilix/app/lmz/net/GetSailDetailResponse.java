/*
 * Holds one auction message together with a list of related messages.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.Message;

import java.util.List;

public class GetSailDetailResponse {

    public Message auction;

    public List<Message> messages;

}
