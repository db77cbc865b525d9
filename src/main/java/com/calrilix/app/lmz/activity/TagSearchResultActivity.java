/*
 * Lists users matching the tag id and search type from TagSearchActivity, 15 per page, with
 * pull-to-refresh and load-more. refresh and loadmore set mAction and call getPrincess, and the
 * success callback reads it back: 0 replaces the list and resets to page 1, 1 appends and advances
 * cur_page. Each new request cancels the previous one, and load-more is enabled only after a full
 * page arrives.
 */
package com.calrilix.app.lmz.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.TagSearchResultAdapter;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetFansListResponse;
import com.calrilix.app.lmz.net.SearchPrincessRequest;
import com.calrilix.app.lmz.view.IndexListView;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;
import java.util.Date;

public class TagSearchResultActivity extends ImageActivity{
	
	private static final int COUNT = 15;
	/**
	 * Last page received; it advances only when a load-more succeeds, so a failed load-more asks
	 * for the same page again.
	 */
	private int cur_page = 1;
	
	private IndexListView mListView;
	private TagSearchResultAdapter princess_adapter;
	private SearchPrincessRequest mGetPrincessRequest;
	
	private ArrayList<User> princesses;
	private boolean princess_more_enable;
	private int search_id;
	private int search_type;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null){
        	// Without these extras, search_id defaults to 0 and search_type to 1, the school tab's
        	// index.
        	search_id = getIntent().getIntExtra("search_id", 0);
        	search_type = getIntent().getIntExtra("search_type", 1);
        }
        princesses = new ArrayList<User>();
        setContentView(R.layout.tag_search_result_activity);
        mListView = (IndexListView)findViewById(R.id.tag_search_result_activity_listview);
        // Load-more stays off until a reply shows a full page.
        mListView.setPullLoadEnable(false);
        mListView.setIndexEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				refresh();
			}
			
			@Override
			public void onLoadMore() {
				loadmore();
			}
		});
        ((TextView)findViewById(R.id.title_text)).setText("搜索结果");
        princess_adapter = new TagSearchResultAdapter(this, princesses);
        mListView.setAdapter(princess_adapter);
        getPrincess(1, COUNT);
    }
	
	private void refresh(){
		mAction = 0;
		getPrincess(1, COUNT);
	}
	
	private void loadmore(){
		mAction = 1;
		getPrincess(cur_page + 1, COUNT);
	}
	
	private void getPrincess(int page, int count){
		// The earlier request is cancelled first, so a refresh and a load-more are never both
		// pending from this screen.
		if(mGetPrincessRequest != null){
			mGetPrincessRequest.cancel();
		}
		mGetPrincessRequest = new SearchPrincessRequest(null, search_id, page, count, search_type);
		mGetPrincessRequest.execute(new ApiResultCallback<GetFansListResponse>() {

			@Override
			public void onSuccess(GetFansListResponse data, String result) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setRefreshTime(LmzApplication.getInstance().getDate(false, new Date().getTime()/1000));
				if(data.users != null){
					// A full page of 15 means more may exist. For example, 14 users turn load-more
					// off. With exactly 15 and nothing further, the next load-more returns fewer
					// than 15 and turns it off then.
					if(data.users.size() < COUNT){
						princess_more_enable = false;
					}else{
						princess_more_enable = true;
					}
					if(mAction == 0){
						princesses.clear();
						cur_page = 1;
					}else if(mAction == 1){
						cur_page ++;
					}
					princesses.addAll(data.users);
				}else{
					princess_more_enable = false;
				}
				// The adapter gets loaded = 1 on success and 2 on error before redrawing.
				princess_adapter.loaded = 1;
				princess_adapter.notifyDataSetChanged();
				mListView.setPullLoadEnable(princess_more_enable);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// On error the list, cur_page and the load-more setting stay as they were.
				princess_adapter.loaded = 2;
				princess_adapter.notifyDataSetChanged();
			}
		});
	}
}
