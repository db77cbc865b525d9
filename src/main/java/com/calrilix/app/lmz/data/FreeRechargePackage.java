/*
 * Pairs the recharge packages for inviting others and for checking in.
 */
package com.calrilix.app.lmz.data;

public class FreeRechargePackage {
	public RechargePackage invite_package;
	public RechargePackage check_in_package;
}
