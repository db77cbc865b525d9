/*
 * Runs a swipeable help pager with a row of dot indicators below it, and opens V3HomeActivity at
 * the end. The number of pages and the number of dots both come from drawable_ids.length. The
 * first and middle pages inflate fixed layouts, and the last page is a V3HelpViewLast whose start
 * callback calls gotoHome. A page-change listener copies the selected position into
 * PointAdapter.cur_point and redraws the dots, and resetPoint sizes the GridView so each dot gets
 * one column.
 */
package com.calrilix.app.lmz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.view.V3HelpViewLast;

/**
 * .点击跳转到下一个页面
 * 
 */
public class V3HelpActivity extends Activity {


	private ViewPager mViewPager;
	private GridView mGridView;
	private Adapter mAdapter;
	private PointAdapter mPointAdapter;
	/**
	 * Only the length is read, and it sets both the page count and the dot count, here 3.
	 */
	private int[] drawable_ids = new int[]{R.drawable.iv_welcome_mm, R.drawable.iv_welcome_mm, R.drawable.iv_welcome_mm}  ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_help_activity);
		bindViews();
		setListeners();
		mPointAdapter = new PointAdapter();
		mGridView.setAdapter(mPointAdapter);
		mAdapter = new Adapter();
		mViewPager.setAdapter(mAdapter);
	}
	private void bindViews() {
		mViewPager = (ViewPager) findViewById(R.id.v3_help_activity_viewpager);
		mGridView = (GridView) findViewById(R.id.v3_help_activity_gridview);
		resetPoint();

	}
	private void setListeners() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the highlighted dot in step with the visible page.
				mPointAdapter.cur_point = position ;
				mPointAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	/**
	 * Draws one dot per page, and cur_point picks which dot uses the selected image.
	 */
	private class PointAdapter extends BaseAdapter{
		public int cur_point ;
		@Override
		public int getCount() {
			return drawable_ids.length;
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
			ImageView point;
			if(convertView == null){
				convertView = LinearLayout.inflate(V3HelpActivity.this, R.layout.expression_item, null);
				point = (ImageView) convertView.findViewById(R.id.expression_item);
				point.setAdjustViewBounds(true);
				// These sizes are raw pixels, so the dot's physical size changes with screen
				// density.
				point.getLayoutParams().height = 15;
				point.getLayoutParams().width = 15;
				// The ImageView is kept as the tag so recycled views skip findViewById.
				convertView.setTag(point);
			}else
				point = (ImageView) convertView.getTag();
			
			point.setImageResource(cur_point == position ? R.drawable.v3_help_point_selected : R.drawable.v3_help_point_normal);
			return convertView;
		}
	}
	private class Adapter extends PagerAdapter {

		@Override
		public Object instantiateItem(final ViewGroup container, int position) {
			View view = null;
			// The last-page check comes first: with 3 ids, page 0 is the first layout, page 1 the
			// middle item and page 2 the start view.
			if(position == drawable_ids.length-1){
				V3HelpViewLast last = new V3HelpViewLast(V3HelpActivity.this);
				last.setOnStartListener(new V3HelpViewLast.OnStartListener() {
					@Override
					public void onStart() {
						gotoHome();
					}
				});
				view = last ;
				// Each page is added to the container and returned as its own key, which
				// isViewFromObject and destroyItem depend on.
				container.addView(view);
			}else if(position == 0){
				view = LinearLayout.inflate(V3HelpActivity.this,
						R.layout.v3_help_view_first, null);
				container.addView(view);
			}else{
				view = LinearLayout.inflate(V3HelpActivity.this,
					R.layout.v3_help_activity_item, null);
				container.addView(view);
			}

			return view;
		}

		@Override
		public int getCount() {
			return drawable_ids.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	/**
	 * 开始主界面
	 */
	public void gotoHome() {
		Intent intent = new Intent();
		intent.setClass(this, V3HomeActivity.class);
		startActivity(intent);
		// Finishing removes the help screen, so Back from the home screen does not return here.
		finish();

	}
	private void resetPoint() {
		
		int w = getResources().getDimensionPixelSize(R.dimen.indicator_width);
		int divider = getResources().getDimensionPixelSize(R.dimen.indicator_divider);
		// Example: with 3 dots the width is 3*w + 2*divider, just wide enough for the dots and the
		// gaps between them.
		mGridView.getLayoutParams().width = drawable_ids.length * w + (drawable_ids.length-1)*divider;
		mGridView.requestLayout();
		// One column per dot keeps all the dots in a single row.
		mGridView.setNumColumns(drawable_ids.length);
	}

}
