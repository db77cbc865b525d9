/*
 * Holds one page of photo messages and the total count.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.Message;

import java.util.List;

public class GetPhotoResponse {

    public List<Message> photos;

    public int total;

}
