/*
 * Shows a three-tab friends screen (people followed, fans, and recommended contacts from a bound
 * third-party account) in one pull-to-refresh list whose adapter holds all three lists and
 * switches between them by cur_mode. onCreate requests the first page of every list at once; each
 * reply fills its own list, sets that tab's load-more flag and loaded status, and redraws only if
 * its tab is showing. Refresh and load-more act on the current tab and set the shared mAction,
 * which each reply reads to decide between replacing its list and appending to it. Per-tab scroll
 * positions are saved when scrolling stops and restored on tab switch.
 */
package com.calrilix.app.lmz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.FriendsAdapter;
import com.calrilix.app.lmz.common.CommonUtil;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetFansListRequest;
import com.calrilix.app.lmz.net.GetFollowRequest;
import com.calrilix.app.lmz.net.GetFollowResponse;
import com.calrilix.app.lmz.net.RankingListResponse;
import com.calrilix.app.lmz.view.FindThridFriendsRequest;
import com.calrilix.app.lmz.view.FriendsTabBar;
import com.calrilix.app.lmz.view.MyDialog;
import com.calrilix.app.lmz.view.SimpleTipDialog;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;
import java.util.Date;

public class NewFriendsActivity extends ImageActivity implements View.OnClickListener {

	/**
	 * Page size for every request; a reply with fewer users than this is taken as the last page,
	 * so load-more is switched off for that tab.
	 */
	private static final int COUNT = 50;

	private XListView mListView;
	private ImageView search;
	private EditText search_content;

	/**
	 * The three lists are handed to the adapter in onCreate and changed in place by the callbacks,
	 * so reassigning them would leave the adapter showing the old objects.
	 */
	private ArrayList<User> list_fans;
	private ArrayList<User> list_followings;
	private ArrayList<User> list_recommends;

	private FriendsAdapter adapter;

	/**
	 * Last page loaded per tab; the counter only advances when a load-more reply brings a non-null
	 * user list, so a failed load-more asks for the same page again.
	 */
	private int fo_page = 1;
	private int fa_page = 1;
	private int re_page = 1;

	private FriendsTabBar mFriendsTabBar;

	/**
	 * While false, getRecommends sends nothing and selecting the recommend tab prompts to bind.
	 */
	private boolean bind_state;

	/**
	 * Indexed by tab (0 followings, 1 fans, 2 recommends), like scrollPos and scrollTop.
	 */
	private boolean[] more_enables = new boolean[3];

	private int cur_tab;

	/**
	 * Saved when scrolling goes idle, e.g. row 12 shown 30 px above the top gives scrollPos 12 and
	 * scrollTop -30, restored on return to that tab.
	 */
	private int[] scrollPos = new int[3];
	private int[] scrollTop = new int[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		list_fans = new ArrayList<User>();
		list_followings = new ArrayList<User>();
		list_recommends = new ArrayList<User>();
		adapter = new FriendsAdapter(this, list_followings, list_fans,
				list_recommends);

		// Must be read before the getRecommends call below, which checks it.
		bind_state = CommonUtil.getBindState(1, LmzApplication.getInstance().getUser_2());

		setContentView(R.layout.new_friends_activity);
		findViews();

		setListeners();
		mListView.setAdapter(adapter);

		// The three requests run in parallel; replies may arrive in any order.
		getFans(1, COUNT);
		getFollowings(1, COUNT);
		getRecommends(1, COUNT);
	}

	private void findViews() {
		mListView = (XListView) findViewById(R.id.new_friends_activity_listview);
		search = (ImageView) findViewById(R.id.new_friends_activity_search);
		search_content = (EditText) findViewById(R.id.new_freinds_activity_search_content);
		mFriendsTabBar = (FriendsTabBar) findViewById(R.id.new_friends_activity_tab);
		mFriendsTabBar.setTitles(new String[] { "我关注的", "我的粉丝", "推荐好友" });
	}

	private void setListeners() {
		mFriendsTabBar.setOnTabSelectedListener(new FriendsTabBar.OnTabSelected() {
			@Override
			public void onSelected(int which) {
				changetTab(which);
			}
		});
		search.setOnClickListener(this);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				NewFriendsActivity.this.refresh();
			}

			@Override
			public void onLoadMore() {
				NewFriendsActivity.this.loadMore();
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					scrollPos[cur_tab] = mListView.getFirstVisiblePosition();
					View v = mListView.getChildAt(0);
					// With no child rows, the offset falls back to 0.
					scrollTop[cur_tab] = v == null ? 0 : v.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void changetTab(int tab) {
		// Stops the old tab's fling and indicators so they do not carry over to the new tab.
		CommonUtil.stopScroll(mListView);
		mListView.stopLoadMore();
		mListView.stopRefresh();
		cur_tab = tab;
		// The bind dialog is shown but the tab still switches, so the adapter shows the recommend
		// view underneath.
		if (tab == 2) {
			if (!bind_state)
				gotoBindThird(1);
		}
		resetTab(tab);
	}

	private void resetTab(int tab) {
		adapter.cur_mode = tab;
		adapter.notifyDataSetChanged();
		// Must follow notifyDataSetChanged so the restored position applies to the new tab's rows.
		mListView.setSelectionFromTop(scrollPos[cur_tab], scrollTop[cur_tab]);
		mListView.setPullLoadEnable(more_enables[adapter.cur_mode]);
	}

	private void refresh() {
		// 0 marks a refresh: the reply clears its list and resets its page to 1.
		mAction = 0;
		getCurTabContent(true);
	}

	private void getCurTabContent(boolean refresh) {
		switch (adapter.cur_mode) {
		case 0:
			// Load-more asks for the page after the last loaded one, e.g. fo_page 3 requests page
			// 4.
			getFollowings(refresh ? 1 : fo_page + 1, COUNT);
			break;
		case 1:
			getFans(refresh ? 1 : fa_page + 1, COUNT);
			break;
		case 2:
			getRecommends(refresh ? 1 : re_page + 1, COUNT);
			break;
		}
	}

	private void loadMore() {
		// 1 makes the reply append and advance its page counter.
		mAction = 1;
		getCurTabContent(false);
	}

	private void getFans(int page, int count) {
		GetFansListRequest mGetFansListRequest = new GetFansListRequest(page,
				count);
		mGetFansListRequest.execute(new ApiResultCallback<GetFollowResponse>() {
			@Override
			public void onSuccess(GetFollowResponse data, String result) {
				// The list has one header and one footer, so both are stopped whichever action
				// started the request.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setRefreshTime(LmzApplication.getInstance()
						.getDate(false, new Date().getTime() / 1000));

				if (data.users != null) {
					// more_enables is written at tab 1, the fans tab, whichever tab is shown
					// when the reply arrives.
					if (data.users.size() < COUNT)
						more_enables[1] = false;
					else
						more_enables[1] = true;

					// Any other mAction value appends without changing the page counter.
					if (mAction == 0) {
						list_fans.clear();
						fa_page = 1;
					} else if (mAction == 1) {
						fa_page++;
					}
					list_fans.addAll(data.users);
				} else {
					more_enables[1] = false;
				}

				// Set to 1 on success and 2 on error.
				adapter.fa_loaded = 1;

				if (adapter.cur_mode == 1)
					adapter.notifyDataSetChanged();
				// Applies the shown tab's flag, so a fans reply arriving while another tab is
				// showing leaves that tab's load-more setting unchanged.
				mListView.setPullLoadEnable(more_enables[adapter.cur_mode]);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// On failure the list and page counter keep their previous values.
				adapter.fa_loaded = 2;
				if (adapter.cur_mode == 1) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void getFollowings(int page, int count) {
		GetFollowRequest mGetFollowRequest = new GetFollowRequest(page, count);
		mGetFollowRequest.execute(new ApiResultCallback<GetFollowResponse>() {
			@Override
			public void onSuccess(GetFollowResponse data, String result) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setRefreshTime(LmzApplication.getInstance()
						.getDate(false, new Date().getTime() / 1000));

				// Same handling as the fans reply, for tab 0 and fo_page.
				if (data.users != null) {
					if (data.users.size() < COUNT)
						more_enables[0] = false;
					else
						more_enables[0] = true;

					if (mAction == 0) {
						list_followings.clear();
						fo_page = 1;
					} else if (mAction == 1) {
						fo_page++;
					}
					list_followings.addAll(data.users);
				} else {
					more_enables[0] = false;
				}

				adapter.fo_loaded = 1;

				if (adapter.cur_mode == 0)
					adapter.notifyDataSetChanged();
				mListView.setPullLoadEnable(more_enables[adapter.cur_mode]);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				adapter.fo_loaded = 2;
				if (adapter.cur_mode == 0)
					adapter.notifyDataSetChanged();
			}
		});
	}

	private void getRecommends(int page, int count) {
		// Unbound: only the indicators are stopped; the recommend list and th_loaded keep their
		// values.
		if (!bind_state) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			return;
		}
		FindThridFriendsRequest mFindThridFriendsRequest = new FindThridFriendsRequest(
				1);
		mFindThridFriendsRequest
				.execute(new ApiResultCallback<RankingListResponse>() {
					@Override
					public void onSuccess(RankingListResponse data,
							String result) {
						mListView.stopRefresh();
						mListView.stopLoadMore();
						mListView.setRefreshTime(LmzApplication.getInstance()
								.getDate(false, new Date().getTime() / 1000));

						if (data.users != null) {
							// The recommend tab never offers load-more; each reply is treated as
							// complete.
							more_enables[2] = false;
							if (mAction == 0) {
								list_recommends.clear();
								re_page = 1;
							} else if (mAction == 1) {
								re_page++;
							}
							list_recommends.addAll(data.users);
						} else {
							more_enables[2] = false;
						}

						adapter.th_loaded = 1;

						if (adapter.cur_mode == 2)
							adapter.notifyDataSetChanged();
						mListView
								.setPullLoadEnable(more_enables[adapter.cur_mode]);
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						// -201: third-party authorization expired
						if (errorCode == -201) {
							// Shows a rebind prompt instead of marking the tab as failed.
							showTokenInvaliad();
						} else {
							mListView.stopRefresh();
							mListView.stopLoadMore();
							adapter.th_loaded = 2;
							if (adapter.cur_mode == 2)
								adapter.notifyDataSetChanged();
						}
					}
				});
	}

	private void gotoBindThird(final int type) {
		SimpleTipDialog dialog = new SimpleTipDialog(this);
		dialog.show();
		dialog.setText("绑定新浪微博才能够查看推荐好友哦！");
		dialog.setOkText("绑定");
		dialog.setCancelText("忽略");
		dialog.setOnActionListener(new MyDialog.OnActionListener() {
			@Override
			public void onAction(boolean ok, String content, String extra) {
				// Accepting opens AuthActivity for binding under request code 9; declining marks
				// the tab ignored and redraws.
				if (ok) {
					Intent intent = new Intent(NewFriendsActivity.this,
							AuthActivity.class);
					intent.putExtra("is_bind", true);
					intent.putExtra("type", type);
					startActivityForResult(intent, 9);
				} else {
					adapter.th_loaded = 3; // 用户忽略
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void showTokenInvaliad() {
		SimpleTipDialog dialog = new SimpleTipDialog(this);
		dialog.show();
		dialog.setText("您的授权信息已过期，是否重新绑定?");
		dialog.setOkText("确定");
		dialog.setCancelText("取消");
		dialog.setOnActionListener(new MyDialog.OnActionListener() {
			@Override
			public void onAction(boolean ok, String message, String extra) {
				// Runs whichever button is pressed.
				CommonUtil.changeBindState(1, NewFriendsActivity.this, LmzApplication
						.getInstance().getUser_2(), true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_friends_activity_search:
			gotoSearch();
			break;
		}
	}

	private void gotoSearch() {
		String name = search_content.getText().toString();
		// An empty query shows a hint and opens nothing.
		if (name == null || name.equals("")) {
			Toast.makeText(this, "请输入您要搜索的用户名", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent(this, FriendsSearchResultActivity.class);
		intent.putExtra("name", name);
		// Request code 10 makes the return reload all three lists.
		startActivityForResult(intent, 10);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 9:
				if (data != null) {
					data.getIntExtra("type", 1);
					// The flag is set before changetTab(2) so the bind dialog does not reappear,
					// and getRecommends then sends its request.
					bind_state = true;
					changetTab(2);
					getRecommends(re_page, COUNT);
				}
				break;
			case 10:
				// After returning from search, all three lists are reloaded from page 1, since
				// follow state may have changed; as a refresh, the replies replace them.
				mAction = REFRESH;
				getFans(1, COUNT);
				getFollowings(1, COUNT);
				getRecommends(1, COUNT);
				break;
			}
		}
	}
}
