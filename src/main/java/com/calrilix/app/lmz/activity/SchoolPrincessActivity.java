/*
 * Shows two lists in one IndexListView, users and video messages, and swaps the adapter when the
 * parent HomeActivity's mode bar fires. Both adapters share one banner list. onCreate starts four
 * requests: banners, page 1 of each list, and the current user's info. Pull-to-refresh and
 * load-more act on the list of cur_mode and set mAction to 0 or 1. The response callbacks read
 * mAction to choose between clearing the list and resetting the page, or appending and advancing
 * the page. Each mode's scroll position is saved when scrolling goes idle and restored when the
 * mode is switched back.
 */
package com.calrilix.app.lmz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.SchoolPrincessAdapter;
import com.calrilix.app.lmz.common.CommonUtil;
import com.calrilix.app.lmz.data.Banner;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetBannersResponse;
import com.calrilix.app.lmz.net.GetBannersReuqest;
import com.calrilix.app.lmz.net.GetPrincessRequest;
import com.calrilix.app.lmz.net.GetTrendRequest;
import com.calrilix.app.lmz.net.GetUserInfResponse;
import com.calrilix.app.lmz.net.GetUserInfoRequest;
import com.calrilix.app.lmz.net.RankingListResponse;
import com.calrilix.app.lmz.net.RoomHostMessageResponse;
import com.calrilix.app.lmz.view.IndexListView;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;
import java.util.Date;

public class SchoolPrincessActivity extends ImageActivity {
	private GetPrincessRequest mGetPrincessRequest;//拉取学园列表请求
	private GetTrendRequest mGetTrendRequest;//拉去学园小视频请求

	private IndexListView mListView;

	private SchoolPrincessAdapter princess_adapter;//学园偶像adapter
	private SchoolPrincessAdapter trend_adapter;//学园视频adapter
	/**
	 * Indexed by cur_mode, so the order must stay princess first, trend second, matching
	 * MODE_NORAML=0 and MODE_TREND=1.
	 */
	private SchoolPrincessAdapter[] adapters;

	private ArrayList<User> princesses;//学园偶像数据
	private ArrayList<Banner> banners;//banner数据
	private ArrayList<Message> trends;//学园视频数据

	/**
	 * Also the test for more pages: a response with fewer than this many items turns load-more off
	 * for that list.
	 */
	private static final int COUNT=50;//每次拉取的数量
	
	//各模式的滚动位置
	private int scrollPos[] = new int[2];
	private int scrollTop[] = new int[2];

	private int cur_mode = 0;//当前显示模式，0为学园偶像，1为学园视频
	public static final int MODE_NORAML=0;
	public static final int MODE_TREND=1;
	public static final int REQUEST_CODE_TAGSEARCH=0;
	
	private int p_page = 1;//已加载页码（偶像）
	private int t_page = 1;//已加载页码（视频）
	/**
	 * Both start false, so load-more stays off until a successful response returns a full page of
	 * COUNT items.
	 */
	private boolean princess_more_enable;//是否还有更多（偶像）
	private boolean trend_more_enable;//是否还有更多（视频）

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		princesses = new ArrayList<User>();
		banners = new ArrayList<Banner>();
		trends = new ArrayList<Message>();

		setContentView(R.layout.school_princess_activity);
		findViews();

		// The two adapters are built with different constructors but receive the same banners
		// list, so one banner fetch feeds both.
		princess_adapter = new SchoolPrincessAdapter(this, MODE_NORAML, princesses, banners);
		trend_adapter = new SchoolPrincessAdapter(this, trends, banners);
		adapters = new SchoolPrincessAdapter[] { princess_adapter, trend_adapter };
		mListView.setAdapter(princess_adapter);

		mListView.setIndexEnable(false);
		// Kept off until a response shows that more pages exist.
		mListView.setPullLoadEnable(false);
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
		
		/**
		 * 控制scroll状态，暂停加载图片
		 */
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// Image loading pauses only while flinging, and only on the adapter of the
					// mode being shown.
					adapters[cur_mode].mImageFetcher.setPauseWork(true);
				} else {
					adapters[cur_mode].mImageFetcher.setPauseWork(false);
				}
				
				/**
				 * 滑动停止时，记录位置
				 */
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollPos[cur_mode] = mListView.getFirstVisiblePosition();
					View v = mListView.mListView.getChildAt(0);
					// With an empty list there is no child at index 0, so the offset falls back to
					// 0.
					scrollTop[cur_mode] = (v == null) ? 0 : v.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// The mode toggle is registered only when the activity has a parent, and the cast requires
		// that parent to be a HomeActivity. Without a parent the mode never changes.
		if (getParent() != null) {
			/**
			 * 设置modebar点击监听器
			 */
			((HomeActivity) getParent()).setPrincessModeListener(new HomeActivity.PrincessModeListener() {

				@Override
				public void onChange(int mode) {
					// The mode argument is ignored; every call simply flips to the other mode.
					changeMode();
				}
			});
		}

		getBanners();
		getPrincess(1, COUNT);
		getTrend(1, COUNT,null);
		getUserInf();
	}
	
	/**
	 * 切换模式，并恢复该模式的滚动位置
	 */
	private void changeMode() {
		// Stopping the fling and both loading indicators before the swap keeps the old list's
		// momentum and spinner state from carrying over to the other list.
		CommonUtil.stopScroll(mListView.mListView);
		mListView.stopLoadMore();
		mListView.stopRefresh();
		// Toggles the mode: 0 becomes 1 and 1 becomes 0.
		cur_mode = (cur_mode + 1) % 2;
		mListView.setAdapter(adapters[cur_mode]);
		mListView.setSelectingFromTop(scrollPos[cur_mode], scrollTop[cur_mode]);
		// Restores the load-more state saved for the list now shown.
		mListView.setPullLoadEnable((cur_mode == MODE_NORAML ? princess_more_enable : trend_more_enable));
	}

	private void refresh() {
		// Reloads page 1. The callback sees mAction 0, then clears the list and resets the page
		// counter.
		mAction = 0;
		if (cur_mode == MODE_NORAML) {
			getPrincess(1, COUNT);
		} else {
			getTrend(1, COUNT,null);
		}
	}

	private void loadmore() {
		mAction = 1;
		if (cur_mode == MODE_NORAML) {
			getPrincess(p_page + 1, COUNT);
		} else {
			// The mid of the last loaded message is sent with the page number. It stays null when
			// nothing is loaded yet.
			Long mid=null;
			if(trends.size()!=0){
				mid=trends.get(trends.size()-1).mid;
			}
			getTrend(t_page + 1, COUNT,mid);
		}
	}

	private void getPrincess(int page, int count) {
		// Cancelling the previous request means only the latest fetch for this list delivers
		// results. For example, a refresh started during a load-more drops the load-more.
		if (mGetPrincessRequest != null) {
			mGetPrincessRequest.cancel();
		}
		mGetPrincessRequest = new GetPrincessRequest(page, count, null);
		mGetPrincessRequest.execute(new ApiResultCallback<RankingListResponse>() {

			@Override
			public void onSuccess(RankingListResponse data, String path) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// Passes the current time in seconds, not milliseconds.
				mListView.setRefreshTime(LmzApplication.getInstance().getDate(false, new Date().getTime()/1000L));
				if (data.users != null) {
					// For example, with COUNT 50 a reply of 30 users turns load-more off, while a
					// reply of 50 leaves it on.
					if (data.users.size() < COUNT) {//根据返回的列表length判断是否有更多
						princess_more_enable = false;
					} else {
						princess_more_enable = true;
					}

					if (mAction == 0) {
						princesses.clear();
						p_page = 1;
					} else if (mAction == 1) {
						// The page counter advances only on success, so a failed load-more asks
						// for the same page again next time.
						p_page++;
					}
					princesses.addAll(data.users);
				} else {
					princess_more_enable = false;
				}
				// The loaded flag is written on the princess adapter, whichever mode is shown when
				// the response arrives.
				princess_adapter.u_loaded = 1;
				// Refreshes whichever adapter the list view currently holds.
				mListView.notifyDataSetChange();
				if (cur_mode == MODE_NORAML) {
					mListView.setPullLoadEnable(princess_more_enable);
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// Failure sets the flag to 2 and leaves the users already loaded in place.
				princess_adapter.u_loaded = 2;
				mListView.notifyDataSetChange();
			}
		});
	}

	private void getTrend(int page, int count, Long mid) {
		if (mGetTrendRequest != null) {
			mGetTrendRequest.cancel();
		}

		mGetTrendRequest = new GetTrendRequest(null, page, count, mid);
		mGetTrendRequest.execute(new ApiResultCallback<RoomHostMessageResponse>() {

			@Override
			public void onSuccess(RoomHostMessageResponse data, String path) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setRefreshTime(LmzApplication.getInstance().getDate(false, new Date().getTime()/1000L));
				if (data.messages != null) {
					if (data.messages.size() < COUNT) {//根据返回的列表length判断是否有更多
						trend_more_enable = false;
					} else {
						trend_more_enable = true;
					}
					// Same page bookkeeping as the princess list: mAction 0 replaces the list and
					// mAction 1 appends to it.
					if (mAction == 0) {
						trends.clear();
						t_page = 1;
					} else if (mAction == 1) {
						t_page++;
					}
					trends.addAll(data.messages);
				} else {
					trend_more_enable = false;
				}
				trend_adapter.t_loaded = 1;
				mListView.notifyDataSetChange();
				// Only the visible list touches the pull-load switch. If the trend list is hidden,
				// changeMode applies trend_more_enable when that list is shown.
				if (cur_mode == MODE_TREND) {
					mListView.setPullLoadEnable(trend_more_enable);
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				trend_adapter.t_loaded = 2;
				mListView.notifyDataSetChange();
			}
		});
	}

	private void getBanners() {
		// This request is local and never cancelled, unlike the two list requests, so each call is
		// a one-off fetch.
		GetBannersReuqest mGetBannersReuqest = new GetBannersReuqest();
		mGetBannersReuqest.execute(new ApiResultCallback<GetBannersResponse>() {

			@Override
			public void onSuccess(GetBannersResponse data, String path) {
				if (data != null) {
					// Banners are appended to the shared list, so both adapters are notified and
					// not only the visible one.
					banners.addAll(data.banners);
					for (int i = 0; i < adapters.length; i++) {
						adapters[i].notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {

			}

		});
	}

	private void findViews() {
		mListView = (IndexListView) findViewById(R.id.school_princess_activity_listview);
	}

	private void getUserInf() {
		GetUserInfoRequest mGetUserInfoRequest = new GetUserInfoRequest(null);
		mGetUserInfoRequest.execute(new ApiResultCallback<GetUserInfResponse>() {

			@Override
			public void onSuccess(GetUserInfResponse data, String path) {
				if (data == null || data.user == null) {
					return;
				}
				// Stores the fetched user in the application object together with the response
				// path.
				LmzApplication.getInstance().setUser(data.user, path);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with request code 8 and RESULT_OK are handled here.
		if (Activity.RESULT_OK == resultCode && 8==requestCode){
			if(data != null){
				if(data.getSerializableExtra("message")!=null){
					Message msg_detail=(Message)data.getSerializableExtra("message");
					// When the returned message is marked deleted, the first trend with a matching
					// mid is removed and the trend adapter is refreshed.
					if(msg_detail.delete==true){
						for(int i=0;i<trends.size();i++){
							if(msg_detail.mid==trends.get(i).mid){
								trends.remove(i);
								adapters[1].notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
		}
	}
}
