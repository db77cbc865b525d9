/*
 * Lists events in a pull-to-refresh, paged list whose search box opens the search screen with the
 * typed keywords. onCreate builds the event list and adapter, copying back events from the
 * outstate bundle when that field is set; onDestroyView fills outstate with a snapshot. reFresh
 * and loadMore set mAction and call getEvents, which skips overlapping requests via isLoading. On
 * success or error, getEvents schedules a message 300 ms later that ends the list's pull
 * indicators on the handler's thread. notifyDataSetChanged lets callers ask the adapter to redraw.
 */
package com.calrilix.app.lmz.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.V3SearchActivity;
import com.calrilix.app.lmz.adapter.V3SchoolMatchAdapter;
import com.calrilix.app.lmz.data.Event;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetEventsRequest;
import com.calrilix.app.lmz.net.GetEventsResponse;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SchoolMatchFt extends V3BaseFragment {

	private static final String TAG = "SchoolMatchFt";
	
	private static final int COUNT = 10;
	private XListView mListView;
	private ArrayList<Event> events;
	private int cur_page;
	private boolean load_more_enable;
	private GetEventsRequest mGetEventsRequest;
	private V3SchoolMatchAdapter adapter;
	private Bundle  outstate;
	/**
	 * Bound to the thread that constructs the fragment. Any message it receives ends both the
	 * refresh and load-more indicators, so the timer threads below reach the list view through
	 * this handler.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	};
	
	/**
	 * Held so that a view created later takes the setting made before the view existed.
	 */
	private  boolean search_enable = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate savedInstanceState =" + savedInstanceState);
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(mImageFetcher, getActivity());
		events = new ArrayList<Event>();
		adapter = new V3SchoolMatchAdapter(getActivity(), events, mImageFetcher);
		// outstate is filled by saveState in this same instance's onDestroyView. The restore
		// therefore applies only when that instance creates again, not to the savedInstanceState
		// bundle.
		if (outstate != null) {
			events.addAll((Collection<Event>) outstate.getSerializable("events"));
		}
	}
	
	public void setSearchEnable(boolean x){
		search_enable=x;
		if(mListView!=null){
			mListView.setSearchEnable(x);
		}
	}
	
	
	
	private void getEvents(int page, int count) {
		if (!isLoading) {
			isLoading = true;
			// The action is captured when the request starts, so the callback applies the action
			// that started this request even if mAction changes meanwhile.
			final int action = mAction;
			mGetEventsRequest = new GetEventsRequest(LmzApplication
					.getInstance().getUser_2().uid);
			mGetEventsRequest.page = page;
			mGetEventsRequest.count = count;
			mGetEventsRequest
					.execute(new ApiResultCallback<GetEventsResponse>() {

						@Override
						public void onSuccess(GetEventsResponse data,
								String result) {
							if (data.events != null) {
								// Ten or more events enable load-more; for example, 10 keeps it on
								// and 7 turns it off.
								load_more_enable = data.events.size() >= COUNT;
							} else {
								load_more_enable = false;
							}
							fresh_time = LmzApplication.getInstance().getDate(
									false, new Date().getTime() / 1000);
							mListView.setRefreshTime(fresh_time);
							mListView.setPullLoadEnable(load_more_enable);
							// 1: load more
							if (action == 1) {
								cur_page += 1;
							} else {
								cur_page = 1;
								events.clear();
							}
							if (data.events != null) {
								events.addAll(data.events);
							}
							// 1: loaded successfully
							adapter.api_state = 1;
							adapter.notifyDataSetChanged();
							isLoading = false;
							
							// The indicators end 300 ms later through mHandler, because a
							// TimerTask runs on the timer's own thread rather than the handler's
							// thread.
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									mHandler.sendEmptyMessage(1);
								}
							}, 300);
							
						}

						@Override
						public void onError(int errorCode, String errorMessage) {
							// 2: loading failed
							adapter.api_state = 2;
							
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									mHandler.sendEmptyMessage(1);
								}
							}, 300);
							isLoading = false;
							adapter.notifyDataSetChanged();
						}
					});
		}
	}

	private void reFresh() {
		mAction = 0;
		getEvents(1, COUNT);
	}

	private void loadMore() {
		mAction = 1;
		// cur_page advances only after the page arrives, so a failed load-more asks for the same
		// page again.
		getEvents(cur_page + 1, COUNT);
	}
	
	private Bundle saveState(){
		outstate = new Bundle();
		outstate.putSerializable("events", events);
		return outstate;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// Inflated with a null parent, so the root's layout params are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.school_match_ft, null);
		mListView = (XListView) view
				.findViewById(R.id.school_match_ft_listview);
		mListView.setPullRefreshEnable(true);
		mListView.setSearchEnable(search_enable);
		// Load-more starts off and is turned on only after a response with a full page.
		mListView.setPullLoadEnable(false);
		mListView.setAdapter(adapter);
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
				search(keywords);
			}
		});

		// A fetch happens only when no events are held, such as on first creation.
		if (events.size() == 0) {
			getEvents(1, COUNT);
		}
		return view;
	}
	private void search(String keyword) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), V3SearchActivity.class);
		// The keywords are passed under the "key_words" extra.
		intent.putExtra("key_words", keyword);
		startActivity(intent);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState outState= " + outState);
		if (outstate != null) {
			outstate.putBundle("state", outstate != null ? outstate : saveState());
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach activity=" + activity.getClass().getName());
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, "onDetach");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "onDestroyView");
		// The snapshot taken here is what onCreate copies back if this instance is created again.
		saveState();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated savedInstanceState = " + savedInstanceState);
	}

	@Override
	public void notifyDataSetChanged(Object change) {
		boolean isMessage = change instanceof com.calrilix.app.lmz.data.Message;
		boolean isUser = change instanceof User;
		// adapter is null until onCreate has run, so calls before then do nothing.
		if(adapter!=null){
			adapter.notifyDataSetChanged();	
		}
	}
	
}
