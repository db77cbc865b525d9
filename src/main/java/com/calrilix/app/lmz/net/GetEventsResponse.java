/*
 * Result of GetEventsRequest, holding a list of Event objects.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.Event;

import java.util.ArrayList;

public class GetEventsResponse {
	public ArrayList<Event> events;
}
