/*
 * Gift tally entry built from a type id, name, drawable id and price; the constructor leaves count
 * and index at zero.
 */
package com.calrilix.app.lmz.data;

public class GiftGetInf {
	public int gift_type_id;
	public String name;
	public int price;
	public int count;
	public int drawable_id;
	public int index;

	/**
	 * @param gift_type_id
	 * @param name
	 * @param drawable_id
	 * @param price
	 */
	public GiftGetInf(int gift_type_id, String name, int drawable_id ,int price) {
		super();
		this.gift_type_id = gift_type_id;
		this.price=price ;
		this.name = name;
		this.drawable_id = drawable_id;
	}
	/**
	 * Maps gift types 1, 2, 3, 101, 102 and 103 to slots 0 through 5. Any other type also yields
	 * 0, the same slot as type 1.
	 */
	public static int getIndex( int type){
		int index=0 ;  
		switch (type) {
		case 1:
			index = 0;
			break;
		case 2:
			index = 1;
			break;
		case 3:
			index = 2;
			break;
		case 101:
			index = 3;
			break;
		case 102:
			index = 4;
			break;
		case 103:
			index = 5;
			break;
		default:
			break;
		}
		return index ;
	}
	
	

}
