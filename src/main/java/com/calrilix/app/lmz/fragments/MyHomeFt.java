/*
 * Shows the current user's own feed as a paged XListView backed by MyHomeAdapter. The first
 * request is made when a view is built while the list is empty. Pull-to-refresh and load-more set
 * the inherited mAction before calling getFeed, whose callback replaces the list for page 1 or
 * appends for later pages. A Timer posts to mHandler 300 ms after each response so the pull
 * indicators stop on the handler's thread. outstate keeps the message list in memory while the
 * view is destroyed, and a new view can reuse it.
 */
package com.calrilix.app.lmz.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.adapter.MyHomeAdapter;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.RoomHostMessageResponse;
import com.calrilix.app.lmz.net.V3GetMyFeedRequest;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MyHomeFt extends V3BaseFragment {

	private ArrayList<com.calrilix.app.lmz.data.Message> messages;

	private MyHomeAdapter adapter;

	private User mUser;

	private XListView mListView;

	private static final int COUNT = 20;

	private Bundle outstate;

	/**
	 * Last page loaded successfully; load-more requests cur_page + 1.
	 */
	int cur_page = 1;
	
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
		
	};

	public static MyHomeFt newInstance() {
		MyHomeFt ft = new MyHomeFt();
		return ft;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up the inherited mImageFetcher through the application object before the list and
		// adapter are built.
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(mImageFetcher, getActivity());
		messages = new ArrayList<com.calrilix.app.lmz.data.Message>();
		adapter = new MyHomeAdapter(getActivity(), messages);
		mUser = LmzApplication.getInstance().getUser_2();
		// The list is refilled from outstate only when this instance saved it earlier.
		if (outstate != null) {
			messages.addAll((ArrayList<com.calrilix.app.lmz.data.Message>) outstate.getSerializable("messages"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.my_home, null);
		// Fetching only when the list is empty lets a rebuilt view reuse restored messages without
		// a new request.
		if (messages.size() == 0)
			getFeed(1, COUNT);
		mListView = (XListView) view.findViewById(R.id.my_home_listview);
		mListView.setAdapter(adapter);
		// Load-more stays off until a response returns a full page.
		mListView.setPullLoadEnable(false);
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
		// outstate is cleared once the view exists; saveState fills it again when the view is
		// destroyed.
		outstate = null;
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		saveState();
	}

	private Bundle saveState() {
		outstate = new Bundle();
		outstate.putSerializable("messages", messages);
		return outstate;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outstate != null) {
			outstate.putBundle("state", outstate != null ? outstate : saveState());
		}
	}

	/**
	 * Blocks overlapping requests and is cleared by both callbacks.
	 */
	private boolean loading = false;

	private void reFresh() {
		// mAction is changed only when idle, so a response in flight keeps the action it was
		// started for, and getFeed ignores this call.
		if (!loading)
			mAction = 0;
		getFeed(1, COUNT);
	}

	private void loadMore() {
		if (!loading)
			mAction = 1;
		getFeed(cur_page + 1, COUNT);
	}

	private void getFeed(int pageIndex, int count) {
		if (!loading) {
			loading = true;
			V3GetMyFeedRequest mV3GetMyFeedRequest = new V3GetMyFeedRequest(pageIndex, count);
			mV3GetMyFeedRequest.execute(new ApiResultCallback<RoomHostMessageResponse>() {
				@Override
				public void onSuccess(RoomHostMessageResponse data, String result) {
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(1);
						}
					}, 300);
					String date = LmzApplication.getInstance().getDate(false, System.currentTimeMillis() / 1000);
					mListView.setRefreshTime(date);
					// Twenty messages enable load-more; fewer or none disable it.
					if (data.messages == null || data.messages.size() < COUNT) {
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
					}
					// Example: after page 1, load-more requests page 2 and success sets cur_page
					// to 2; a refresh resets it to 1 and clears the list first.
					if (mAction == 1) {
						cur_page++;
					} else {
						cur_page = 1;
						messages.clear();
					}
					if (data.messages != null) {
						messages.addAll(data.messages);
					}
					adapter.api_state = 1;
					adapter.notifyDataSetChanged();
					loading = false;
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(1);
						}
					}, 300);
					// On error the messages stay as they were; only api_state and the redraw
					// change.
					adapter.api_state = 2;
					adapter.notifyDataSetChanged();
					loading = false;
				}
			});
		}
	}

	@Override
	public void notifyDataSetChanged(Object change) {
		boolean isMessage = change instanceof com.calrilix.app.lmz.data.Message;
		boolean isUser = change instanceof User;
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

}
