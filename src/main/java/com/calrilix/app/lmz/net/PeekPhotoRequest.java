/*
 * Posts a message id to /message/peek and parses the reply's data into a Message; the id is sent
 * as decimal text.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.Message;

import java.util.HashMap;

public class PeekPhotoRequest extends HttpAsyncRequest<Message> {
    private long mid;

    public PeekPhotoRequest(long mid) {
        super(Message.class);
        this.mid = mid;
        httpMethod = "post";
        url = ConstantValue.BASE_URI + "/message/peek";
    }

    @Override
    protected void prepareParameters() {
        params = new HashMap<String, Object>();
        params.put("mid", mid + "");
    }
}
