/*
 * Keeps an ordered list of recorded video segments under BASE_PATH. getNewFile opens a pending
 * segment whose path is numbered by the current list size, addFile fills in its duration and
 * rotation and appends it, and deleteLastFileIndex removes the newest segment and its file.
 */
package com.calrilix.app.lmz.videocapture;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 用于拍摄/发布的时候保存视频信息
 */
public class VideoInf {

	public static final String BASE_PATH = Environment
			.getExternalStorageDirectory() + "/xhjd/";

	public ArrayList<Tag> list = new ArrayList<Tag>();

	private Tag temp;

	public VideoInf() {

	}

	/**
	 * Must precede addFile. After the last of three segments is deleted, the list size is back to
	 * 2, so the next path is in2.mp4 again.
	 */
	public String getNewFile() {
		temp = new Tag();
		temp.duration = 0;
		temp.path = BASE_PATH + "in" + list.size() + ".mp4";

		File file = new File(temp.path);
		file.getParentFile().mkdirs();
		return temp.path;
	}

	/**
	 * 删除最后的一个文件，并返回被删除的duration，如果没有则返回-1
	 */
	public int deleteLastFileIndex() {
		int count = list.size();
		int index = -1;
		if (count == 0) {
			return index;
		}
		Tag last_tag = list.get(count - 1);
		index = last_tag.duration;
		deleteFile(last_tag.path);
		list.remove(count - 1);
		return index;
	}

	public void addFile(int duration, int rotate_degree) {
		temp.duration = duration;
		// Rotation is stored as a count of quarter turns; 0 or any other angle leaves the default
		// 0.
		switch (rotate_degree) {
		case 90:
			temp.rotate = 1;
			break;
		case 180:
			temp.rotate = 2;
			break;
		case 270:
			temp.rotate = 3;
			break;
		default:
			break;
		}
		list.add(temp);
	}

	private void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	public String getFinalFile() {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss", Locale.CHINESE);// 设置日期格式
		mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		Date date = new Date();
		date.setTime(System.currentTimeMillis());
		String time = mSimpleDateFormat.format(date);
		return VideoInf.BASE_PATH + time + ".mp4";
	}

	class Tag {
		public int duration;
		public String path;
		public int rotate;
	}
}
