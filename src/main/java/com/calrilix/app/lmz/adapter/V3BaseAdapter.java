/*
 * Base class for list adapters that show a status tip row. api_state records the load outcome as
 * one of the API_ constants, and initEmptyView supplies a centered TextView for that row, reusing
 * a recycled one when one is given.
 */
package com.calrilix.app.lmz.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;

public abstract class V3BaseAdapter extends BaseAdapter{
	
	public final static int API_NONE = 0;
	public static final int API_SUCCESS = 1;
	public final static int API_ERROR = 2;
	
	public int api_state=API_NONE;
	protected ImageFetcher mImageFetcher;
	protected Context mContext;
	protected String[][] empty_tips;
	
	/**
	 * Returns the view with no text set; callers set the tip text themselves, as V3CommentAdapter
	 * does using api_state.
	 */
	protected TextView initEmptyView(View convertView){
		TextView tx;
		if(convertView==null){
			tx = new TextView(mContext);
			tx.setGravity(Gravity.CENTER);
			tx.setHeight(80);
			tx.setWidth(LayoutParams.MATCH_PARENT);
		}else{
			tx = (TextView) convertView;
		}
		return tx;
	}
}
