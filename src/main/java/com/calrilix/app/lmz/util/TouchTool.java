package com.calrilix.app.lmz.util;

/**
 * Maps a vertical drag to the new bottom of the stretched header: the view follows the finger
 * at 1/2.5 of its speed.
 */
public class TouchTool {

	private int startY;

	public TouchTool(int startX, int startY, int endX, int endY) {
		super();
		this.startY = startY;
	}

	public int getScrollY(float dy) {
		return (int) (startY + dy / 2.5F);
	}
}
