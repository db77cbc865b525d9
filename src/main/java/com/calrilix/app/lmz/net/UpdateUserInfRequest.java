/*
 * Multipart POST that updates the user's profile and returns the refreshed info as a
 * GetUserInfResponse. Callers set only the public fields they want to change. Gender, images,
 * notification settings and school are skipped when null, while bio, name and both passwords are
 * always put.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

public class UpdateUserInfRequest extends HttpAsyncRequest<GetUserInfResponse> {

	public String      bio;                 //个人简介
	public Integer     gender;              //性别
	public byte[]      home_bg_data;        //主页背景图片二进制数据
	public Integer     home_bg_data_size;   //主页背景图片二进制数据的大小
	public byte[]      icon_data;           //头像图片二进制数据
	public Integer     icon_data_size;      //头像图片二进制数据的大小
	public String      name;                //用户名称
	public String      old_password;        //原密码
	public String      password;            //新密码
	public Boolean     notification_switch; //是否接受通知开关
	public Long        silent_time_begin;   //静默开始时间
	public Long    		silent_time_end;   //静默结束时间
	public Integer     school_id;           //学校

	
	public UpdateUserInfRequest() {
		super(GetUserInfResponse.class);

		this.httpMethod = "post_multipart";
		this.url = ConstantValue.BASE_URI + "/user/update";

	}
	

	@Override
	protected void prepareParameters() {

		params = new HashMap<String, Object>();
		params.put("bio", bio);
		if (gender!=null) {
			params.put("gender", gender);	
		}
		
		// Each image goes in with its size only when its bytes are set; the size is put exactly as
		// given.
		if (home_bg_data != null) {
			params.put("home_bg_data", home_bg_data);
			params.put("home_bg_data_size", home_bg_data_size);
		}
		if (icon_data != null) {
			params.put("icon_data", icon_data);
			params.put("icon_data_size", icon_data_size);
		}
		
		params.put("name", name);
		params.put("old_password", old_password);
		params.put("password", password);
		// Silent hours are sent only when notification_switch is true and silent_time_begin is
		// set; silent_time_end depends on that same check, so set both together.
		if (notification_switch!=null) {
			params.put("notification_switch", notification_switch);
			if (notification_switch) {
				if (silent_time_begin!=null) {
					params.put("silent_time_begin", silent_time_begin);
					params.put("silent_time_end", silent_time_end);
				}
			}
		}
		if (school_id!=null) {
			params.put("school_id", school_id);
		}
	}

}
