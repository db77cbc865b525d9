/*
 * Runs the home screen: a three-page ViewPager of content fragments with a tab bar and underline
 * indicator, plus a left drawer holding a pull-to-refresh XListView whose header switches among
 * four info tabs. Each info tab is filled by one of two paged requests, chosen by whether the
 * current user is an event member. Every reply callback follows the same pattern: mAction decides
 * whether the tab's list is cleared, advanced or only appended to, more_enables records whether a
 * full page came back, and a loaded flag of 1 or 2 tells the adapter about success or failure.
 * Spinners are stopped a moment later by a Timer posting to mHandler. Activity results pass camera
 * or gallery picks through a square crop and then upload the result as the user's icon.
 */
package com.calrilix.app.lmz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.V3HomePagerAdapter;
import com.calrilix.app.lmz.adapter.V3PrincessInfCenterAdapter;
import com.calrilix.app.lmz.data.MemberInf;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.fragments.MyFollowsFeedFt;
import com.calrilix.app.lmz.fragments.MyHomeFt;
import com.calrilix.app.lmz.fragments.SchoolMatchFt;
import com.calrilix.app.lmz.fragments.TotalRankFt;
import com.calrilix.app.lmz.fragments.V3BaseFragment;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetFansListRequest;
import com.calrilix.app.lmz.net.GetFollowRequest;
import com.calrilix.app.lmz.net.GetFollowResponse;
import com.calrilix.app.lmz.net.GetUserInfResponse;
import com.calrilix.app.lmz.net.RoomHostMessageResponse;
import com.calrilix.app.lmz.net.UpdateUserInfRequest;
import com.calrilix.app.lmz.net.V3GetFansVoteRequest;
import com.calrilix.app.lmz.net.V3GetGiftRequest;
import com.calrilix.app.lmz.net.V3GetGiftResponse;
import com.calrilix.app.lmz.net.V3GetJoinEventsRequest;
import com.calrilix.app.lmz.net.V3GetJoinEventsResponse;
import com.calrilix.app.lmz.net.V3GetMyCommentRequest;
import com.calrilix.app.lmz.net.V3GetPushMsgRequest;
import com.calrilix.app.lmz.net.V3GetPushMsgResponse;
import com.calrilix.app.lmz.net.V3GetSendGiftRequest;
import com.calrilix.app.lmz.util.ImageUtil;
import com.calrilix.app.lmz.videocapture.CameraActivity;
import com.calrilix.app.lmz.view.FriendsTabBar;
import com.calrilix.app.lmz.view.PopMenu;
import com.calrilix.app.lmz.view.V3InfCenterHead;
import com.calrilix.app.lmz.view.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener only for the two drawer buttons wired in setlisteners; the other
 * views get their own anonymous listeners.
 */
public class V3HomeActivity extends AppStateActivity implements View.OnClickListener{
	
	/**
	 * Request code whose OK result finishes this activity in onActivityResult; a non-OK result for
	 * it returns without the photo-failure toast.
	 */
	public static final int REQUEST_CODE_SETTING = 10;

	/**
	 * The drawer layout and its left panel; the panel holds the info list, and the back button and
	 * key presses close it.
	 */
	private DrawerLayout mDrawerLayout;
	private LinearLayout drawer;

	/**
	 * Three page fragments in pager order: slot 0 depends on membership, slot 1 is always
	 * TotalRankFt and slot 2 SchoolMatchFt; onPageSelected casts slot 1 to TotalRankFt, so that
	 * slot must keep that type.
	 */
	private Fragment[] content_fts;
	
	/**
	 * Drawer and title controls: inf_back closes the drawer, inf_set opens a PopMenu, title_left
	 * opens the drawer and title_right leads to the camera.
	 */
	private ImageView inf_back;
	private ImageView inf_set;
	private ImageView title_left,title_right;
	private XListView inf;
	
	/**
	 * Draws the header tabs and the list for head.cur_tab, and carries the per-tab loaded flags
	 * that onTabChange reads as 0 for not yet fetched and that the callbacks set to 1 or 2.
	 */
	private V3PrincessInfCenterAdapter inf_adapter;
	
	/**
	 * Backing lists handed to the adapter in bindviews and changed in place by the callbacks:
	 * users for tab 0, messages for tab 1, gifts for tab 2, and events or vote_messages for tab 3
	 * depending on membership.
	 */
	private ArrayList<User> users;
	private ArrayList<com.calrilix.app.lmz.data.Message> gifts;
	private ArrayList<com.calrilix.app.lmz.data.Message> messages;
	private ArrayList<MemberInf> events;
	private ArrayList<com.calrilix.app.lmz.data.Message> vote_messages;
	
	/**
	 * Page size for every info request; a reply shorter than this is treated as the last page.
	 */
	private static final int COUNT = 20;
	/**
	 * Last page loaded per info tab (user tab 0, message tab 1, gift tab 2, vote tab 3); a refresh
	 * reply resets it to 1 and a load-more reply adds one, so the next load-more asks for page
	 * plus one.
	 */
	private int user_page = 1;
	private int message_page = 1;
	private int vote_page = 1;
	private int gift_page = 1;
	
	/**
	 * One flag per info tab, indexed by head.cur_tab, saying whether pull-to-load-more stays on;
	 * all start false until a reply fills a full page.
	 */
	private boolean[] more_enables = new boolean[4];
	
	/**
	 * Read once when the activity is constructed; the membership checks on mUser decide which
	 * request feeds each tab, while other places re-read getUser_2() when they run.
	 */
	private User mUser = LmzApplication.getInstance().getUser_2();
	/**
	 * Stops both the refresh and the load-more indicators; the Timer tasks run on their own
	 * threads and post here so the view calls happen on the thread that created the Handler. The
	 * message's what value is not examined.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			inf.stopLoadMore();
			inf.stopRefresh();
		};
	};
	
	/**
	 * Page navigation: content_tab is the tab bar and tab the underline indicator, both kept in
	 * step with mViewPager by page index.
	 */
	private FriendsTabBar content_tab;
	private V3HomePagerAdapter pagerAdapter;
	private ViewPager mViewPager;
	private UnderlinePageIndicator tab;
	private FragmentManager fm;
	
	/**
	 * Guards updateIcon so a second crop result cannot start another upload while one is running;
	 * both upload callbacks clear it.
	 */
	private boolean icon_isloading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_home_activity);
		
		// The update check is skipped when the launching intent carries update=true; otherwise the
		// listener shows the dialog only for status 0 or 2 and ignores every other status.
		if(!getIntent().getBooleanExtra("update", false)){
			UmengUpdateAgent.update(this);
			// 不自动弹出升级对话框
			UmengUpdateAgent.setUpdateAutoPopup(false);
			// dialog模式下设置该参数，则只在联网是WIFI的情况下才会提示升级对话框，默认为false
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(V3HomeActivity.this, updateInfo);
						break;
					case 2: // none wifi
						UmengUpdateAgent.showUpdateDialog(V3HomeActivity.this, updateInfo);
						break;
					}
				}
			});
		}
		
		// Views must be bound before listeners are attached, because setlisteners uses inf_back,
		// tab, inf_adapter and the others. The first info fetch then fills tab 0 with fans for
		// event members or follows otherwise.
		bindviews();
		setlisteners();
		
		if(mUser.is_event_member){
			getFans(1,COUNT);
		}else{
			getFollows(1, COUNT);
		}
	}
	
	@Override
    public void onResume() {
		super.onResume();
	}
	
	private void bindviews() {
		fm = getSupportFragmentManager();
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_bg, Gravity.START);
		drawer = (LinearLayout)findViewById(R.id.left_drawer);

		boolean is_event_member = LmzApplication.getInstance().getUser_2().is_event_member;
		
		// The array is newly allocated, so every slot is null and the switch always runs; slot 0
		// gets MyHomeFt for members and MyFollowsFeedFt otherwise.
		content_fts = new Fragment[3];
		for(int i=0;i<content_fts.length;i++){
			if(content_fts[i] == null){
				switch(i){
				case 0:
					if(is_event_member){
						content_fts[i] = new MyHomeFt();
					}else{
						content_fts[i] = new MyFollowsFeedFt();
					}
					break;
				case 1:
					content_fts[i] = new TotalRankFt();
					break;
				case 2:
					content_fts[i] = new SchoolMatchFt();
					break;
				}
			}
		}
		
		inf_back = (ImageView)findViewById(R.id.v3_home_inf_back);
		inf_set = (ImageView)findViewById(R.id.v3_home_inf_set);
		inf = (XListView)findViewById(R.id.v3_home_activity_inf_listview);
		users = new ArrayList<User>();
		gifts = new ArrayList<com.calrilix.app.lmz.data.Message>();
		messages = new ArrayList<com.calrilix.app.lmz.data.Message>();
		events = new ArrayList<MemberInf>();
		vote_messages = new ArrayList<com.calrilix.app.lmz.data.Message>();
		inf_adapter = new V3PrincessInfCenterAdapter(this, users,messages,gifts,LmzApplication.getInstance().getUser_2(),events,vote_messages);
		inf.setAdapter(inf_adapter);
		
		content_tab = (FriendsTabBar)findViewById(R.id.v3_home_activity_content_tab);
		// These titles must match the ones given to the pager adapter below, since the tab bar and
		// the pager are linked only by index.
		content_tab.setTitles(new String[]{(is_event_member?"我的历程":"我的关注"),"校花魅力","校花大赛"});
		
		title_right = (ImageView) findViewById(R.id.title_right_button);
		title_right.setImageDrawable(getResources().getDrawable(R.drawable.cameraicon_nor));
		// The camera button is shown only to event members, and its click handler checks
		// membership again.
		if(is_event_member){
			title_right.setVisibility(View.VISIBLE);
		}else{
			title_right.setVisibility(View.GONE);
		}
		title_left = (ImageView) findViewById(R.id.title_left_button);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("校花驾到");
		title.setTextColor(getResources().getColor(R.color.white));
		
		mViewPager = (ViewPager)findViewById(R.id.v3_home_activity_viewpager);
		pagerAdapter = new V3HomePagerAdapter(getSupportFragmentManager(), content_fts,new String[]{(is_event_member?"我的历程":"我的关注"),"校花魅力","校花大赛"});
		mViewPager.setAdapter(pagerAdapter);
		
		tab = (UnderlinePageIndicator)findViewById(R.id.v3_home_activity_pager_title);
		// The indicator is bound to the pager, and setlisteners puts the page-change listener on
		// the indicator, not on the pager.
		tab.setViewPager(mViewPager);
		tab.setFades(false);
		
		// Opens on page 1, the rank page; the tab bar is marked by hand because changeContentTab
		// only moves the pager.
		changeContentTab(1);
		content_tab.setCurselectedTab(1);
	}
	
	private void changeContentTab(int which){
		// Notifies the adapter, then moves to page which; the tab bar follows through
		// onPageSelected when the page actually changes.
		pagerAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(which);
	}
	
	
	
	private void setlisteners() {
		
		inf_back.setOnClickListener(this);
		inf_set.setOnClickListener(this);
		
		tab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int which) {
				content_tab.setCurselectedTab(which);
				if(which == 1){
					((TotalRankFt)content_fts[1]).onResume();
				}else{
					((TotalRankFt)content_fts[1]).onPause();
				}
				if(which == 0){
					if(content_fts[0] instanceof MyFollowsFeedFt){
						((MyFollowsFeedFt)content_fts[0]).onResume();
					}
				}else{
					if(content_fts[0] instanceof MyFollowsFeedFt){
						((MyFollowsFeedFt)content_fts[0]).onPause();
					}
				}
			}
		});
		
		inf_adapter.setOnHeadOperationListener(new V3InfCenterHead.OnHeadOperationListener() {
			
			@Override
			public void onTabChange(int which) {
				inf_adapter.head.cur_tab = which;
				inf_adapter.notifyDataSetChanged();
				inf.setPullLoadEnable(more_enables[inf_adapter.head.cur_tab]);
				// A tab's first fetch is neither a refresh nor a load-more, as in onCreate.
				mAction = NOTHING;
				switch(which){
				case 0:
					if(inf_adapter.users_loaded == 0){
						if(mUser.is_event_member){
							getFans(1, COUNT);
						}else{
							getFollows(1, COUNT);
						}
					}
					break;
				case 1:
					if(inf_adapter.message_loaded == 0){
						if(mUser.is_event_member){
							getMessages(1, COUNT);
						}else{
							getMyComment(1,COUNT);
						}
					}
					break;
				case 2:
					if(inf_adapter.gifts_loaded == 0){
						if(mUser.is_event_member){
							getGifts(1, COUNT);
						}else{
							getSendGift(1, COUNT);
						}
					}
					break;
				case 3:
					if(inf_adapter.event_loaded == 0){
						if(mUser.is_event_member){
							getEvents(1, COUNT);
						}else{
							getFansVote(1, COUNT);
						}
					}
					break;
				}
				
				// After 10 ms, stops any refresh or load-more spinner left running from the
				// previous tab.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 10);
			}
			
			@Override
			public void onIconset() {
				// Opens PopMenu with last argument 1, where the settings button in onClick passes
				// 0.
				new PopMenu(V3HomeActivity.this, LmzApplication.getInstance().getUser_2(), true, 1).show(R.id.drawer_layout);
			}
		});

		// Pull-down maps to reFresh and pull-up to loadMore, and both act on whichever header tab
		// is current.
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
		
		content_tab.setOnTabSelectedListener(new FriendsTabBar.OnTabSelected() {
			
			@Override
			public void onSelected(int which) {
				changeContentTab(which);
			}
		});
		
		title_left.setVisibility(View.VISIBLE);
		title_left.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The left title button opens the drawer that holds the info list.
				mDrawerLayout.openDrawer(drawer);
			}
		});
		
		title_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(LmzApplication.getInstance().getUser_2().is_event_member){
					startActivity(new Intent(V3HomeActivity.this, CameraActivity.class));
				}
			}
		});
	}
	
	private void reFresh(){
		// mAction 0 makes the reply callback clear the tab's list and reset its page to 1.
		mAction = 0;
		getCurTabContent(true);
	}
	
	private void loadMore(){
		// mAction 1 makes the reply callback append and advance the tab's page counter.
		mAction = 1;
		getCurTabContent(false);
	}
	
	/**
	 * Picks the request for the current header tab and membership; a refresh asks for page 1 and a
	 * load-more for the counter plus one, so message_page 2 asks for page 3. The default label
	 * stands before cases 2 and 3, but Java matches cases by label, so default only covers tab 1
	 * and values outside 0 to 3.
	 */
	private void getCurTabContent(boolean fresh){
		switch(inf_adapter.head.cur_tab){
		case 0:
			if(mUser.is_event_member){
				getFans(fresh?1:(user_page+1), COUNT);
			}else{
				getFollows(fresh?1:(user_page+1), COUNT);
			}
			break;
		default:
			if(mUser.is_event_member){
				getMessages(fresh?1:(message_page+1), COUNT);
			}else{
				getMyComment(fresh?1:(message_page+1), COUNT);
			}
			break;
		case 2:
			if(mUser.is_event_member){
				getGifts(fresh?1:(gift_page+1), COUNT);
			}else{
				getSendGift(fresh?1:(gift_page+1), COUNT);
			}
			break;
		case 3:
			if(mUser.is_event_member){
				getEvents(fresh?1:(vote_page+1), COUNT);
			}else{
				getFansVote(fresh?1:(vote_page+1), COUNT);
			}
			break;
		}
	}
	
	/**
	 * 获取参加活动情况
	 * @param page
	 * @param count
	 */
	private void getEvents(int page,int count) {
		// Member source for tab 3; it shares vote_page and event_loaded with getFansVote, the
		// non-member source for the same tab.
		V3GetJoinEventsRequest mEventsRequest = new V3GetJoinEventsRequest(page, count);
		mEventsRequest.execute(new ApiResultCallback<V3GetJoinEventsResponse>() {

			@Override
			public void onSuccess(V3GetJoinEventsResponse data, String result) {
				// Stamps the list's refresh time with the current time in whole seconds,
				// milliseconds divided by 1000.
				inf.setRefreshTime(LmzApplication.getInstance().getDate(false, (new Date().getTime()/1000)));
				if(data.events != null){
					// Load-more stays on only after a full page: with COUNT 20, a reply of 20
					// keeps it on and a reply of 13 turns it off, and a null list also turns it
					// off. The flag is stored under the tab current when the reply arrives.
					if(data.events.size()<COUNT){
						more_enables[inf_adapter.head.cur_tab] = false;
					}else{
						more_enables[inf_adapter.head.cur_tab] = true;
					}
					
					// mAction 0 clears the list and resets the page to 1, mAction 1 advances the
					// page, and any other value, as on a tab's first fetch, appends without
					// touching the counter.
					if(mAction == 0){
						events.clear();
						vote_page = 1;
					}else if(mAction == 1){
						vote_page++;
					}
					events.addAll(data.events);
				}else{
					more_enables[inf_adapter.head.cur_tab] = false;
				}
				// A user in the reply replaces the application's stored user and is passed to the
				// adapter for the header.
				if(data.user != null){
					LmzApplication.getInstance().setUser(data.user);
					inf_adapter.setUser(data.user);
				}
				
				// Flag 1 marks success; the list is redrawn only while tab 3 is showing, otherwise
				// the new rows appear when onTabChange notifies.
				inf_adapter.event_loaded = 1;
				if(inf_adapter.head.cur_tab == 3){
					inf_adapter.notifyDataSetChanged();
				}
				inf.setPullLoadEnable(more_enables[inf_adapter.head.cur_tab]);
				// After 300 ms the Timer posts to mHandler, which stops both spinners on the
				// handler's thread.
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
				// Flag 2 records the failure; onTabChange will not retry it, and the pull-load
				// setting is left unchanged.
				inf_adapter.event_loaded = 2;
				if(inf_adapter.head.cur_tab == 3){
					inf_adapter.notifyDataSetChanged();
				}
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 300);
			}
		});
	}
	
	/**
	 * 获取我的评论
	 * @param page
	 * @param count
	 */
	private void getMyComment(int page,int count) {
		// Non-member source for tab 1; it fills messages and message_page in the same way as
		// getMessages, the member source.
		V3GetMyCommentRequest myCommentRequest = new V3GetMyCommentRequest(page, count);
		myCommentRequest.execute(new ApiResultCallback<RoomHostMessageResponse>() {

			@Override
			public void onSuccess(RoomHostMessageResponse data, String result) {
				inf.setRefreshTime(LmzApplication.getInstance().getDate(false, (new Date().getTime()/1000)));
				if(data.messages != null){
					if(data.messages.size()<COUNT){
						more_enables[inf_adapter.head.cur_tab] = false;
					}else{
						more_enables[inf_adapter.head.cur_tab] = true;
					}
					
					if(mAction == 0){
						messages.clear();
						message_page = 1;
					}else if(mAction == 1){
						message_page++;
					}
					messages.addAll(data.messages);
				}else{
					more_enables[inf_adapter.head.cur_tab] = false;
				}
				if(data.user != null){
					LmzApplication.getInstance().setUser(data.user);
					inf_adapter.setUser(data.user);
				}
				
				inf_adapter.message_loaded = 1;
				if(inf_adapter.head.cur_tab == 1){
					inf_adapter.notifyDataSetChanged();
				}
				inf.setPullLoadEnable(more_enables[inf_adapter.head.cur_tab]);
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
				inf_adapter.message_loaded = 2;
				if(inf_adapter.head.cur_tab == 1){
					inf_adapter.notifyDataSetChanged();
				}
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 300);
			}
		});
	}

	private void getMessages(int page, int count) {
		// Member source for tab 1, with the same page, flag and user handling as getMyComment.
		V3GetPushMsgRequest mV3GetPushMsgRequest = new V3GetPushMsgRequest(page, count);
		mV3GetPushMsgRequest.execute(new ApiResultCallback<V3GetPushMsgResponse>() {
			
			@Override
			public void onSuccess(V3GetPushMsgResponse data, String result) {
				inf.setRefreshTime(LmzApplication.getInstance().getDate(false, (new Date().getTime()/1000)));
				if(data.messages != null){
					if(data.messages.size()<COUNT){
						more_enables[inf_adapter.head.cur_tab] = false;
					}else{
						more_enables[inf_adapter.head.cur_tab] = true;
					}
					
					if(mAction == 0){
						messages.clear();
						message_page = 1;
					}else if(mAction == 1){
						message_page++;
					}
					messages.addAll(data.messages);
				}else{
					more_enables[inf_adapter.head.cur_tab] = false;
				}
				if(data.user != null){
					LmzApplication.getInstance().setUser(data.user);
					inf_adapter.setUser(data.user);
				}
				
				inf_adapter.message_loaded = 1;
				if(inf_adapter.head.cur_tab == 1){
					inf_adapter.notifyDataSetChanged();
				}
				inf.setPullLoadEnable(more_enables[inf_adapter.head.cur_tab]);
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
				inf_adapter.message_loaded = 2;
				if(inf_adapter.head.cur_tab == 1){
					inf_adapter.notifyDataSetChanged();
				}
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 300);
			}
		});
	}

	/**
	 * 获取为他投票的人
	 * @param page
	 * @param count
	 */
	private void getFansVote(int page,int count) {
		// Non-member source for tab 3: it fills vote_messages but, like getEvents, sets
		// event_loaded and uses vote_page, so tab 3 has one loaded flag for both lists.
		V3GetFansVoteRequest mFansVoteRequest = new V3GetFansVoteRequest(page, count);
		mFansVoteRequest.execute(new ApiResultCallback<RoomHostMessageResponse>() {

			@Override
			public void onSuccess(RoomHostMessageResponse data, String result) {
				inf.setRefreshTime(LmzApplication.getInstance().getDate(false, (new Date().getTime()/1000)));
				if(data.messages != null){
					if(data.messages.size()<COUNT){
						more_enables[inf_adapter.head.cur_tab] = false;
					}else{
						more_enables[inf_adapter.head.cur_tab] = true;
					}
					
					if(mAction == 0){
						vote_messages.clear();
						vote_page = 1;
					}else if(mAction == 1){
						vote_page++;
					}
					vote_messages.addAll(data.messages);
				}else{
					more_enables[inf_adapter.head.cur_tab] = false;
				}
				if(data.user != null){
					LmzApplication.getInstance().setUser(data.user);
					inf_adapter.setUser(data.user);
				}
				
				inf_adapter.event_loaded = 1;
				if(inf_adapter.head.cur_tab == 3){
					inf_adapter.notifyDataSetChanged();
				}
				inf.setPullLoadEnable(more_enables[inf_adapter.head.cur_tab]);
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
				inf_adapter.event_loaded = 2;
				if(inf_adapter.head.cur_tab == 3){
					inf_adapter.notifyDataSetChanged();
				}
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 300);
			}
		});
	}

	/**
	 * 获取花房送的花
	 * @param page
	 * @param count
	 */
	private void getSendGift(int page,int count) {
		// Non-member source for tab 2; it shares gifts, gift_page and gifts_loaded with getGifts.
		V3GetSendGiftRequest mGetSendGiftRequest = new V3GetSendGiftRequest(page, count);
		mGetSendGiftRequest.execute(new ApiResultCallback<RoomHostMessageResponse>() {

			@Override
			public void onSuccess(RoomHostMessageResponse data, String result) {
				inf.setRefreshTime(LmzApplication.getInstance().getDate(false, (new Date().getTime()/1000)));
				if(data.messages != null){
					if(data.messages.size()<COUNT){
						more_enables[inf_adapter.head.cur_tab] = false;
					}else{
						more_enables[inf_adapter.head.cur_tab] = true;
					}
					
					if(mAction == 0){
						gifts.clear();
						gift_page = 1;
					}else if(mAction == 1){
						gift_page++;
					}
					gifts.addAll(data.messages);
				}else{
					more_enables[inf_adapter.head.cur_tab] = false;
				}
				if(data.user != null){
					LmzApplication.getInstance().setUser(data.user);
					inf_adapter.setUser(data.user);
				}
				
				inf_adapter.gifts_loaded = 1;
				if(inf_adapter.head.cur_tab == 2){
					inf_adapter.notifyDataSetChanged();
				}
				inf.setPullLoadEnable(more_enables[inf_adapter.head.cur_tab]);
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
				inf_adapter.gifts_loaded = 2;
				if(inf_adapter.head.cur_tab == 2){
					inf_adapter.notifyDataSetChanged();
				}
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 300);
			}
		});
	}

	private void getGifts(int page,int count) {
		// Member source for tab 2, handled the same way as getSendGift.
		V3GetGiftRequest mGetGiftRequest = new V3GetGiftRequest(page, count);
		mGetGiftRequest.execute(new ApiResultCallback<V3GetGiftResponse>() {

			@Override
			public void onSuccess(V3GetGiftResponse data, String result) {
				inf.setRefreshTime(LmzApplication.getInstance().getDate(false, (new Date().getTime()/1000)));
				if(data.messages != null){
					if(data.messages.size()<COUNT){
						more_enables[inf_adapter.head.cur_tab] = false;
					}else{
						more_enables[inf_adapter.head.cur_tab] = true;
					}
					
					if(mAction == 0){
						gifts.clear();
						gift_page = 1;
					}else if(mAction == 1){
						gift_page++;
					}
					gifts.addAll(data.messages);
				}else{
					more_enables[inf_adapter.head.cur_tab] = false;
				}
				if(data.user != null){
					LmzApplication.getInstance().setUser(data.user);
					inf_adapter.setUser(data.user);
				}
				
				inf_adapter.gifts_loaded = 1;
				if(inf_adapter.head.cur_tab == 2){
					inf_adapter.notifyDataSetChanged();
				}
				inf.setPullLoadEnable(more_enables[inf_adapter.head.cur_tab]);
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
				inf_adapter.gifts_loaded = 2;
				if(inf_adapter.head.cur_tab == 2){
					inf_adapter.notifyDataSetChanged();
				}
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 300);
			}
		});
	}

	private void getFans(int page,int count) {
		// Member source for tab 0 and the first fetch from onCreate; unlike the other tabs'
		// callbacks, this one and getFollows never pass a user from the reply to the application
		// or the adapter.
		GetFansListRequest mGetFansListRequest = new GetFansListRequest(page, count);
		mGetFansListRequest.execute(new ApiResultCallback<GetFollowResponse>() {
			
			@Override
			public void onSuccess(GetFollowResponse data, String result) {
				inf.setRefreshTime(LmzApplication.getInstance().getDate(false, (new Date().getTime()/1000)));
				if(data.users != null){
					if(data.users.size()<COUNT){
						more_enables[inf_adapter.head.cur_tab] = false;
					}else{
						more_enables[inf_adapter.head.cur_tab] = true;
					}
					
					if(mAction == 0){
						users.clear();
						user_page = 1;
					}else if(mAction == 1){
						user_page++;
					}
					users.addAll(data.users);
				}else{
					more_enables[inf_adapter.head.cur_tab] = false;
				}
				
				inf_adapter.users_loaded = 1;
				if(inf_adapter.head.cur_tab == 0){
					inf_adapter.notifyDataSetChanged();
				}
				inf.setPullLoadEnable(more_enables[inf_adapter.head.cur_tab]);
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
				inf_adapter.users_loaded = 2;
				if(inf_adapter.head.cur_tab == 0){
					inf_adapter.notifyDataSetChanged();
				}
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 300);
			}
		});
	}
	
	private void getFollows(int page,int count){
		// Non-member source for tab 0, with the same paging and flags as getFans.
		GetFollowRequest mGetFollowRequest = new GetFollowRequest(page, count);
		mGetFollowRequest.execute(new ApiResultCallback<GetFollowResponse>() {
			
			@Override
			public void onSuccess(GetFollowResponse data, String result) {
				inf.setRefreshTime(LmzApplication.getInstance().getDate(false, (new Date().getTime()/1000)));
				if(data.users != null){
					if(data.users.size()<COUNT){
						more_enables[inf_adapter.head.cur_tab] = false;
					}else{
						more_enables[inf_adapter.head.cur_tab] = true;
					}
					
					if(mAction == 0){
						users.clear();
						user_page = 1;
					}else if(mAction == 1){
						user_page++;
					}
					users.addAll(data.users);
				}else{
					more_enables[inf_adapter.head.cur_tab] = false;
				}
				
				inf_adapter.users_loaded = 1;
				if(inf_adapter.head.cur_tab == 0){
					inf_adapter.notifyDataSetChanged();
				}
				inf.setPullLoadEnable(more_enables[inf_adapter.head.cur_tab]);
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
				// Here the spinner timer is scheduled before the flag is set; the order has no
				// effect because the stop runs 300 ms later through the handler.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 300);
				inf_adapter.users_loaded = 2;
				if(inf_adapter.head.cur_tab == 0){
					inf_adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Opens the head-setting screen and spins the camera button about its centre, one turn per
	 * second, played once plus 30 repeats, so about 31 seconds.
	 */
	private void titleRefresh(){
		startActivity(new Intent(this, V3SetHeadActivity.class));
		RotateAnimation ra = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		ra.setDuration(1000);                             //设置动画时间
		ra.setRepeatMode(Animation.RESTART); //设置动画重复模式
		ra.setRepeatCount(30);    //设置重复次数
		title_right.startAnimation(ra);
	}

	@Override
	public void onClick(View v) {
		// The back button acts only while the drawer is open; the settings button opens PopMenu
		// with last argument 0, anchored to the drawer layout.
		if(v.getId() == R.id.v3_home_inf_back && mDrawerLayout.isDrawerOpen(drawer)){
			mDrawerLayout.closeDrawer(drawer);
		}else if(v.getId() == R.id.v3_home_inf_set){
			new PopMenu(this, LmzApplication.getInstance().getUser_2(), true, 0).show(R.id.drawer_layout);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the drawer is open, any key press closes it and is consumed; otherwise default
		// handling runs, so Back leaves the activity only once the drawer is shut.
		if(mDrawerLayout.isDrawerOpen(drawer)){
			mDrawerLayout.closeDrawer(drawer);
			return true;
		}else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result stops here, with the failure toast for every request except the
		// settings one.
		if(resultCode!=Activity.RESULT_OK){
			if(requestCode!=REQUEST_CODE_SETTING){
				Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		
		if (requestCode == 2||requestCode==REQUEST_CODE_SETTING) {
			Bitmap sourcemap = null;
			switch (requestCode) {
			case 0:
				sourcemap = ImageUtil.getSampleBitmap(LmzApplication.getInstance().getTempFile().getPath());
				sourcemap = ImageUtil.scaleToFitFrame(sourcemap, 640f, 960f);
				ImageUtil.compressMap(sourcemap, LmzApplication.getInstance().getTempFile());
				break;
			case 1:
				try {
					sourcemap = ImageUtil.getSampleBitmap(data,this);
					sourcemap = ImageUtil.scaleToFitFrame(sourcemap, 640f, 960f);
					ImageUtil.compressMap(sourcemap, LmzApplication.getInstance().getTempFile());
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// The cropped image in temp file 2 is sampled and then compressed back into the
				// same file before the upload reads it.
				sourcemap = ImageUtil.getSampleBitmap(LmzApplication.getInstance().getTempFile2().getPath());
				ImageUtil.compressMap(sourcemap, LmzApplication.getInstance().getTempFile2());
				break;
			case REQUEST_CODE_SETTING:
				finish();
				break;
			}
			// For code 2 a null bitmap shows the failure toast and skips the upload; for the
			// settings code the activity is already finishing.
			if(sourcemap==null&&requestCode!=REQUEST_CODE_SETTING){
				Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
			}else{
				if (requestCode == 2) {
					gotoPhotoShow();
				}
			}
		} else {
			// Any other OK result, such as camera code 0 or gallery code 1, goes to the crop step
			// with its request code as the source.
			doCropPhoto(requestCode, data);
		}
	}

	/**
	 * Asks the system crop activity for a square 480 by 480 image written to temp file 2, with
	 * request code 2 bringing it back to onActivityResult. Source 0 crops the camera temp file and
	 * source 1 the picked image's URI, so data must be the gallery result intent; any other source
	 * sets no data on the intent.
	 */
	public void doCropPhoto(int from, Intent data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (from == 0) {
			intent.setDataAndType(Uri.fromFile(LmzApplication.getInstance().getTempFile()), "image/*");
		} else if (from == 1) {
			intent.setDataAndType(data.getData(), "image/*");
		}
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputY", 480);
		intent.putExtra("outputX", 480);
		intent.putExtra("scale", true);
		intent.putExtra("output", Uri.fromFile(LmzApplication.getInstance().getTempFile2()));
		startActivityForResult(intent, 2);
	}
	
	private void gotoPhotoShow() {
		updateIcon();
	}
	
	/**
	 * Uploads temp file 2 as the new icon unless an upload is already running. On success the
	 * loading view is dismissed and the guard cleared before the null check, so an empty reply
	 * still releases it; the stored user is then replaced together with the raw result text, and
	 * each page fragment that is a V3BaseFragment is told to redraw with null.
	 */
	private void updateIcon() {
		if(!icon_isloading){
			icon_isloading = true;
			showLoading();
			UpdateUserInfRequest req = new UpdateUserInfRequest();
			byte[] data = ImageUtil.filetobyte(LmzApplication.getInstance().getTempFile2());
			req.icon_data = data;
			// The size sent is the length of the byte array just read from the file.
			req.icon_data_size = data.length;
			req.execute(new ApiResultCallback<GetUserInfResponse>() {
				
				@Override
				public void onSuccess(GetUserInfResponse data, String result) {
					loadingDone();
					icon_isloading = false;
					if(data==null||data.user==null) return;
					LmzApplication.getInstance().setUser(data.user, result);
					if(data.user.icon!=null){
						inf_adapter.setUser(data.user);
					}
					inf_adapter.notifyDataSetChanged();
					Toast.makeText(V3HomeActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
					for(int i=0;i<content_fts.length;i++){
						if(content_fts[i] instanceof V3BaseFragment){
							((V3BaseFragment)content_fts[i]).notifyDataSetChanged(null);
						}
					}
				}
				
				@Override
				public void onError(int errorCode, String errorMessage) {
					icon_isloading = false;
					Toast.makeText(V3HomeActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
					loadingDone();
				}
			});
		}
	}

	/**
	 * Launches the camera with request code 0 and writes the full photo to uri, which
	 * onActivityResult then sends to cropping.
	 */
	private void gotoCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Although declared below gotoCamera, this field is set when the activity is constructed,
	 * before any method runs, to the application's first temp file; doCropPhoto reads that same
	 * file for source 0.
	 */
	private Uri uri = Uri.fromFile(LmzApplication.getInstance().getTempFile());

	/**
	 * Lets the user pick any image with request code 1; the data URI of the returned intent is
	 * what doCropPhoto crops.
	 */
	private void gotoPhoto() {
		Intent intent = new Intent(
				"android.intent.action.PICK");
		intent.setType("image/*");
		startActivityForResult(intent, 1);
	}
}
