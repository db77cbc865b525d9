/*
 * Shows a user's profile as one pull-to-refresh list whose header tabs switch among four data
 * sets: people, messages, gifts, and events or votes. The user's is_event_member flag picks which
 * request fills each tab: fans, push messages, received gifts and joined events, or else follows,
 * comments, sent gifts and fan votes, sent with the user's uid. Each callback follows the same
 * steps: it clears or appends into a list shared with the adapter, moves a page counter, records
 * in more_enables whether another page exists, and sets the adapter's loaded flag for that tab.
 * mAction must be set before a request starts, because the callback reads it only when the
 * response arrives. Every callback then schedules mHandler to stop the list's refresh and
 * load-more spinners.
 */
package com.calrilix.app.lmz.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.V3PrincessInfCenterAdapter;
import com.calrilix.app.lmz.data.MemberInf;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetFansListRequest;
import com.calrilix.app.lmz.net.GetFollowRequest;
import com.calrilix.app.lmz.net.GetFollowResponse;
import com.calrilix.app.lmz.net.RoomHostMessageResponse;
import com.calrilix.app.lmz.net.V3GetFansVoteRequest;
import com.calrilix.app.lmz.net.V3GetGiftRequest;
import com.calrilix.app.lmz.net.V3GetGiftResponse;
import com.calrilix.app.lmz.net.V3GetJoinEventsRequest;
import com.calrilix.app.lmz.net.V3GetJoinEventsResponse;
import com.calrilix.app.lmz.net.V3GetMyCommentRequest;
import com.calrilix.app.lmz.net.V3GetPushMsgRequest;
import com.calrilix.app.lmz.net.V3GetPushMsgResponse;
import com.calrilix.app.lmz.net.V3GetSendGiftRequest;
import com.calrilix.app.lmz.view.V3InfCenterHead;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class V3FansHomeActivity extends ImageActivity {

	/**
	 * Profile being shown, read from the "user" extra; onCreate and bindViews dereference it, so
	 * the launching intent must carry that extra.
	 */
	private User mUser;
	private ImageView back;
	private TextView title;
	private XListView inf;
	private V3PrincessInfCenterAdapter inf_adapter;
	/**
	 * These lists are handed to the adapter once and never reassigned, so addAll or clear here
	 * followed by notifyDataSetChanged is what changes the rows on screen.
	 */
	private ArrayList<User> users;
	private ArrayList<com.calrilix.app.lmz.data.Message> gifts;
	private ArrayList<com.calrilix.app.lmz.data.Message> messages;
	private ArrayList<MemberInf> events;
	private ArrayList<com.calrilix.app.lmz.data.Message> vote_messages;

	/**
	 * Each counter holds the last page loaded, counting from 1; loadMore asks for counter + 1, and
	 * the counter moves only when that response succeeds. vote_page serves tab 3 in both modes,
	 * for getEvents and for getFansVote.
	 */
	private int user_page = 1;
	private int message_page = 1;
	private int vote_page = 1;
	private int gift_page = 1;

	/**
	 * Page size and end-of-data test: a reply with 20 items turns load-more on for the tab, while
	 * one with 13 items turns it off.
	 */
	private static final int COUNT = 20;
	/**
	 * Indexed by tab 0 to 3; all entries start false, so load-more stays hidden on a tab until it
	 * receives a full page.
	 */
	private boolean[] more_enables = new boolean[4];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			mUser = (User) getIntent().getSerializableExtra("user");
		}
		setContentView(R.layout.v3_fans_home_activity);
		bindViews();
		setListeners();
		// Only tab 0 is fetched up front; the other tabs load lazily in onTabChange the first time
		// their loaded flag is still 0.
		if (mUser.is_event_member) {
			getFans(1, COUNT);
		} else {
			getFollows(1, COUNT);
		}
	}

	private void bindViews() {
		inf = (XListView) findViewById(R.id.v3_fans_home_activity_listview);
		// Kept off until a response reports a full page for the current tab.
		inf.setPullLoadEnable(false);
		title = (TextView) findViewById(R.id.v3_fans_home_activity_title);
		title.setText(mUser.name);
		users = new ArrayList<User>();
		gifts = new ArrayList<com.calrilix.app.lmz.data.Message>();
		messages = new ArrayList<com.calrilix.app.lmz.data.Message>();
		events = new ArrayList<MemberInf>();
		vote_messages = new ArrayList<com.calrilix.app.lmz.data.Message>();
		inf_adapter = new V3PrincessInfCenterAdapter(this, users, messages,
				gifts, mUser, events, vote_messages);
		// Adapter settings are applied before the first notifyDataSetChanged that any callback
		// makes.
		inf_adapter.setIsFans(true);
		inf.setAdapter(inf_adapter);
		inf_adapter.hideSettingButton();
		back = (ImageView) findViewById(R.id.v3_fans_home_back);
	}

	private void setListeners() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		inf_adapter.setOnHeadOperationListener(new V3InfCenterHead.OnHeadOperationListener() {

			@Override
			public void onTabChange(int which) {
				// cur_tab is set first, because the redraw and the more_enables lookup that follow
				// both read it to show the new tab's rows and load-more state.
				inf_adapter.head.cur_tab = which;
				inf_adapter.notifyDataSetChanged();
				inf.setPullLoadEnable(more_enables[inf_adapter.head.cur_tab]);
				switch (which) {
				case 0: {
					// A loaded flag of 0 means the tab has never been requested; 1 means loaded
					// and 2 means failed. Only 0 starts a fetch here, so after a failure the user
					// has to pull to refresh to try the tab again.
					if (inf_adapter.users_loaded == 0) {
						// Marks the request as a refresh, so the callback clears the list and
						// resets the page counter to 1.
						mAction = 0;
						if (mUser.is_event_member) {
							getFans(1, COUNT);
						} else {
							getFollows(1, COUNT);
						}
					}
					break;
				}
				case 1: {
					if (inf_adapter.message_loaded == 0) {
						mAction = 0;
						if (mUser.is_event_member) {
							getMessages(1, COUNT);
						} else {
							getMyComment(1, COUNT);
						}
					}
					break;
				}
				case 2: {
					if (inf_adapter.gifts_loaded == 0) {
						mAction = 0;
						if (mUser.is_event_member) {
							getGifts(1, COUNT);
						} else {
							getSendGift(1, COUNT);
						}
					}
					break;
				}
				case 3: {
					if (inf_adapter.event_loaded == 0) {
						mAction = 0;
						if (mUser.is_event_member) {
							getEvents(1, COUNT);
						} else {
							getFansVote(1, COUNT);
						}
					}
					break;
				}
				default:
					break;
				}
				// The Timer runs its task on a background thread; sending message 1 to mHandler
				// moves the spinner stop back onto the thread that owns the list.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 10L);
			}

			@Override
			public void onIconset() {
			}
		});

		inf.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				reFresh();
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
	}

	// mAction: 0 = refresh, 1 = load more
	private void reFresh() {
		mAction = 0;
		getCurTabContent(true);
	}

	private void loadMore() {
		mAction = 1;
		getCurTabContent(false);
	}

	/**
	 * fresh asks for page 1, otherwise the stored counter + 1. Example: with user_page at 2, load
	 * more calls getFans(3, 20), and a successful reply raises user_page to 3.
	 */
	private void getCurTabContent(boolean fresh) {
		switch (inf_adapter.head.cur_tab) {
		case 0: {
			if(mUser.is_event_member){
				getFans(fresh ? 1 : user_page + 1, COUNT);
			}else{
				getFollows(fresh ? 1 : user_page + 1, COUNT);
			}
			break;
		}
		case 2: {
			if(mUser.is_event_member){
				getGifts(fresh ? 1 : gift_page + 1, COUNT);
			}else{
				getSendGift(fresh ? 1 : gift_page + 1, COUNT);
			}
			break;
		}
		case 3: {
			if(mUser.is_event_member){
				// The events tab reuses vote_page, the same counter that getFansVote moves in the
				// other mode.
				getEvents(fresh ? 1 : vote_page + 1, COUNT);
			}else{
				getFansVote(fresh ? 1 : vote_page + 1, COUNT);
			}
			break;
		}
		// Tab 1, and any other index, falls through to the message requests.
		default: {
			if(mUser.is_event_member){
				getMessages(fresh ? 1 : message_page + 1, COUNT);
			}else{
				getMyComment(fresh ? 1 : message_page + 1, COUNT);
			}
		}
			break;
		}
	}

	private void getEvents(int page, int count) {
		V3GetJoinEventsRequest mEventsRequest = new V3GetJoinEventsRequest(
				page, count);
		mEventsRequest
				.execute(new ApiResultCallback<V3GetJoinEventsResponse>() {

					@Override
					public void onSuccess(V3GetJoinEventsResponse data,
							String result) {
						// The time shown on the refresh header is the current time in seconds,
						// formatted by the application's getDate.
						inf.setRefreshTime(LmzApplication.getInstance().getDate(
								false, new Date().getTime() / 1000));
						if (data.events != null) {
							// The flag is stored under the tab that is current when the response
							// arrives, not the one that made the request.
							if (data.events.size() < COUNT) {
								more_enables[inf_adapter.head.cur_tab] = false;
							} else {
								more_enables[inf_adapter.head.cur_tab] = true;
							}
							// mAction is read now, at response time: 0 replaces the list and
							// resets the counter, 1 appends and advances it.
							if (mAction == 0) {
								events.clear();
								vote_page = 1;
							} else if (mAction == 1) {
								vote_page++;
							}
							events.addAll(data.events);
						} else {
							// A null list counts as no more pages; the rows already shown are kept
							// and the tab is still marked loaded.
							more_enables[inf_adapter.head.cur_tab] = false;
						}
						// Set whichever tab is visible, so that a later switch to tab 3 finds it
						// loaded and does not fetch again.
						inf_adapter.event_loaded = 1;
						// The list is redrawn only while tab 3 is visible; otherwise onTabChange
						// redraws when the user switches to it.
						if (inf_adapter.head.cur_tab == 3) {
							inf_adapter.notifyDataSetChanged();
						}
						inf.setPullLoadEnable(more_enables[inf_adapter.head.cur_tab]);
						// Waits 100 ms, then asks mHandler to stop the list's spinners.
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								mHandler.sendEmptyMessage(1);
							}
						}, 100L);
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						// On failure only the flag changes; the list, the page counter and
						// more_enables keep their earlier values.
						inf_adapter.event_loaded = 2;
						if (inf_adapter.head.cur_tab == 3) {
							inf_adapter.notifyDataSetChanged();
						}
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								mHandler.sendEmptyMessage(1);
							}
						}, 100L);
					}
				});
	}

	private void getMyComment(int page, int count) {
		V3GetMyCommentRequest myCommentRequest = new V3GetMyCommentRequest(
				page, count);
		// The viewed user's uid scopes the comments; getMessages sends no uid.
		myCommentRequest.uid = mUser.uid;
		myCommentRequest
				.execute(new ApiResultCallback<RoomHostMessageResponse>() {

					@Override
					public void onSuccess(RoomHostMessageResponse data,
							String result) {
						inf.setRefreshTime(LmzApplication.getInstance().getDate(
								false, new Date().getTime() / 1000));
						if (data.messages != null) {
							if (data.messages.size() < COUNT) {
								more_enables[inf_adapter.head.cur_tab] = false;
							} else {
								more_enables[inf_adapter.head.cur_tab] = true;
							}
							if (mAction == 0) {
								messages.clear();
								message_page = 1;
							} else if (mAction == 1) {
								message_page++;
							}
							messages.addAll(data.messages);
						} else {
							more_enables[inf_adapter.head.cur_tab] = false;
						}
						inf_adapter.message_loaded = 1;
						if (inf_adapter.head.cur_tab == 1) {
							inf_adapter.notifyDataSetChanged();
						}
						inf.setPullLoadEnable(more_enables[inf_adapter.head.cur_tab]);
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								mHandler.sendEmptyMessage(1);
							}
						}, 100L);
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						inf_adapter.message_loaded = 2;
						if (inf_adapter.head.cur_tab == 1) {
							inf_adapter.notifyDataSetChanged();
						}
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								mHandler.sendEmptyMessage(1);
							}
						}, 100L);
					}
				});
	}

	/**
	 * Shares messages, message_page and message_loaded with getMyComment, because tab 1 shows one
	 * or the other depending on the mode.
	 */
	private void getMessages(int page, int count) {
		V3GetPushMsgRequest mV3GetPushMsgRequest = new V3GetPushMsgRequest(
				page, count);
		mV3GetPushMsgRequest
				.execute(new ApiResultCallback<V3GetPushMsgResponse>() {

					@Override
					public void onSuccess(V3GetPushMsgResponse data,
							String result) {
						inf.setRefreshTime(LmzApplication.getInstance().getDate(
								false, new Date().getTime() / 1000));
						if (data.messages != null) {
							if (data.messages.size() < COUNT) {
								more_enables[inf_adapter.head.cur_tab] = false;
							} else {
								more_enables[inf_adapter.head.cur_tab] = true;
							}
							if (mAction == 0) {
								messages.clear();
								message_page = 1;
							} else if (mAction == 1) {
								message_page++;
							}
							messages.addAll(data.messages);
						} else {
							more_enables[inf_adapter.head.cur_tab] = false;
						}
						inf_adapter.message_loaded = 1;
						if (inf_adapter.head.cur_tab == 1) {
							inf_adapter.notifyDataSetChanged();
						}
						inf.setPullLoadEnable(more_enables[inf_adapter.head.cur_tab]);
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								mHandler.sendEmptyMessage(1);
							}
						}, 100L);
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						inf_adapter.message_loaded = 2;
						if (inf_adapter.head.cur_tab == 1) {
							inf_adapter.notifyDataSetChanged();
						}
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								mHandler.sendEmptyMessage(1);
							}
						}, 100L);
					}
				});
	}

	/**
	 * Fills vote_messages but sets event_loaded, the same flag getEvents uses, since both fill tab
	 * 3.
	 */
	private void getFansVote(int page, int count) {
		V3GetFansVoteRequest mFansVoteRequest = new V3GetFansVoteRequest(page,
				count);
		mFansVoteRequest.uid = mUser.uid;
		mFansVoteRequest
				.execute(new ApiResultCallback<RoomHostMessageResponse>() {

					@Override
					public void onSuccess(RoomHostMessageResponse data,
							String result) {
						inf.setRefreshTime(LmzApplication.getInstance().getDate(
								false, new Date().getTime() / 1000));
						if (data.messages != null) {
							if (data.messages.size() < COUNT) {
								more_enables[inf_adapter.head.cur_tab] = false;
							} else {
								more_enables[inf_adapter.head.cur_tab] = true;
							}
							if (mAction == 0) {
								vote_messages.clear();
								vote_page = 1;
							} else if (mAction == 1) {
								vote_page++;
							}
							vote_messages.addAll(data.messages);
						} else {
							more_enables[inf_adapter.head.cur_tab] = false;
						}
						inf_adapter.event_loaded = 1;
						if (inf_adapter.head.cur_tab == 3) {
							inf_adapter.notifyDataSetChanged();
						}
						inf.setPullLoadEnable(more_enables[inf_adapter.head.cur_tab]);
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								mHandler.sendEmptyMessage(1);
							}
						}, 100L);
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						inf_adapter.event_loaded = 2;
						if (inf_adapter.head.cur_tab == 3) {
							inf_adapter.notifyDataSetChanged();
						}
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								mHandler.sendEmptyMessage(1);
							}
						}, 100L);
					}
				});

	}

	/**
	 * Writes into the same gifts list and gift_page counter as getGifts, the request used in the
	 * other mode.
	 */
	private void getSendGift(int page, int count) {
		V3GetSendGiftRequest mGetSendGiftRequest = new V3GetSendGiftRequest(
				page, count);
		mGetSendGiftRequest.uid = mUser.uid;
		mGetSendGiftRequest
				.execute(new ApiResultCallback<RoomHostMessageResponse>() {

					@Override
					public void onSuccess(RoomHostMessageResponse data,
							String result) {
						inf.setRefreshTime(LmzApplication.getInstance().getDate(
								false, new Date().getTime() / 1000));
						if (data.messages != null) {
							if (data.messages.size() < COUNT) {
								more_enables[inf_adapter.head.cur_tab] = false;
							} else {
								more_enables[inf_adapter.head.cur_tab] = true;
							}
							if (mAction == 0) {
								gifts.clear();
								gift_page = 1;
							} else if (mAction == 1) {
								gift_page++;
							}
							gifts.addAll(data.messages);
						} else {
							more_enables[inf_adapter.head.cur_tab] = false;
						}
						inf_adapter.gifts_loaded = 1;
						if (inf_adapter.head.cur_tab == 2) {
							inf_adapter.notifyDataSetChanged();
						}
						inf.setPullLoadEnable(more_enables[inf_adapter.head.cur_tab]);
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								mHandler.sendEmptyMessage(1);
							}
						}, 100L);
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						inf_adapter.gifts_loaded = 2;
						if (inf_adapter.head.cur_tab == 2) {
							inf_adapter.notifyDataSetChanged();
						}
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								mHandler.sendEmptyMessage(1);
							}
						}, 100L);
					}
				});
	}

	private void getGifts(int page, int count) {
		V3GetGiftRequest mGetGiftRequest = new V3GetGiftRequest(page, count);
		mGetGiftRequest.execute(new ApiResultCallback<V3GetGiftResponse>() {

			@Override
			public void onSuccess(V3GetGiftResponse data, String result) {
				inf.setRefreshTime(LmzApplication.getInstance().getDate(false,
						new Date().getTime() / 1000));
				if (data.messages != null) {
					if (data.messages.size() < COUNT) {
						more_enables[inf_adapter.head.cur_tab] = false;
					} else {
						more_enables[inf_adapter.head.cur_tab] = true;
					}
					if (mAction == 0) {
						gifts.clear();
						gift_page = 1;
					} else if (mAction == 1) {
						gift_page++;
					}
					gifts.addAll(data.messages);
				} else {
					more_enables[inf_adapter.head.cur_tab] = false;
				}
				inf_adapter.gifts_loaded = 1;
				if (inf_adapter.head.cur_tab == 2) {
					inf_adapter.notifyDataSetChanged();
				}
				inf.setPullLoadEnable(more_enables[inf_adapter.head.cur_tab]);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 100L);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				inf_adapter.gifts_loaded = 2;
				if (inf_adapter.head.cur_tab == 2) {
					inf_adapter.notifyDataSetChanged();
				}
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 100L);
			}
		});
	}

	/**
	 * No uid is set on this request. The page size passed in goes to the server, but the
	 * end-of-data test still compares against COUNT.
	 */
	private void getFans(int page, int mCount) {
		GetFansListRequest mGetFansListRequest = new GetFansListRequest(page,
				mCount);
		mGetFansListRequest.execute(new ApiResultCallback<GetFollowResponse>() {

			@Override
			public void onSuccess(GetFollowResponse data, String result) {
				inf.setRefreshTime(LmzApplication.getInstance().getDate(false,
						new Date().getTime() / 1000));
				if (data.users != null) {
					if (data.users.size() < COUNT) {
						more_enables[inf_adapter.head.cur_tab] = false;
					} else {
						more_enables[inf_adapter.head.cur_tab] = true;
					}
					if (mAction == 0) {
						users.clear();
						user_page = 1;
					} else if (mAction == 1) {
						user_page++;
					}
					users.addAll(data.users);
				} else {
					more_enables[inf_adapter.head.cur_tab] = false;
				}
				inf_adapter.users_loaded = 1;
				if (inf_adapter.head.cur_tab == 0) {
					inf_adapter.notifyDataSetChanged();
				}
				inf.setPullLoadEnable(more_enables[inf_adapter.head.cur_tab]);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 100L);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				inf_adapter.users_loaded = 2;
				if (inf_adapter.head.cur_tab == 0) {
					inf_adapter.notifyDataSetChanged();
				}
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 100L);
			}
		});
	}

	/**
	 * Same steps as getFans, except that the request carries the viewed user's uid.
	 */
	private void getFollows(int page, int mCount) {
		final GetFollowRequest mGetFollowRequest = new GetFollowRequest(page,
				mCount);
		mGetFollowRequest.uid = mUser.uid;
		mGetFollowRequest.execute(new ApiResultCallback<GetFollowResponse>() {

			@Override
			public void onSuccess(GetFollowResponse data, String result) {
				inf.setRefreshTime(LmzApplication.getInstance().getDate(false,
						new Date().getTime() / 1000));
				if (data.users != null) {
					if (data.users.size() < COUNT) {
						more_enables[inf_adapter.head.cur_tab] = false;
					} else {
						more_enables[inf_adapter.head.cur_tab] = true;
					}
					if (mAction == 0) {
						users.clear();
						user_page = 1;
					} else if (mAction == 1) {
						user_page++;
					}
					users.addAll(data.users);
				} else {
					more_enables[inf_adapter.head.cur_tab] = false;
				}
				inf_adapter.users_loaded = 1;
				if (inf_adapter.head.cur_tab == 0) {
					inf_adapter.notifyDataSetChanged();
				}
				inf.setPullLoadEnable(more_enables[inf_adapter.head.cur_tab]);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 100L);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				// Here the spinner stop is scheduled before the flag update; the order has no
				// effect, because the handler runs 100 ms later on the list's thread.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 100L);
				inf_adapter.users_loaded = 2;
				if (inf_adapter.head.cur_tab == 0) {
					inf_adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Created when the activity's fields are set up, so its messages run on that thread. msg.what
	 * is ignored: any message stops both the load-more footer and the refresh header.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			inf.stopLoadMore();
			inf.stopRefresh();
		};
	};

}
