/*
 * Shows the users whose names match the "name" string passed in the launching intent, in a
 * pull-to-refresh list that loads COUNT users per page. Each search reply arrives asynchronously.
 * Its handler reads the inherited mAction flag, set by refresh or loadMore, to decide whether to
 * replace the list and reset the page counter or to append and advance it. Rows open the user's
 * room or toggle following, and a successful toggle sets follow_changed so that pressing back
 * returns RESULT_OK. While the list is empty, the adapter shows one message row chosen by the last
 * search outcome.
 */
package com.calrilix.app.lmz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.Extra;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.ApiResultCallbackWithExtra;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.FollowRequest;
import com.calrilix.app.lmz.net.RankingListResponse;
import com.calrilix.app.lmz.net.SearchFriendsRequest;
import com.calrilix.app.lmz.view.BottomDivider;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;
import java.util.Date;

public class FriendsSearchResultActivity extends AppStateActivity{
	/**
	 * Page size: a reply with fewer users than this turns off pull-to-load-more, since no further
	 * page is expected.
	 */
	private static final int COUNT = 20;
	/**
	 * These values are stored in loaded and double as indexes into empty_tips: 0 is searching, 1
	 * is no results, 2 is failure.
	 */
	private static final int API_NONE = 0;
	private static final int API_SUCCESS = 1;
	private static final int API_ERROR = 2;
	private String name;
	private XListView mListView;
	/**
	 * Last page merged into users; loadMore asks for cur_page + 1, and only a successful load-more
	 * reply advances it.
	 */
	private int cur_page = 1;
	private Context mContext = this;
	private ResultAdapter adapter;
	private ArrayList<User> users;
	private String[] empty_tips = new String[] {
			"搜索中...","很抱歉，没有搜索到相关用户","搜索失败，请尝试刷新"
	};
	/**
	 * Starts at API_NONE (0), so the empty row shows the searching tip until the first reply
	 * arrives.
	 */
	private int loaded;
	private boolean follow_changed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		name = getIntent().getStringExtra("name");
		if(name == null){
			finish();
		}
		users = new ArrayList<>();
		setContentView(R.layout.friends_search_result_activity);
		findViews();
		setListeners();
		adapter = new ResultAdapter();
		mListView.setAdapter(adapter);
		// Fetches the first page at once; meanwhile the empty list shows a single placeholder row.
		searchUsers(1, COUNT);
	}

	private void findViews() {
		mListView = (XListView) findViewById(R.id.friends_search_result_activity_listview);
		findViewById(R.id.title_left_button).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.title_text)).setText("搜索用户");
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
	
	//查看用户主页
	protected void gotoTaHome(int position) {
		User user = users.get(position);
		Intent intent = new Intent();
		// Event members open a different room screen from ordinary users.
		if (user.is_event_member) {
			intent.setClass(mContext, PrincessRoomActivity.class);
		}else {
			intent.setClass(mContext, NormalUserRoomActivity.class);
		}
		intent.putExtra("user", user);
		mContext.startActivity(intent);
	}

	//修改用户关注状态
	protected void changeFollowingState(int position) {
		final User user = users.get(position);
		Extra mExtra = new Extra();
		mExtra.user = user;
		// The extra carries the user and the target state, so the success callback knows what to
		// apply.
		mExtra.follow = !user.is_following;
		// The request is built from the current is_following value, while the extra holds its
		// negation, which is applied only on success.
		FollowRequest mFollowRequest = new FollowRequest(user.uid, user.is_following);
		mFollowRequest.execute(new ApiResultCallbackWithExtra<EmptyResponse>() {
			@Override
			public void onError(int errorCode, String errorMessage, Object extra) {
				Toast.makeText(mContext, "操作失败:"+errorMessage, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(EmptyResponse data, String result, Object extra) {
				follow_changed = true;
				Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
				// Matches by uid rather than by position, because the list may have been refreshed
				// or extended while the request was in flight.
				for (int i = 0; i < users.size(); i++) {
					if(users.get(i).uid == ((Extra)extra).user.uid){
						users.get(i).is_following = ((Extra)extra).follow;
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
		}, mExtra);
	}
	
	//搜索用户
	private void searchUsers(int page, int count) {
		SearchFriendsRequest mSearchFriendsRequest = new SearchFriendsRequest(name, page, count);
		mSearchFriendsRequest.execute(new ApiResultCallback<RankingListResponse>() {
			@Override
			public void onSuccess(RankingListResponse data, String result) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setRefreshTime(LmzApplication.getInstance().getDate(false,
						new Date().getTime() / 1000));
				if (data.users != null) {
					// For example, a reply of 20 users keeps load-more on, while 13 turns it off.
					if (data.users.size() < COUNT) {
						mListView.setPullLoadEnable(false);
					}else {
						mListView.setPullLoadEnable(true);
					}
					// 0: refresh, 1: load more
					if (mAction == 0) {
						// A refresh replaces the whole list and restarts at page 1. A load more
						// (mAction 1) advances cur_page only after its page has arrived, so a
						// failed load-more retries the same page.
						users.clear();
						cur_page = 1;
					}else if (mAction == 1) {
						cur_page++;
					}
					users.addAll(data.users);
				}else {
					// A null users field ends paging and leaves the current list unchanged.
					mListView.setPullLoadEnable(false);
				}
				loaded = API_SUCCESS;
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onError(int errorCode, String errorMessage) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// Errors also turn off load-more, so a pull-to-refresh is the way to retry; an
				// empty list then shows the failure tip.
				mListView.setPullLoadEnable(false);
				loaded = API_ERROR;
				adapter.notifyDataSetChanged();
				Toast.makeText(mContext, "搜索失败："+errorMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The caller gets RESULT_OK only when leaving by the back key after at least one follow
		// change succeeded.
		if (keyCode == KeyEvent.KEYCODE_BACK && follow_changed) {
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void refresh() {
		mAction = 0;
		searchUsers(1, COUNT);
	}
	
	private void loadMore() {
		mAction = 1;
		searchUsers(cur_page+1, COUNT);
	}
	
	private class ResultAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// An empty list still reports one row, so the status message has somewhere to appear.
			return users.size() == 0 ? 1 : users.size();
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
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Two view types keep recycled message rows and user rows from being handed to the
			// wrong branch of getView.
			return users.size() == 0 ? 0 : 1;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (users.size() == 0) {
				TextView textView;
				if (convertView == null) {
					textView = new TextView(mContext);
					convertView = textView;
					textView.setGravity(Gravity.CENTER);
					// setHeight takes pixels, so the message row is 60 px tall on any screen
					// density.
					textView.setHeight(60);
					textView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				}else {
					textView = (TextView) convertView;
				}
				textView.setText(empty_tips[loaded]);
			}else {
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LinearLayout.inflate(mContext, R.layout.new_friends_activity_item, null);
					holder.icon = (EnhancedImageView) convertView.findViewById(R.id.new_friends_activity_item_icon);
					holder.name = (TextView) convertView.findViewById(R.id.new_freinds_activity_item_name);
					holder.relation = (Button) convertView.findViewById(R.id.new_friends_activity_item_relation);
					holder.mBottomDivider = (BottomDivider) convertView.findViewById(R.id.new_friends_activity_item_divider);
					convertView.setTag(holder);
				}else {
					holder = (ViewHolder) convertView.getTag();
				}
				//数据绑定
				User user = users.get(position);
				// Positions are stored as tags because holders are reused; the click listeners
				// read the tag at click time instead of capturing the position.
				holder.relation.setTag(position);
				holder.relation.setBackgroundResource(user.is_following ? R.drawable.friends_unfollow_bg : R.drawable.friends_follow_bg);
				holder.mBottomDivider.setVisibility(View.GONE);
				holder.icon.setTag(position);
				holder.icon.setImageSource(mImageFetcher, user.icon.small, null, true, getResources()
						.getDimension(R.dimen.message_list_radius));
				// When the user has no small icon, a gender placeholder replaces the image.
				if(user.icon.small == null || user.icon.small.equals("")){
					holder.icon.setImageResource(user.gender ? R.drawable.icon_male : R.drawable.icon_female);
				}
				holder.name.setText(user.name);
				holder.relation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeFollowingState((Integer) v.getTag());
					}
				});
				holder.icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoTaHome((Integer) v.getTag());
					}
				});
			}
			return convertView;
		}
	
		/**
		 * Caches a row's child views in its tag, so recycled rows skip findViewById.
		 */
		private class ViewHolder{
			EnhancedImageView icon;
			TextView name;
			Button relation;
			BottomDivider mBottomDivider;
		}
	}
}
