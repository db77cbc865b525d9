/*
 * Serializable school event record with start and end times as longs, poster and background
 * strings, rules, participation method, member count and participating users.
 */
package com.calrilix.app.lmz.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Event implements Serializable {

	public int event_id;
	public int school_id;
	public String school_name;

	public String event_name;

	public long event_startdate;

	public long event_enddate;

	public String event_posters;
	public String backgroundpicture;
	public int member_count;
	public String game_rules;
	public String participation_method;
	public ArrayList<User> users;
}
