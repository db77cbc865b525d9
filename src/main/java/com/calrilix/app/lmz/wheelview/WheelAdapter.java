package com.calrilix.app.lmz.wheelview;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
    
    /** 
     * Gets items count
     */
	int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);
	
	/**
	 * 获取最长字符串的长度
	 */
	int getMaximumLength();
}
