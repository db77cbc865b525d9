/*
 * Shows one user's gift screen with three tabs: a grid of gifts that can be sent, a ranked list of
 * fans who sent gifts, and a summary of gifts received. onCreate reads the viewed user from the
 * "user" intent extra, wires the views, and starts both network loads at once. Their callbacks
 * fill list_contribution and list_get, record the load status in c_loaded and g_loaded, and
 * refresh one adapter. Both list tabs share one XListView and one ContributionAdapter that
 * branches on cur_tab, so cur_tab must be set before the adapter is notified.
 */
package com.calrilix.app.lmz.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.common.CommonUtil;
import com.calrilix.app.lmz.data.GiftGetInf;
import com.calrilix.app.lmz.data.GiftSenderInf;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.ConstantValue;
import com.calrilix.app.lmz.net.GiftReceivedRequest;
import com.calrilix.app.lmz.net.GiftReceivedResponse;
import com.calrilix.app.lmz.net.GiftSenderRequest;
import com.calrilix.app.lmz.net.GiftSenderResponse;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.FriendsTabBar;
import com.calrilix.app.lmz.view.FriendsTabBar.OnTabSelected;
import com.calrilix.app.lmz.view.GiftReceivedView;
import com.calrilix.app.lmz.view.SendGiftDialog;
import com.calrilix.app.lmz.view.XListView;
import com.calrilix.app.lmz.view.XListView.IXListViewListener;

import java.util.ArrayList;

public class SendGiftActivity extends AppStateActivity{
	private Context mContext = this;
	/**
	 * Page size asked for on the first contribution load and on each refresh or load-more.
	 */
	private static final int COUNT = 20;
	private FriendsTabBar mFriendsTabBar;
	
	/**
	 * These load states also index the columns of empty_tips: API_NONE shows the loading text,
	 * API_SUCCESS with no rows shows the "nothing yet" text, and API_ERROR shows the retry text.
	 */
	public static final int API_NONE = 0;
	public static final int API_SUCCESS = 1;
	public static final int API_ERROR = 2;
	
	/**
	 * Tab indices follow the order of the titles set in findViews and index the per-tab arrays
	 * below.
	 */
	private static final int TAB_SEND = 0;
	private static final int TAB_CONTRIBUTION = 1;
	private static final int TAB_GET = 2;
	
	private GiftGetInf[] gifts = ConstantValue.GIFTS;
	private User mUser;
	
	private GridView mGridView;
	private XListView mListView;
	
	private ArrayList<GiftSenderInf> list_contribution;
	private ArrayList<GiftGetInf> list_get;
	
	private int cur_tab;
	/**
	 * Load status (API_*) of the contribution and received tabs; both start at API_NONE, which is
	 * 0.
	 */
	private int c_loaded, g_loaded;
	/**
	 * Last contribution page merged into list_contribution; load-more asks for the page after it.
	 */
	private int c_page;
	
	/**
	 * Per-tab state indexed by TAB_*: whether pull-to-load-more is on, plus the first visible
	 * position and its pixel offset, saved so each tab keeps its own scroll.
	 */
	private boolean[] more_enables = new boolean[3];
	private int[] scrollPos = new int[3];
	private int[] scrollTop = new int[3];
	/**
	 * Rows are indexed by tab, then by load status. Row 0 is empty because the send tab uses the
	 * grid and never shows a placeholder.
	 */
	private String[][] empty_tips = new String[][]
	        {{},
	         {"加载中...", "还没有粉丝给TA送礼物", "加载失败，请尝试刷新"},
	         {"加载中...", "TA还没有收到礼物", "加载失败，请尝试刷新"},
	        };
	private ContributionAdapter adapter;
	@SuppressWarnings("deprecation")
	private View initEmptyView(View convertView, int tip_id){
		TextView tx;
		if(convertView == null){
			tx = new TextView(mContext);
			tx.setGravity(Gravity.CENTER);
			tx.setHeight(60);
			tx.setWidth(LayoutParams.MATCH_PARENT);
		}
		else{
			tx = (TextView) convertView;
		}
		tx.setText(empty_tips[cur_tab][tip_id]);
		return tx;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list_contribution = new ArrayList<GiftSenderInf>();
		list_get = new ArrayList<GiftGetInf>();
		adapter = new ContributionAdapter();
		setContentView(R.layout.send_gift_activity);
		mUser = (User)getIntent().getSerializableExtra("user");
		findViews();
		setListeners();
		mGridView.setAdapter(new GiftAdapter());
		mListView.setAdapter(adapter);
		// Both tabs load up front, whichever tab is open, so switching tabs shows data already
		// fetched.
		getGiftContribution(1,COUNT);
		getGiftReceive(1, COUNT);
	}
	
	private void findViews(){
		mGridView = (GridView) findViewById(R.id.send_gift_activity_gridview);
		mListView = (XListView) findViewById(R.id.send_gift_activity_listview);
		TextView mTitle = (TextView) findViewById(R.id.title_text);
		mTitle.setText("赠送礼物");
		ImageView mLeft = (ImageView) findViewById(R.id.title_left_button);
		mLeft.setVisibility(View.INVISIBLE);
		mFriendsTabBar = (FriendsTabBar) findViewById(R.id.send_gift_activity_tab);
		mFriendsTabBar.setTitles(new String[]{"赠送礼物","粉丝贡献榜","收到的礼物"});
	}
	
	private void setListeners(){
		mFriendsTabBar.setOnTabSelectedListener(new OnTabSelected() {
			
			@Override
			public void onSelected(int which) {
				changeTab(which);
			}
		});
		mListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView v, int s) {
				if (s == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
		            // Position is saved only once scrolling stops. The first child's top offset
		            // keeps any partly scrolled row, so the restore in changeTab is exact to the
		            // pixel.
		            scrollPos[cur_tab] = mListView.getFirstVisiblePosition();
		            View c = mListView.getChildAt(0);
		            scrollTop[cur_tab] = (c == null) ? 0 : c.getTop();
		        }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		mListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		
	}
	// mAction: 0 = refresh, 1 = load more
	private void refresh(){
		// The callbacks read mAction to choose between clearing and appending, so it must be set
		// before the request goes out.
		mAction = 0;
		if(cur_tab == TAB_CONTRIBUTION)
			getGiftContribution(1, COUNT);
		else
			getGiftReceive(1,COUNT);
	}
	private void loadMore(){
		mAction = 1;
		// Asks for the page after the last one merged; the success callback moves c_page up once
		// the rows arrive.
		getGiftContribution(c_page+1, COUNT);
	}
	private void changeTab(int tab){
		// Stops any fling and pull indicator before the shared list is switched over to show
		// another tab's data.
		CommonUtil.stopScroll(mListView);
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The adapter reads cur_tab for its count and view types, so it must change before
		// notifyDataSetChanged below.
		cur_tab = tab;
		if(tab == TAB_SEND){
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		}
		else{
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			// Puts back the saved scroll of the tab being shown; a tab never scrolled starts at
			// position 0, offset 0.
			mListView.setSelectionFromTop(scrollPos[cur_tab], scrollTop[cur_tab]);
			adapter.notifyDataSetChanged();
			mListView.setPullLoadEnable(more_enables[cur_tab]);
		}
	}
	private void getGiftContribution(int page,int count){
		GiftSenderRequest mGiftSenderRequest = new GiftSenderRequest(mUser.uid,page,count);
		mGiftSenderRequest.execute(new ApiResultCallback<GiftSenderResponse>(){

			@Override
			public void onSuccess(GiftSenderResponse data, String result) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// A page shorter than 20 means there are no more pages. For example, 13 entries
				// turn load-more off, while exactly 20 leave it on.
				if(data.gift_sender == null || data.gift_sender.size() < 20)
					more_enables[TAB_CONTRIBUTION] = false;
				else
					more_enables[TAB_CONTRIBUTION] = true;
				mListView.setRefreshTime(LmzApplication.getInstance().getDate(false, System.currentTimeMillis() / 1000));
				// A null list leaves the rows and c_page as they were but still marks success, so
				// an empty tab shows the "no fans" text rather than the error text.
				if(data.gift_sender != null){
					if(mAction == 0){
						list_contribution.clear();
						// A refresh starts over at page 1; a load-more moves up one page, so the
						// next loadMore asks for c_page+1.
						c_page = 1;
					}
					else if(mAction == 1)
						c_page ++;
					list_contribution.addAll(data.gift_sender);
				}
				c_loaded = API_SUCCESS;
				adapter.notifyDataSetChanged();
				// Uses the visible tab's flag, so the footer follows whichever tab is on screen,
				// not always the contribution tab.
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
	private void getGiftReceive(int page,int count){
		GiftReceivedRequest mGiftReceivedRequest = new GiftReceivedRequest(mUser.uid);
		mGiftReceivedRequest.execute(new ApiResultCallback<GiftReceivedResponse>(){

			@Override
			public void onSuccess(GiftReceivedResponse data, String result) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setRefreshTime(LmzApplication.getInstance().getDate(false, System.currentTimeMillis() / 1000));
				// On refresh the old gift counts are dropped before the new ones are added;
				// otherwise the new ones are appended.
				if(data.gift_count_by_type != null){
					if(mAction == 0)
						list_get.clear();
				list_get.addAll(data.gift_count_by_type);
				}
				g_loaded = API_SUCCESS;
				adapter.notifyDataSetChanged();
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
	/**
	 * Grid adapter over the fixed gifts array from ConstantValue; each cell is one gift with a
	 * send button.
	 */
	private class GiftAdapter extends BaseAdapter{

		public GiftAdapter() {
			super();
		}
		@Override
		public int getCount() {
			return gifts.length;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LinearLayout.inflate(mContext, R.layout.gift_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.gift_item_icon);
				holder.name = (TextView) convertView.findViewById(R.id.gift_item_name);
				holder.price = (TextView) convertView.findViewById(R.id.gift_item_price);
				holder.send = (Button) convertView.findViewById(R.id.gift_item_send);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final GiftGetInf inf = gifts[position];
			holder.icon.setImageResource(inf.drawable_id);
			holder.name.setText(gifts[position].name);
			holder.price.setText(gifts[position].price+"M币");
			// The listener is set again on every bind, so a recycled cell sends the gift at its
			// current position.
			holder.send.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gotoSendGift(position);
				}
			});
			return convertView;
		}
		private class ViewHolder{
			ImageView icon;
			TextView name,price;
			Button send;
		}
		
	}
	/**
	 * Serves both list tabs. The contribution tab has one row per sender, or one placeholder when
	 * the list is empty. The received tab always has one row: either the placeholder or a single
	 * GiftReceivedView holding the whole list.
	 */
	private class ContributionAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return (cur_tab == TAB_CONTRIBUTION && list_contribution.size() != 0) ? 
					list_contribution.size() : 1;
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
			// Three types: 0 for the placeholder, 1 for the received view and 2 for a contribution
			// row. This stops a recycled view from being cast to the wrong class.
			return 3;
		}
		@Override
		public int getItemViewType(int position) {
			if(cur_tab == TAB_CONTRIBUTION){
				return list_contribution.size() == 0 ? 0 : 2;
			}
			else{
				return list_get.size() == 0 ? 0 : 1;
			}
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(cur_tab == TAB_CONTRIBUTION){
				if(list_contribution.size() == 0)
					return initEmptyView(convertView, c_loaded);
				ContributionHolder c_holder;
				if(convertView == null){
					c_holder = new ContributionHolder();
					convertView = LinearLayout.inflate(mContext, R.layout.account_gift_contribution_item,null);
					c_holder.detail = (TextView) convertView.findViewById(R.id.account_gift_contribution_item_detail);
					c_holder.name = (TextView) convertView.findViewById(R.id.account_gift_contribution_item_name);
					c_holder.rank = (TextView) convertView.findViewById(R.id.account_gift_contribution_item_rank);
					c_holder.icon = (EnhancedImageView) convertView.findViewById(R.id.account_gift_contribution_item_icon);
					convertView.setTag(c_holder);
				}
				else{
					c_holder = (ContributionHolder) convertView.getTag();
				}
				GiftSenderInf inf = list_contribution.get(position);
				// Rank is the 1-based list position, so the order the server returns is the
				// ranking shown.
				c_holder.rank.setText((position + 1)+"");
				c_holder.name.setText(inf.sender.name);
				c_holder.icon.setImageSource(mImageFetcher, inf.sender.icon.small,null,true,0);
				// The remote icon is requested first. When the small icon URL is null or empty, it
				// is overwritten with a default picked by gender.
				if(inf.sender.icon.small == null || inf.sender.icon.small.equals(""))
					c_holder.icon.setImageResource(inf.sender.gender?R.drawable.icon_male:R.drawable.icon_female);
				SpannableString detail = new SpannableString("送出"+inf.gift_count+"礼物，花费"+inf.spend_total+"M币");
				// The pink span runs from the end of the "...花费" prefix to one character before
				// the end. For example, "送出5礼物，花费120M币" has a prefix of 8 characters and a length
				// of 13, so characters 8 to 12 ("120M") are colored and "币" is not.
				detail.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.school_princess_rank_pink)), ("送出"+inf.gift_count+"礼物，花费").length(), detail.length() - 1, Spanned.SPAN_COMPOSING);
				c_holder.detail.setText(detail);
				final User user = inf.sender;
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						gotoTaHome(user);
					}
				});
			}
			else{
				if(list_get.size() == 0)
					return initEmptyView(convertView, g_loaded);
				GiftReceivedView mGiftReceivedView;
				if(convertView == null){
					// One view draws the whole received list, which is why getCount returns 1 on
					// this tab.
					mGiftReceivedView = new GiftReceivedView(SendGiftActivity.this, list_get);
					convertView = mGiftReceivedView;
				}
				else{
					mGiftReceivedView = (GiftReceivedView) convertView;
				}
				mGiftReceivedView.setGifts(list_get);
			}
			return convertView;
		}
		
		private class ContributionHolder{
			private TextView rank, name, detail;
			private EnhancedImageView icon;
		}
		
	}
	private void gotoSendGift(int position){
		// Opens the send dialog for the tapped gift, aimed at the user this screen shows.
		SendGiftDialog dialog = new SendGiftDialog(mContext,gifts[position],mUser);
		dialog.show();
	}
	protected void gotoTaHome(User user) {
		// Tapping one's own entry does nothing. Event members open PrincessRoomActivity and
		// everyone else opens NormalUserRoomActivity, each given the sender as the "user" extra.
		if(mUser.uid != user.uid){
			Intent intent = new Intent();
			if(user.is_event_member)
				intent.setClass(SendGiftActivity.this, PrincessRoomActivity.class);
			else
				intent.setClass(SendGiftActivity.this, NormalUserRoomActivity.class);
			intent.putExtra("user", user);
			startActivity(intent);
		}
	}
}
