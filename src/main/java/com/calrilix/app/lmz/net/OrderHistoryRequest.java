/*
 * Fetches one page of paid orders from /payment/order/paid using GET.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class OrderHistoryRequest extends HttpAsyncRequest<OrderHistoryResponce> {

    private int page;
    private int count;

    public OrderHistoryRequest(int page, int count) {
        super(OrderHistoryResponce.class);
        this.httpMethod = "get";
        url = ConstantValue.BASE_URI + "/payment/order/paid";
        this.page=page;
        this.count=count;
    }

    @Override
    public void prepareParameters() {
        // page and count go into the query string. For example, page 1 and count 20 give
        // page=1&count=20.
        params=new HashMap<String, Object>();
        params.put("page",page);
        params.put("count",count);
    }
}
