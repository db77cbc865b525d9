/*
 * Feeds a list or grid with a fixed catalog of nine gifts held in parallel static arrays, where
 * one index picks a gift's name, icon, price, charm, wealth and type id. getView inflates a row
 * once, caches its child views in a ViewHolder kept as the row's tag, and on reuse only refills
 * those views from the arrays at the given position. getItem and getItemId carry no data, so
 * callers must read the static arrays by position.
 */
package com.calrilix.app.lmz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.view.EnhancedImageView;

public class V3GiftAdapter extends BaseAdapter{
	
	/**
	 * Sets the row count through getCount, so every other parallel array must be at least this
	 * long or getView throws an index error.
	 */
	public static final String gift_name[] = {
		"Cartier腕表","Hermes包包","巧克力礼盒","99朵玫瑰花","CHANELcoco小姐","Carier钻戒","泰迪熊玩偶","Dior水晶鞋",
		"Prada太阳镜",
	};
	
	public static final int gift_icon[] = {
		R.drawable.gift_warch,R.drawable.gift_bag,R.drawable.gift_chocolate,
		R.drawable.gift_flower,R.drawable.gift_perfume,R.drawable.gift_ring,R.drawable.gift_bear,
		R.drawable.gift_shoes,R.drawable.gift_glasses
	};
	
	public static final int GIFT_PRICE[]={
		1000,3000,500,600,1500,8000,2000,3000,5000
	};
	
	/**
	 * Each stored value is 80% of the price at the same index, e.g. 1000 gives 800; the wealth
	 * values below are 75%, e.g. 1000 gives 750.
	 */
	public static final int GIFT_CHARM[]={
		800,2400,400,480,1200,6400,1600,2400,4000
	};
	
	public static final int GIFT_WEALTH[] = {
		750,2250,375,450,1125,6000,1500,2250,3750
	};
	
	public static final int GIFT_TYPE_ID[] = {
		1001,1002,1003,1004,1005,1006,1007,1008,1009
	};
	
	private Context mContext;
	
	
	
	
	public V3GiftAdapter(Context context) {
		this.mContext = context;
	}
	
	

	@Override
	public int getCount() {
		return gift_name.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null){
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.v3_gift_item,null);
			holder.icon = (EnhancedImageView)convertView.findViewById(R.id.v3_gift_item_icon);
			holder.name = (TextView)convertView.findViewById(R.id.v3_gift_item_name);
			holder.price = (TextView)convertView.findViewById(R.id.v3_gift_item_price);
			holder.rich = (TextView)convertView.findViewById(R.id.v3_gift_item_rich);
			holder.charm = (TextView)convertView.findViewById(R.id.v3_gift_item_charm);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.icon.setImageDrawable(mContext.getResources().getDrawable(gift_icon[position]));
		holder.name.setText(gift_name[position]);
		// Appending an empty string passes text rather than an int, which setText would read as a
		// string resource id.
		holder.price.setText(GIFT_PRICE[position]+"");
		holder.rich.setText("土豪值 +"+GIFT_WEALTH[position]);
		holder.charm.setText("魅力值 +"+GIFT_CHARM[position]);
		return convertView;
	}
	
	class ViewHolder{
		EnhancedImageView icon;
		TextView name;
		TextView price;
		TextView rich;
		TextView charm;
	}

}
