/*
 * Serializable image reference holding original, middle, small and large URLs plus the wh_ratio
 * float.
 */
package com.calrilix.app.lmz.data;

import java.io.Serializable;

public class ImageIcon implements Serializable {

	public String original; // 原始图url
	public String middle; // 中等尺寸图url
	public String small; // 小图的url
	public String large; // 大图，几乎全尺寸。
	public float wh_ratio;
}
