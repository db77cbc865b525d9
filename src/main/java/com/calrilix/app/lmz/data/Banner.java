/*
 * Banner entry holding a link, an image, caption text and a gendar value.
 */
package com.calrilix.app.lmz.data;

public class Banner {
	public int banner_id;
	public String url;// 链接地址
	public int gendar;
	public ImageIcon image;// banner图片地址
	public String text;
}
