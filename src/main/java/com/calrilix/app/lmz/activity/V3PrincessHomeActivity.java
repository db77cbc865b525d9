/*
 * Shows one user's feed as a list with pull-to-refresh and load-more, fetching pages of COUNT
 * messages through V3GetFeedRequest. Refresh and load more set mAction and call getFeed, and the
 * success callback reads mAction to decide whether to replace the list or append to it and how to
 * move cur_page. isLoading lets only one request run at a time. When scrolling changes state, the
 * code picks which of the first two visible rows should play video and hands that choice to the
 * adapter, which also follows the activity's pause and resume.
 */
package com.calrilix.app.lmz.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.V3PrincessHomeAdapter;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.RoomHostMessageResponse;
import com.calrilix.app.lmz.net.V3GetFeedRequest;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class V3PrincessHomeActivity extends ImageActivity implements View.OnClickListener{

	/**
	 * Page size. A page that returns fewer than COUNT messages is taken as the last one, which
	 * turns load-more off.
	 */
	private static final int COUNT = 20;
	
	private User mUser;
	/**
	 * The page of the last successful load. It moves only in the success callback, so a failed
	 * load-more asks for the same page again.
	 */
	private int cur_page = 1;
	
	private V3GetFeedRequest mV3GetFeedRequest;
	
	private XListView content;
	private ArrayList<com.calrilix.app.lmz.data.Message> feeds;
	private V3PrincessHomeAdapter video_adapter;
	
	private TextView title;
	private ImageView back,refresh;
	
	/**
	 * Set when a request starts and cleared in both callbacks. reFresh, loadMore and getFeed all
	 * return early while it is set.
	 */
	private boolean isLoading = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_princess_home_activity);
		if(getIntent()!=null)
		{
			// mUser must not be null: bindViews reads its name and getFeed reads its uid.
			mUser = (User)getIntent().getSerializableExtra("user");
		}
		
		bindViews();
		setListeners();
		
		feeds = new ArrayList<com.calrilix.app.lmz.data.Message>();
		video_adapter = new V3PrincessHomeAdapter(this, feeds,mUser);
		content.setAdapter(video_adapter);
		
		// First load of page 1. The callback chooses between replacing and appending from the
		// current mAction.
		getFeed(cur_page,COUNT);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The adapter pauses and resumes its playback together with the activity.
		video_adapter.onActivityStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		video_adapter.onActivityStart();
	}
	
	/**
	 * Any message stops both the header and footer loading indicators. The callbacks post here
	 * from a Timer thread, so the list views are changed on the thread that owns this Handler.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			content.stopLoadMore();
			content.stopRefresh();
		}
	};

	private void reFresh()
	{
		if(isLoading)
			return;
		// 0 marks a refresh: on success the list is cleared and cur_page goes back to 1.
		mAction = 0;
		getFeed(1, COUNT);
	}
	
	private void loadMore()
	{
		if(isLoading)
			return;
		// 1 marks a load more. For example, with cur_page 3 this asks for page 4, and cur_page
		// becomes 4 only if that request succeeds.
		mAction = 1;
		getFeed( cur_page + 1,COUNT);
	}
	
	private void getFeed(int page,int count)
	{
		if(!isLoading)
		{
			isLoading = true;
			mV3GetFeedRequest = new V3GetFeedRequest(page,count,mUser.uid);
			mV3GetFeedRequest.execute(new ApiResultCallback<RoomHostMessageResponse>() {

				@Override
				public void onSuccess(RoomHostMessageResponse data, String result) {
					// The indicators stop 300 ms later through mHandler, because the Timer thread
					// cannot touch views itself.
					new Timer().schedule(new TimerTask() {
						
						@Override
						public void run() {
							mHandler.sendEmptyMessage(1);
						}
					}, 300);
					boolean more_enable = false;
					
					content.setRefreshTime(LmzApplication.getInstance().getDate(false, new Date().getTime()/1000));
					
					// When messages is null, the list keeps its contents and load-more is turned
					// off, since more_enable stays false.
					if(data.messages!=null)
					{
						// A full page means more may follow: 20 messages back turns load-more on,
						// 7 back turns it off.
						if(data.messages.size()<COUNT)
							more_enable = false;
						else
							more_enable = true;
						
						if(mAction == 0)
						{
							feeds.clear();
							cur_page = 1;
						}
						else if(mAction == 1)
						{
							cur_page = cur_page + 1;
						}
						feeds.addAll(data.messages);
					}
					// Marks the last request as a success for the adapter; onError sets 2 instead.
					video_adapter.api_state = 1;
					video_adapter.notifyDataSetChanged();
					content.setPullLoadEnable(more_enable);
					isLoading = false;
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Toast.makeText(V3PrincessHomeActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
					new Timer().schedule(new TimerTask() {
						
						@Override
						public void run() {
							mHandler.sendEmptyMessage(1);
						}
					}, 300);
					
					video_adapter.api_state = 2;
					video_adapter.notifyDataSetChanged();
					// An error leaves feeds and cur_page unchanged, so the next load more asks for
					// the same page.
					isLoading = false;
				}
			});
		}
	}
	
	private void bindViews()
	{
		content = (XListView) findViewById(R.id.v3_princess_home_activity_listview);
		title = (TextView) findViewById(R.id.v3_princess_home_title_title);
		title.setText(mUser.name);
		back = (ImageView) findViewById(R.id.v3_princess_home_title_back);
		refresh = (ImageView) findViewById(R.id.v3_princess_home_title_fresh);
		// The refresh icon is hidden. Its click listener stays set, but onClick handles only back.
		refresh.setVisibility(View.GONE);
	}
	
	private void setListeners()
	{
		back.setOnClickListener(this);
		refresh.setOnClickListener(this);
		
		content.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				reFresh();
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		
		content.setOnScrollListener(new AbsListView.OnScrollListener() {  
            
            // Runs on every scroll-state change, not only when the list goes idle, and starts
            // nothing while the first row is position 0. top1 is the bottom edge of the first
            // child, and top3 is the screen height minus the top of the second child. For example,
            // a first child with top -300 and height 500 gives top1 200; a second child at 200 on
            // a 1920 screen gives top3 1720, so the second row plays.
            public void onScrollStateChanged(AbsListView view, int scrollState) {  
            	if(content.getFirstVisiblePosition() !=0 )
            	{
            		View v1 = content.getChildAt(0);
            		int top =	v1 == null?0:v1.getTop();
            		int item_height = v1 == null?0:v1.getHeight();
            		int top1 = top + item_height;
            		Log.d("V3", "top == " + top + ",item height = " + item_height);
            		View v2 = content.getChildAt(1);
            		// With no second child, top2 falls back to the screen height, so top3 is 0 and
            		// the first row wins.
            		int top2 = v2 == null?LmzApplication.getInstance().getScrHeigh():v2.getTop();
            		int top3 = LmzApplication.getInstance().getScrHeigh() - top2;
            		int point = content.getFirstVisiblePosition();
            		Log.d("V3", "top2 == " + top2 + ", point = " + point);
            		// play whichever of the first two items shows more of itself
            		if(top1 >= top3)
            			startVideo(false);
            		else if(top1 < top3)
            			startVideo(true);
            	}
            }  
              
            public void onScroll(AbsListView view, int firstVisibleItem,  
                    int visibleItemCount, int totalItemCount) {  
            }

        });  
	}
	
	/**
	 * The position given to the adapter on the previous start, or -1 before any start. It is
	 * passed along so the adapter knows which row was playing.
	 */
	private int last_position = -1;
	
	private void startVideo(boolean is_last)
	{
		// is_last chooses the second visible row instead of the first.
		int position = content.getFirstVisiblePosition() + (is_last?1:0);
		video_adapter.startVideo(position,last_position);
		last_position = position;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v3_princess_home_title_back:
			finish();
			break;
		}
	}
}
