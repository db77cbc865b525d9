/*
 * Builds one of three GET requests that list event users filtered by province, school or zodiac
 * sign. The type given at construction picks both the endpoint and the single id key that is sent.
 * The constructor stores the id in the matching field, and prepareParameters switches on the same
 * type to send only that field, so the two switches must stay in step.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

/**
 * 通过地区活通过学校（身份）名字活 通过星座查找公主
 */
public class SearchPrincessRequest extends HttpAsyncRequest<GetFansListResponse> {

	/**
	 * Allowed values for the type argument; each maps to one endpoint path and one id key.
	 */
	public static final int TYPE_PROVINCE = 0;
	public static final int TYPE_SCHOOL = 1;
	public static final int TYPE_CONSTELLATION = 2;

	private Integer event_id;

	private int prov_id;
	private int school_id;
	private int zodiac_sign;
	private int page;
	private int count;
	private int type;

	/**
	 * type 0为通过地区查找
	 * 1为通过学校（身份)查找
	 * 2为通过星座查找
     */
	public SearchPrincessRequest(Integer event_id, int id, int page, int count, int type) {
		super(GetFansListResponse.class);
		this.httpMethod = "get";
		this.type = type;
		// For a type outside 0 to 2 no case matches, so no url is assigned here and the id is
		// neither stored nor sent.
		switch (type) {
			case TYPE_PROVINCE:
				this.url = ConstantValue.BASE_URI + "/event/user/by_province";
				this.prov_id = id;
				break;
			case TYPE_SCHOOL:
				this.url = ConstantValue.BASE_URI + "/event/user/by_school";
				this.school_id = id;
				break;
			case TYPE_CONSTELLATION:
				this.url = ConstantValue.BASE_URI + "/event/user/by_zodiac_sign";
				this.zodiac_sign = id;
				break;
		}
		this.event_id = event_id;
		this.page = page;
		this.count = count;
	}

	@Override
	protected void prepareParameters() {
		params = new HashMap<String, Object>();
		params.put("event_id", event_id);
		switch (type) {
			case TYPE_PROVINCE:
				params.put("prov_id", prov_id);
				break;
			case TYPE_SCHOOL:
				params.put("school_id", school_id);
				break;
			case TYPE_CONSTELLATION:
				params.put("zodiac_sign", zodiac_sign);
				break;
		}
		params.put("page", page);
		params.put("count", count);
	}

}
