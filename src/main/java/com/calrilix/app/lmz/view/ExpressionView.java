/*
 * Emoticon picker made of a two-page ViewPager of image grids and a GridView of dots marking the
 * current page. init inflates the layout, wires both adapters and routes page changes into
 * setCurPage, which redraws the dots. Tapping a grid cell reports that cell's resource id from
 * expressions_ID to the ExpSelectLisener, if one is set. It also reports the cell's name from a
 * string array.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrilix.app.lmz.R;

public class ExpressionView extends LinearLayout{
	
	private Context mContext;
	private View view;
	private GridView page_count;
	private ExpressionViewPager viewpager;
	private PageCountAdapter adapter;
	/**
	 * Indexed by page number: instantiateItem fills slots 0 and 1, and destroyItem reads them
	 * back.
	 */
	private GridView[] mGridViews = new GridView[4]; 
	private int cur_page;
	private ExpSelectLisener listener;
	/**
	 * Page 0 holds 21 ids (f000 to f020) and page 1 holds 19 (f021 to f039). The name lookup in
	 * instantiateItem relies on page 0 having exactly 21.
	 */
	public static final int[][] expressions_ID = {{
			R.drawable.f000,
			R.drawable.f001,
			R.drawable.f002,
			R.drawable.f003,
			R.drawable.f004,
			R.drawable.f005,
			R.drawable.f006,
			R.drawable.f007,
			R.drawable.f008,
			R.drawable.f009,
			R.drawable.f010,
			R.drawable.f011,
			R.drawable.f012,
			R.drawable.f013,
			R.drawable.f014,
			R.drawable.f015,
			R.drawable.f016,
			R.drawable.f017,
			R.drawable.f018,
			R.drawable.f019,
			R.drawable.f020,
		},
		{
			R.drawable.f021,
			R.drawable.f022,
			R.drawable.f023,
			R.drawable.f024,
			R.drawable.f025,
			R.drawable.f026,
			R.drawable.f027,
			R.drawable.f028,
			R.drawable.f029,
			R.drawable.f030,
			R.drawable.f031,
			R.drawable.f032,
			R.drawable.f033,
			R.drawable.f034,
			R.drawable.f035,
			R.drawable.f036,
			R.drawable.f037,
			R.drawable.f038,
			R.drawable.f039,
		}};
	
	/**
	 * Has the same page and position layout as expressions_ID, entry for entry.
	 */
	public static final int[][] expressions_ID_smal = {{
			R.drawable.f000h,
			R.drawable.f001h,
			R.drawable.f002h,
			R.drawable.f003h,
			R.drawable.f004h,
			R.drawable.f005h,
			R.drawable.f006h,
			R.drawable.f007h,
			R.drawable.f008h,
			R.drawable.f009h,
			R.drawable.f010h,
			R.drawable.f011h,
			R.drawable.f012h,
			R.drawable.f013h,
			R.drawable.f014h,
			R.drawable.f015h,
			R.drawable.f016h,
			R.drawable.f017h,
			R.drawable.f018h,
			R.drawable.f019h,
			R.drawable.f020h,
		},
		{
			R.drawable.f021h,
			R.drawable.f022h,
			R.drawable.f023h,
			R.drawable.f024h,
			R.drawable.f025h,
			R.drawable.f026h,
			R.drawable.f027h,
			R.drawable.f028h,
			R.drawable.f029h,
			R.drawable.f030h,
			R.drawable.f031h,
			R.drawable.f032h,
			R.drawable.f033h,
			R.drawable.f034h,
			R.drawable.f035h,
			R.drawable.f036h,
			R.drawable.f037h,
			R.drawable.f038h,
			R.drawable.f039h,
		}};
	
	public ExpressionView(Context context) {
		super(context);
		init(context);
	}
	
	public void setOnExpSelectLisener(ExpSelectLisener l){
		this.listener = l;
	}

	public ExpressionView(Context context, AttributeSet attr){
		super(context, attr);
		init(context);
	}
	
	/**
	 * Receives the tapped cell's resource id and its name.
	 */
	public interface ExpSelectLisener{
		void onExpSelectLisener(int resId, String name);
	}
	
	private void init(Context context){
		this.mContext = context;
		view = inflate(mContext, R.layout.expression_view, this);
		page_count = (GridView) view.findViewById(R.id.expression_page_count);
		viewpager = (ExpressionViewPager) view.findViewById(R.id.expression_viewpager);
		adapter = new PageCountAdapter();
		page_count.setAdapter(adapter);

		viewpager.setAdapter(new ExpressionPagerAdapter());
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				setCurPage(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	/**
	 * Only redraws the dot grid; it does not turn the pager.
	 */
	public void setCurPage(int page){
		cur_page = page;
		adapter.notifyDataSetChanged();
	}
	
	private class PageCountAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Fixed at two dots, matching the two pages and the two rows of expressions_ID.
			return 2;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call and convertView is ignored. The size 15 is in
			// raw pixels, since layout params take pixels.
			View view = LinearLayout.inflate(mContext, R.layout.expression_item,null);
			ImageView point = (ImageView) view.findViewById(R.id.expression_item);
			point.setAdjustViewBounds(true);
			point.getLayoutParams().height = 15;
			point.getLayoutParams().width = 15;
			if(cur_page == position){
				point.setSelected(true);
			}else{
				point.setSelected(false);
			}
			StateListDrawable sld = new StateListDrawable();
			// The selected state is added before the empty state set. A StateListDrawable uses the
			// first state that matches, and the empty set matches everything.
			sld.addState(new int[] { android.R.attr.state_selected }, mContext.getResources().getDrawable(R.drawable.expression_point_selected));
			sld.addState(new int[] {}, mContext.getResources().getDrawable(R.drawable.expression_point_normal));
			point.setImageDrawable(sld);
			return view;
		}
	}
	
	private class ExpressionPagerAdapter extends PagerAdapter{
		
		public ExpressionPagerAdapter(){
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page object returned by instantiateItem is the inflated view itself, so identity
			// is the test.
			return arg0==arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mGridViews[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = LinearLayout.inflate(mContext, R.layout.expression_page, null);
			mGridViews[position] = (GridView) view.findViewById(R.id.expression_page);
			mGridViews[position].setAdapter(new ExpressionPageAdapter(position));
			// Copies the page number, because the click callback's own position parameter shadows
			// it.
			final int which = position;
			mGridViews[position].setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(listener != null){
						// Names form one flat array, so the index is page*21+cell. For example,
						// page 1, cell 3 gives index 24, which matches f024.
						listener.onExpSelectLisener(expressions_ID[which][position], mContext.getResources().getStringArray(R.array.exptession_name_ch)[which*21+position]);
					}
				}
			});
			container.addView(view);
			return view;
		}
	}
	
	private class ExpressionPageAdapter extends BaseAdapter{

		private int page;
		
		public ExpressionPageAdapter(int page){
			this.page = page;
		}
		
		@Override
		public int getCount() {
			// Gives 21 cells on page 0 and 19 on page 1.
			return expressions_ID[page].length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LinearLayout.inflate(mContext, R.layout.expression_item,null);
			ImageView expression = (ImageView) view.findViewById(R.id.expression_item);
			expression.setAdjustViewBounds(true);
			expression.setImageDrawable(mContext.getResources().getDrawable(expressions_ID[page][position]));
			return view;
		}
		
	}
}
