/*
 * Drives a ViewPager of contest ranking pages built from a shared list of users. The first page
 * and the middle pages are PrincessPageView instances, with only the middle ones given an image
 * fetcher, and the last page is a V3MatchRankLoading view built from api_state and the loading
 * listener. Because getItemPosition always answers POSITION_NONE, each notifyDataSetChanged,
 * including the one fired after a vote, drops and rebuilds every page, which is also how a new
 * api_state reaches the loading page.
 */
package com.calrilix.app.lmz.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.data.Event;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.view.PrincessPageView;
import com.calrilix.app.lmz.view.V3MatchRankLoading;

import java.util.ArrayList;

public class V3MatchDetailAdapter extends PagerAdapter {

	public static final int API_NONE = 0;
	public static final int API_ERROR = 1;
	public static final int API_SUCESS = 2;
	
	/**
	 * Read only when the last page is created, so set it before calling notifyDataSetChanged for
	 * it to show.
	 */
	public int api_state = API_NONE;
	
	private ImageFetcher mImageFetcher;
	private Context mContext;
	private ArrayList<User> ranks;
	private V3MatchRankLoading.OnLoadingListener l;
	private Event event;
	
	
	public V3MatchDetailAdapter(Context ctx,ArrayList<User> ranks,Event event,V3MatchRankLoading.OnLoadingListener l){
		mContext = ctx;
		this.ranks = ranks;
		this.l=l;
		// The field is still null here; the fetcher returned by the application is what gets
		// stored.
		mImageFetcher=LmzApplication.getInstance().initImageFetcher(mImageFetcher, ctx);
		this.event=event;
	}
	
	/**
	 * Up to 2 users gives 1 page. Otherwise temp = size - 2 and count = temp / 5, raised by 1
	 * when there is a remainder, then 2 is added. So 3 users gives 3 pages, 12 gives
	 * 4, and 13 gives 5.
	 */
	private int caculateCount(){
		int count = 1;
		
		if (ranks.size() >= 0 && ranks.size() <= 2){
			count = 1;
		}else{
			int temp = ranks.size() - 2;
			int other = (temp%5 != 0) ? 1: 0;
			count = temp / 5;
			if (other != 0){
				count += 1;
			}
			count += 2;
		}
		return count;
	}
	
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public int getCount() {
		return caculateCount();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = null;
		// Checked before the last-page case, so with zero to two users the single page is a
		// PrincessPageView and no loading page appears.
		if (position == 0){
			view = new PrincessPageView(mContext,position, ranks, event);
			((PrincessPageView)view).setOnVoteListener(new PrincessPageView.OnVoteListener() {
				
				@Override
				public void onVote() {
					notifyDataSetChanged();
				}
			});
			((ViewPager)container).addView(view);
		}else if (position == getCount() - 1){
			view = new V3MatchRankLoading(mContext, api_state, l);
			((ViewPager)container).addView(view);
		}else{
			view = new PrincessPageView(mContext,position,ranks,mImageFetcher,event);
			((PrincessPageView)view).setOnVoteListener(new PrincessPageView.OnVoteListener() {
				
				@Override
				public void onVote() {
					notifyDataSetChanged();
				}
			});
			((ViewPager)container).addView(view);
		}
		
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
		
	}
	

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
