/*
 * Shows one feed message with its paginated comments and lets the user post, target and delete
 * comments. onCreate reads the message, its mid and its owner from the intent, decides isMyRoom,
 * builds FeedDetailAdapter over the comments list, then requests the message detail and the first
 * page. Pull-to-refresh and load-more set mAction to 0 or 1 before calling getComments, and its
 * success callback uses that value to replace or append and to stop the matching XListView
 * indicator. Keyboard changes reach the bottom bar through mHandler; tapping a comment sets
 * comment_uid_to for the next send, and deletion is offered only when isMyRoom.
 */
package com.calrilix.app.lmz.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.FeedDetailAdapter;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.DeletePhotoRequest;
import com.calrilix.app.lmz.net.GetPhotoCommentRequest;
import com.calrilix.app.lmz.net.GetPhotoDetailRequest;
import com.calrilix.app.lmz.net.RoomHostMessageResponse;
import com.calrilix.app.lmz.net.SendMessageRequest;
import com.calrilix.app.lmz.view.ChatRoomBar;
import com.calrilix.app.lmz.view.DeleteDialog;
import com.calrilix.app.lmz.view.KeyBoardFrameLayout;
import com.calrilix.app.lmz.view.MyDialog;
import com.calrilix.app.lmz.view.SimpleTipDialog;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;
import java.util.Date;

/**
 * 动态详情页面.
 */
public class FeedDetailActivity extends AppStateActivity {
	private KeyBoardFrameLayout kb_ll;
	private ChatRoomBar mBottomBar;

	/**
	 * 评论条.
	 */
	private TextView comment_to;
	/**
	 * Null means a plain comment; set to the tapped comment author's uid and reset to null by
	 * hideCommentTo.
	 */
	private Long comment_uid_to = null;
	private ImageView comment_to_cancel;
	private LinearLayout comment_ll;

	private FeedDetailAdapter mAdapter;
	private XListView mListView;

	private ArrayList<Message> comments;
	/**
	 * Set while a send request is in flight so repeated send taps are dropped until a callback
	 * clears it.
	 */
	private boolean isSending;
	/**
	 * True when no user was passed or the passed user's uid equals the logged-in uid; it gates the
	 * delete dialog.
	 */
	private boolean isMyRoom;

	/** 消息详情 */
	private Message msg;
	private long mid;
	private long login_uid;
	private User mUser;
	/**
	 * Last page loaded: reset to 1 on a refresh success and incremented on a load-more success.
	 */
	private int cur_page;
	/**
	 * Last keyboard state forwarded, so only changes of state reach mHandler.
	 */
	private boolean hasKeyboard;
	private static final int COUNT = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		login_uid = LmzApplication.getInstance().getUser_2().uid;

		comments = new ArrayList<Message>();
		msg = (Message) getIntent().getSerializableExtra("message");
		// An explicit "mid" extra wins; -1 means it was absent, and the message's own mid is used
		// if a message was passed.
		mid = getIntent().getLongExtra("mid", -1);
		if (msg != null && mid == -1) {
			mid = msg.mid;
		}

		mUser = (User) getIntent().getSerializableExtra("user");
		if (mUser == null) {
			isMyRoom = true;
			mUser = LmzApplication.getInstance().getUser_2();
		} else {
			isMyRoom = mUser.uid == LmzApplication.getInstance().getUser_2().uid;
		}

		setContentView(R.layout.feed_detail_activity);

		findViews();
		setListeners();

		mBottomBar.hideView();
		mBottomBar.message.setHint("添加一条评论");

		 // msg may still be null here; getMessageDetail later replaces the adapter's msg and
		 // redraws.
		 mAdapter = new FeedDetailAdapter(this, comments, isMyRoom, mUser,msg);
		 mListView.setAdapter(mAdapter);

		getMessageDetail();
		getComments(1, COUNT);
	}

	private void getMessageDetail() {
		GetPhotoDetailRequest mGetPhotoDetailRequest = new GetPhotoDetailRequest(
				mid);
		mGetPhotoDetailRequest.execute(new ApiResultCallback<Message>() {

			@Override
			public void onSuccess(Message data, String result) {
				msg = data;
				mAdapter.msg = msg;
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
			}
			
		});
	}

	private void getComments(int page, int count) {
		GetPhotoCommentRequest mGetPhotoCommentRequest = new GetPhotoCommentRequest(
				mid, page, count);
		mGetPhotoCommentRequest.execute(new ApiResultCallback<RoomHostMessageResponse>() {

			@Override
			public void onSuccess(RoomHostMessageResponse data, String result) {

				// Load-more stays enabled only when a full page came back: 20 comments means more
				// may exist, 7 means this was the last page.
				if (data.messages != null)
					mListView.setPullLoadEnable(data.messages.size() >= COUNT);
				else
					mListView.setPullLoadEnable(false);

				mListView.setRefreshTime(LmzApplication.getInstance().getDate(
						false, new Date().getTime() / 1000));

				// 0 (refresh) replaces the list and resets cur_page to 1; 1 (load more) appends
				// and advances cur_page.
				if (mAction == 0) {
					cur_page = 1;
					comments.clear();
					mListView.stopRefresh();
				} else if (mAction == 1) {
					cur_page++;
					mListView.stopLoadMore();
				}
				if (data.messages != null)
					comments.addAll(data.messages);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				// Both indicators are stopped because the failing call may have come from either
				// gesture.
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}

		});
	}

	protected void sendMessage(String text) {
		if (isSending) {
			return;
		}
		isSending = true;
		SendMessageRequest req = new SendMessageRequest();
		req.type = 12;
		// Comments are posted to the feed owner's room, tied to the parent message. This uses
		// the known mid, so msg may still be null.
		req.room_id = mUser.uid;
		// Null unless a comment was tapped, which makes this a reply to that comment's author.
		req.uid_to = comment_uid_to;
		req.text = text;
		req.parent_mid = mid;
		req.execute(new ApiResultCallback<Message>() {
			@Override
			public void onSuccess(Message data, String result) {

				isSending = false;
				hideCommentTo();
				data.user_from = LmzApplication.getInstance().getUser_2();
				// The new comment goes to the top of the list, with user_from set to the logged-in
				// user so the adapter can show its author.
				comments.add(0, data);
				mAdapter.notifyDataSetChanged();

				Toast.makeText(FeedDetailActivity.this, "评论成功",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				isSending = false;
				Toast.makeText(FeedDetailActivity.this, "评论失败：" + errorMessage,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void findViews() {
		mListView = (XListView) findViewById(R.id.feed_detail_activity_listview);

		comment_to = (TextView) findViewById(R.id.feed_detail_activity_comment_to);
		comment_to_cancel = (ImageView) findViewById(R.id.feed_detail_activity_comment_to_cancel);
		comment_ll = (LinearLayout) findViewById(R.id.feed_detail_activity_comment_to_ll);
		kb_ll = (KeyBoardFrameLayout) findViewById(R.id.feed_detail_activity_kb_ll);
		mBottomBar = (ChatRoomBar) findViewById(R.id.feed_detail_activity_bottom_bar);

		((TextView) findViewById(R.id.title_text)).setText("动态详情");
		findViewById(R.id.title_left_button).setVisibility(View.INVISIBLE);
	}

	private void setListeners() {
		comment_to_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideCommentTo();
			}
		});

		kb_ll.setOnKeyBoardChangeListener(new KeyBoardFrameLayout.OnKeyBoardChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				// -3: keyboard shown, -2: keyboard hidden
				switch (state) {
				case -2:
					// Repeated callbacks in the same state are ignored; only a change is posted to
					// the handler.
					if (hasKeyboard) {
						hasKeyboard = false;
						mHandler.sendEmptyMessage(-2);
					}
					break;
				case -3:
					if (!hasKeyboard) {
						hasKeyboard = true;
						mHandler.sendEmptyMessage(-3);
					}
					break;
				default:
					break;
				}
			}
		});

		mBottomBar.setOnChatBarOperateLisenter(new ChatRoomBar.ChatBarOperateLisenter() {
			@Override
			public void onSend(String message) {
				// A reply label such as "回复Name：" becomes "@Name：" in front of the typed text;
				// with no target the label is empty and the text is sent as is.
				sendMessage(comment_to.getText()
						.toString().replaceAll("回复", "@") + message);
			}

			@Override
			public void onMoreOperation(int operation) {
			}

			@Override
			public void onGift() {
			}

			@Override
			public void onExpSelected(int exp_ID, String exp_Name) {
				// The emoji image is scaled to twice the chat text size and spans the whole
				// exp_Name text, so the name is inserted at the cursor but drawn as the image.
				Drawable drawable = getResources().getDrawable(exp_ID);
				int size = getResources().getDimensionPixelOffset(
						R.dimen.chat_room_text_size) * 2;
				drawable.setBounds(0, 0, size, size);
				ImageSpan imageSpan = new ImageSpan(drawable);
				SpannableString spannableString = new SpannableString(exp_Name);
				spannableString.setSpan(imageSpan, 0, exp_Name.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				mBottomBar.message.getText().insert(
						mBottomBar.message.getSelectionStart(),
						spannableString);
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

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ids below 2 are treated as non-comment rows; id 2 maps to comments[0], and the
				// bound check skips ids past the end of the list.
				if(id>=2 && id-2 < comments.size()){
					comment_uid_to = comments.get((int) (id - 2)).user_from.uid;
					showCommentTo(comments.get((int) (id - 2)).user_from.name);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(id>=2 && id-2 < comments.size()){
					showDeleteDialog(comments.get(((int) id - 2)
							% comments.size()).mid);
				}
				return true;
			}
		});
	}

	/**
	 * Runs on the main thread: what -3 means the keyboard is shown, any other value means it is
	 * hidden.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == -3) {
				mBottomBar.setKeyBoardState(true);
			} else {
				mBottomBar.setKeyBoardState(false);
			}
		}
	};

	/** 返回键先关闭底部菜单 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open bottom menu and consumes the key; otherwise the default
		// handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && mBottomBar.isOpening) {
			mBottomBar.closeMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void refresh() {
		mAction = 0;
		getComments(1, COUNT);
	}

	private void loadMore() {
		mAction = 1;
		// Asks for the page after cur_page; cur_page advances only on success, so a failed load
		// repeats the same page next time.
		getComments(cur_page + 1, COUNT);
	}

	private void showDeleteDialog(final long mid) {
		// Only the owner sees the dialog; for others the long press is still consumed and nothing
		// happens.
		if (isMyRoom) {
			final DeleteDialog mDeleteDialog = new DeleteDialog(this);
			mDeleteDialog.setOnActionListener(new MyDialog.OnActionListener() {

				@Override
				public void onAction(boolean ok, String text, String action) {
					if (ok) {
						final SimpleTipDialog dialog = new SimpleTipDialog(
								FeedDetailActivity.this);
						dialog.show();
						dialog.setText("评论删除后将无法恢复，确认删除？");
						dialog.setCancelText("确认");
						dialog.setOkText("取消");
						dialog.setOnActionListener(new MyDialog.OnActionListener() {

							@Override
							public void onAction(boolean ok, String text,
									String action) {
								// the "cancel" button is labelled as confirm
								if (!ok) {
									// This mid is the method parameter, the comment's own id, not
									// the feed's mid field.
									DeletePhotoRequest mDeletePhotoRequest = new DeletePhotoRequest(
											mid);
									mDeletePhotoRequest
											.execute(new ApiResultCallback<Message>() {

												@Override
												public void onSuccess(
														Message data,
														String result) {
													// Removes the deleted comment from the shown list
													// and then from local storage through
													// Message.deleteMessage.
													for (int i = 0; i < comments
															.size(); i++) {
														if (mid == comments.get(
																i).mid) {
															comments.remove(i);
															mAdapter.notifyDataSetChanged();
														}
													}
													Message.deleteMessage(
															FeedDetailActivity.this,
															mid);
													Toast.makeText(
															FeedDetailActivity.this,
															"删除成功",
															Toast.LENGTH_SHORT)
															.show();
												}

												@Override
												public void onError(
														int errorCode,
														String errorMessage) {
													Toast.makeText(
															FeedDetailActivity.this,
															errorMessage,
															Toast.LENGTH_SHORT)
															.show();
												}

											});
								}
							}
						});
					}

				}
			});

			mDeleteDialog.show();
		}
	}

	/** 显示评论条 */
	private void showCommentTo(String comment_to) {
		// The label format built here is what onSend rewrites into an "@" prefix.
		this.comment_to.setText("回复" + comment_to + "：");
		this.comment_to.setVisibility(View.VISIBLE);
		comment_to_cancel.setVisibility(View.VISIBLE);
		comment_ll.setVisibility(View.VISIBLE);
	}

	/** 清空输入并隐藏评论条 */
	private void hideCommentTo() {
		// Also clears the typed text, so after a successful send both the input and the reply
		// target are reset.
		mBottomBar.message.setText("");
		comment_ll.setVisibility(View.GONE);
		comment_to.setVisibility(View.GONE);
		comment_to_cancel.setVisibility(View.GONE);
		comment_to.setText("");
		comment_uid_to = null;
	}

}
