/*
 * Shows a header banner as a strip of image pages that wraps around the list of Banner items, with
 * a row of dots marking the current item and a caption for it. setDataSource supplies the list and
 * builds both adapters on its first call. The page listener then keeps cur_page, the dots and the
 * caption in step with the pager. Pages map to items by position modulo the list size, so paging
 * forward loops through the items. A click on a page opens AgreementActivity for that item's http
 * link.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.android.bitmapfun.util.ImageNotify;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.AgreementActivity;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.data.Banner;

import java.util.ArrayList;

public class HomeBanner extends FrameLayout {
	private Context mContext;
	private CustomViewPager banner;
	private GridView indicator;
	private BannerAdapter mBannerAdapter;
	private IndicatorAdapter mIndicatorAdapter;
	private ArrayList<Banner> msgs;
	private boolean isStarted;
	private ImageFetcher mImageFetcher;
	/**
	 * Index into msgs of the shown banner, kept in range by taking the page position modulo the
	 * list size.
	 */
	private int cur_page;
	private TextView content;

	private void resetLayout(){
		// Keeps a 320:168 shape from the screen width: a 720-pixel-wide screen gives 720*168/320 =
		// 378 pixels. Multiplying before dividing keeps integer division from losing precision.
		banner.getLayoutParams().height = LmzApplication.getInstance().getScrWidth()*168/320;
		banner.requestLayout();
	}
	public HomeBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HomeBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HomeBanner(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(mImageFetcher, mContext);
		View v = LinearLayout.inflate(mContext, R.layout.home_banner, this);
		banner = (CustomViewPager) v.findViewById(R.id.home_banner_viewpager);
		banner.addChildId(R.id.home_banner_viewpager);
		content = (TextView)v.findViewById(R.id.home_banner_item_content);
		indicator = (GridView) v.findViewById(R.id.home_banner_indicator);
		resetLayout();
		banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// An empty list is treated as size 1 so the modulo never divides by zero; page 7
				// with five banners gives index 2.
				cur_page = position%(msgs.size()==0?1:msgs.size());
				if(mIndicatorAdapter!=null)
				mIndicatorAdapter.notifyDataSetChanged();
				if(msgs.size()!=0)
				content.setText(msgs.get(position%msgs.size()).text);
				else
				content.setText("每日推荐");
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		banner.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				gotoSelectorBanner();
			}
		});
	}
	private void gotoSelectorBanner(){
		if(msgs.size()!=0){
			Banner banner = msgs.get(cur_page);
			String url = banner.url;
			if(url!=null&&!url.equals("")&&url.startsWith("http://")){
			    Intent intent =new Intent(mContext,AgreementActivity.class); 
			    intent.putExtra("url", url);
			    mContext.startActivity(intent);
			}
		}
	}
	public void setDataSource(ArrayList<Banner> msgs){
		// The list is kept by reference, and both adapters read msgs directly.
		this.msgs = msgs;
		if(this.msgs!=null){
			// Maps the pager's current position onto the new list so the dot and click target
			// point at a valid item.
			cur_page = banner.getCurrentItem()%(this.msgs.size()==0?1:this.msgs.size());
			if(mBannerAdapter==null){
				mBannerAdapter = new BannerAdapter();
				banner.setAdapter(mBannerAdapter);
			}
			else mBannerAdapter.notifyDataSetChanged();
			resetIndicator();
			if(mIndicatorAdapter==null){
				mIndicatorAdapter = new IndicatorAdapter();
				indicator.setAdapter(mIndicatorAdapter);
			}
			else mIndicatorAdapter.notifyDataSetChanged();
		}
		startBanner();
	} 
	
	private void resetIndicator(){
		int w = mContext.getResources().getDimensionPixelSize(R.dimen.indicator_width);
		int d = mContext.getResources().getDimensionPixelSize(R.dimen.indicator_divider);
		// Dots plus the gaps between them: three dots 10 pixels wide with 4-pixel dividers give
		// 3*10+2*4 = 38.
		indicator.getLayoutParams().width=msgs.size()*w+(msgs.size()-1)*d;
		indicator.requestLayout();
		indicator.setNumColumns(msgs.size());
	}
	
	private void startBanner(){
		// isStarted lets this body run at most once per view, however often setDataSource is
		// called.
		if(!isStarted){
			isStarted = true;
			final Handler handler = new Handler();
			// the auto-scroll task is created but never posted
			Runnable r=new Runnable(){
				@Override
				public void run() {
					int item = banner.getCurrentItem()+1;
					banner.setCurrentItem(item,true);
					handler.postDelayed(this, 2000);
				}
			};
		}
	}
	private class IndicatorAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return msgs.size();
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
			// Each call inflates a fresh dot and ignores convertView.
			convertView = LinearLayout.inflate(mContext, R.layout.expression_item, null);
			ImageView point = (ImageView)convertView.findViewById(R.id.expression_item);
			point.setAdjustViewBounds(true);
			point.getLayoutParams().height=15;
			point.getLayoutParams().width = 15;
			if(cur_page==position)point.setSelected(true);
			else point.setSelected(false);
	    	// The selected state is added before the empty state set because a StateListDrawable
	    	// uses the first entry that matches, and the empty set matches every state.
	    	StateListDrawable drawable = new StateListDrawable();
	    	drawable.addState(new int[]{android.R.attr.state_selected}, mContext.getResources().getDrawable(R.drawable.banner_point_selected));
	    	drawable.addState(new int[]{}, mContext.getResources().getDrawable(R.drawable.banner_point_normal));
	    	point.setImageDrawable(drawable);
			return convertView;
		}
		
	}
	
	private class BannerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// A count this large lets the user keep paging forward, and each position is mapped
			// back to an item by taking it modulo the list size.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
			// so new banners replace the old images.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final HomeBannerItem item = new HomeBannerItem(mContext);
			// With no banners the page is created without an image, and its tip stays visible
			// because only the load callback hides it.
			if(msgs.size()!=0)
			item.img.setImageSource(mImageFetcher, msgs.get(position%msgs.size()).image.middle,new ImageNotify(){
				@Override
				public void onImageLoaded(Drawable drawable) {
					item.tip.setVisibility(View.GONE);
				}
		    	
		    },true,0);
			item.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					gotoSelectorBanner();
				}
			});
			container.addView(item);
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page is a new view built in instantiateItem, so it is removed here rather than
			// kept for reuse.
			container.removeView((View)object);
		}
		
	}
	
}
