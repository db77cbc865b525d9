/*
 * Holds the authorize URL and callback URL returned by the third-party login or bind request.
 */
package com.calrilix.app.lmz.net;

public class ThirdPartyResponse {
	public String authorize_url;
	public String callback_url;
}
