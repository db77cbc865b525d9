/*
 * Shows a user's photos full screen in a ViewPager, reading the list from the shared
 * PhotoListCache by uid and mode. A trailing page holds a TextView that fetches the next page from
 * the server; the results are appended to the cache's list, the same lookup that supplied photos,
 * and every page is rebuilt. In single-photo mode only the photo passed in the intent is shown,
 * under a fixed title. Elsewhere the title shows the 1-based position over the photo count and
 * updates when the page changes.
 */
package com.calrilix.app.lmz.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageNotify;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.PhotoListCache;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetPhotoRequest;
import com.calrilix.app.lmz.net.GetPhotoResponse;
import com.calrilix.app.lmz.view.EnhancedImageView;

import java.util.ArrayList;

public class NewPhotoGalleryActivity extends AppStateActivity {

	/**
	 * Page size; a server response with fewer photos ends paging.
	 */
	public static final int COUNT = 15;
	private User cur_user;
	private ViewPager mViewPager;
	private PageAdapter mPagerAdapter;
	private PhotoListCache mPhotoListCache;
	private int cur_selected;
	private ArrayList<Message> photos;
	private String title_text;
	/**
	 * Set once a short page arrives; it blocks further requests and tap retries.
	 */
	private boolean no_more; 
	private TextView loading_text;
	private TextView count_text;
	/**
	 * Set to 0 in onCreate and used with the uid as the cache key.
	 */
	private int cur_mode;
	private boolean just_one_photo;
	/**
	 * Screen size used by resetFrameSize to scale images.
	 */
	private int scr_h;
	private int scr_w;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhotoListCache = PhotoListCache.getInstance();
		photos = new ArrayList<Message>();
				
		if(getIntent() != null){
			cur_user = (User) getIntent().getSerializableExtra("cur_user");
			cur_selected = getIntent().getIntExtra("cur_selected", 0);
			just_one_photo = getIntent().getBooleanExtra("just_one_photo", false);
		}
		
		cur_mode = 0;
		scr_h = LmzApplication.getInstance().getScrHeigh();
		scr_w = LmzApplication.getInstance().getScrWidth();
		
		setContentView(R.layout.new_photo_gallery_activity);
		
		findViews();	
		initLoadingText();
		if(just_one_photo){
			photos = new ArrayList<Message>();
			photos.add((Message) getIntent().getSerializableExtra("photo"));

			count_text.setText("照片详情");

		}else{
			// Outside single-photo mode, the intent must carry cur_user.
			photos = mPhotoListCache.getPhotoList(cur_user.uid, cur_mode);
			resetTitle(cur_selected+1);
		}
		
		mPagerAdapter = new PageAdapter();
		
		mViewPager.setAdapter(mPagerAdapter); 
		mViewPager.setCurrentItem(cur_selected);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				resetTitle(position+1);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	/**
	 * Clamps the 1-based position to the photo count so the trailing loader page shows the last
	 * photo's number. Example: 15 photos with the loader at position 15 gives 16, clamped to
	 * "15/15".
	 */
	private void resetTitle(int cur_selected) {
		if(photos != null){
			int count = photos.size();
			cur_selected = cur_selected > count ? count:cur_selected;
			title_text = "%cur%/"+count;
			count_text.setText(title_text.replaceAll("%cur%", cur_selected+""));
		}
	}
	
	private void findViews() {
		mViewPager = (ViewPager)findViewById(R.id.new_photo_gallery_activity_viewpager);
		count_text = (TextView)findViewById(R.id.new_photo_gallery_activity_count);
	}
	
	/**
	 * Builds the single TextView reused as the last pager page; tapping it retries only while
	 * no_more is false.
	 */
	private void initLoadingText() {
		loading_text = new TextView(this);
		loading_text.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		loading_text.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		loading_text.setGravity(Gravity.CENTER);
		// no_more is still false here, so this always starts as "加载中".
		loading_text.setText(no_more ? "没有更多" : "加载中");
		loading_text.setTextColor(getResources().getColor(R.color.white));
		loading_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!no_more) {
					loading_text.setText("加载中...");
					requestMorePhoto();
				}
			}
		});
		// true until the first automatic load from the last page has been triggered
		loading_text.setTag(true);
	}
	
	/**
	 * Returns the scale factor: portrait images fit the screen height, others fit the width.
	 * Example: 600x1200 on a 1920-high screen gives 1.6, drawn at 960x1920.
	 */
	private float resetFrameSize(int width,int height) {
		float radio;
		if(width < height) {
			radio = Float.valueOf(scr_h) / Float.valueOf(height);
		} else {
			radio = Float.valueOf(scr_w) / Float.valueOf(width);
		}
		
		return radio;
	}
	
	
	private class PageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Example: 15 photos give 16 pages, the last one the loader; single-photo mode has
			// exactly 1 page.
			return just_one_photo ? 1 : photos.size()+1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so the loader
			// page turns into a photo after a load.
			return POSITION_NONE;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = null;
			// The position just past the last photo is the loader page.
			if(position == photos.size()) {
				container.addView(loading_text);
				// The tag lets only the first build of the loader page start a load automatically;
				// later loads need a tap.
				if((Boolean)loading_text.getTag()) {
					requestMorePhoto();
					loading_text.setTag(false);
				}
				
				v = loading_text;
			}else {
				v = LinearLayout.inflate(NewPhotoGalleryActivity.this, R.layout.new_photo_gallery_item, null);
				final EnhancedImageView img = (EnhancedImageView) v.findViewById(R.id.new_photo_gallery_item_img);
				
				Message msg = photos.get(position);
				if(msg.image != null){
					// Loads the large image, then scales its bounds with resetFrameSize when it
					// arrives.
					img.setImageSource(mImageFetcher, msg.image.large, new ImageNotify() {
						
						@Override
						public void onImageLoaded(Drawable drawable) {
							int height = drawable.getIntrinsicHeight();
							int width = drawable.getIntrinsicWidth();
							float radio = resetFrameSize(width, height);
							width = (int) (width*radio);
							height = (int) (height*radio);
							drawable.setBounds(0, 0, width, height);
							img.setImageDrawable(drawable);
						}
					},true,0);
				}

				container.addView(v);
			}
			return v;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	
	
	/**
	 * Guards on no_more and isLoading keep one request at a time; the page number comes from the
	 * cache's getNextPage.
	 */
	private void requestMorePhoto() {
		if(no_more || isLoading) {
			return;
		}
		isLoading = true;
		GetPhotoRequest mGetPhotoRequest = new GetPhotoRequest(cur_user.uid, mPhotoListCache.getNextPage(cur_user.uid, cur_mode), 15, true);
		mGetPhotoRequest.execute(new ApiResultCallback<GetPhotoResponse>() {

			@Override
			public void onSuccess(GetPhotoResponse data, String result) {
				if(mPhotoListCache.getPhotoList(cur_user.uid, cur_mode) != null) { 
					mPhotoListCache.getPhotoList(cur_user.uid, cur_mode).addAll(data.photos);
				}
				// Example: 15 photos returned leaves paging open; 7 sets no_more.
				if(data.photos.size() < COUNT || data.photos.size() == 0) {
					loading_text.setText("没有更多");
					no_more = true;
				}
				mPagerAdapter.notifyDataSetChanged();
				isLoading = false;
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				// Clears the busy flag so a tap on the loader text can retry.
				isLoading = false;
				loading_text.setText("加载失败，点我重试");
				Toast.makeText(NewPhotoGalleryActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
