/*
 * Lets the user pick a tag from three tabs, provinces, schools and constellations, and opens
 * TagSearchResultActivity with the chosen tag id and the tab index as the search type. Provinces
 * and schools are fetched from the server, and constellations are built locally with ids 1 to 12.
 * TagsAdapter splits the current tab's list into ViewPager pages of 12 tags each, each page shown
 * in a KeywordsFlow. Switching tabs sets cur_type and forces every page to be rebuilt.
 */
package com.calrilix.app.lmz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.Constellation;
import com.calrilix.app.lmz.data.Province;
import com.calrilix.app.lmz.data.School;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.ConstantValue;
import com.calrilix.app.lmz.net.GetProvinceRequest;
import com.calrilix.app.lmz.net.GetProvinceResponse;
import com.calrilix.app.lmz.net.GetSchoolRequest;
import com.calrilix.app.lmz.net.GetSchoolResponse;
import com.calrilix.app.lmz.view.FriendsTabBar;
import com.calrilix.app.lmz.witget.KeywordsFlow;

import java.util.ArrayList;

public class TagSearchActivity extends ImageActivity{
	/**
	 * Tags per page; getCount and instantiateItem both divide by it, so the two stay consistent.
	 */
	private static final int COUNT = 12;
	private TagsAdapter mTagsAdapter;
	
	private ArrayList<School> schools = new ArrayList<School>();
	private ArrayList<Province> provinces = new ArrayList<Province>();
	private ArrayList<Constellation> constellationes = new ArrayList<Constellation>();
	
	private ViewPager mViewPager;
	private FriendsTabBar mFriendsTabBar;
	/**
	 * Tab index: 0 provinces, 1 schools, 2 constellations. The adapter's default branch serves 1,
	 * and the same value is sent as search_type.
	 */
	private int cur_type;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_search_activity);
        mFriendsTabBar = (FriendsTabBar)findViewById(R.id.tag_search_activity_tab);
        // The title order fixes the meaning of cur_type, which is also the search type used on the
        // result screen.
        mFriendsTabBar.setTitles(new String[]{"省份", "学校", "星座"});
        mFriendsTabBar.setOnTabSelectedListener(new FriendsTabBar.OnTabSelected() {
			
			@Override
			public void onSelected(int which) {
				setTags(which);
			}
		});
        ((TextView)findViewById(R.id.title_text)).setText("个性推荐");
        mViewPager = (ViewPager)findViewById(R.id.tag_search_activity_viewpager);
        mTagsAdapter = new TagsAdapter();
        mViewPager.setAdapter(mTagsAdapter);
        // Starts on the province tab with zero pages; the fetch callbacks call
        // notifyDataSetChanged to add pages when data arrives.
        setTags(0);
        getProvince();
        getSchool();
        // Builds 12 constellations with con_id = i + 1, so ids run from 1 to 12;
        // ConstantValue.CONSTELLATION must hold at least 12 names.
        for(int i = 0; i < 12; i++){
        	Constellation temp = new Constellation();
        	temp.con_id = i + 1;
        	temp.name = ConstantValue.CONSTELLATION[i];
        	constellationes.add(temp);
        }
    }
	
	// 找省份
	private void getProvince(){
		GetProvinceRequest mGetProvinceRequest = new GetProvinceRequest(null);
		mGetProvinceRequest.execute(new ApiResultCallback<GetProvinceResponse>() {

			@Override
			public void onSuccess(GetProvinceResponse data, String result) {
				if(data != null){
					provinces.addAll(data.provinces);
				}
				// Runs even when data is null. onError does nothing, so a failed fetch leaves that
				// tab empty with no retry.
				mTagsAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				
			}
		});
	}
	
	// 找学校
	private void getSchool(){
		GetSchoolRequest mGetSchoolRequest = new GetSchoolRequest(null);
		mGetSchoolRequest.execute(new ApiResultCallback<GetSchoolResponse>() {

			@Override
			public void onSuccess(GetSchoolResponse data, String result) {
				if(data != null){
					schools.addAll(data.schools);
				}
				mTagsAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				
			}
		});
	}
	
	/**
	 * 跳转搜索结果页面
	 * @param tag_id
	 */
	private void gotoSearchResultActivity(Integer tag_id){
		// The tag listener always passes a boxed id, so this guard only matters for other callers.
		if(tag_id == null){
			return;
		}
		Intent intent = new Intent(this, TagSearchResultActivity.class);
		intent.putExtra("search_id", tag_id.intValue());
		intent.putExtra("search_type", cur_type);
		startActivity(intent);
	}
	
	private void setTags(int witch){
		cur_type = witch;
		// The pager's count and pages depend on cur_type, so a tab change only needs this notify
		// to redraw.
		mTagsAdapter.notifyDataSetChanged();
	}
	
	 private class TagsAdapter extends PagerAdapter {

	        @Override
	        public boolean isViewFromObject(View view, Object object) {
	            return view == object;
	        }

	        @Override
	        public int getCount() {
	        	switch (cur_type) {
				case 0:
					// Ceiling division. For example, 25 provinces give (25 + 11) / 12 = 3 pages,
					// and an empty list gives 0.
					return (provinces.size() + COUNT - 1) / COUNT;
				case 2:
					return (constellationes.size() + COUNT - 1) / COUNT;
				default:
					return (schools.size() + COUNT - 1) / COUNT;
				}
	        }

	        @Override
	        public int getItemPosition(Object object) {
	            // POSITION_NONE makes the pager drop and re-create every page on each notify;
	            // without it, the old tab's pages would stay after a tab switch.
	            return POSITION_NONE;
	        }
	        
	        @Override
	        public Object instantiateItem(ViewGroup container, int position) {
	        	KeywordsFlow flow = new KeywordsFlow(TagSearchActivity.this);
	        	flow.rubKeywords();
	        	
	        	// Page p covers indices p*12 up to p*12+12, clipped to the list size. For example,
	        	// page 2 of 25 provinces covers i = 24 to j = 25, so one tag.
	        	int i = position * COUNT;
	        	int j = position * COUNT + COUNT;
	        	
	        	switch (cur_type) {
				case 0:
					if (j >= provinces.size()) {
						j = provinces.size();
		            }
					for(; i < j;i++){
	        			flow.feedKeyword(provinces.get(i).prov_name, provinces.get(i).prov_id);
	        		}
					break;
				case 2:
					if (j >= constellationes.size()) {
						j = constellationes.size();
		            }
		        	for(; i < j;i++){
	        			flow.feedKeyword(constellationes.get(i).name, constellationes.get(i).con_id);
	        		}
					break;
				default:
					if (j >= schools.size()) {
						j = schools.size();
		            }
					for(; i < j;i++){
	        			flow.feedKeyword(schools.get(i).school_name, schools.get(i).school_id);
	        		}
					break;
				}
	        	// Tags are fed first and the flow is shown after, so the whole page appears at
	        	// once.
	        	flow.go2Show(2);
	        	flow.setOnTagSelectedListener(new KeywordsFlow.OnTagSelectedListener() {
					
					@Override
					public void onSelected(String text, int id) {
						gotoSearchResultActivity(Integer.valueOf(id));
					}
				});
	            // The returned flow is itself the page key, which is why isViewFromObject compares
	            // view and object directly.
	            container.addView(flow);
	            return flow;
	        }

	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {
	        	container.removeView((View)object);
	        }

	    }
}
