/*
 * Tab strip built on a GridView, with one text cell per title and the selected cell coloured
 * green. Tapping a cell notifies the OnTabSelected listener, records the tab in cur_selected and
 * redraws. setCurselectedTab makes the same change from code without calling the listener.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.app.lmz.R;

public class FriendsTabBar extends LinearLayout {

	private Context mContext;
	private GridView mGridView;
	/**
	 * Public, and also written by cell clicks. getView compares it with each position to pick the
	 * text colour.
	 */
	public int cur_selected;
	private OnTabSelected listener;
	private TabAdapter adapter;
	private String[] title;
	
	public void setOnTabSelectedListener(OnTabSelected l){
		this.listener = l;
	}

	public FriendsTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public FriendsTabBar(Context context){
		super(context);
		init(context);
	}
	
	public void setCurselectedTab(int which){
		cur_selected = which;
		adapter.notifyDataSetChanged();
	}
	
	private void init(Context context){
		mContext = context;
		findViews();
		// Placeholder titles that setTitles replaces.
		title = new String[]{"tab1", "tab2", "tab3"};
		adapter = new TabAdapter();
		mGridView.setAdapter(adapter);
	}
	
	private void findViews(){
		View view = inflate(mContext, R.layout.friends_tab_bar, this);
		mGridView = (GridView) view.findViewById(R.id.friends_tab_bar_gridview);
	}
	
	/**
	 * A null array keeps the current titles. Either way, the column count is set to the title
	 * count, so every tab sits in one row.
	 */
	public void setTitles(String[] titles){
		if(titles != null){
			this.title = titles;
		}
		mGridView.setNumColumns(title.length);
	}
	
	class TabAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return title.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// ViewHolder caches the TextView so recycled cells skip findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflate(mContext, R.layout.friends_tab_item, null);
				holder.button = (TextView) convertView.findViewById(R.id.friends_tab_item_button);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.button.setText(title[position]);
			holder.button.setTextColor(
					getResources().getColor(cur_selected ==position ? R.color.green : R.color.b2b2b2)
					);
			// The click listener is rebound on every bind, because a recycled cell may now show a
			// different position.
			holder.button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener runs before cur_selected changes, so during the callback the
					// field still holds the previous tab.
					if(listener != null){
						listener.onSelected(position);
					}
					cur_selected = position;
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
	}
	
	public interface OnTabSelected{
		void onSelected(int position);
	}
	
	private class ViewHolder{
		private TextView button;
	}
}
