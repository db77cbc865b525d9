/*
 * Shows user search results as a list, with one placeholder row when the list is empty. getCount
 * reports at least one row so getView still runs for the empty case, and getItemViewType keeps
 * placeholder and user rows in separate recycle pools. Each user row shows the name, the school or
 * a fallback text, and a middle-size avatar that falls back to a gender icon. Tapping a row opens
 * that user's home screen. The list reference is kept as given, so later changes to it show after
 * notifyDataSetChanged.
 */
package com.calrilix.app.lmz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.V3PrincessHomeActivity;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.view.EnhancedImageView;

import java.util.ArrayList;

public class V3SearchAdapter extends V3BaseAdapter{
	
	private ArrayList<User> users;
	/**
	 * Indexed by api_state from the base class, so that value must stay in 0..2; the three texts
	 * match the loading, no-result and failed states.
	 */
	private String[] empty_tips = {"加载中,请稍后","很抱歉，没有搜索到相关校花","获取失败，请尝试刷新"};
	
	public V3SearchAdapter (Context mContext,ArrayList<User> users) {
		this.mContext = mContext;
		this.users = users;
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(mImageFetcher, mContext);
	}

	@Override
	public int getCount() {
		// An empty list still reports one row so the ListView calls getView for the placeholder;
		// for example 0 users give 1 row and 5 users give 5.
		return users.size()==0?1:users.size();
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
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 0 is the placeholder and type 1 a user row; the whole list switches type at once,
		// so a recycled convertView matches the branch getView takes and the tag cast below finds
		// a ViewHolder.
		if(users.size()==0)
			return 0;
		return 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
			if(users.size()==0){
				TextView emptyView = initEmptyView(convertView);
				emptyView.setText(empty_tips[api_state]);
				return emptyView;
			}
		
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LinearLayout.inflate(mContext, R.layout.v3_search_result_item, null);
				holder = new ViewHolder();
				
				holder.icon = (EnhancedImageView)convertView.findViewById(R.id.v3_search_result_item_icon);
				holder.name = (TextView)convertView.findViewById(R.id.v3_search_result_item_name);
				holder.school = (TextView)convertView.findViewById(R.id.v3_search_result_item_school);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			User user = users.get(position);
			
			holder.name.setText(user.name);
			if(user.school!=null)holder.school.setText(user.school.school_name);
			else holder.school.setText("未知学校");
			// The fetcher is always given the middle URL, possibly null; the check below then
			// replaces an absent or empty URL with the gender icon, male when gender is true.
			holder.icon.setImageSource(mImageFetcher, user.icon==null?null:user.icon.middle,null,true,0);
			if(user.icon==null||user.icon.middle==null||user.icon.middle.equals("")){
				holder.icon.setImageDrawable(mContext.getResources().getDrawable(user.gender?R.drawable.icon_male:R.drawable.icon_female));
			}
			
			// Captured by the click listener, which must rebind on every call because recycled
			// rows move to new positions.
			final int which = position;
				
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoTaHome(which);
				}
			});
			
			return convertView;
	}
	
	private void gotoTaHome(int which) {
		// Compared against the signed-in user's uid, so tapping your own result does nothing.
		if(users.get(which).uid != LmzApplication.getInstance().getUser_2().uid){
			Intent intent = new Intent();
			intent.setClass(mContext, V3PrincessHomeActivity.class);
			intent.putExtra("user", users.get(which));
			mContext.startActivity(intent);
		}
	}

	private class ViewHolder{
		EnhancedImageView icon;
		TextView name;
		TextView school;
	}
	
}
