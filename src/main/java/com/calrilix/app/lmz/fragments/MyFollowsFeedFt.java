/*
 * Shows a paged feed of messages from followed users in an XListView and plays the video of the
 * item that is best in view. Pull-to-refresh and load-more set the inherited mAction and call
 * getFeed. Its callback either replaces the list (page 1) or appends to it, then posts to mHandler
 * after 300 ms to end the pull indicators. The messages list is shared with V3TotalRankAdapter, so
 * changing it and calling notifyDataSetChanged updates the rows. An in-memory Bundle, outstate,
 * keeps the messages and play position while the view is destroyed and rebuilt, and it is cleared
 * once a new view has used it.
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
import com.calrilix.app.lmz.net.V3MyFollowFeedRequest;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MyFollowsFeedFt extends V3BaseFragment {

	private V3MyFollowFeedRequest myFollowFeedRequest;

	private ArrayList<com.calrilix.app.lmz.data.Message> messages;

	private XListView content;

	private static final int COUNT = 20;

	private V3TotalRankAdapter video_adapter;

	/**
	 * Filled by saveState on pause and when the view is destroyed, and set back to null at the end
	 * of onCreateView.
	 */
	private Bundle outstate;

	/**
	 * Last page loaded successfully; load-more asks for the page after it.
	 */
	private int cur_page = 1;

	private boolean isLoading;

	/**
	 * Timer callbacks run on a background thread, so they send an empty message here and the
	 * indicators are stopped on this Handler's looper thread, the thread that created the
	 * fragment.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			content.stopRefresh();
			content.stopLoadMore();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messages = new ArrayList<com.calrilix.app.lmz.data.Message>();
		video_adapter = new V3TotalRankAdapter(getActivity(), messages);
		// outstate is non-null here only if this instance ran saveState earlier; in that case the
		// saved list is reused and no request is made.
		if (outstate != null) {
			messages.addAll((ArrayList<com.calrilix.app.lmz.data.Message>) outstate.getSerializable("messages"));
		} else {
			getFeed(1, COUNT);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		saveState();
		if (video_adapter != null) {
			video_adapter.onActivityStop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (video_adapter != null) {
			video_adapter.onActivityStart();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		saveState();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v3_myfollows_feed_ft, null);
		content = (XListView) view.findViewById(R.id.v3_myfollows_feed_ft_listview);
		setListeners();
		content.setAdapter(video_adapter);
		// With no in-memory bundle but a system-saved state, playback resumes from the saved
		// cur_play index, with -1 passed as the previous position.
		if (savedInstanceState != null && outstate == null && video_adapter != null) {
			video_adapter.startVideo(savedInstanceState.getInt("cur_play"), -1);
		}
		if (outstate != null && video_adapter != null) {
			video_adapter.startVideo(outstate.getInt("cur_play"), -1);
		}
		// Load-more stays off until a response brings a full page.
		content.setPullLoadEnable(false);
		content.setSearchEnable(true);
		outstate = null;
		return view;
	}

	private int last_position = -1;

	/**
	 * 播放视频
	 * 
	 * @param b
	 *            是否播放第二个可见项
	 * */
	private void startVideo(boolean b) {
		// Example: with the first visible row at 4, false plays row 4 and true plays row 5;
		// last_position is passed so the adapter also gets the previously played row.
		int position = content.getFirstVisiblePosition() + (b ? 1 : 0);
		video_adapter.startVideo(position, last_position);
		last_position = position;
	}

	private Bundle saveState() {
		outstate = new Bundle();
		/**
		 * 记录视频播放上次的位置
		 * */
		if (video_adapter != null) {
			// The stored value is one above the adapter's current index and is handed back to
			// startVideo unchanged on restore.
			outstate.putInt("cur_play", video_adapter.getCurplay() + 1);
		}
		outstate.putSerializable("messages", messages);
		return outstate;
	}

	private void search(String s) {
		Intent it = new Intent();
		it.setClass(getActivity(), V3SearchActivity.class);
		it.putExtra("key_words", s);
		startActivity(it);
	}

	private void setListeners() {
		content.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					View v = content.getChildAt(0);// 获得可视化内容的第一项
					int offset = v == null ? 0 : v.getTop();// 第一项为空时offset为0，否则取第一项顶部位置
					int hgih = v == null ? 0 : v.getHeight();
					// hgih becomes the first row's bottom edge within the list, since that row's
					// top is zero or negative when it is partly scrolled off.
					hgih += offset;
					Log.d("V3", "top == " + offset + ",item height = " + (v == null ? 0 : v.getHeight()));
					View v2 = content.getChildAt(1);
					// Without a second row, child_top is the screen height, which makes bottom 0,
					// so the first row is played.
					int child_top = v2 == null ? LmzApplication.getInstance().getScrHeigh() : v2.getTop();
					int bottom = LmzApplication.getInstance().getScrHeigh() - child_top;
					int first_point = content.getFirstVisiblePosition();
					Log.d("V3", "top2 == " + child_top + ", point = " + first_point);
					// Example: screen height 1280 with the first row at top -300 and height 800
					// gives hgih 500; a second row at top 500 gives bottom 780, so the second
					// visible row plays unless the list is at position 0.
					if (content.getFirstVisiblePosition() == 0 || hgih >= bottom) {
						startVideo(false);
					} else {
						startVideo(true);
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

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
			public void onSearch(String str) {
				search(str);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outstate != null) {
			// When the in-memory bundle exists it is copied into the system state, so onCreateView
			// can read cur_play after the fragment is recreated.
			outState.putAll(outstate != null ? outstate : saveState());
		}
	}

	private void reFresh() {
		// mAction changes only when no request is running, so a response in flight is still
		// applied with the action it was started for, and getFeed then ignores this call.
		if (!isLoading)
			mAction = 0;
		getFeed(1, COUNT);
	}

	private void loadMore() {
		if (!isLoading)
			mAction = 1;
		getFeed(cur_page + 1, COUNT);
	}

	private void getFeed(int page, int count) {
		if (!isLoading) {
			isLoading = true;
			myFollowFeedRequest = new V3MyFollowFeedRequest(page, count);
			myFollowFeedRequest.execute(new ApiResultCallback<RoomHostMessageResponse>() {

				@Override
				public void onSuccess(RoomHostMessageResponse data, String result) {
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(1);
						}
					}, 300);
					String date = LmzApplication.getInstance().getDate(false, System.currentTimeMillis() / 1000);
					content.setRefreshTime(date);
					// A full page of COUNT (20) enables load-more; a shorter, empty or missing
					// result disables it.
					if (data == null || data.messages == null || data.messages.size() < COUNT) {
						content.setPullLoadEnable(false);
					} else {
						content.setPullLoadEnable(true);
					}
					// cur_page moves only on success, so a failed load-more retries the same page.
					// Example: from page 2, load-more asks for page 3 and success sets cur_page to
					// 3; a refresh resets it to 1 and clears the list before adding.
					if (mAction == 1) {
						cur_page++;
					} else {
						cur_page = 1;
						messages.clear();
					}
					if (data != null && data.messages != null) {
						messages.addAll(data.messages);
					}
					video_adapter.notifyDataSetChanged();
					isLoading = false;
					video_adapter.api_state = 1;
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					// The list is left unchanged on error; the adapter only gets a new api_state
					// and a redraw.
					video_adapter.api_state = 2;
					video_adapter.notifyDataSetChanged();
					isLoading = false;
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(1);
						}
					}, 300);
				}
			});
		}
	}

	@Override
	public void notifyDataSetChanged(Object change) {
		boolean isMessage = change instanceof com.calrilix.app.lmz.data.Message;
		boolean isUser = change instanceof User;
		if (video_adapter != null)
			video_adapter.notifyDataSetChanged();
	}
}
