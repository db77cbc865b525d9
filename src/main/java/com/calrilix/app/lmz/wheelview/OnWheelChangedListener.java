package com.calrilix.app.lmz.wheelview;

/**
 * Wheel changed listener interface. <br>
 * The onChanged() method is called whenever current wheel positions is changed:
 * <ul>
 * <li>New Wheel position is set</li>
 * <li>Wheel view is scrolled</li>
 * </ul>
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * 
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue old value
	 * @param newValue new value
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
