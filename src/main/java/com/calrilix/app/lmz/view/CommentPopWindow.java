/*
 * Shows a popup holding a ChatRoomBar, with its gift and more buttons hidden, for writing a reply
 * to a given message. Send posts a SendMessageRequest that references the parent message and
 * reports the result to an OnSendListener. KeyBoardFrameLayout keyboard changes are reduced to
 * real transitions through hasKeyboard, then passed via mHandler to the bar's setKeyBoardState. A
 * touch-down on the root view or the back key dismisses the popup.
 */
package com.calrilix.app.lmz.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.SendMessageRequest;

public class CommentPopWindow {

	private Context mContext;
	private PopupWindow mPop;
	private KeyBoardFrameLayout kb_ll;
	private ChatRoomBar mChatRoomBar;
	private com.calrilix.app.lmz.data.Message msg;
	private OnSendListener l;
	/**
	 * Set before a request starts and cleared in both callbacks; while it is true, further sends
	 * are ignored.
	 */
	private boolean isSending;
	/**
	 * Last keyboard state forwarded, so a repeated -3 or -2 is passed on only once.
	 */
	private boolean hasKeyboard;

	public interface OnSendListener {
		public void onSuccess(com.calrilix.app.lmz.data.Message sent_msg, String msg);

		public void onError(int code, String msg);
	}

	public CommentPopWindow(Context context, com.calrilix.app.lmz.data.Message msg_parent) {
		this.mContext = context;
		this.msg = msg_parent;
	}

	public void setOnSendListener(OnSendListener l) {
		this.l = l;
	}

	/**
	 * The context must be an Activity, and xml_id must be a view id in it, used as the popup's
	 * anchor. Each call builds a new popup and replaces mPop.
	 */
	public PopupWindow show(int xml_id) {
		View view = LinearLayout.inflate(mContext, R.layout.v3_comment_popwindow, null);
		// A touch-down that reaches the root view closes the popup.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		kb_ll = (KeyBoardFrameLayout) view.findViewById(R.id.v3_comment_popwindow_kbll);
		mChatRoomBar = (ChatRoomBar) view.findViewById(R.id.v3_comment_popwindow_chatbar);
		mChatRoomBar.hideGift();
		mChatRoomBar.hideMore();
		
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
				Drawable drawable = mContext.getResources().getDrawable(exp_ID);
				// The icon is drawn at twice the chat text size; with a text size of 16 px it is
				// 32 by 32.
				int size = mContext.getResources().getDimensionPixelOffset(R.dimen.chat_room_text_size) * 2;
				drawable.setBounds(0, 0, size, size);
				ImageSpan imageSpan = new ImageSpan(drawable);
				SpannableString spannableString = new SpannableString(exp_Name);
				// The span covers the whole name, so the field's text holds exp_Name while the
				// image is drawn in its place.
				spannableString.setSpan(imageSpan, 0, exp_Name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mChatRoomBar.message.getText().insert(mChatRoomBar.message.getSelectionStart(), spannableString);
			}
		});

		kb_ll.setOnKeyBoardChangeListener(new KeyBoardFrameLayout.OnKeyBoardChangeListener() {

			@Override
			public void onKeyBoardStateChange(int state) {
				// -3: keyboard shown, -2: keyboard hidden
				switch (state) {
				case -3:
					if (!hasKeyboard) {
						hasKeyboard = true;
						// mHandler runs setKeyBoardState on the looper of the thread that created
						// this object.
						mHandler.sendEmptyMessage(-3);
					}
					break;
				case -2:
					if (hasKeyboard) {
						hasKeyboard = false;
						mHandler.sendEmptyMessage(-2);
					}
					break;
				}
			}
		});
		kb_ll.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		// The focusable flag lets the popup take key input and typing.
		mPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPop.setAnimationStyle(R.style.menu_anim_style);
		// With a background set, setOutsideTouchable lets a touch outside the popup dismiss it.
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setOutsideTouchable(true);
		// ADJUST_RESIZE makes the popup resize, not pan, when the soft keyboard opens.
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPop.showAtLocation((View) ((Activity) mContext).findViewById(xml_id), Gravity.CENTER, 0, 0);
		return mPop;
	}

	/**
	 * The reply goes to the parent message's sender: uid_to and room_id both take msg.uid_from,
	 * and parent_mid links it to the parent message.
	 */
	protected void sendMessage(String text) {
		if (!isSending) {
			isSending = true;
			SendMessageRequest req = new SendMessageRequest();
			req.type = 17;
			req.uid_to = msg.uid_from;
			req.room_id = msg.uid_from;
			req.text = text;
			req.parent_mid = msg.mid;
			req.execute(new ApiResultCallback<com.calrilix.app.lmz.data.Message>() {

				@Override
				public void onSuccess(com.calrilix.app.lmz.data.Message data, String result) {
					isSending = false;
					// Before the listener is called, the returned message gets its sender from the
					// application's current user.
					data.user_from = LmzApplication.getInstance().getUser_2();
					if (l != null) {
						l.onSuccess(data, result);
					}
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					isSending = false;
					if (l != null) {
						l.onError(errorCode, errorMessage);
					}
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// -3 marks a shown keyboard; any other code counts as hidden.
			if (msg.what == -3) {
				mChatRoomBar.setKeyBoardState(true);
			} else {
				mChatRoomBar.setKeyBoardState(false);
			}
		}
	};

	public boolean isShowing() {
		return mPop != null ? mPop.isShowing() : false;
	}

	/**
	 * Does nothing if show was never called or the popup is already closed.
	 */
	public void dismiss() {
		if (mPop != null && mPop.isShowing()) {
			mPop.dismiss();
		}
	}
}
