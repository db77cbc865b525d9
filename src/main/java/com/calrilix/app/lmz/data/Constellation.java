/*
 * Serializable constellation record holding a numeric con_id and a name.
 */
package com.calrilix.app.lmz.data;

import java.io.Serializable;

public class Constellation implements Serializable {
	public int con_id;
	public String name;
}
