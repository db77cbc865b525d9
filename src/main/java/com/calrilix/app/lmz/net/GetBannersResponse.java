/*
 * Result of GetBannersReuqest, holding a list of Banner objects.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.Banner;

import java.util.ArrayList;

public class GetBannersResponse {
	public ArrayList<Banner> banners;
}
