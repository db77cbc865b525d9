/*
 * Builds a GET request for a paged message feed, answered as RoomHostMessageResponse. The
 * constructor picks one of two endpoints, and prepareParameters turns the stored fields into the
 * query map.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class GetFeedRequest extends HttpAsyncRequest<RoomHostMessageResponse> {

    private boolean just_one_user;
    private int count, page;
    private Long uid, anchor_mid;

    public GetFeedRequest(int page, int count, boolean just_one_user, Long uid, Long anchor_mid) {
        super(RoomHostMessageResponse.class);
        this.count = count;
        this.page = page;
        this.httpMethod = "get";
        this.just_one_user = just_one_user;
        this.anchor_mid = anchor_mid;
        // When just_one_user is true, the user feed endpoint is used and uid is kept. Otherwise
        // uid stays null and the news feed endpoint is used.
        if (just_one_user) {
            this.url = ConstantValue.BASE_URI + "/message/feed/user";
            this.uid = uid;
        } else {
            this.url = ConstantValue.BASE_URI + "/message/feed/news";
        }
    }

    @Override
    protected void prepareParameters() {
        params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("count", count);
        // uid is sent only for the single-user feed, which matches the endpoint chosen in the
        // constructor.
        if (just_one_user) {
            params.put("uid", uid);
        }
        // anchor_mid is always added, even when it is null.
        params.put("anchor_mid", anchor_mid);
    }
}
