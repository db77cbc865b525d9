/*
 * Gift type record with name, price, image, wealth, charm point and icon values.
 */
package com.calrilix.app.lmz.data;

public class Gift {
	public int gift_type_id;
	public String name;
	public int price;
	public ImageIcon image;
	public int gift_wealth;
	public int charm_point;
	public int gift_icon;
}
