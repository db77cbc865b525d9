/*
 * Shows one user's room as a single pull-to-refresh list whose adapter switches between four tabs:
 * ranking (0), photos (1), board messages (2) and feed trends (3). onCreate takes the room owner
 * from the "user" extra or falls back to the logged-in user, gives the adapter the four list
 * instances, and requests the first page of ranks, board and photos, plus trends when the room is
 * the viewer's own. Refresh and load-more both go through getCurTabContent, which picks the
 * request for the adapter's current tab. Each success callback reads mAction to either clear the
 * list and reset its page counter or append and advance it, then sets that tab's more_enables flag
 * from whether a full page came back. onActivityResult takes in captured or picked photos and
 * messages returned by child screens, and changes the same lists in place.
 */
package com.calrilix.app.lmz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.PrincessRoomAdapter;
import com.calrilix.app.lmz.common.CommonUtil;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.PhotoListCache;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetBoardRequest;
import com.calrilix.app.lmz.net.GetFeedRequest;
import com.calrilix.app.lmz.net.GetPhotoRequest;
import com.calrilix.app.lmz.net.GetPhotoResponse;
import com.calrilix.app.lmz.net.GetPrincessRequest;
import com.calrilix.app.lmz.net.GetUserInfResponse;
import com.calrilix.app.lmz.net.GetUserInfoRequest;
import com.calrilix.app.lmz.net.RankingListResponse;
import com.calrilix.app.lmz.net.RoomHostMessageResponse;
import com.calrilix.app.lmz.net.SendMessageRequest;
import com.calrilix.app.lmz.util.ImageUtil;
import com.calrilix.app.lmz.view.MyDialog;
import com.calrilix.app.lmz.view.PhotoPreViewDialog;
import com.calrilix.app.lmz.view.PopMenu;
import com.calrilix.app.lmz.view.RoomHeaderView;
import com.calrilix.app.lmz.view.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * 女神之家 includes: ranks, photoes, board messages and trends
 */
public class PrincessRoomActivity extends AppStateActivity implements View.OnClickListener{
	/**
	 * Page size for the first loads and the threshold for a full page: a response holding at least
	 * COUNT items turns load-more on for its tab, so 15 items enables it and 14 disables it.
	 */
	private static final int COUNT = 15;
	private XListView mListView;
	private PrincessRoomAdapter mPrincessRoomAdapter;
	/**
	 * The same instances are handed to the adapter in onCreate and are afterwards only cleared,
	 * prepended to or appended to, so adapter and activity always see the same contents.
	 */
	private ArrayList<Message> photos,trends,messages;
	private ArrayList<User> ranks;
	private User mUser;
	/**
	 * True when no user extra is given or its uid matches the logged-in user; it controls the edit
	 * button, the trends load and the flag passed to GetFeedRequest.
	 */
	private boolean isMyRoom;
	/**
	 * Working bitmap for a captured or picked photo, recycled before each result is handled and
	 * again after it.
	 */
	private Bitmap sourcemap;
	private boolean isOnTab;
	private int cur_tab;
	private TextView title_news_count;
	/**
	 * Number of the last page loaded per tab; load-more asks for page + 1, and only a successful
	 * append increments the counter.
	 */
	private int t_page=1,pr_page=1,ph_page=1,m_page=1;
	/**
	 * Indexed by tab (0 ranks, 1 photos, 2 board, 3 trends): whether pull-to-load-more may be
	 * shown for that tab.
	 */
	private boolean[] more_enables = new boolean[4];
	/**
	 * Per tab, the first visible adapter position and the pixel offset of its top, saved when
	 * scrolling goes idle and restored by changeTab.
	 */
	private int[]scrollPos = new int[4];
	private int[]scrollTop = new int[4];
	
	public PrincessRoomActivity(){
		// Tabs 0, 2 and 3 start out restored to position 1, while tab 1 starts at position 0.
		scrollPos[0] = scrollPos[2] = scrollPos[3] = 1;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent()!=null) {
			mUser = (User) getIntent().getSerializableExtra("user");
			if (mUser!=null) {
				isMyRoom = mUser.uid==LmzApplication.getInstance().getUser_2().uid;
			}else {
				isMyRoom = true;
			}
		}
		if (mUser==null) {
			mUser = LmzApplication.getInstance().getUser_2();
		}
		photos = new ArrayList<Message>();
		trends = new ArrayList<Message>();
		messages = new ArrayList<Message>();
		ranks = new ArrayList<User>();
		
		setContentView(R.layout.princess_room_activity);
		// Photo paging resumes from the page PhotoListCache holds for this uid instead of always
		// starting from page 1.
		ph_page = PhotoListCache.getInstance().getCurPage(mUser.uid, 0);
		mListView = (XListView) findViewById(R.id.princess_room_activity_listview);
		// Load-more stays off until a response shows that a full page exists.
		mListView.setPullLoadEnable(false);
		
		mPrincessRoomAdapter = new PrincessRoomAdapter(this, photos, trends, messages, ranks,isMyRoom,mUser,R.id.princess_room_activity_root);
		mListView.setAdapter(mPrincessRoomAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mPrincessRoomAdapter.mImageFetcher.setPauseWork(true);
				} else {
					mPrincessRoomAdapter.mImageFetcher.setPauseWork(false);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refresh();
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		mPrincessRoomAdapter.setOnTabSelectedListener(new RoomHeaderView.OnTabSelectedListener() {
			@Override
			public void onSelected(int tab) {
				changeTab(tab);
			}
		});
		
		final View title = findViewById(R.id.princess_room_activity_title);
		title_news_count = (TextView) findViewById(R.id.title_news_count);
		// A non-null parent means the screen is hosted inside HomeActivity: new feed items from
		// the host are put at the top of trends and the title bar is hidden. When standalone, the
		// title shows the owner's name, a menu button, and an edit button that appears only in the
		// viewer's own room.
		if (getParent()!=null) {
			((HomeActivity)getParent()).setOnNewFeedListener(new HomeActivity.OnNewFeedListener() {
				@Override
				public void onAdd(Message msg) {
					trends.add(0, msg);
					mPrincessRoomAdapter.notifyDataSetChanged();
				}
			});
			isOnTab = true;
			title.setVisibility(View.GONE);
		}else {
			TextView title_text = (TextView) findViewById(R.id.title_text);
			title_text.setText(mUser.name+"的主页");
			ImageView right = (ImageView) findViewById(R.id.title_right_button);
			right.setBackgroundDrawable(getResources().getDrawable(R.drawable.room_menu_bg));
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(this);
			
			ImageView left = (ImageView) findViewById(R.id.title_left_button);
			left.setImageDrawable(getResources().getDrawable(R.drawable.edit));
			if (isMyRoom) {
				left.setVisibility(View.VISIBLE);
				left.setOnClickListener(this);
			}else {
				left.setVisibility(View.INVISIBLE);
			}
		}
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pausing the image fetcher during a fling keeps bitmap loading from competing
				// with fast scrolling; it resumes as soon as the list slows or stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mPrincessRoomAdapter.mImageFetcher.setPauseWork(true);
				} else {
					mPrincessRoomAdapter.mImageFetcher.setPauseWork(false);
				}
				// The position is saved under the activity's cur_tab, which changeTab updates, so
				// each tab keeps its own spot.
				if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// remember the scroll position of the current tab
					scrollPos[cur_tab] = mListView.getFirstVisiblePosition();
					View v = mListView.getChildAt(0);
					scrollTop[cur_tab] = (v == null) ? 0 : v.getTop();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					getParent();
				}
			} 
		});
		
		getRanks(1,COUNT);
		getMessages(1, COUNT);
		getPhotoes(1, COUNT);
		updateInf();
		if (isMyRoom) {
			getTrends(1, COUNT, null);
		}
	}
	
	/**
	 * Fetches a fresh profile for mUser.uid; on success it replaces mUser, gives it to the adapter
	 * and stores it with User.updateUser. A null response, a null user or an error leaves the
	 * current user unchanged.
	 */
	private void updateInf() {
		GetUserInfoRequest mGetUserInfoRequest = new GetUserInfoRequest(mUser.uid);
		mGetUserInfoRequest.execute(new ApiResultCallback<GetUserInfResponse>() {
			@Override
			public void onSuccess(GetUserInfResponse data, String result) {
				if (data == null || data.user == null) {
					return;
				}
				mUser = data.user;
				mPrincessRoomAdapter.mUser = mUser;
				mPrincessRoomAdapter.notifyDataSetChanged();
				User.updateUser(PrincessRoomActivity.this, mUser);
			}
			@Override
			public void onError(int errorCode, String errorMessage) {
			}
		});
	}
	/**
	 * Stops any fling and clears pending refresh or load-more indicators before switching. The
	 * restore runs after notifyDataSetChanged so that the saved position applies to the new tab's
	 * rows, and load-more follows the flag of the tab being entered.
	 */
	private void changeTab(int tab) {
		CommonUtil.stopScroll(mListView);
		mListView.stopLoadMore();
		mListView.stopRefresh();
		cur_tab = tab;
		mPrincessRoomAdapter.notifyDataSetChanged();
		mListView.setSelectionFromTop(scrollPos[tab], scrollTop[tab]);
		mListView.setPullLoadEnable(more_enables[tab]);
	}
	@Override
	public void onResume() {
		super.onResume();
		if (isMyRoom) {
			mPrincessRoomAdapter.mUser = LmzApplication.getInstance().getUser_2();
			mPrincessRoomAdapter.notifyDataSetChanged();
			int count = Message.getNewMessageCount(this);
			if (count>0) {
				title_news_count.setVisibility(View.VISIBLE);
				title_news_count.setText(""+count);
			}else {
				title_news_count.setVisibility(View.GONE);
			}
		}
		ph_page = PhotoListCache.getInstance().getCurPage(mUser.uid, 0);
		if (PhotoListCache.getInstance().getPhotoList(mUser.uid, 0) != null) {
			more_enables[1]  = PhotoListCache.getInstance().getPhotoList(mUser.uid, 0).size()<mUser.photo_count;
			mListView.setPullLoadEnable(more_enables[mPrincessRoomAdapter.cur_tab]);
		}
	}
	private void refresh() {
		// 0: refresh, 1: load more
		mAction = 0;
		getCurTabContent(true);
	}
	
	/**
	 * A refresh always asks for page 1; load-more asks for the tab's last page + 1. Trends also
	 * send the mid of the last loaded item as a cursor, so with t_page 2 and a last mid of 9001
	 * the call is getTrends(3, 15, 9001), while a refresh sends null.
	 */
	private void getCurTabContent(boolean refresh) {
		switch (mPrincessRoomAdapter.cur_tab) {
			case 0:
				getRanks(refresh?1:pr_page+1, 15);
				break;
			case 1:
				getPhotoes(refresh?1:ph_page+1, 15);
				break;
			case 2:
				getMessages(refresh?1:m_page+1, COUNT);
				break;
			case 3:
				Long lastMid = null;
				if (trends.size()!=0) {
					lastMid = trends.get(trends.size()-1).mid;
				}
				getTrends(refresh?1:t_page+1, 15, refresh?null:lastMid);
				break;
			default:
				break;
		}
	}
	
	private void loadMore() {
		mAction = 1;
		getCurTabContent(false);
	}
	
	/**
	 * Loads board messages for mUser.room_id. The success path applies the paging rule set by
	 * mAction; m_loaded becomes 1 on success and 2 on error for the adapter to show. On error the
	 * list and page counter stay as they were.
	 */
	public void getMessages(int page,int count) {
		GetBoardRequest mGetBoardRequest = new GetBoardRequest(page,count, mUser.room_id);
		mGetBoardRequest.execute(new ApiResultCallback<RoomHostMessageResponse>() {
			@Override
			public void onSuccess(RoomHostMessageResponse data, String result) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (data.messages!=null&&data.messages.size()>=COUNT) more_enables[2] = true;
				else more_enables[2] = false;
				mListView.setRefreshTime(LmzApplication.getInstance().getDate(
						false, System.currentTimeMillis() / 1000));
				
				if (data.messages != null) {
					if (mAction == 0) {
						messages.clear();
						m_page = 1;
					} else if (mAction == 1) {
						m_page++;
					}
					messages.addAll(data.messages);
				}
				mPrincessRoomAdapter.m_loaded = 1;
				mPrincessRoomAdapter.notifyDataSetChanged();
				// Load-more is set from the tab currently shown, not from tab 2, because the
				// response may arrive after the user has switched tabs.
				mListView.setPullLoadEnable(more_enables[mPrincessRoomAdapter.cur_tab]);
			}
			@Override
			public void onError(int errorCode, String errorMessage) {
				mPrincessRoomAdapter.m_loaded = 2;
				mPrincessRoomAdapter.notifyDataSetChanged();
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		});
	}
	
	/**
	 * Loads this user's photos with the same paging rules as the board, and after each success
	 * writes the whole photos list to PhotoListCache under the uid so that onResume and other
	 * screens read the same list.
	 */
	public void getPhotoes(int page , int count) {
		GetPhotoRequest mGetPhotoRequest = new GetPhotoRequest(mUser.uid,page,count , true);
		mGetPhotoRequest.execute(new ApiResultCallback<GetPhotoResponse>() {
			@Override
			public void onSuccess(GetPhotoResponse data, String result) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (data.photos!=null&&data.photos.size()>=COUNT) more_enables[1] = true;
				else more_enables[1] = false;
				mListView.setRefreshTime(LmzApplication.getInstance().getDate(
						false, System.currentTimeMillis() / 1000));
				
				if (data.photos != null) {
					if (mAction == 0) {
						photos.clear();
						ph_page = 1;
					} else if (mAction == 1) {
						ph_page++;
					}
					photos.addAll(data.photos);
				}
				PhotoListCache.getInstance().setPhotoList(mUser.uid, photos);
				mPrincessRoomAdapter.ph_loaded = 1;
				mPrincessRoomAdapter.notifyDataSetChanged();
				mListView.setPullLoadEnable(more_enables[mPrincessRoomAdapter.cur_tab]);
			}
			@Override
			public void onError(int errorCode, String errorMessage) {
				mPrincessRoomAdapter.ph_loaded = 2;
				mPrincessRoomAdapter.notifyDataSetChanged();
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		});
	}
	
	/**
	 * Loads feed trends for mUser.uid, passing !isMyRoom and the optional mid cursor; it follows
	 * the same refresh-or-append rule and sets t_loaded to 1 or 2.
	 */
	public void getTrends(int page,int count,Long mid) {
		GetFeedRequest mGetFeedRequest = new GetFeedRequest(page,count , !isMyRoom, mUser.uid, mid);
		mGetFeedRequest.execute(new ApiResultCallback<RoomHostMessageResponse>() {
			@Override
			public void onSuccess(RoomHostMessageResponse data, String result) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (data.messages!=null&&data.messages.size()>=COUNT) more_enables[3] = true;
				else more_enables[3] = false;
				mListView.setRefreshTime(LmzApplication.getInstance().getDate(
						false, System.currentTimeMillis() / 1000));
				
				if (data.messages != null) {
					if (mAction == 0) {
						trends.clear();
						t_page = 1;
					} else if (mAction == 1) {
						t_page++;
					}
					trends.addAll(data.messages);
				}
				mPrincessRoomAdapter.t_loaded = 1;
				mPrincessRoomAdapter.notifyDataSetChanged();
				mListView.setPullLoadEnable(more_enables[mPrincessRoomAdapter.cur_tab]);
			}
			@Override
			public void onError(int errorCode, String errorMessage) {
				mPrincessRoomAdapter.t_loaded = 2;
				mPrincessRoomAdapter.notifyDataSetChanged();
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		});
	}
	
	/**
	 * Loads the global ranking list, which does not depend on mUser. The full-page flag for tab 0
	 * is set only when a user list comes back; po_loaded becomes 1 or 2.
	 */
	public void getRanks(int page,int count) {
		GetPrincessRequest mGetPrincessRequest = new GetPrincessRequest(page, count, null);
		mGetPrincessRequest.execute(new ApiResultCallback<RankingListResponse>() {
			@Override
			public void onSuccess(RankingListResponse data, String result) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setRefreshTime(LmzApplication.getInstance().getDate(
						false, new Date().getTime()/1000));
				if (data.users!=null) {
					if (data.users.size()<COUNT) {
							more_enables[0] = false;
					}else {
						more_enables[0] = true;
					}
					if (mAction == 0) {
						ranks.clear();
						pr_page = 1;
					} else if (mAction == 1) {
						pr_page++;
					}
					ranks.addAll(data.users);
				}else {
					more_enables[mPrincessRoomAdapter.cur_tab] = false;
				}
				mPrincessRoomAdapter.po_loaded = 1;
				mPrincessRoomAdapter.notifyDataSetChanged();
				mListView.setPullLoadEnable(more_enables[mPrincessRoomAdapter.cur_tab]);
			}
			@Override
			public void onError(int errorCode, String errorMessage) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mPrincessRoomAdapter.po_loaded = 2;
				mPrincessRoomAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * The left title button opens the new-trend editor and the right one opens the room menu;
	 * other ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			gotoEditNewTrend();
			break;
		case R.id.title_right_button:
			showMoreMenu();
			break;
		default:
			break;
		}
	}
	
	private void showMoreMenu() {
		new PopMenu(this, mUser, isMyRoom,0).show(R.id.princess_room_activity_root);
	}
	
	/**
	 * Request code 6 is matched in onActivityResult, where the returned message is put at the top
	 * of trends.
	 */
	private void gotoEditNewTrend() {
		Intent intent = new Intent();
		intent.setClass(this, AddNewFeedActivity.class);
		startActivityForResult(intent, 6);
	}
	
	/**
	 * Sends the compressed temp file written by onActivityResult as a type 13 message. If the file
	 * bytes cannot be read, a toast is shown and no request is made. On success the returned
	 * message is tagged with the current user and put at the top of photos.
	 */
	private void uploadPhoto() {
		final SendMessageRequest req = new SendMessageRequest();
		req.type = 13;
		req.room_id = LmzApplication.getInstance().getUser_2().uid;
		req.photo_data = ImageUtil.filetobyte(LmzApplication.getInstance().getTempFile());
		req.photo_data_size = req.photo_data != null ? req.photo_data.length : 0;
		if (req.photo_data==null) {
			Toast.makeText(this, "没找到图片....", Toast.LENGTH_SHORT).show();
			return;
		}
		req.execute(new ApiResultCallback<Message>() {
			@Override
			public void onSuccess(Message data, String result) {
				Toast.makeText(PrincessRoomActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
				data.user_from = LmzApplication.getInstance().getUser_2();
				photos.add(0, data);
				mPrincessRoomAdapter.notifyDataSetChanged();
			}
			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(PrincessRoomActivity.this, "发布失败:"+errorMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * The dialog's message string is read with Boolean.valueOf, so an upload starts only when the
	 * dialog is confirmed and that string equals "true", ignoring case.
	 */
	private void gotoPhotoShow() {
		PhotoPreViewDialog dialog = new PhotoPreViewDialog(this);
		dialog.setOnActionListener(new MyDialog.OnActionListener() {
			@Override
			public void onAction(boolean ok,String message,String price) {	
				if (ok) {
					if (Boolean.valueOf(message)) {
						uploadPhoto();
					}
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Request codes: 0 is a camera shot already in the temp file, 1 is a gallery pick carried in
	 * data, 6 is a new trend, 7 is a new board message and 8 is a message detail that may report a
	 * deletion. A result that is not OK shows a toast only for 0 and 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		self_stop = false;
		if (resultCode == Activity.RESULT_OK) {
			if (sourcemap != null && !sourcemap.isRecycled()) {
				sourcemap.recycle();
				sourcemap = null;
			}
			Message trendMsg,boardMsg,msg_detail;
			switch (requestCode) {
			case 0:
				// The photo is decoded, scaled to fit within 640x960 and compressed back into the
				// temp file, which is the file uploadPhoto later reads.
				sourcemap = ImageUtil.getSampleBitmap(LmzApplication.getInstance().getTempFile().getPath());
				sourcemap = ImageUtil.scaleToFitFrame(sourcemap, 640f, 960f);
				ImageUtil.compressMap(sourcemap, LmzApplication.getInstance().getTempFile());
				if (sourcemap == null) {
					Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
					return;
				}
				gotoPhotoShow();
				break;
			case  1:
				try {
					sourcemap = ImageUtil.getSampleBitmap(data, this);
					sourcemap = ImageUtil.scaleToFitFrame(sourcemap, 640f, 960f);
					ImageUtil.compressMap(sourcemap, LmzApplication.getInstance().getTempFile());
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (sourcemap == null) {
					Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
					return;
				}
				gotoPhotoShow();
				break;
			case 6://new trend
				if (data != null && data.getSerializableExtra("message") != null) {
					trendMsg = (Message) data.getSerializableExtra("message");
					trends.add(0, trendMsg);
					mPrincessRoomAdapter.notifyDataSetChanged();
				}else {
					return;
				}
				break;
			case 7://new board msg
				if (data != null && data.getSerializableExtra("message") != null) {
					boardMsg = (Message) data.getSerializableExtra("message");
					messages.add(0, boardMsg);
					mPrincessRoomAdapter.notifyDataSetChanged();
				}else {
					return;
				}
				break;
			case 8://msg detail
				if (data != null && data.getSerializableExtra("message") != null) {
					msg_detail = (Message) data.getSerializableExtra("message");
					if (msg_detail.delete) {
						// Linear search by mid that removes only the first matching trend.
						for (int i = 0;i < trends.size();i ++) {
							if (msg_detail.mid == trends.get(i).mid) {
								trends.remove(i);
								mPrincessRoomAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}else {
					return;
				}
				break;
			default:
				break;
			}
			// Recycling here is possible because the upload reads the temp file, not this bitmap;
			// the early returns above leave the method before reaching this point.
			if (sourcemap != null && !sourcemap.isRecycled()) {
				sourcemap.recycle();
			}
		}else if (requestCode == 0 || requestCode == 1){
			Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears this uid's cached photo list when the screen is destroyed.
		PhotoListCache.getInstance().setPhotoList(mUser.uid, null);
	}
}
