// Stand-in for the renamed Gson (com.google.gson.xrui) bundled with the original app; hands on to gson 2.10.1.
package com.google.gson.xrui;

public class Gson {
	private final com.google.gson.Gson gson = new com.google.gson.Gson();

	public <T> T fromJson(String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}
}
