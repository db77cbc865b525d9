/*
 * Shows one user's feed page. It works out whose room it is from the "user" extra, falling back to
 * the logged-in user, then builds the adapter over the msgs list and loads the first page. Refresh
 * and load-more both go through getFeedMessage, setting mAction first so the callback knows
 * whether to replace msgs or to append and advance cur_page. Results with request code 6 insert a
 * new message at the top, and results with request code 8 that flag deletion remove the matching
 * entry. The activity draws its own title bar, with edit and menu buttons, only when it has no
 * parent activity.
 */
package com.calrilix.app.lmz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.NormalUserFeedAdapter;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetFeedRequest;
import com.calrilix.app.lmz.net.RoomHostMessageResponse;
import com.calrilix.app.lmz.view.PopMenu;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;

public class NormalUserRoomActivity extends ImageActivity{
	private XListView mListView;
	/**
	 * Backing list shared with the adapter; every change to it here is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Message> msgs;
	private NormalUserFeedAdapter adapter;
	private User user;
	/**
	 * True when viewing your own feed; it picks the request type (passed negated to
	 * GetFeedRequest), the edit button's visibility and the new-message badge.
	 */
	private boolean isMyRoom;
	private static final int COUNT = 20;
	/**
	 * Last page loaded. Only the success callback advances it, so a failed load-more asks for the
	 * same cur_page + 1 again next time.
	 */
	private int cur_page = 1;
	private TextView title_news_count;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msgs = new ArrayList<Message>();
		if(getIntent()!=null)
		{
			user = (User) getIntent().getSerializableExtra("user");
			// With a user extra, ownership is a uid match against the logged-in user; with no
			// extra, the room counts as your own and user is filled in below.
			if(user!=null)
				isMyRoom= (user.uid==LmzApplication.getInstance().getUser_2().uid);
			else
				isMyRoom = true;
		}
		if(user==null)
			user = LmzApplication.getInstance().getUser_2();
		User.updateUser(this,user);
		adapter = new NormalUserFeedAdapter(this,user,msgs,isMyRoom);
		setContentView(R.layout.normal_user_activity);
		mListView = (XListView) findViewById(R.id.normal_user_activity_listview);
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			//快速滑动时暂停图片加载
			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState){
				// Pausing the image fetcher during a fling skips loading images for rows that only
				// flash past; any other scroll state resumes it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    adapter.mImageFetcher.setPauseWork(true);
                } else {
                    adapter.mImageFetcher.setPauseWork(false);
                }
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// The first page is requested with no mid cursor.
		getFeedMessage(1, COUNT, null);	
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
		View title = findViewById(R.id.normal_user_activity_title);
		title_news_count = (TextView) findViewById(R.id.title_news_count);
		// Only when running standalone, not embedded in a parent activity, does it show its own
		// title bar; otherwise the bar is hidden.
		if (getParent() == null) {
			title.setVisibility(View.VISIBLE);
			TextView tx = (TextView) findViewById(R.id.title_text);
			tx.setText(user.name + "的主页");
			ImageView right = (ImageView) findViewById(R.id.title_right_button);
			ImageView left = (ImageView) findViewById(R.id.title_left_button);
			// The edit button is visible only in your own room but keeps its click listener either
			// way.
			left.setVisibility(isMyRoom?View.VISIBLE:View.INVISIBLE);

			left.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit));
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoEdit();
				}
			});
			right.setVisibility(View.VISIBLE);
			right.setBackgroundDrawable(getResources().getDrawable(R.drawable.room_menu_bg));
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenu();
				}
			});
		} else {
			title.setVisibility(View.GONE);
		}
		
	}
	protected void gotoEdit() {
		Intent intent = new Intent();
		intent.setClass(this, AddNewFeedActivity.class);
		// Request code 6 is matched in onActivityResult, which puts the returned message at the
		// top of the list.
		startActivityForResult(intent, 6);
	}
	private void showMenu() {
		// The menu gets the logged-in user, not the viewed user, plus the ownership flag.
		PopMenu popMenu = new PopMenu(this,LmzApplication.getInstance().getUser_2(),isMyRoom,0);
		popMenu.show(R.id.normal_user_activity_xml);
	}
	@Override
	public void onResume() {
		super.onResume();
		// In your own room the adapter's user is reloaded from the application and the badge is
		// updated: a count of 3 shows "3", and 0 hides it.
		if(isMyRoom) 
		{
			adapter.user = LmzApplication.getInstance().getUser_2();
			adapter.notifyDataSetChanged();
			int count = Message.getNewMessageCount(this);
			if(count>0){
				title_news_count.setVisibility(View.VISIBLE);
				title_news_count.setText(""+count);
			}else{
				title_news_count.setVisibility(View.GONE);
			}
		}
	}
	private void refresh() {
		// mAction 0 tells the callback to clear msgs and reset cur_page before adding.
		mAction = 0;
		getFeedMessage(1, COUNT, null);
	}
	private void loadmore() {
		mAction = 1;
		// The mid of the last loaded message is sent as a cursor along with the next page number;
		// it stays null when the list is empty.
		Long mid = null;
		if(msgs.size()!=0)
			mid = msgs.get(msgs.size() - 1).mid;
		getFeedMessage(cur_page + 1, COUNT, mid);
	}
	private void getFeedMessage(int page, int count, Long mid) {
		GetFeedRequest mGetFeedRequest = new GetFeedRequest(page, count,!isMyRoom,user.uid,mid);
		mGetFeedRequest.execute(new ApiResultCallback<RoomHostMessageResponse>() {

			@Override
			public void onSuccess(RoomHostMessageResponse data, String result) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// A full page (at least COUNT, 20) means more may follow, so pull-to-load stays
				// on; a page of 12 turns it off.
				if (data.messages != null && data.messages.size() >= COUNT) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
				mListView.setRefreshTime(LmzApplication.getInstance().getDate(false,
						System.currentTimeMillis() / 1000));
				// With a null message list, msgs and feed_loaded are left unchanged and only the
				// list spinners stop.
				if (data.messages!=null) {
					if (mAction == 0) {
						msgs.clear();
						cur_page = 1;
					} else if (mAction == 1) {
						cur_page++;
					}
					msgs.addAll(data.messages);
					// 1：加载成功
					adapter.feed_loaded = 1;
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onError(int errorCode, String errorMessage) {
				// 2：加载失败
				adapter.feed_loaded = 2;
				adapter.notifyDataSetChanged();
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches need RESULT_OK and a Message in the "message" extra.
		if (RESULT_OK == resultCode && data != null && data.getSerializableExtra("message") != null) {
			Message msg_detail = (Message) data.getSerializableExtra("message");
			if(8==requestCode){
				if(msg_detail.delete){
					for(int i = 0;i<msgs.size();i++)
					{
						// Removes the first entry with a matching mid, then stops scanning.
						if(msg_detail.mid == msgs.get(i).mid)
						{
							msgs.remove(i);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}else if(6==requestCode){
				// The new message is prepended locally without refetching the feed.
				msgs.add(0,msg_detail);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
