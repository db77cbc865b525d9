/*
 * Asks how many users are online in the room identified by room_id, and reads the count from
 * GetOnlineCountResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetOnlineCountRequest extends
	HttpAsyncRequest<GetOnlineCountResponse> {

    private int room_id;

    public GetOnlineCountRequest(int room_id) {
	super(GetOnlineCountResponse.class);
	this.httpMethod = "get";
	this.url = ConstantValue.BASE_URI + "/room/online_user_count";
	this.room_id = room_id;
    }

    @Override
    protected void prepareParameters() {
	params = new HashMap<String, Object>();
	// room_id is stored as a boxed Integer rather than as text, unlike the paged requests that
	// append "".
	params.put("room_id", room_id);
    }

}
