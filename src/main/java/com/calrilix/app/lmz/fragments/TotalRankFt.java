/*
 * Shows a paged ranking of messages in an XListView with pull-to-refresh, load-more, a search box,
 * and playback of the item that settles at the top after a scroll. getTotalRank sends one request
 * at a time. Its callback either replaces the list or appends to it, depending on mAction, then
 * stops the list's animations 300 ms later through mHandler. The messages list is shared with the
 * adapter. saveState keeps the list and the play position in outstate, and onCreate and
 * onCreateView read them back before outstate is cleared.
 */
package com.calrilix.app.lmz.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.V3SearchActivity;
import com.calrilix.app.lmz.adapter.V3TotalRankAdapter;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.RoomHostMessageResponse;
import com.calrilix.app.lmz.net.V3TotalRankRequest;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class TotalRankFt extends V3BaseFragment {
	
	
	
	private ArrayList<com.calrilix.app.lmz.data.Message> messages;	
	private XListView content;
	
	private static final int COUNT = 20;
	private V3TotalRankRequest mV3TotalRankRequest;
	private V3TotalRankAdapter video_adapter;

	private Bundle outstate;
	
	/**
	 * Bound to the thread that built the fragment. Any message, whatever its code, stops both the
	 * refresh and the load-more indicators.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			content.stopRefresh();
			content.stopLoadMore();
		}
	};
	
	private boolean load_more_enable;
	private boolean search_enable = true;

	public static TotalRankFt newInstance()
	{
		TotalRankFt ft = new TotalRankFt();

		return ft;
	}
	@Override
	public void onPause() {
		super.onPause();
		saveState();
		if(video_adapter!=null)
			video_adapter.onActivityStop();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(video_adapter!=null)
			video_adapter.onActivityStart();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		saveState();
	}
	
	/**
	 * Stored so that onCreateView can apply it later, and pushed to the list at once when the view
	 * already exists.
	 */
	public void setSearchEnable(boolean search_enable)
	{
		this.search_enable = search_enable;
		if(content!=null)
			content.setSearchEnable(search_enable);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messages = new ArrayList<com.calrilix.app.lmz.data.Message>();
		video_adapter = new V3TotalRankAdapter(getActivity(), messages);
		// Only an instance that kept its outstate, as after its view was destroyed, gets its old
		// messages back here. The adapter already holds this list.
		if(outstate!=null)
			messages.addAll((Collection<com.calrilix.app.lmz.data.Message>)outstate.getSerializable("messages"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.total_rank, null);
		content = (XListView) view.findViewById(R.id.total_rank_listview);
		if (messages.size() == 0)
			getTotalRank(1, COUNT);
		setListeners();
		content.setAdapter(video_adapter);

		// Resumes playback from the system-saved index only when this instance has no outstate of
		// its own.
		if(savedInstanceState != null && outstate==null && video_adapter!=null)
		{
			video_adapter.startVideo(savedInstanceState.getInt("cur_play"),-1);
		}
		
		if(outstate!=null && video_adapter!=null )
			video_adapter.startVideo(outstate.getInt("cur_play"), -1);
			

		content.setPullLoadEnable(false);
		content.setSearchEnable(search_enable);
		content.setPullRefreshEnable(true);
		outstate = null;// 恢复标记
		
		return view;

	}

	private int last_position = -1;
	/**
	 * Plays the first visible item, or the one below it when second is set, and passes along the
	 * previously played index. For example, with item 4 first visible and second true, item 5
	 * plays and last_position becomes 5.
	 */
	private void startVideo(boolean second) {

		int position = content.getFirstVisiblePosition()+(second?1:0) ;
		video_adapter.startVideo(position, last_position);
		this.last_position = position;
	}
	
	/**
	 * Builds a new bundle on each call, storing the adapter's getCurplay() plus one and the
	 * messages list.
	 */
	private Bundle saveState()
	{
		outstate = new Bundle();
		if(video_adapter!=null)
			outstate.putInt("cur_play", video_adapter.getCurplay()+1);

		outstate.putSerializable("messages", messages);
		return outstate;
	}

	private void search(String keyword)
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), V3SearchActivity.class);
		intent.putExtra("key_words", keyword);
		startActivity(intent);
	}
	
	private void setListeners()
	{
		content.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					//滚动结束
					int top;// 第一个可见条目距离顶部的间距
					int height;// 当前条目的高度
					View view0 = content.getChildAt(0);
					top = view0 == null ? 0 : view0.getTop();
					height = view0 == null ? 0 : view0.getHeight();
					// Visible height of the first item, since its top is zero or negative once
					// scrolled. For example, top -300 and height 400 leave 100 pixels.
					int position1 = top + height;// 第一个条目的可见高度

					int top2;
					// 第二个条目的顶部
					View view1 = content.getChildAt(1);
					top2 = view1 == null ? LmzApplication.getInstance().getScrHeigh() : view1.getTop();
					// Height from the second item's top to the screen bottom. With no second item,
					// top2 is the screen height, so this is 0 and the first item plays.
					int position2 = LmzApplication.getInstance().getScrHeigh() - top2;

					int first_point = content.getFirstVisiblePosition();
					Log.d("V3", "top == " + top + ",item height = " + height);
					Log.d("V3", "top2 == " + top2+", point = "+first_point);
					// The second item plays only away from the very top of the list, and only when
					// it shows more than the first, as with 100 against 1820.
					if(content.getFirstVisiblePosition()!=0 && position1 < position2)
						startVideo(true);
					else
						startVideo(false);

					LmzApplication.getInstance().initImageFetcher(getActivity()).setPauseWork(false);
				}
				else
				{
					LmzApplication.getInstance().initImageFetcher(getActivity()).setPauseWork(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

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
		
		content.setOnSearchListener(new XListView.OnSearchListener() {
			
			@Override
			public void onSearch(String keywords) {
				search(keywords);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only copies a bundle that saveState already built. With outstate null, nothing extra is
		// saved.
		if(outstate!=null)
			outState.putAll(outstate!=null?outstate:saveState());
	}

	/**
	 * Last page merged into messages. It changes only in a successful callback.
	 */
	int cur_page = 1;

	private void reFresh() {
		if(isLoading)
			return;
		// mAction must be set before the request, since the callback reads it to choose between
		// replacing and appending.
		mAction = 0;
		getTotalRank(1, COUNT);
	}

	private void loadMore() {
		if(isLoading)
			return;
		mAction = 1;
		getTotalRank(cur_page + 1, COUNT);
		
	}
	
	boolean isLoading = false;
	
	/**
	 * A call made while a request is in flight is ignored, so a refresh started during a load-more
	 * is lost. The page size sent is COUNT, and count is not used.
	 */
	private void getTotalRank(int page,int count) {
		if(isLoading)//防止多次调用
			return;
		isLoading = true;
		mV3TotalRankRequest = new V3TotalRankRequest(page ,COUNT);
		mV3TotalRankRequest.execute(new ApiResultCallback<RoomHostMessageResponse>(){

			@Override
			public void onSuccess(RoomHostMessageResponse data, String result) {
				if(data.messages!=null)
					load_more_enable = data.messages.size() >= COUNT;
				else
					load_more_enable = false;
				fresh_time = LmzApplication.getInstance().getDate(false, new Date().getTime()/1000);
				content.setRefreshTime(fresh_time);
				content.setPullLoadEnable(load_more_enable);
				if(mAction == LOADMOE)
				{
					cur_page++;
				}
				else
				{
					// A refresh resets paging and clears the list even when the response has no
					// messages.
					cur_page = 1;
					messages.clear();
				}
					
				if(data.messages!=null)
					messages.addAll(data.messages);
				video_adapter.api_state = 1;
				video_adapter.notifyDataSetChanged();
				
				// Cleared before the delayed stop, so a new request can start right away.
				isLoading = false;
				new java.util.Timer().schedule(new java.util.TimerTask() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 300);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				// On failure, messages and cur_page stay as they were. The adapter only gets
				// api_state 2 and a redraw.
				video_adapter.api_state = 2;
				new java.util.Timer().schedule(new java.util.TimerTask() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 300);
				isLoading = false;
				video_adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void notifyDataSetChanged(Object change) {
		boolean isMessage = change instanceof com.calrilix.app.lmz.data.Message;
		boolean isUser = change instanceof User;
		if(video_adapter!=null)
		{
			video_adapter.notifyDataSetChanged();
		}
	}

}
