/*
 * Serializable city record with its id, display name and owning province id.
 */
package com.calrilix.app.lmz.data;

import java.io.Serializable;

public class City implements Serializable {
	public int city_id;
	public String name;
	public int belong_province_id;
}
