/*
 * Holds the list of provinces returned for an event.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.Province;

import java.util.ArrayList;

public class GetProvinceResponse {

    public ArrayList<Province> provinces;

}
