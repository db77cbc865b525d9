package com.calrilix.app.lmz.data;

import java.io.Serializable;
import java.util.ArrayList;

/** 
 * @Name 		Province
 * @Description the province data
 */

public class Province implements Serializable {
	/**
	 * Serialized with its cities, so the City list has to be Serializable too.
	 */
	public int prov_id;
	public String prov_name;
	public ArrayList<City> cites;
}
