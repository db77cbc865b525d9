/*
 * Serves as the entry screen. It checks for app updates, then either forwards a logged-in user to
 * V3HomeActivity or shows two ranking tabs. When the stored user has no school, it first asks for
 * one through V3SchoolPopWindow. A school picked in the popup is sent with UpdateUserInfRequest,
 * stored on success, and leads home; skipping the popup goes home at once. Swipes on the ViewPager
 * and clicks on the FriendsTabBar drive each other through onPageSelected and changeContentTab.
 */
package com.calrilix.app.lmz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.V3HomePagerAdapter;
import com.calrilix.app.lmz.fragments.SchoolMatchFt;
import com.calrilix.app.lmz.fragments.TotalRankFt;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetUserInfResponse;
import com.calrilix.app.lmz.net.UpdateUserInfRequest;
import com.calrilix.app.lmz.view.FriendsTabBar;
import com.calrilix.app.lmz.view.SwipePage;
import com.calrilix.app.lmz.view.V3SchoolPopWindow;

import java.util.Timer;
import java.util.TimerTask;

public class V3LoginActivity extends ImageActivity {
	public static final int LOGIN_REQUEST = 0;
	public static final int LOGIN_REQUEST_FOGET = 1;
	public static final int LOGIN_REQUEST_AUTH = 2;
	public static final int LOGIN_REQUEST_REGIST = 3;
	private SwipePage mSwipePage;
	private UnderlinePageIndicator mUnderlinePageIndicator;
	private ViewPager mViewPager;
	private TextView title_left;
	private FriendsTabBar content_tab;
	private V3HomePagerAdapter pagerAdapter;
	private TotalRankFt mTotalRankFt;
	private SchoolMatchFt mSchoolMatchFt ;
	/**
	 * Index 0 must hold a TotalRankFt, since onPageSelected casts content_fts[0] to that type;
	 * bindviews replaces this empty array with the two fragments.
	 */
	private Fragment[] content_fts = new Fragment[2];
	public boolean update_has_show = false; // 是否已出现更新提示;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Automatic popup is off, so the listener below decides when showUpdateDialog runs;
		// updates are checked on any network, not only Wi-Fi.
		UmengUpdateAgent.update(this); 
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() { 
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Set on every update result, whatever the status. The null check is needed
				// because this callback may arrive before bindviews has found mSwipePage; in that
				// case only the field records it.
				update_has_show = true;
				if(mSwipePage != null){
					mSwipePage.setUpdateHasShow(update_has_show);
				}
				// Statuses 0 and 2 both show the update dialog; any other status only marks the
				// flag.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(V3LoginActivity.this, updateInfo);
					break;
				case 2:
					UmengUpdateAgent.showUpdateDialog(V3LoginActivity.this, updateInfo);
					break;
				default:
					break;
				}
			}
		});

		setContentView(R.layout.v3_login_activity);
		// With no saved token, none of this runs and the screen stays on the two ranking tabs.
		if(LmzApplication.getInstance().getToken() != null && 
				!TextUtils.isEmpty(LmzApplication.getInstance().getToken())){
			// A missing school object and a missing school name both count as having no school.
			if(LmzApplication.getInstance().getUser_2().school == null || LmzApplication.getInstance().getUser_2().school.school_name == null){
				//弹出选择学校dialog
	            new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						// The Timer fires on a background thread, so it posts to mHandler, which
						// was created on the main thread and opens the popup there 300 ms later.
						mHandler.sendEmptyMessage(1);
					}
				}, 300);
			}else{
				//跳转主页
				gotoHome();
			}
		}
		// finish() inside gotoHome does not end this method, so the views and listeners are still
		// bound after the user is sent home.
		bindviews();
		setlisteners();
	}

	private void showSetSchool() {
		// The popup takes the stored user's gender. Its listener sends a picked school to
		// updateSchool and a skip to gotoHome, while a province pick does nothing.
		mV3SchoolPopWindow = new V3SchoolPopWindow(V3LoginActivity.this,LmzApplication.getInstance().getUser_2().gender);
		mV3SchoolPopWindow.show(R.id.v3_login_xml);
		mV3SchoolPopWindow.setTitle("完善学校信息");
		mV3SchoolPopWindow.setOnSelectListener(new V3SchoolPopWindow.OnSelectListener() {
			@Override
			public void onSchoolSelect(String school_name, int school_id) {
				updateSchool(school_id);
			}

			@Override
			public void onProvSelect(String prov_name, int prov_id) {
			}

			@Override
			public void onJump() {
				if(mV3SchoolPopWindow != null){
					mV3SchoolPopWindow.dismiss();
					}
				gotoHome();
			}});
	}
    private V3SchoolPopWindow mV3SchoolPopWindow;
	/**
	 * Created on the main thread, so it runs there; any message, whatever its what value, opens
	 * the school popup.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showSetSchool();
		}
	};
	/**
	 * Sends only the new school id. On success the returned user replaces the stored one before
	 * going home; on failure only a toast is shown.
	 */
	private void updateSchool(int school_id) {
		UpdateUserInfRequest mUpdateUserInfRequest = new UpdateUserInfRequest();
		mUpdateUserInfRequest.school_id = school_id;
		mUpdateUserInfRequest.execute(new ApiResultCallback<GetUserInfResponse>() {
			@Override
			public void onSuccess(GetUserInfResponse data, String result) {
				LmzApplication.getInstance().setUser(data.user, result);
				Toast.makeText(V3LoginActivity.this, "更新成功", 0).show();
				gotoHome();
			}
			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(V3LoginActivity.this, "更新失败", 0).show();
			}
		});
	}
	/**
	 * Starts the home screen and finishes this one, so Back from home does not return here.
	 */
	private void gotoHome() {
		Intent intent = new Intent(this,V3HomeActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * 登录相关页面成功返回时结束当前页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or any result other than RESULT_OK, leaves the screen open.
		if (requestCode == LOGIN_REQUEST) {
			if (resultCode == Activity.RESULT_OK)
				finish();
		} else if (requestCode == LOGIN_REQUEST_FOGET) {
			if (resultCode == Activity.RESULT_OK)
				finish();
		} else if (requestCode == LOGIN_REQUEST_AUTH) {
			if (resultCode == Activity.RESULT_OK)
				finish();
		}else if (requestCode == LOGIN_REQUEST_REGIST) {
			if (resultCode == Activity.RESULT_OK)
				finish();
		}
	}

	/**
	 * The tab titles and adapter titles list the fragments in the same order as content_fts, so
	 * tab index, page index and array index all match.
	 */
	private void bindviews() {
		mTotalRankFt = new TotalRankFt();
		mSchoolMatchFt = new SchoolMatchFt();
		//隐藏搜索框；
		mTotalRankFt.setSearchEnable(false);
		mSchoolMatchFt.setSearchEnable(false);
	    content_fts = new Fragment[]{mTotalRankFt,mSchoolMatchFt};
		content_tab = (FriendsTabBar) findViewById(R.id.v3_login_activity_content_tab);
		content_tab.setTitles(new String[] { "校花魅力", "校花大赛"});
		title_left = (TextView) findViewById(R.id.v3_login_activity_title_left);
		mSwipePage = (SwipePage) findViewById(R.id.v3_login_activity_swipe_page);
		mViewPager = (ViewPager) findViewById(R.id.v3_login_activity_viewpager);
		pagerAdapter = new V3HomePagerAdapter(getSupportFragmentManager(), content_fts,new String[]{"校花魅力","校花大赛"});
		mViewPager.setAdapter(pagerAdapter);
		mUnderlinePageIndicator = (UnderlinePageIndicator) findViewById(R.id.v3_login_activity_pager_title);
		// The indicator takes over the pager's page-change callbacks, which is why setlisteners
		// attaches its listener to the indicator rather than to the pager.
		mUnderlinePageIndicator.setViewPager(mViewPager);
		mUnderlinePageIndicator.setFades(false);
		// Both calls start the pager and the tab bar on page 0.
		changeContentTab(0);
		content_tab.setCurselectedTab(0);
	}

	private void changeContentTab(int which) {
		// notifyDataSetChanged runs first so the adapter is current before the pager moves to the
		// chosen page.
		pagerAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(which);
	}

	//监听 左右滑动viewpage的事件；
	private void setlisteners() {
		mUnderlinePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int which) {
				// Keeps the tab bar in step with swipes; the tab listener below does the reverse
				// through changeContentTab.
				content_tab.setCurselectedTab(which);
				// The TotalRankFt on page 0 is resumed by hand when shown and paused while any
				// other page is shown.
				if (which == 0) {
					((TotalRankFt) content_fts[0]).onResume();
				} else {
					((TotalRankFt) content_fts[0]).onPause();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// 标签页点击事件
		content_tab.setOnTabSelectedListener(new FriendsTabBar.OnTabSelected() {
			@Override
			public void onSelected(int which) {
				changeContentTab(which);
			}
		});
		title_left.setVisibility(View.VISIBLE);
		// The left title view opens the swipe page, the same action the Back key takes in
		// onKeyDown.
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSwipePage.openSwipePage();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back opens the swipe page only while it is hidden, and then consumes the key. If the
		// swipe page is already shown, if mSwipePage is not bound yet, or for any other key, the
		// default handling runs.
		if(mSwipePage != null && mSwipePage.isShow == false){
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				mSwipePage.openSwipePage();
				handled = true;
			}else{
				handled = super.onKeyDown(keyCode, event);
			}
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
