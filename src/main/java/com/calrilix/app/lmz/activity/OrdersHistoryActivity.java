/*
 * Lists the logged-in user's recharge orders in a paged pull-to-refresh list. refresh and loadMore
 * set mAction and call getOrderHistory. Its callback replaces or appends to orders, moves
 * cur_page, records loaded and redraws the list. OrdersAdapter shows a single status row while
 * orders is empty, taking its text from empty_tip by loaded. Otherwise it shows one coloured
 * sentence per order, reusing the new-friends item layout with its icon and button hidden.
 */
package com.calrilix.app.lmz.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.Orders;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.OrderHistoryRequest;
import com.calrilix.app.lmz.net.OrderHistoryResponce;
import com.calrilix.app.lmz.view.BottomDivider;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;

public class OrdersHistoryActivity extends AppStateActivity{
	/**
	 * These values of loaded also index empty_tip, so their order must match it: 0 loading, 1 no
	 * records, 2 load failed.
	 */
	public static final int API_NONE = 0;
	public static final int API_SUCCESS = 1;
	public static final int API_ERROR = 2;
	private OrdersAdapter adapter;
	private Context mContext = this;
	private XListView mListView;
	private int cur_page = 1;
	/**
	 * Starts at API_NONE (0), so the empty row reads as loading until the first response arrives.
	 */
	private int loaded;
	private static final int COUNT = 20;
	/**
	 * Indexed by loaded; it must keep three entries in the order of the API_ constants.
	 */
	private String[] empty_tip = { "加载中...", "您还没有充值记录", "加载失败，请尝试刷新" };
	private ArrayList<Orders> orders;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orders = new ArrayList<Orders>();
		setContentView(R.layout.orders_history_activity);
		findViews();
		setListeners();
		adapter = new OrdersAdapter();
		mListView.setAdapter(adapter);
		getOrderHistory(1,COUNT);
	}
	private void findViews() {
		mListView = (XListView) findViewById(R.id.orders_history_activity_listview);
		findViewById(R.id.title_left_button).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.title_text)).setText("充值记录");
	}
	private void setListeners() {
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
	}

	private void refresh() {
		mAction = 0;
		getOrderHistory(1, COUNT);
	}

	private void loadMore() {
		mAction = 1;
		// Asks for the page after cur_page; cur_page itself only moves when the response arrives.
		getOrderHistory(cur_page+1, COUNT);
	}

	private void getOrderHistory(int page,int count) {
		OrderHistoryRequest mOrderHistoryRequest = new OrderHistoryRequest(page,count);
		mOrderHistoryRequest.execute(new ApiResultCallback<OrderHistoryResponce>() {

			@Override
			public void onSuccess(OrderHistoryResponce data, String result) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// A full page of COUNT (20) or more keeps pull-to-load on; anything shorter, or
				// null, turns it off.
				if (data.orders != null && data.orders.size() >= COUNT) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
				mListView.setRefreshTime(LmzApplication.getInstance().getDate(false,
						System.currentTimeMillis() / 1000));
				// A null order list leaves orders unchanged, but loaded still becomes API_SUCCESS,
				// so an empty list then shows the "no records" tip.
				if (data.orders != null) {
					// mAction 0 (refresh) replaces the list and resets to page 1; mAction 1 (load
					// more) appends and advances cur_page.
					if (mAction == 0) {
						orders.clear();
						cur_page = 1;
					} else if (mAction == 1) {
						cur_page++;
					}
					orders.addAll(data.orders);
				}
				loaded = API_SUCCESS;
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onError(int errorCode, String errorMessage) {
				// On error an empty list shows the failure tip, while existing rows stay as they
				// are.
				loaded = API_ERROR;
				adapter.notifyDataSetChanged();
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		});
	
	}
	
	private class OrdersAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// An empty list still reports one row, so the status placeholder is always visible.
			return (orders.size()==0)?1:(orders.size());
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types keep a recycled placeholder TextView from being handed to an order
			// row and the reverse; getViewTypeCount must stay 2 to match.
			return (orders.size()==0)?0:1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the Orders object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (orders.size() == 0)
				return initEmptyView(convertView,loaded);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Reuses the new-friends row layout; only its name TextView is filled in.
				convertView = LinearLayout.inflate(mContext,
						R.layout.new_friends_activity_item, null);
				holder.icon = (EnhancedImageView) convertView
						.findViewById(R.id.new_friends_activity_item_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.new_freinds_activity_item_name);
				holder.relation = (Button) convertView
						.findViewById(R.id.new_friends_activity_item_relation);
				holder.mBottomDivider = (BottomDivider) convertView
						.findViewById(R.id.new_friends_activity_item_divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Orders order = orders.get(position);
			holder.icon.setVisibility(View.GONE);
			holder.relation.setVisibility(View.GONE);
			// The name shown is always the logged-in user's, not read from the order.
			String name = LmzApplication.getInstance().getUser_2().name;
			String time = LmzApplication.getInstance().getDate(false,order.paid_time);		
			// The text is name, " 于 " (3 chars), time, " 充值 " (4 chars), the credits and "M币", and
			// the span offsets below rely on those lengths. With name "Ann", a 5-character time
			// and 50 credits, the spans are 0–3, 3–6, 6–11, 11–15, 15–17 and 17–19.
			SpannableString detail = new SpannableString(name+" 于 "+time+" 充值 " + order.credits_to_buy+"M币");
			detail.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.comment_name)), 0, name.length(),
					Spanned.SPAN_COMPOSING);
			detail.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.school_princess_button_text)),
					name.length(), name.length() + 3, Spanned.SPAN_COMPOSING);
			detail.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.comment_name)), name.length()+3, name.length()+3+time.length(),
					Spanned.SPAN_COMPOSING);
			detail.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.school_princess_button_text)),
					name.length()+3+time.length(), name.length()+3+time.length()+4, Spanned.SPAN_COMPOSING);
			// Only the credit amount, measured by its decimal string length, is coloured pink.
			detail.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.school_princess_rank_pink)),
					name.length()+3+time.length()+4, name.length()+3+time.length()+4+String.valueOf(order.credits_to_buy).length(), Spanned.SPAN_COMPOSING);
			// The last span runs to the end of the text, so it covers the trailing "M币".
			detail.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.comment_name)),
					name.length()+3+time.length()+4+String.valueOf(order.credits_to_buy).length(), detail.length(),
					Spanned.SPAN_COMPOSING);
			holder.name.setText(detail);

			return convertView;

		}
			

	}
	/**
	 * Builds or reuses a centred plain TextView with a height of 60 pixels; tip_id is the loaded
	 * state and must be 0, 1 or 2 to index empty_tip.
	 */
	private View initEmptyView(View convertView,int tip_id){
	    TextView tx;
	    if(convertView==null){
	    	tx = new TextView(mContext);
	    	tx.setGravity(Gravity.CENTER);
	    	tx.setHeight(60);
	    	tx.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
	    }else{
	    	// Any recycled view here is of type 0, so it is the placeholder TextView made above.
	    	tx=(TextView)convertView;
	    }
	    tx.setText(empty_tip[tip_id]);
	    return tx;
	}
	/**
	 * Caches the row's child views in the row tag so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		EnhancedImageView icon;
		TextView name;
		Button relation;
		BottomDivider mBottomDivider;
	}
}
