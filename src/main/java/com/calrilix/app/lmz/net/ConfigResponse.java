/*
 * Result of ConfigRequest, grouping client texts keyed by string, the gift list, free and paid
 * recharge packages, and per-level credit entries.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.ClientText;
import com.calrilix.app.lmz.data.FreeRechargePackage;
import com.calrilix.app.lmz.data.Gift;
import com.calrilix.app.lmz.data.LevelCredits;
import com.calrilix.app.lmz.data.RechargePackage;

import java.util.ArrayList;
import java.util.Map;

public class ConfigResponse {
	public Map<String, ClientText> client_text;
	public ArrayList<Gift> gifts;
	/**
	 * Uses the same LevelCredits type as each element of level_credits, but as a single value.
	 */
	public LevelCredits commission_ratio;
	public FreeRechargePackage free_packages;
	public ArrayList<LevelCredits> level_credits;
	public ArrayList<RechargePackage> recharge_packages;
}
