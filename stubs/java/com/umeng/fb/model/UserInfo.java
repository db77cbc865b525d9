// Stand-in for the Umeng feedback SDK (com.umeng.fb.model).
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {
	private Map<String, String> remark;
	private String gender;

	public Map<String, String> getRemark() {
		return remark;
	}

	public void setRemark(Map<String, String> remark) {
		this.remark = remark;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
