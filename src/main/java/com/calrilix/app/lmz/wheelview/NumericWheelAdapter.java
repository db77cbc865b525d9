/*
 * Serves the integers minValue..maxValue as wheel items written with a String.format pattern; the
 * count is max - min + 1, and an index outside 0..count-1 yields null.
 */
package com.calrilix.app.lmz.wheelview;

/**
 * Wheel adapter of the integers min..max, each shown with format (e.g. "%02d").
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.format(format, minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// Both ends are measured because either can be the longer one, e.g. "%d" over -100..5
		// gives 4 from the min end.
		return Math.max(String.format(format, minValue).length(), String.format(format, maxValue).length());
	}
}
