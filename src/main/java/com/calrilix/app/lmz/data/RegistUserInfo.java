package com.calrilix.app.lmz.data;

import java.io.Serializable;

/** 
 * @Name 		RegistUserInfo
 * @Description user`s info for register
 */

public class RegistUserInfo implements Serializable {
	/**
	 * Holds both psw and psw_confirm, so the two can be compared before registering.
	 */
	public String nick;
	public String phone;
	public String auth_code;
	public boolean gender;
	public String psw;
	public String psw_confirm;
	public String invite_code;
}
