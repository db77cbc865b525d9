/*
 * Shows the current user's stored messages in a paged list and lets the user switch push
 * notifications on or off. Each page is read synchronously from local storage by
 * Message.collectMessages and added to msgs, which the adapter and all click handlers index by
 * position. Tapping a row's button marks that message read and opens FeedDetailActivity. Tapping
 * the avatar fetches the sender's profile from the server, saves it and opens one of two room
 * screens. The push button sends the inverted switch value and updates its label only from the
 * value the server returns.
 */
package com.calrilix.app.lmz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.ImageIcon;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetUserInfResponse;
import com.calrilix.app.lmz.net.GetUserInfoRequest;
import com.calrilix.app.lmz.net.UpdateUserInfRequest;
import com.calrilix.app.lmz.util.ExpressionUtil;
import com.calrilix.app.lmz.util.StringUtil;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;

/**
 * The field mAction, read by getMessages, must be set by refresh or loadMore before each call.
 */
public class NewMessageActivity extends AppStateActivity {

	private XListView mListView;
	private MessageAdapter adapter;
	private Button push;
	/**
	 * Backing list for the adapter; list positions passed to jumpToMessage and getUserInfo index
	 * straight into it.
	 */
	private ArrayList<Message> msgs;
	/**
	 * Page size; a page shorter than this turns off load-more.
	 */
	private static final int COUNT = 20;
	/**
	 * Index of the last page appended; loadMore asks for the one after it.
	 */
	private int cur_page;
	private ProgressBar mProgressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msgs = new ArrayList<Message>();
		setContentView(R.layout.new_message_activity);
		findViews();
		setListeners();
		adapter = new MessageAdapter();
		mListView.setAdapter(adapter);
		// Pull-down refresh is turned off here, so paging goes through the load-more footer only.
		mListView.setPullRefreshEnable(false);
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

		// The first page is loaded synchronously before the activity is shown.
		getMessages(0, COUNT);
	}
	
	/**
	 * Reads one page, applies mAction (clear and restart at page 0, or advance cur_page), appends
	 * the rows and lets the page size decide whether load-more stays available.
	 */
	private void getMessages(int page,int count) {
		ArrayList<Message> temp = Message.collectMessages(this, LmzApplication.getInstance().getUser_2().uid, page, count);
		// 0 = refresh, 1 = load more
		if(mAction == 0) {
			msgs.clear();
			cur_page = 0;
		}  else if(mAction == 1) {
			cur_page ++;
		}
		
		msgs.addAll(temp);
		// Example: 20 rows returned keeps load-more enabled; 13 rows disables it.
		mListView.setPullLoadEnable(temp.size()<COUNT? false:true); 
		adapter.notifyDataSetChanged();
		// Both indicators are stopped because either a refresh or a load-more may have started
		// this call.
		mListView.stopLoadMore();
		mListView.stopRefresh();
		
	}
	
	private void refresh() {
		mAction = 0;
		getMessages(0, COUNT);
	}
	
	private void loadMore() {
		mAction = 1;
		// Example: after the first load-more cur_page is 1, so the next load-more requests page 2.
		getMessages(cur_page+1, COUNT);
	}
	
	
	private void findViews() {
		mListView = (XListView)findViewById(R.id.new_message_activity_listview);
		push = (Button)findViewById(R.id.new_message_activity_button);
		TextView tt = (TextView)findViewById(R.id.title_text);
		tt.setText("消息中心");
		findViewById(R.id.title_left_button).setVisibility(View.INVISIBLE);
	
		// The label depends on the current switch state: "关闭" while notifications are on, "打开"
		// while off.
		push.setText(LmzApplication.getInstance().getUser_2().notification_switch ? "关闭" : "打开");
		
		mProgressBar = (ProgressBar)findViewById(R.id.new_message_activity_push_loading);
		// The spinner stays hidden until a toggle request is in flight.
		mProgressBar.setVisibility(View.GONE);
	}
	
	private void setListeners() {
		push.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changePushState();
			}
		});
	}
	
	private void changePushState() {
		mProgressBar.setVisibility(View.VISIBLE);
		UpdateUserInfRequest req = new UpdateUserInfRequest();
		// Sends the opposite of the locally cached switch value; the local copy is not changed
		// until the server answers.
		req.notification_switch = !LmzApplication.getInstance().getUser_2().notification_switch;
		req.execute(new ApiResultCallback<GetUserInfResponse>() {

			@Override
			public void onSuccess(GetUserInfResponse data, String result) {
				// If the response has no user, nothing is changed, but the spinner is still hidden
				// below.
				if(data != null && data.user != null) {
					LmzApplication.getInstance().setUser(data.user,result);
					// Copied into getUser_2 so the next toggle and the button label start from the
					// server's value.
					LmzApplication.getInstance().getUser_2().notification_switch = data.user.notification_switch;
					push.setText(data.user.notification_switch ? "关闭" : "打开");  
					Toast.makeText(NewMessageActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
				}
				mProgressBar.setVisibility(View.GONE);
				
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(NewMessageActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				mProgressBar.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Marks the message read and saves it before leaving, then redraws so the row loses its unread
	 * style.
	 */
	private void jumpToMessage(int which) {
		Intent intent = new Intent(this,FeedDetailActivity.class);
		Message msg = msgs.get(which);
		msg.readed = true;
		Message.updateMessage(this, msg);
		// Types 11 and 12 pass only parent_mid to the detail screen; every other type passes the
		// whole message.
		if(msg.type == 12 || msg.type == 11) {
			intent.putExtra("mid", msg.parent_mid);
		} else {
			intent.putExtra("message", msg);
		}
		startActivity(intent);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Holds the one profile request in flight; a new avatar tap cancels the previous one first.
	 */
	private GetUserInfoRequest mGetUserInfoRequest;
	
	private void getUserInfo(final int which) {
		if(mGetUserInfoRequest != null) {
			mGetUserInfoRequest.cancel();
		}
		mGetUserInfoRequest = new GetUserInfoRequest(msgs.get(which).uid_from);
		mGetUserInfoRequest.execute(new ApiResultCallback<GetUserInfResponse>() {

			@Override
			public void onSuccess(GetUserInfResponse data, String result) {
				if(data == null || data.user == null) {
					return;
				}
				// An ImageIcon with empty strings fills a missing icon or home_bg; the same
				// instance is used for both.
				ImageIcon icon = new ImageIcon();
				icon.small = "";
				icon.middle = "";
				icon.original = "";
				icon.large = "";
				if(data.user.icon == null) {
					data.user.icon = icon;
				}
				if(data.user.home_bg == null) {
					data.user.home_bg = icon;
				}
				User.updateUser(NewMessageActivity.this, data.user);
				// Stored on the message so gotoTaHome, and later row binding, read the fetched
				// profile.
				msgs.get(which).user_from = data.user;
				gotoTaHome(which);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
			}
		});
	}
	
	/**
	 * Event members open PrincessRoomActivity; all other users open NormalUserRoomActivity.
	 */
	private void gotoTaHome(int which) {
		Intent intent = new Intent();
		if(msgs.get(which).user_from.is_event_member) {
			intent.setClass(this, PrincessRoomActivity.class);
		} else {
			intent.setClass(this, NormalUserRoomActivity.class);
		}
		intent.putExtra("user", msgs.get(which).user_from);
		startActivity(intent);
	}
	
	/**
	 * With no messages the adapter reports one placeholder row; the two view types keep that plain
	 * TextView from being recycled as a message row.
	 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Example: 0 messages gives 1 row (the placeholder); 5 messages give 5 rows.
			return msgs.size() == 0 ? 1 : msgs.size();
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
			// Type 0 is the placeholder and type 1 a message row, matching getViewTypeCount of 2.
			return msgs.size() == 0 ? 0 : 1;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = null;
			if(msgs.size() == 0) {
				TextView txt = new TextView(NewMessageActivity.this);
					txt.setText("您还没有收到消息~");
					txt.setGravity(Gravity.CENTER);
					txt.setHeight(60);
					txt.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
					v = txt;
			} else {
				ViewHolder holder;
				// A new row inflates the item layout and caches its child views in a ViewHolder
				// tag for reuse.
				if(convertView == null) {
					holder = new ViewHolder();
					v = LinearLayout.inflate(NewMessageActivity.this, R.layout.new_message_item, null);
					holder.button = (Button)v.findViewById(R.id.new_message_item_button);
					holder.detail = (TextView)v.findViewById(R.id.new_message_item_detail);
					holder.icon = (EnhancedImageView)v.findViewById(R.id.new_message_item_icon);
					v.setTag(holder);
				} else {
					v = convertView;
					holder = (ViewHolder) convertView.getTag();
				}
				
				final Message msg = msgs.get(position);
				final User user = msg.user_from;
				
				holder.icon.setImageSource(mImageFetcher, user.icon.small, null, true, getResources().getDimension(R.dimen.message_list_radius));
				// With no small avatar URL, a gender drawable is shown instead: male when gender
				// is true.
				if(user.icon.small == null || user.icon.small.equals("")) holder.icon.setImageResource(user.gender ? R.drawable.icon_male : R.drawable.icon_female);
				// Text from StringUtil.replaceClientText is passed to ExpressionUtil, which
				// handles each non-greedy square-bracket token such as "[x]".
				holder.detail.setText(ExpressionUtil.getExpressionString(NewMessageActivity.this, StringUtil.replaceClientText(msg,"news"), "\\[.*?\\]"));
				
				holder.button.setText("查看");
				// Listeners are set again on every bind so a recycled row acts on its current
				// position.
				holder.button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					jumpToMessage(position);
					}
				});
				holder.icon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getUserInfo(position);
					}
				});
				
				// Unread messages are bold and black; read ones use normal weight and the other
				// colour.
				holder.detail.getPaint().setFakeBoldText(msg.readed ? false : true);
				holder.detail.setTextColor(getResources().getColor(msg.readed ? R.color.school_princess_button_text : R.color.black));
			}
			return v;
		}
		
		class ViewHolder {
			EnhancedImageView icon;
			TextView detail;
			Button button;
		}
		
	}
	
}
