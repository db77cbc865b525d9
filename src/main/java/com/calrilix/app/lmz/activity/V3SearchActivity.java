/*
 * Shows a paged list of users matching a keyword, first taken from the intent's "key_words" extra
 * and later from the list's search box. Refresh and search reload page 1 and replace the list,
 * while load-more fetches the next page and appends it. The users list is shared with the adapter,
 * so each response edits it in place and then notifies the adapter. A timer then stops the list's
 * refresh and load-more indicators through a main-thread handler.
 */
package com.calrilix.app.lmz.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.V3SearchAdapter;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.RankingListResponse;
import com.calrilix.app.lmz.net.V3SearchRequest;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class V3SearchActivity extends ImageActivity implements
		View.OnClickListener {

	private ArrayList<User> users;
	private XListView mListView;
	private V3SearchAdapter mAdapter;

	private V3SearchRequest mV3SearchRequest;

	/**
	 * Last page loaded; loadMore asks for cur_page + 1, and the value only advances once that page
	 * arrives.
	 */
	private int cur_page = 1;
	/**
	 * Blocks overlapping requests; a refresh, search or load-more while one is pending is dropped.
	 */
	private boolean isLoading = false;

	private static final int COUNT = 20;

	// Stops the list's refresh and load-more indicators
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mListView.stopLoadMore();
			mListView.stopRefresh();
		}
	};

	private String key_words;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null)
			key_words = getIntent().getStringExtra("key_words");
		setContentView(R.layout.v3_search_activity);
		bindViews();
		setListeners();
		getUsers(1, COUNT);
	}

	private void bindViews() {
		mListView = (XListView) findViewById(R.id.v3_search_activity_listview);
		mListView.setSearchEnable(true);
		users = new ArrayList<User>();
		mAdapter = new V3SearchAdapter(V3SearchActivity.this, users);
		mListView.setAdapter(mAdapter);
		ImageView back = (ImageView)findViewById(R.id.v3_search_activity_back);
		back.setOnClickListener(this);
	}

	private void setListeners() {
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				reFresh();
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		
		mListView.setOnSearchListener(new XListView.OnSearchListener() {
			@Override
			public void onSearch(String keywords) {
				key_words = keywords;
				reFresh();
			}
		});
	}

	private void getUsers(int page, int count) {
		if (!isLoading) {
			isLoading = true;
			// Captures the mode when the request is made, so the response is applied as append or
			// replace for the call that produced it.
			final int action = mAction;
			mV3SearchRequest = new V3SearchRequest(page, count, key_words);
			mV3SearchRequest.execute(new ApiResultCallback<RankingListResponse>() {
				@Override
				public void onSuccess(RankingListResponse result, String json) {
					mListView.setRefreshTime(LmzApplication.getInstance().getDate(false, (System.currentTimeMillis() / 1000)));
					// A full page means more may follow: 20 users enable load-more, while 19 or a
					// null list disable it.
					if (result.users != null && result.users.size() >= COUNT) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
					}

					if (action == 1) {
						cur_page++;
					} else {
						cur_page = 1;
						users.clear();
					}

					if (result.users != null)
						users.addAll(result.users);

					// Timer runs its task on a background thread, so it only posts to mHandler,
					// which stops the indicators 300 ms later.
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(1);
						}
					}, 300);

					mAdapter.api_state = 1;

					mAdapter.notifyDataSetChanged();
					isLoading = false;
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(1);
						}
					}, 300);
					// On error the list keeps its previous contents; only the adapter state
					// changes and loading is unlocked.
					mAdapter.api_state = 2;

					mAdapter.notifyDataSetChanged();
					isLoading = false;
				}
			});
		}
	}

	/**
	 * Resets to replace mode and page 1; this is used by both pull-to-refresh and a new search
	 * keyword.
	 */
	private void reFresh() {
		mAction = 0;
		getUsers(1, COUNT);
	}

	private void loadMore() {
		mAction = 1;
		getUsers(cur_page + 1, COUNT);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.v3_search_activity_back:
			finish();
			break;
		default:break;
		}
	}

}
