/*
 * Reply holder carrying the list of recommended apps.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.RecommandApp;

import java.util.ArrayList;

public class V3GetRecommandAppRespnse {
	public ArrayList<RecommandApp> apps;
}
