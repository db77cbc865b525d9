/*
 * Chat input bar that forwards gift, send, expression and "more" actions to a
 * ChatBarOperateLisenter. The expression panel and the more grid are toggled so that at most one
 * is open, and isOpening is recomputed after every change. isMyRoom picks the gift icon and the
 * icon set in the more grid; setCurRoom rebuilds the child views for a new value.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.util.Utils;

public class ChatRoomBar extends LinearLayout {

	/**
	 * The limit is checked with Utils.calculateLength, not with the raw character count.
	 */
	private static final int MAX_COUNT = 140;
	private boolean isMyRoom;
	private ChatRoomBar.ChatBarOperateLisenter l;
	private Context mContext;

	private Button send;
	private Button gift;
	private Button more;

	private Button expression;
	public EditText message;

	private GridView more_grid;
	private ExpressionView exp;

	private Resources res;

	/**
	 * True while the expression panel or the more grid is visible; only resetOpenState updates it.
	 */
	public boolean isOpening = false;

	/**
	 * The bar's own click and selection listeners call these methods, and each call is skipped
	 * while no listener is set.
	 */
	public interface ChatBarOperateLisenter {

		public void onGift();

		public void onSend(String string);

		public void onMoreOperation(int operation);

		public void onExpSelected(int exp_ID, String exp_Name);
	}

	public void setOnChatBarOperateLisenter(ChatBarOperateLisenter l) {
		this.l = l;
	}

	/**
	 * The grid position passed to onMoreOperation indexes this array, so the order here fixes the
	 * operation numbers 0 to 2 for a room owner.
	 */
	private int[] more_operate_icon_Host = { R.drawable.chat_room_bar_photo_bg, R.drawable.chat_room_bar_idwantlist_bg,
			R.drawable.chat_room_bar_sale_bg };

	/**
	 * Guest counterpart, giving positions 0 and 1.
	 */
	private int[] more_operate_icon_Guest = { R.drawable.chat_room_bar_more_private_msg_bg,
			R.drawable.chat_room_bar_idwant_bg };

	/**
	 * The XML constructor leaves isMyRoom false, so the guest icons apply until setCurRoom is
	 * called.
	 */
	public ChatRoomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public ChatRoomBar(Context context, boolean isMyRoom) {
		super(context);
		this.isMyRoom = isMyRoom;
		this.init(context);
	}

	public void hideOperate() {
		exp.setVisibility(GONE);
		more_grid.setVisibility(GONE);
	}
	
	/**
	 * The listener field l is not touched, so the new views keep reporting to the same listener.
	 */
	public void setCurRoom(boolean isMyRoom) {
		this.isMyRoom = isMyRoom;
		// The old set of child views goes before chatroom_bar is inflated again for the new room.
		removeAllViews();
		this.init(mContext);
	}

	public void hideView() {
		gift.setVisibility(GONE);
		more.setVisibility(GONE);
	}
	
	public void hideMore(){
		more.setVisibility(GONE);
	}
	
	public void hideGift(){
		gift.setVisibility(GONE);
	}

	/**
	 * Inflates chatroom_bar into this view and binds every child field; the other methods use
	 * these fields, so they need init to have run first.
	 */
	private void init(Context context) {
		this.mContext = context;
		res = mContext.getResources();
		LinearLayout view = (LinearLayout) LinearLayout.inflate(mContext, R.layout.chatroom_bar, this);

		gift = (Button) view.findViewById(R.id.chatroom_bar_giftbutton);
		send = (Button) view.findViewById(R.id.chatroom_bar_sendbutton);
		more = (Button) view.findViewById(R.id.chatroom_bar_morebutton);
		expression = (Button) view.findViewById(R.id.chatroom_bar_expressionbutton);
		message = (EditText) view.findViewById(R.id.chatroom_bar_chatmessage);
		more_grid = (GridView) view.findViewById(R.id.chatroom_more_grid);
		exp = (ExpressionView) view.findViewById(R.id.chatroom_bar_expression);

		// In the owner's own room this button shows a private-message icon, but a click still
		// calls onGift.
		if (isMyRoom) {
			gift.setBackgroundDrawable(res.getDrawable(R.drawable.chat_room_bar_private_msg_icon_bg));
		} else {
			gift.setBackgroundDrawable(res.getDrawable(R.drawable.chat_room_bar_gift_icon_bg));
		}

		message.addTextChangedListener(new TextWatcher() {

			private int editStart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Trims characters before the cursor one at a time until the measured length is within
			// MAX_COUNT. The watcher is removed during the trim so that its own deletes do not
			// call it again.
			@Override
			public void afterTextChanged(Editable s) {
				editStart = message.getSelectionStart();
				editEnd = message.getSelectionEnd();
				message.removeTextChangedListener(this);
				while (Utils.calculateLength(s.toString()) > MAX_COUNT) {
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				}
				// Puts the cursor back where the trimmed text ends.
				message.setSelection(editStart);
				message.addTextChangedListener(this);
			}
		});

		gift.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null)
					l.onGift();
			}
		});

		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends only non-empty text; the field is not cleared here.
				if (l != null && message.getText().toString() != "" && !TextUtils.isEmpty(message.getText().toString()))
					l.onSend(message.getText().toString());
			}
		});

		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMoreOperate();
			}
		});

		expression.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeExpOperate();
			}
		});

		exp.setOnExpSelectLisener(new ExpressionView.ExpSelectLisener() {

			@Override
			public void onExpSelectLisener(int exp_ID, String exp_Name) {
				if (l != null)
					l.onExpSelected(exp_ID, exp_Name);
			}
		});

		// The adapter reads isMyRoom on every call, so the item count follows the current room
		// type.
		more_grid.setAdapter(new MoreOprateAdapter());
		more_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (l != null)
					l.onMoreOperation(arg2);
			}
		});
	}

	private class MoreOprateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return isMyRoom ? more_operate_icon_Host.length : more_operate_icon_Guest.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell is a bottom_button layout showing the icon at that position in the current
			// set.
			View view = LinearLayout.inflate(mContext, R.layout.bottom_button, null);
			ImageView img = (ImageView) view.findViewById(R.id.bottom_button_img);
			if (isMyRoom) {
				img.setImageDrawable(mContext.getResources().getDrawable(more_operate_icon_Host[position]));
			} else {
				img.setImageDrawable(mContext.getResources().getDrawable(more_operate_icon_Guest[position]));
			}

			return view;
		}
	}

	/**
	 * A visibility of 0 is View.VISIBLE. Opening the expression panel also hides the keyboard and
	 * the more grid, so only one panel shows.
	 */
	private void changeExpOperate() {
		if (exp.getVisibility() == 0) {
			exp.setVisibility(GONE);
		} else {
			hideKeyBoard();
			more_grid.setVisibility(GONE);
			exp.setVisibility(VISIBLE);
		}
		resetOpenState();
	}

	/**
	 * Mirror of changeExpOperate, with the more grid as the panel being toggled.
	 */
	private void changeMoreOperate() {
		if (more_grid.getVisibility() == 0) {
			more_grid.setVisibility(GONE);
		} else {
			hideKeyBoard();
			exp.setVisibility(GONE);
			more_grid.setVisibility(VISIBLE);
		}
		resetOpenState();
	}

	public void closeMenu() {
		more_grid.setVisibility(GONE);
		exp.setVisibility(GONE);
		resetOpenState();
	}

	private void resetOpenState() {
		if (more_grid.getVisibility() == 0 || exp.getVisibility() == 0) {
			isOpening = true;
		} else {
			isOpening = false;
		}
	}

	/**
	 * Uses this view's window token, with HIDE_NOT_ALWAYS, to close the soft keyboard.
	 */
	public void hideKeyBoard() {
		InputMethodManager inputMng = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMng.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * When the keyboard shows, both panels close. When it hides, the panels stay as they are and
	 * only isOpening is recomputed.
	 */
	public void setKeyBoardState(boolean isShow) {
		if (isShow) {
			exp.setVisibility(GONE);
			more_grid.setVisibility(GONE);
		}
		resetOpenState();
	}
}
