/*
 * Serializable id and name of one school, with serialVersionUID fixed at 1.
 */
package com.calrilix.app.lmz.data;

import java.io.Serializable;

/** 
 * @Name 		School
 * @Description 学校的数据
 */

public class School implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public int school_id;
	public String school_name;
}
