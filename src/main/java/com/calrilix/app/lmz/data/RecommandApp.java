package com.calrilix.app.lmz.data;

/** 
 * @Name 		RecommandApp
 * @Description data structure for recommended application to download
 */

public class RecommandApp {
	/**
	 * Only holder here that is not Serializable, so it cannot travel in an Intent extra as it is.
	 */
	public String name;//name field
	public String pic;//logo url
	public String represent;//description field
	public String link;//download url for the application
	public long startdate;
}
