package com.calrilix.app.lmz.data;

import java.io.Serializable;

/** 
 * @Name 		RechargePackage
 * @Description data structure for recharge function
 */

public class RechargePackage implements Serializable {
	/**
	 * Serializable data holder; changing its fields alters the serialized form.
	 */
	public String title;
	public String description;
	public float fee;
	public String recharge_package_id;
	public int credits;
}
