/*
 * Serializable event ranking entry with current and previous score and order, a banner, an event
 * name and an event_id that may be null.
 */
package com.calrilix.app.lmz.data;

import java.io.Serializable;

public class MemberInf implements Serializable {

	public int last_score;
	public int score ;
	public int last_order ;
	public int order ;
	public String banner;
	public String eventname;
	public Integer event_id; 
	
}
