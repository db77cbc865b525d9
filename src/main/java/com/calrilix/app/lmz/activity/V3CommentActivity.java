/*
 * Shows the replies to the one message passed as the "message" extra, loads them COUNT at a time,
 * and lets the user post new replies. In getComments, mAction decides whether a response replaces
 * comments and resets cur_page or appends to them and advances it. isLoading allows one request at
 * a time, and both callbacks stop the list indicators through mHandler after 300 ms. A reply can
 * be sent from the ChatRoomBar through sendMessage or from the CommentPopWindow, and both success
 * paths insert the new Message at the top and raise the adapter's count. Keyboard show and hide
 * events from the KeyBoardFrameLayout are filtered through hasKeyboard and passed to the bar
 * through mChatHandler.
 */
package com.calrilix.app.lmz.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.V3CommentAdapter;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetPhotoCommentRequest;
import com.calrilix.app.lmz.net.RoomHostMessageResponse;
import com.calrilix.app.lmz.net.SendMessageRequest;
import com.calrilix.app.lmz.view.ChatRoomBar;
import com.calrilix.app.lmz.view.CommentPopWindow;
import com.calrilix.app.lmz.view.KeyBoardFrameLayout;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 回复
 * 
 */
public class V3CommentActivity extends ImageActivity implements View.OnClickListener {

	private V3CommentAdapter mAdapter;
	private XListView mListView;
	/**
	 * The message whose replies are shown; getComments, sendMessage, the adapter and the pop
	 * window all read it.
	 */
	private Message msg;
	private ArrayList<Message> comments;
	private ImageView back;
	private int cur_page = 1;
	private GetPhotoCommentRequest mGetPhotoCommentRequest;
	private static final int COUNT = 20;
	private boolean isLoading = false;
	/**
	 * Last known keyboard state, used to pass on only real changes.
	 */
	private boolean hasKeyboard ;
	public  CommentPopWindow mCommentPopWindow ;
	private ChatRoomBar mChatRoomBar;
	private KeyBoardFrameLayout kb_ll;
	/**
	 * True while a send is in flight; sendMessage ignores new sends until a callback clears it.
	 */
	private boolean isSending;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent() != null){
			msg = (Message) getIntent().getSerializableExtra("message");
		}
		
		setContentView(R.layout.v3_comment_activity);
		bindViews();
		setListeners();
		comments = new ArrayList<Message>();
		mAdapter = new V3CommentAdapter(this, comments, msg);
		mListView.setAdapter(mAdapter);
		getComments(1, COUNT);
	}
	@Override
	public void onPause(){
		super.onPause();
		// The adapter is told of pause and resume so it can follow the activity's lifecycle.
		mAdapter.onActivityStop();
	}
	@Override
	public void onResume(){
		super.onResume();
		mAdapter.onActivityStart();
	}
	
	private void bindViews() {
		kb_ll = (KeyBoardFrameLayout) findViewById(R.id.v3_comment_activity_kbll);
		mListView = (XListView) findViewById(R.id.v3_comment_activity_listview);
		back = (ImageView) findViewById(R.id.v3_comment_activity_back);
		// The pop window gets the same message, so its replies go under the same parent.
		mCommentPopWindow = new CommentPopWindow(this,msg) ;
		mChatRoomBar = (ChatRoomBar) findViewById(R.id.v3_comment_activity_bottom_bar);
		// The bar starts hidden.
		mChatRoomBar.hideView();
		
	}
	public void showSendComment(){

		mCommentPopWindow.show(R.id.v3_comment_activity_root) ;
	
	}
	
	private void setListeners() {
		mChatRoomBar.setOnChatBarOperateLisenter(new ChatRoomBar.ChatBarOperateLisenter() {
			
			@Override
			public void onSend(String message) {
				sendMessage(message);
			}
			
			@Override
			public void onMoreOperation(int operation) {
			}
			
			@Override
			public void onGift() {
			}
			@Override
			public void onExpSelected(int exp_ID, String exp_Name) {
				// Builds a square image twice the chat text size, for example 32 by 32 px for a 16
				// px size, and spans it over the whole expression name. The text keeps the name
				// while the image is shown, and the result is inserted at the cursor.
				Drawable drawable =  getResources().getDrawable(exp_ID);
				int size = getResources().getDimensionPixelOffset(R.dimen.chat_room_text_size)*2;
				drawable.setBounds(0, 0, size , size);
				ImageSpan imageSpan = new ImageSpan(drawable);
				SpannableString spannableString = new SpannableString(exp_Name);
                spannableString.setSpan(imageSpan, 0, exp_Name.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mChatRoomBar.message.getText().insert(mChatRoomBar.message.getSelectionStart(), spannableString);
			}
		});
		
		kb_ll.setOnKeyBoardChangeListener(new KeyBoardFrameLayout.OnKeyBoardChangeListener() {
			
			@Override
			public void onKeyBoardStateChange(int state) {
				  switch (state) {
				  // keyboard hidden
				  case -2:
					if(hasKeyboard){
						hasKeyboard = false;
						// Posting through mChatHandler sends one message per real change, since
						// repeated reports of the same state are filtered above.
						mChatHandler.sendEmptyMessage(-2);
					}
				  break;
				  // keyboard shown
				  case -3:
					if(!hasKeyboard){
						hasKeyboard = true ;
						mChatHandler.sendEmptyMessage(-3);
					}
				  break;
				  }
			}
		});
		mCommentPopWindow.setOnSendListener(new CommentPopWindow.OnSendListener() {
			
			@Override
			public void onSuccess(Message data, String rawdata) {
				// Position 0 puts the new reply at the top of the list.
				comments.add(0, data);
				mAdapter.addCommentCount();
				mAdapter.notifyDataSetChanged();
				// Closes the pop window only after a successful send; on error it stays open so
				// the text can be sent again.
				if (mCommentPopWindow != null && mCommentPopWindow.isShowing()) {
					mCommentPopWindow.dismiss();
				}
			}
			
			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(V3CommentActivity.this, "评论失败:" + errorMessage, Toast.LENGTH_SHORT)
				.show();
			}
		});
		back.setOnClickListener(this);
		 mListView.setXListViewListener(new XListView.IXListViewListener() {
             @Override
             public void onRefresh() {
                     reFresh();
             }
             @Override
             public void onLoadMore() {
            	 loadMore();
             }
		 });
	}
	private void reFresh() {
        mAction = 0 ;
        getComments(1, COUNT);

	}
	private void loadMore() {
        mAction = 1 ;
        getComments(cur_page+1, COUNT);
	}
	
	private void getComments(int page,int count){
		if(!isLoading){
			isLoading = true ;
			// msg.mid picks the message whose replies are loaded.
			mGetPhotoCommentRequest = new GetPhotoCommentRequest(msg.mid, page, count);
			mGetPhotoCommentRequest.execute(new ApiResultCallback<RoomHostMessageResponse>() {
				@Override
				public void onError(int errorCode, String errorMessage) {
					Toast.makeText(V3CommentActivity.this, errorMessage, Toast.LENGTH_SHORT)
					.show();
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(1);
						}
					}, 300);
					// 2 marks a failed load for the adapter; the comments already shown are kept.
					mAdapter.api_state = 2;
					mAdapter.notifyDataSetChanged();
					isLoading = false ;

				}
				@Override
				public void onSuccess(RoomHostMessageResponse data, String rawdata) {
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(1);
						}
					}, 300);

					mListView.setRefreshTime(LmzApplication.getInstance()
							.getDate(false, (new Date().getTime()+0) / 1000));
					// Stays false when messages is null; then comments and cur_page are left as
					// they were.
					boolean more_enable = false ;
				    if(data.messages != null){
				    	// A full page of 20 turns load-more on, and fewer, for example 7, turns it
				    	// off.
				    	more_enable = data.messages.size() < 20 ? false : true ;
						// mAction is read when the response arrives, not when the request was
						// made.
						if (mAction == 0) {
							comments.clear();
							cur_page = 1;
						} else if (mAction == 1) {
							cur_page++;
						}
						comments.addAll(data.messages);
				    }
					mAdapter.api_state = 1;
					mAdapter.notifyDataSetChanged();
					mListView.setPullLoadEnable(more_enable);
					isLoading = false ;
				}
			});
		}
	}
	
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    mListView.stopLoadMore();
                    mListView.stopRefresh();
            };
    };
    
    @SuppressLint("HandlerLeak")
	private Handler mChatHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// -3 turns the bar's keyboard state on, and any other what value turns it off.
			if(msg.what == -3){
				mChatRoomBar.setKeyBoardState(true);
			}else{
				mChatRoomBar.setKeyBoardState(false);
			}
		};
	};
	protected void sendMessage(String message) {
		if (!isSending) {
			// Cleared in both callbacks, so a failed send does not block later sends.
			isSending = true;
			SendMessageRequest req = new SendMessageRequest();
			req.type = 17;
			// Both the recipient and the room are the original message's sender, and parent_mid
			// ties the reply to that message.
			req.uid_to = msg.uid_from;
			req.room_id = msg.uid_from;
			req.text = message;			
			req.parent_mid = msg.mid;		
			req.execute(new ApiResultCallback<Message>() {

				@Override
				public void onSuccess(Message data, String rawdata) {
					isSending = false;
					// Fills user_from with LmzApplication's getUser_2() before the row is shown.
					data.user_from = LmzApplication.getInstance().getUser_2();
					// The adapter shares msg, so this counts the new reply once for both.
					comments.add(0,data);
					mAdapter.addCommentCount();
					mAdapter.notifyDataSetChanged();
					Toast.makeText(V3CommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
					// Clears the input and hides the keyboard only after success, so failed text
					// can be sent again.
					mChatRoomBar.message.setText("");
					mChatRoomBar.hideKeyBoard();
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					isSending = false;
					Toast.makeText(V3CommentActivity.this, errorMessage,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v3_comment_activity_back:
			finish();
			break;
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDealt = false ;
		// When the bar's menu is open, Back closes it and the event is consumed; otherwise the
		// default Back handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && mChatRoomBar.isOpening){
			mChatRoomBar.closeMenu();
			isDealt = true;
		}else{
			isDealt = super.onKeyDown(keyCode, event);
		}
		return isDealt;
	}
}
