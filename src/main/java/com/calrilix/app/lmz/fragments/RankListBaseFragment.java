/*
 * Shows a pull-to-refresh, paged ranking list of users for one of eight modes, and opens a user's
 * room when a row is tapped. onCreate reads the mode from the arguments and restores the rows,
 * load-more flag and refresh time from saved state. onCreateView wires the list view, adapter and
 * listeners, and fetches page one when no rows are held. refresh and loadMore set mActionFlag and
 * call getRanks, which runs one request at a time under isLoading; its callback replaces or
 * appends rows according to that flag. onDestroy cancels a pending request.
 */
package com.calrilix.app.lmz.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.NormalUserRoomActivity;
import com.calrilix.app.lmz.activity.PrincessRoomActivity;
import com.calrilix.app.lmz.adapter.RankListAdapter;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.RankingListRequest;
import com.calrilix.app.lmz.net.RankingListResponse;
import com.calrilix.app.lmz.util.ConFormat;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;
import java.util.Date;

public class RankListBaseFragment extends Fragment {
	
	private static String TAG = "RankListBaseFragment";
	
	/**
	 * Modes 0-3 are charm rankings and 4-7 rich rankings, each group ordered day, week, month,
	 * overall. getRanks derives the request's period and type from this number.
	 */
	public static final int MODE_CHARM_RANK_DAY = 0;
	public static final int MODE_CHARM_RANK_WEEK = 1;
	public static final int MODE_CHATM_RANK_MONTH = 2;
	public static final int MODE_CHARM_RANK_OVERALL = 3;
	public static final int MODE_RICH_RANK_DAY = 4;
	public static final int MODE_RICH_RANK_WEEK = 5;
	public static final int MODE_RICH_RANK_MONTH = 6;
	public static final int MODE_RICH_RANK_OVERALL = 7;
	
	private RankListAdapter adapter;
	protected ArrayList<User> mList;
	protected int cur_mode = 0;
	protected int count = 0;
	private RankingListRequest mRankingListRequest;
	private static final int ACTION_FRESH = 0;
	private static final int ACTION_LOAD_MORE = 1;
	/**
	 * Page size. A response with at least this many users turns load-more on.
	 */
	private static final int COUNT = 15;
	private int mActionFlag = ACTION_FRESH;// 默认刷新
	protected ImageFetcher mImageFetcher;
	/**
	 * Last page merged into mList. It is reset to 1 on refresh and advanced by one after each
	 * successful load-more.
	 */
	private int cur_page = 1;
	private int cur_count = 0;
	private XListView ranklist;

	private boolean load_more_enable = false;
	private String refresh_time = null;

	/**
	 * Keeps getRanks from starting overlapping requests. It is cleared in both callbacks and in
	 * onDestroy.
	 */
	private boolean isLoading;
	public RankListBaseFragment() {
		Log.d(TAG, this.getClass().getName() + "---" + "construct");
	}
	
	/**
	 * The mode travels in the arguments bundle, so it survives recreation by the system.
	 */
	public static RankListBaseFragment newInstance(int mode) {
		RankListBaseFragment f = new RankListBaseFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        f.setArguments(args);
        return f;
    }
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, this.getClass().getName() + "---" + "onCreateView");
		View view = inflater.inflate(R.layout.rankactivity, container, false);
		ranklist = (XListView) view.findViewById(R.id.rank_list);
		// load_more_enable and refresh_time may hold values restored in onCreate, so a recreated
		// view picks up the earlier state.
		ranklist.setPullLoadEnable(load_more_enable);
		ranklist.setPullRefreshEnable(true);
		if (refresh_time != null) {
			ranklist.setRefreshTime(refresh_time);
		}
		ranklist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses during a fling and resumes on any other scroll state.
				if (scrollState == SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		adapter = new RankListAdapter(getActivity(), mList, mImageFetcher);
		// Only an empty list triggers a fetch, so a restored list is shown without a network call.
		if (mList == null || mList.size() == 0) {
			getRanks(1, COUNT);
		}
		ranklist.setAdapter(adapter);
		adapter.setOnItemClickListener(new RankListAdapter.ItemClickListener() {
			@Override
			public void OnItemClick(int positon) {
				// The position indexes mList, the same list object the adapter was given.
				gotoTaHome(mList.get(positon));
			}
		});
		ranklist.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refresh();
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, this.getClass().getName() + "---" + "onCreate");
		mList = new ArrayList<User>();
		if (getArguments() != null) {
			cur_mode = getArguments().getInt("mode", MODE_CHARM_RANK_DAY);
		}
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(
				mImageFetcher, getActivity());

		// Restored values replace the empty list created above. If an adapter remains from an
		// earlier view, it is told to redraw.
		if (savedInstanceState != null) {
			mList = (ArrayList<User>) savedInstanceState.getSerializable("users");
			load_more_enable = savedInstanceState.getBoolean("load_enable");
			refresh_time = savedInstanceState.getString("refresh_time");
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}

	}
	
	private void refresh() {
		// While a request is in flight, the pull gesture is simply ended and no second request is
		// queued.
		if (isLoading) {
			ranklist.stopRefresh();
			return;
		}
		mActionFlag = ACTION_FRESH;
		getRanks(1, COUNT);
	}
	
	private void loadMore() {
		if (isLoading) {
			ranklist.stopLoadMore();
			return;
		}
		mActionFlag = ACTION_LOAD_MORE;
		// Requests the page after the last merged one. cur_page advances only when that page
		// succeeds, so a failed load-more retries the same page.
		getRanks(cur_page + 1, COUNT);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, this.getClass().getName() + "---" + "onStop");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, this.getClass().getName() + "---" + "onStart");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, this.getClass().getName() + "---" + "onAttach");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, this.getClass().getName() + "---" + "onActivityCreated");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, this.getClass().getName() + "---" + "onDestroy");
		if (mRankingListRequest != null) {
			mRankingListRequest.cancel();
		}
		isLoading = false;
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, this.getClass().getName() + "---" + "onDestroyView");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, this.getClass().getName() + "---" + "onDetach");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);			
		outState.putSerializable("users", mList);
		outState.putInt("mode", cur_mode);
		outState.putBoolean("load_enable", load_more_enable);
		outState.putString("refresh_time", refresh_time);
		Log.d(TAG, this.getClass().getName() + "---" + "onSaveInstanceState");
		
	}
	
	private void getRanks(int page, int count) {
		if (!isLoading) {
			isLoading = true;
			mRankingListRequest = new RankingListRequest(page,count);
			// period = (mode+1) mod 4 and type = mode/4 + 1. For example, MODE_RICH_RANK_WEEK (5)
			// gives period 2 and type 2, and MODE_CHARM_RANK_OVERALL (3) gives period 0 and type
			// 1.
			mRankingListRequest.period = (cur_mode+1)%4;
			mRankingListRequest.type = cur_mode/4 +1;
			mRankingListRequest.execute(new ApiResultCallback<RankingListResponse>() {

				@Override
				public void onSuccess(RankingListResponse data, String result) {
					isLoading = false;
					if (data.users != null) {
						cur_count = data.users.size();
						// A full page means more may exist, so load-more stays on; fewer rows turn
						// it off. For example, 15 users keeps it on and 9 disables it. A null user
						// list also disables it.
						ranklist.setPullLoadEnable(cur_count >= COUNT);
						load_more_enable = cur_count >= COUNT;
					} else {
						ranklist.setPullLoadEnable(false);
						load_more_enable = false;
					}
					refresh_time = LmzApplication.getInstance().getDate(false,
							new Date().getTime() / 1000);
					ranklist.setRefreshTime(refresh_time);
					// Refresh resets to page 1 and clears the old rows before the new ones are
					// appended. Load-more keeps the existing rows and advances cur_page.
					if (mActionFlag == ACTION_FRESH) {
						cur_page = 1;
						mList.clear();
						ranklist.stopRefresh();
					} else if (mActionFlag == ACTION_LOAD_MORE) {
						cur_page += 1;
						ranklist.stopLoadMore();
					}
					if (data.users != null) {
						mList.addAll(ConFormat.ReTreat(data.users));
					}
					// 1: loaded successfully
					adapter.loaded = 1;
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					// 2: loading failed
					adapter.loaded = 2;
					adapter.notifyDataSetChanged();
					// The error path leaves cur_page and mList unchanged. It ends both pull
					// indicators because the pending action is not checked here.
					isLoading = false;
					ranklist.stopRefresh();
					ranklist.stopLoadMore();
				}
			});
		}
	}
	
	private void gotoTaHome(User user) {
		Intent intent = new Intent();
		// is_event_member decides which room screen opens. The whole User object goes along as the
		// "user" extra.
		if(user.is_event_member){
			intent.setClass(getActivity(), PrincessRoomActivity.class);
		}else{
			intent.setClass(getActivity(), 	NormalUserRoomActivity.class);
		}
		intent.putExtra("user", user);
		startActivity(intent);
	}
	
}
