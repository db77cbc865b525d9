/*
 * Lists one event's ranked users in an XListView, fetched through V3GetMatchRank in pages of
 * COUNT. A pull-down refresh reloads page 1, and a pull-up load asks for page cur_page+1.
 * getMembers runs one request at a time under isLoading and clears it as soon as the response
 * arrives. It then posts to mHandler 300 ms later to stop the list's loading indicators on the
 * main thread.
 */
package com.calrilix.app.lmz.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.V3NewMatchDetailAdapter;
import com.calrilix.app.lmz.data.Event;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.RankingListResponse;
import com.calrilix.app.lmz.net.V3GetMatchRank;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class V3NewMatchDetailActivity extends ImageActivity{
	private ImageView back;
	private Event event;
	private XListView mListView;
	private V3NewMatchDetailAdapter adapter;
	private int cur_page = 1;
	private int COUNT = 20;
	private boolean isLoading = false;
	private V3GetMatchRank mV3GetMatchRank;
	private ArrayList<User> ranks;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent() != null){
			// The Event extra is required, because each request reads its event_id and school_id.
			event = (Event)getIntent().getSerializableExtra("event");
		}
		setContentView(R.layout.v3_new_match_detail_activity);
		ranks = new ArrayList<User>();
		adapter = new V3NewMatchDetailAdapter(V3NewMatchDetailActivity.this,ranks,event);
		bindViews();
		setListeners();
		getMembers(1,COUNT);
	}
	
	private void bindViews() {
		back = (ImageView) findViewById(R.id.v3_new_match_detail_activity_back);
		mListView = (XListView) findViewById(R.id.v3_new_match_detail_activity_listview);
		mListView.setAdapter(adapter);
	}
	
	private void setListeners() {
		mListView.setXListViewListener(new  XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				reFresh();
			}
			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		//返回
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void reFresh() {
		// mAction is set even while a request is running; in that case getMembers ignores the
		// call.
		mAction = 0;
		getMembers(1,COUNT);
	}

	private void loadMore() {
		mAction = 1;
		getMembers(cur_page+1,COUNT);
	}
	private void getMembers(final int feed,int count) {
		if (isLoading == false) {
			isLoading = true;
			// Capturing the action ties the running request's response to its own kind, even if a
			// later ignored call rewrites mAction.
			final int action = mAction;
			mV3GetMatchRank =  new V3GetMatchRank(feed, count, this.event.event_id, this.event.school_id);
			mV3GetMatchRank.execute(new ApiResultCallback<RankingListResponse>() {
				@Override
				public void onSuccess(RankingListResponse data, String result) {
					// The Timer runs off the main thread, so it goes through mHandler to touch the
					// list.
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(1);
						}
					}, 300);
					// The refresh time shown is the current time in seconds, formatted by
					// LmzApplication.getDate.
					mListView.setRefreshTime(LmzApplication.getInstance().getDate(false, new Date().getTime() / 1000));
					// A null data or a short page turns pull-to-load-more off.
					if(data != null && data.users != null && data.users.size() >=COUNT){
						// With COUNT 20, a page of 20 users keeps load-more on, and a page of 12
						// turns it off.
						mListView.setPullLoadEnable(true);
					}else{
						mListView.setPullLoadEnable(false);
					}
					// A refresh resets cur_page to 1 and drops the old ranks only after data
					// arrives, so a failed refresh keeps them.
					if(action == 1){
						cur_page++;
					}else{
						cur_page = 1;
						ranks.clear();
					}
					if(data != null && data.users != null){
						ranks.addAll(data.users);
					}
					adapter.api_state = 2;
					adapter.notifyDataSetChanged();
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
					adapter.api_state = 1;
					adapter.notifyDataSetChanged();
					isLoading = false;
				}
			});
		}
	}
	private Handler mHandler = new Handler(){
		// Stops both the refresh and the load-more indicators, whichever one started the request.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mListView.stopLoadMore();
			mListView.stopRefresh();
		}
	};
}
