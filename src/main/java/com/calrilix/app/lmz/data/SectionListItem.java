package com.calrilix.app.lmz.data;

/**
 * One school of the school list: item is the school name, section the province it is grouped
 * under.
 */
public class SectionListItem {
	public String item;
	public String section;

	public SectionListItem(String item, String section) {
		this.item = item;
		this.section = section;
	}

	/**
	 * Gives only the school name, without the province.
	 */
	@Override
	public String toString() {
		return item;
	}
}
