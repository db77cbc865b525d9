/*
 * Serializable contact entry holding a name and a number, both as strings.
 */
package com.calrilix.app.lmz.data;

import java.io.Serializable;

public class ContactInf implements Serializable {
	public String name ;
	 
	public String number;
}
