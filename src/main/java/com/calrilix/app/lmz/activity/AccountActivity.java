/*
 * Shows the signed-in user's account screen. It has a header with balance and total spending, a
 * link to order history, a recharge dialog, and a pull-to-refresh list with three gift tabs: sent
 * gifts, fan contributions and received gifts. onCreate starts all three requests at once, and
 * each callback fills only its own list, page counter, load state and more-flag before redrawing
 * the one shared adapter, which builds rows for cur_tab. Pull-to-refresh and load-more set mAction
 * and re-request only the current tab; the callbacks read mAction to decide whether to clear the
 * list or append to it. Switching tabs restores that tab's saved scroll position and its load-more
 * flag.
 */
package com.calrilix.app.lmz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.common.CommonUtil;
import com.calrilix.app.lmz.data.GiftGetInf;
import com.calrilix.app.lmz.data.GiftSenderInf;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.ConstantValue;
import com.calrilix.app.lmz.net.GiftReceivedRequest;
import com.calrilix.app.lmz.net.GiftReceivedResponse;
import com.calrilix.app.lmz.net.GiftSenderRequest;
import com.calrilix.app.lmz.net.GiftSenderResponse;
import com.calrilix.app.lmz.net.GiftSentRequest;
import com.calrilix.app.lmz.net.RoomHostMessageResponse;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.FriendsTabBar;
import com.calrilix.app.lmz.view.GiftReceivedView;
import com.calrilix.app.lmz.view.RechargeDialog;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;

/**
 * 我的账户
 */
public class AccountActivity extends AppStateActivity implements View.OnClickListener {

	private TextView balance;
	private TextView consumption;
	private TextView record;
	/**
	 * One backing list per tab; the adapter reads whichever one cur_tab selects.
	 */
	private ArrayList<GiftSenderInf> list_contribution;
	private ArrayList<GiftGetInf> list_get;
	private ArrayList<Message> list_send;
	private GiftListAdapter adapter;
	private XListView mListView;
	/**
	 * Tab indices also index tips, more_enables, scrollPos and scrollTop, and serve as the
	 * adapter's view types 0 to 2 for data rows.
	 */
	private static final int GIFT_TAB_SEND = 0;
	private static final int GIFT_TAB_CONTRIBUTION = 1;
	private static final int GIFT_TAB_GET = 2;
	private int cur_tab;
	/**
	 * Each load state holds API_NONE, API_SUCCESS or API_ERROR and is used directly as the column
	 * index into tips.
	 */
	private int g_loaded, s_loaded, c_loaded;
	public static final int API_NONE = 0;
	public static final int API_SUCCESS = 1;
	public static final int API_ERROR = 2;
	private static final int COUNT = 20;
	/**
	 * Rows are indexed by tab and columns by load state: loading, empty and failed. For example, a
	 * failed sent-gifts request sets s_loaded to API_ERROR, and the placeholder then shows
	 * tips[0][2].
	 */
	private String[][] tips = {
			{ "加载中...", "您还没有赠送礼物", "加载失败，请尝试刷新" },
			{ "加载中...", "您还没有收到礼物", "加载失败，请尝试刷新" },
			{ "加载中...", "您还没有收到礼物", "加载失败，请尝试刷新" } };
	/**
	 * The highest page loaded so far for each tab; load-more asks for this value plus one.
	 */
	private int g_page = 1;
	private int s_page = 1;
	private int c_page = 1;
	/**
	 * Per-tab flag that is set when the last reply held at least 20 entries, which allows pulling
	 * up for another page.
	 */
	private boolean[] more_enables = new boolean[3];
	private User mUser;
	/**
	 * Saved when scrolling stops and restored in changeGiftTab, so each tab keeps its own scroll
	 * position.
	 */
	private int[] scrollPos = new int[3];
	private int[] scrollTop = new int[3];
	private FriendsTabBar mFriendsTabBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUser = LmzApplication.getInstance().getUser_2();
		list_contribution = new ArrayList<GiftSenderInf>();
		list_get = new ArrayList<GiftGetInf>();
		list_send = new ArrayList<Message>();
		adapter = new GiftListAdapter();
		setContentView(R.layout.account_activity);
		findViews();
		setListeners();
		mListView.setAdapter(adapter);
		// The three requests run concurrently and may finish in any order; each one touches only
		// its own tab's state. The count of 20 matches the threshold the callbacks use to enable
		// load-more.
		getGiftContribution(1, 20);
		getGiftReceive();
		getGiftSend(1, 20);
	}

	protected void loadMore() {
		// mAction 1 tells the callback to advance the page counter and append to the list instead
		// of replacing it.
		mAction = 1;
		getCurTabContent(false);
	}

	protected void refresh() {
		mAction = 0;
		getCurTabContent(true);
	}

	/**
	 * For example, on the contribution tab with c_page at 3, load-more requests page 4 and refresh
	 * requests page 1. The received tab takes no page argument and is always fetched whole.
	 */
	private void getCurTabContent(boolean isRefresh) {
		switch (cur_tab) {
		case GIFT_TAB_CONTRIBUTION:
			getGiftContribution(isRefresh ? 1 : c_page + 1, 20);
			break;
		case GIFT_TAB_GET:
			getGiftReceive();
			break;
		case GIFT_TAB_SEND:
		default:
			getGiftSend(isRefresh ? 1 : s_page + 1, 20);
			break;
		}
	}

	/**
	 * Builds the single placeholder row; tip_id is the tab's load state. Recycled views can be
	 * cast to TextView because getItemViewType gives every placeholder type 3.
	 */
	private View initEmptyView(View convertView, int tip_id) {
		TextView tx = null;
		if (convertView == null) {
			tx = new TextView(this);
			tx.setGravity(Gravity.CENTER);
			// setHeight takes pixels; the width of -1 is passed through unchanged.
			tx.setHeight(60);
			tx.setWidth(-1);
		} else {
			tx = (TextView) convertView;
		}
		tx.setText(tips[cur_tab][tip_id]);
		return tx;
	}

	private void findViews() {
		mListView = ((XListView) findViewById(R.id.account_activity_listview));
		balance = ((TextView) findViewById(R.id.account_activity_balance));
		// The span starts at index 5 because the prefix "账户余额：" is five characters long, so only
		// the amount and "M币" are coloured. For example, credits of 120 colour "120M币".
		SpannableString balanceSS = new SpannableString("账户余额："
				+ mUser.credits + "M币");
		balanceSS.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.school_princess_rank_pink)), 5, balanceSS.length(),
				256);
		balance.setText(balanceSS);
		consumption = ((TextView) findViewById(R.id.account_activity_consumption));
		SpannableString consumptionSS = new SpannableString("已经花费："
				+ mUser.wealth_point + "M币");
		consumptionSS.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.school_princess_rank_pink)), 5,
				consumptionSS.length(),
				256);
		consumption.setText(consumptionSS);
		record = ((TextView) findViewById(R.id.account_activity_record));
		((TextView) findViewById(R.id.title_text)).setText("我的账户");
		ImageView title_right = (ImageView) findViewById(R.id.title_right_button);
		title_right.setOnClickListener(this);
		title_right.setVisibility(View.VISIBLE);
		mFriendsTabBar = ((FriendsTabBar) findViewById(R.id.account_activity_tab));
		mFriendsTabBar.setTitles(new String[] { "送出的礼物", "粉丝贡献榜", "收到的礼物" });
		// Only the tab bar calls changeGiftTab, so while the bar is hidden cur_tab stays on the
		// sent-gifts tab.
		if (!mUser.is_event_member)
			mFriendsTabBar.setVisibility(View.GONE);
	}

	private void setListeners() {
		record.setOnClickListener(this);
		mFriendsTabBar.setOnTabSelectedListener(new FriendsTabBar.OnTabSelected() {

			@Override
			public void onSelected(int which) {
				changeGiftTab(which);
			}
		});
		// Pulling down calls refresh and pulling up calls loadMore; both act only on the current
		// tab.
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
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is SCROLL_STATE_IDLE. Recording the first visible row and its top offset
				// in pixels lets changeGiftTab return to the exact same spot.
				if (scrollState == 0) {
					scrollPos[cur_tab] = mListView.getFirstVisiblePosition();
					View v = mListView.getChildAt(0);
					// getChildAt returns null when the list has no children, so the offset falls
					// back to 0.
					scrollTop[cur_tab] = (v == null) ? 0 : v.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void getGiftReceive() {
		GiftReceivedRequest mGiftReceivedRequest = new GiftReceivedRequest(
				LmzApplication.getInstance().getUser_2().uid);
		mGiftReceivedRequest
				.execute(new ApiResultCallback<GiftReceivedResponse>() {

					@Override
					public void onSuccess(GiftReceivedResponse data, String result) {
						mListView.stopRefresh();
						mListView.stopLoadMore();
						if (data.gift_count_by_type != null
								&& data.gift_count_by_type.size() >= 20)
							more_enables[GIFT_TAB_GET] = true;
						else
							more_enables[GIFT_TAB_GET] = false;
						mListView.setRefreshTime(LmzApplication.getInstance()
								.getDate(false,
										System.currentTimeMillis() / 1000));
						// A null list leaves the existing entries and page counter untouched, but
						// the tab is still marked loaded. The counts come whole, not paged, so
						// each reply replaces the list.
						if (data.gift_count_by_type != null) {
							list_get.clear();
							if (mAction == 0) {
								g_page = 1;
							} else if (mAction == 1) {
								g_page++;
							}
							list_get.addAll(data.gift_count_by_type);
						}
						g_loaded = API_SUCCESS;
						adapter.notifyDataSetChanged();
						// Load-more is enabled from the flag of the tab on screen, not this
						// reply's tab, because the reply may arrive while another tab is shown.
						mListView.setPullLoadEnable(more_enables[cur_tab]);
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						g_loaded = API_ERROR;
						adapter.notifyDataSetChanged();
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}
				});
	}

	private void getGiftSend(int page, int count) {
		// Unlike the other two requests, this one sends no uid, only the page and count.
		GiftSentRequest mGiftSendedRequest = new GiftSentRequest(page, count);
		mGiftSendedRequest.execute(new ApiResultCallback<RoomHostMessageResponse>() {

			@Override
			public void onSuccess(RoomHostMessageResponse data, String result) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (data.messages != null && data.messages.size() >= 20)
					more_enables[GIFT_TAB_SEND] = true;
				else
					more_enables[GIFT_TAB_SEND] = false;
				mListView.setRefreshTime(LmzApplication.getInstance().getDate(
						false, System.currentTimeMillis() / 1000));
				// Refresh clears the list and resets s_page to 1, while load-more advances s_page
				// and appends. With null messages the list is kept as is, but s_loaded still
				// becomes API_SUCCESS, so an empty list shows the "none yet" tip.
				if (data.messages != null) {
					if (mAction == 0) {
						list_send.clear();
						s_page = 1;
					} else if (mAction == 1) {
						s_page++;
					}
					list_send.addAll(data.messages);
				}
				s_loaded = API_SUCCESS;
				adapter.notifyDataSetChanged();
				mListView.setPullLoadEnable(more_enables[cur_tab]);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				// Of the three tabs, only the sent-gifts request shows its error as a toast.
				Toast.makeText(AccountActivity.this, errorMessage,
						Toast.LENGTH_SHORT).show();
				s_loaded = API_ERROR;
				adapter.notifyDataSetChanged();
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		});
	}

	private void getGiftContribution(int page, int count) {
		GiftSenderRequest mGiftSenderRequest = new GiftSenderRequest(
				LmzApplication.getInstance().getUser_2().uid, page, count);
		mGiftSenderRequest.execute(new ApiResultCallback<GiftSenderResponse>() {

			@Override
			public void onSuccess(GiftSenderResponse data, String result) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (data.gift_sender != null && data.gift_sender.size() >= 20)
					more_enables[GIFT_TAB_CONTRIBUTION] = true;
				else
					more_enables[GIFT_TAB_CONTRIBUTION] = false;
				mListView.setRefreshTime(LmzApplication.getInstance().getDate(
						false, System.currentTimeMillis() / 1000));
				// Follows the same clear-or-append rule as the sent-gifts callback, keyed on
				// mAction.
				if (data.gift_sender != null) {
					if (mAction == 0) {
						list_contribution.clear();
						c_page = 1;
					} else if (mAction == 1) {
						c_page++;
					}
					list_contribution.addAll(data.gift_sender);
				}
				c_loaded = API_SUCCESS;
				adapter.notifyDataSetChanged();
				mListView.setPullLoadEnable(more_enables[cur_tab]);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				c_loaded = API_ERROR;
				adapter.notifyDataSetChanged();
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_activity_record:
			gotoRecordActivity();
			break;
		case R.id.title_right_button:
			gotoRechargeActivity();
			break;
		}
	}

	private void gotoRechargeActivity() {
		RechargeDialog dialog = new RechargeDialog(this);
		dialog.show();
	}

	private void gotoRecordActivity() {
		startActivity(new Intent(this, OrdersHistoryActivity.class));
	}

	private class GiftListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count never drops below 1, so the loading, empty or failed placeholder always
			// has a row. The received tab is always one row because a single GiftReceivedView
			// shows the whole list.
			int count = 1;
			switch (cur_tab) {
			case GIFT_TAB_CONTRIBUTION:
				count = list_contribution.size() == 0 ? 1 : list_contribution
						.size();
				break;
			case GIFT_TAB_GET:
				count = 1;
				break;
			case GIFT_TAB_SEND:
			default:
				count = list_send.size() == 0 ? 1 : list_send.size();
				break;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Four view types: the three tab row layouts plus the placeholder, matching the values
			// getItemViewType returns.
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			// Data rows return the tab index and placeholders return 3. This way the ListView only
			// recycles views of the same kind, and the casts to SendHolder, GiftReceivedView or
			// TextView hold.
			int viewType = 3;
			switch (cur_tab) {
			case GIFT_TAB_CONTRIBUTION:
				viewType = list_contribution.size() == 0 ? 3 : cur_tab;
				break;
			case GIFT_TAB_GET:
				viewType = list_get.size() == 0 ? 3 : cur_tab;
				break;
			case GIFT_TAB_SEND:
			default:
				viewType = list_send.size() == 0 ? 3 : cur_tab;
				break;
			}
			return viewType;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			switch (cur_tab) {
			case GIFT_TAB_CONTRIBUTION:
				return getContributionView(position, convertView, parent);
			case GIFT_TAB_GET:
				return getGetView(position, convertView, parent);
			case GIFT_TAB_SEND:
			default:
				return getSendView(position, convertView, parent);
			}
		}

		private View getSendView(int position, View convertView,
				ViewGroup parent) {
			if (list_send.size() == 0) {
				return initEmptyView(convertView, s_loaded);
			}
			SendHolder s_holder = null;
			if (convertView == null) {
				s_holder = new SendHolder();
				convertView = LinearLayout.inflate(AccountActivity.this,
						R.layout.account_gift_send_item, null);
				s_holder.detail = (TextView) convertView
						.findViewById(R.id.account_gift_send_item_detail);
				s_holder.icon = (EnhancedImageView) convertView
						.findViewById(R.id.account_gift_send_item_icon);
				convertView.setTag(s_holder);
			} else {
				s_holder = (SendHolder) convertView.getTag();
			}
			Message msg = list_send.get(position);
			// The gift is chosen from the price through GiftGetInf.getIndex, reduced modulo 6; the
			// icon and the name use the same index.
			s_holder.icon
					.setImageResource(ConstantValue.GIFT_DRAWABLES_TRANSPARENT[GiftGetInf
							.getIndex(msg.price) % 6]);
			SpannableString detailSS = new SpannableString("您送给"
					+ msg.user_to.name
					+ ConstantValue.GIFT_NAMES[GiftGetInf.getIndex(msg.price)
							% 6]);
			// The prefix "您送给" is three characters, so the span covers exactly the recipient's
			// name. For example, a name of "Ann" gives the range [3, 6).
			detailSS.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.school_princess_rank_pink)), 3,
					msg.user_to.name.length() + 3,
					256);
			s_holder.detail.setText(detailSS);
			return convertView;
		}

		private class SendHolder {
			EnhancedImageView icon;
			TextView detail;
		}

		private View getGetView(int position, View convertView, ViewGroup parent) {
			if (list_get.size() == 0) {
				return initEmptyView(convertView, g_loaded);
			}
			GiftReceivedView mGiftReceivedView = null;
			if (convertView == null) {
				mGiftReceivedView = new GiftReceivedView(AccountActivity.this,
						list_get);
				convertView = mGiftReceivedView;
			} else {
				mGiftReceivedView = (GiftReceivedView) convertView;
			}
			// The list is passed to both newly built and recycled views, so a reused view shows
			// the current entries.
			mGiftReceivedView.setGifts(list_get);
			return convertView;
		}

		private View getContributionView(int position, View convertView,
				ViewGroup parent) {
			if (list_contribution.size() == 0) {
				return initEmptyView(convertView, c_loaded);
			}
			ContributionHolder c_holder = null;
			if (convertView == null) {
				c_holder = new ContributionHolder();
				convertView = LinearLayout.inflate(AccountActivity.this,
						R.layout.account_gift_contribution_item, null);
				c_holder.detail = (TextView) convertView
						.findViewById(R.id.account_gift_contribution_item_detail);
				c_holder.name = (TextView) convertView
						.findViewById(R.id.account_gift_contribution_item_name);
				c_holder.rank = (TextView) convertView
						.findViewById(R.id.account_gift_contribution_item_rank);
				c_holder.icon = (EnhancedImageView) convertView
						.findViewById(R.id.account_gift_contribution_item_icon);
				convertView.setTag(c_holder);
			} else {
				c_holder = (ContributionHolder) convertView.getTag();
			}
			GiftSenderInf inf = list_contribution.get(position);
			// The rank is the row position plus one, so it follows the order of the list.
			c_holder.rank.setText((position + 1) + "");
			c_holder.name.setText(inf.sender.name);
			c_holder.icon.setImageSource(mImageFetcher,
					inf.sender.icon.small, null, true, 0);
			// When the sender has no small icon URL, a gender drawable replaces it; gender true
			// picks the male icon.
			if (inf.sender.icon.small == null
					|| inf.sender.icon.small.equals(""))
				c_holder.icon
						.setImageResource(inf.sender.gender ? R.drawable.icon_male
								: R.drawable.icon_female);
			SpannableString detailSS = new SpannableString("送出" + inf.gift_count
					+ "礼物，花费" + inf.spend_total + "M币");
			// Given "送出" + count + "礼物，花费" + total + "M币", the span starts after 2 + digits + 5
			// characters and ends one before the last. For example, count 12 and total 300 give a
			// 14-character string with span [9, 13), which colours "300M".
			detailSS.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.school_princess_rank_pink)), 7 + String
							.valueOf(inf.gift_count).length(),
					detailSS.length() - 1,
					256);
			c_holder.detail.setText(detailSS);
			final User user = inf.sender;
			// The listener is set again on every bind, so a recycled row opens the profile of its
			// current sender.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoTaHome(user);
				}
			});
			return convertView;
		}

		private class ContributionHolder {
			TextView rank;
			EnhancedImageView icon;
			TextView name;
			TextView detail;
		}
	}

	protected void gotoTaHome(User user) {
		// Tapping yourself does nothing.
		if (mUser.uid == user.uid)
			return;
		Intent intent = new Intent();
		if (user.is_event_member)
			intent.setClass(this, PrincessRoomActivity.class);
		else
			intent.setClass(this, NormalUserRoomActivity.class);
		// Putting the user in the Intent requires User to be Parcelable or Serializable.
		intent.putExtra("user", user);
		startActivity(intent);
	}

	private void changeGiftTab(int tab) {
		// Any fling and any pending refresh or load-more indicator are stopped first, so they do
		// not carry over to the next tab.
		CommonUtil.stopScroll(mListView);
		mListView.stopLoadMore();
		mListView.stopRefresh();
		// cur_tab must change before the scroll restore and notifyDataSetChanged, since the
		// adapter's count, view types and rows all read it.
		cur_tab = tab;
		mListView
				.setSelectionFromTop(scrollPos[cur_tab], scrollTop[cur_tab]);
		adapter.notifyDataSetChanged();
		mListView.setPullLoadEnable(more_enables[cur_tab]);
	}

}
