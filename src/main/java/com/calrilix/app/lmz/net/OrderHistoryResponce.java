/*
 * Gson fills the orders list from the orders array in the reply's data.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.Orders;

import java.util.ArrayList;

public class OrderHistoryResponce {
    public ArrayList<Orders> orders;

}
