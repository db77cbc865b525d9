/*
 * Shows the ranking of one event's users in a vertically paged DirectionalViewPager, fetched with
 * V3GetMatchRank in pages of COUNT. reFresh reloads page 1, and loadMore, called by the adapter's
 * loading listener, asks for the next page; mAction tells the response which of the two it was.
 * isLoading allows one request at a time. It is cleared only by mAnimationStop, one second after
 * the response, and the title refresh icon spins until then.
 */
package com.calrilix.app.lmz.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.V3MatchDetailAdapter;
import com.calrilix.app.lmz.data.Event;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.RankingListResponse;
import com.calrilix.app.lmz.net.V3GetMatchRank;
import com.calrilix.app.lmz.view.DirectionalViewPager;
import com.calrilix.app.lmz.view.V3MatchRankLoading;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class V3MatchDetailActivity extends ImageActivity  implements View.OnClickListener{
	private DirectionalViewPager mDirectionalViewPager;
	private V3MatchDetailAdapter adapter;
	private ImageView title_left;
	private ImageView title_right;
	private Event event;
	private static final int COUNT = 17;
	private V3GetMatchRank mV3GetMatchRank;
	private ArrayList<User> ranks;
	private int cur_page = 1;
	private boolean isLoading = false;
	/**
	 * Receives the delayed message from the Timer thread in stopTitleRefresh and does the view
	 * work on the main thread.
	 */
	private  Handler mAnimationStop = new Handler(){
		public void handleMessage(Message msg) {
			title_right.clearAnimation();
			isLoading = false;
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_match_detail_activity);
		if(getIntent() != null){
			// bindViews reads event.event_name and each request reads its ids, so the screen needs
			// an Event extra under "event".
			event = (Event)getIntent().getSerializableExtra("event");
		}
		ranks = new ArrayList<User>();
		adapter = new V3MatchDetailAdapter(V3MatchDetailActivity.this,ranks,event,new V3MatchRankLoading.OnLoadingListener() {
			@Override
			public void onLoading() {
				loadMore();
			}
		});
		bindViews();
		mDirectionalViewPager.setAdapter(adapter);
		getMatchRank(1,COUNT);
	}
	
	private void bindViews() {
		mDirectionalViewPager = (DirectionalViewPager) findViewById(R.id.v3_match_detail_activity_viewpager);
		mDirectionalViewPager.setOrientation(1);
		TextView title = (TextView) findViewById(R.id.v3_match_detail_title);
		title.setText(event.event_name);
		title_right = (ImageView) findViewById(R.id.v3_match_detail_refresh);
		title_right.setVisibility(View.VISIBLE);
		title_right.setOnClickListener(this);
		title_left = (ImageView) findViewById(R.id.v3_match_detail_activity_back);
		title_left.setOnClickListener(this);
	}
	
	private void reFresh() {
		// Because reFresh and loadMore return while isLoading is set, mAction cannot change under
		// a request that is still running.
		if (isLoading) {
			return;
		}
		mAction = 0;
		getMatchRank(1,COUNT);
	}

	private void loadMore() {
		if (isLoading) {
			return;
		}
		mAction = 1;
		// cur_page grows only on success, so after a failed load the next call asks for the same
		// page again. From cur_page 1 this asks for page 2, and a success makes cur_page 2.
		getMatchRank(cur_page+1,COUNT);
	}
	
	private void getMatchRank(final int feed,int count) {
		if (isLoading == false) {
			isLoading = true;
			titleRefresh();
			// feed is the page number, 1 for the first load and for a refresh.
			mV3GetMatchRank =  new V3GetMatchRank(feed, count, this.event.event_id, this.event.school_id);
			mV3GetMatchRank.execute(new ApiResultCallback<RankingListResponse>() {
				@Override
				public void onSuccess(RankingListResponse data, String result) {
					if(mAction == 1){
						cur_page++;
					}else{
						cur_page = 1;
						// Old ranks are cleared only once new data has arrived, so a failed
						// refresh keeps the current list.
						ranks.clear();
					}
					if(data != null && data.users != null){
						ranks.addAll(data.users);
					}
					// api_state is set to 2 on success and to 1 on error before the adapter is
					// redrawn.
					adapter.api_state = 2;
					adapter.notifyDataSetChanged();
					stopTitleRefresh();
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					adapter.api_state = 1;
					adapter.notifyDataSetChanged();
					stopTitleRefresh();
				}
			});
		}
	}
	private void stopTitleRefresh() {
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				mAnimationStop.sendEmptyMessage(1);
			}
		}, 1000);
	}
	private void titleRefresh() {
		RotateAnimation ra = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		ra.setRepeatMode(Animation.RESTART);
		// One turn per second, repeated 40 more times, gives about 41 seconds of spin unless
		// mAnimationStop clears it first.
		ra.setRepeatCount(40);
		title_right.startAnimation(ra);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v3_match_detail_activity_back:
			finish();
			break;
		case R.id.v3_match_detail_refresh:
			reFresh();
			break;
		default:
			break;
		}
	}
}
