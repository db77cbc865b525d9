package com.calrilix.app.lmz.net;

/**
 * Result of CheckInRequest: today's and tomorrow's bonus plus a continuous count.
 */
public class CheckInResponse {
	public int bonus_today;
	public int bonus_tomorrow;
	public int continuous_count;

}
