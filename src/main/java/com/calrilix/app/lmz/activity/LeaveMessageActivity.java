/*
 * Lets the user write a text message with optional inline expression images, sends it to one
 * user's room and hands the created message back to the calling screen. onCreate picks the target
 * user. findViews wires the title bar's right button to uploadMessage. setListeners wires the
 * expression panel, the keyboard-state events and a length limiter on the text field. The
 * expression panel and the soft keyboard are kept from showing together: opening the panel hides
 * the keyboard, and a keyboard-shown event hides the panel. The isSending flag, which the request
 * callback also changes, blocks a second send until the first one answers.
 */
package com.calrilix.app.lmz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.SendMessageRequest;
import com.calrilix.app.lmz.util.Utils;
import com.calrilix.app.lmz.view.ExpressionView;
import com.calrilix.app.lmz.view.KeyBoardFrameLayout;

public class LeaveMessageActivity extends AppStateActivity{
	/**
	 * Upper bound on Utils.calculateLength of the text; afterTextChanged trims the text to it, and
	 * the counter shows how much room is left.
	 */
	private static final int MAX_COUNT = 140;
	private Handler mHandler = new Handler();
	private KeyBoardFrameLayout mKeyBoardFrameLayout;
	private ExpressionView exp_view;
	private ImageView exp_button;
	private EditText content;
	private TextView content_count;
	/**
	 * Last keyboard state seen, so repeated events for the same state are handled only once.
	 */
	private boolean hasKeyboard = false;
	private User mUser;
	/**
	 * Set when a request starts and cleared in onSuccess or onError; while it is set, taps on the
	 * send button do nothing.
	 */
	private boolean isSending;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without a "user" extra, the target falls back to the application's current user, so the
		// message goes to that user's own room.
		mUser = (User) getIntent().getSerializableExtra("user");
		if(mUser == null){
			mUser = LmzApplication.getInstance().getUser_2();
		}
		
	    setContentView(R.layout.leave_message_activity);
	    findViews();
		setListeners();
	}
	
	private void findViews(){
		exp_view = (ExpressionView)findViewById(R.id.leave_message_activity_exp_view);
		exp_button = (ImageView)findViewById(R.id.leave_message_activity_exp_button);
		content = (EditText)findViewById(R.id.leave_message_activity_edittext);
		content_count = (TextView)findViewById(R.id.leave_message_activity_content_count);
		mKeyBoardFrameLayout = (KeyBoardFrameLayout) findViewById(R.id.leave_message_activity_kb_ll);
		
		((TextView)findViewById(R.id.title_text)).setText("留言");
		
		findViewById(R.id.title_left_button).setVisibility(View.INVISIBLE);
		ImageView right = (ImageView)findViewById(R.id.title_right_button);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uploadMessage();
			}
		});
	}
	
	protected void uploadMessage() {
		if(!isSending){
			// Blank or whitespace-only text shows a prompt toast and sends nothing.
			if(content.getText().toString() == null || content.getText().toString().trim().equals("")){
				Toast.makeText(this, "说点什么吧", Toast.LENGTH_SHORT).show();
			}else {
				isSending = true;
				SendMessageRequest req = new SendMessageRequest();
				req.type = 1;
				// The room is identified by the target user's uid; type 1 is sent as given.
				req.room_id = mUser.uid;
				req.text = content.getText().toString();
				req.execute(new ApiResultCallback<Message>() {

					@Override
					public void onSuccess(final Message data, final String result) {
						isSending = false;
						// The returned message gets the current user as its sender before it is
						// handed back in the result intent under "message".
						data.user_from = LmzApplication.getInstance().getUser_2();
						
						Intent intent = new Intent();
						intent.putExtra("message", data);
						// The caller receives RESULT_OK with the message; the success toast is
						// shown after finish, using this activity as its context.
						LeaveMessageActivity.this.setResult(Activity.RESULT_OK, intent);
						finish();
						
						Toast.makeText(LeaveMessageActivity.this, "留言成功", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						isSending = false;
						Toast.makeText(LeaveMessageActivity.this, "留言失败："+errorMessage, Toast.LENGTH_SHORT).show();
					}
				});				
			}
		}
	}

	private void setListeners(){
		exp_view.setOnExpSelectLisener(new ExpressionView.ExpSelectLisener() {
			
			@Override
			public void onExpSelectLisener(int exp_ID, String exp_NAME) {
				Drawable drawable = getResources().getDrawable(exp_ID);
				int width = getResources().getDimensionPixelOffset(R.dimen.chat_room_text_size)*2;
				drawable.setBounds(0, 0, width, width);
				// The span covers the whole expression name. The field shows an image twice the
				// chat text size, while its text still holds the name, and that text is what gets
				// sent.
				ImageSpan span = new ImageSpan(drawable);
				SpannableString s = new SpannableString(exp_NAME);
				s.setSpan(span, 0, exp_NAME.length(), 
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Inserted at the selection start, so any selected text stays in place.
				content.getText().insert(content.getSelectionStart(), s);
			}
		});	
		
		exp_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeExpView();
			}
		});
		
		mKeyBoardFrameLayout.setOnKeyBoardChangeListener(new KeyBoardFrameLayout.OnKeyBoardChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case -3: // keyboard shown
					if(!hasKeyboard){
						hasKeyboard=true;
						// Hiding the panel is posted so it runs after the current keyboard
						// callback returns, not inside it.
						mHandler.post(new Runnable() {
							
							public void run() {
								hideFace();						
							}
						});	
					}
					break;
				case -2: // keyboard hidden
					if(hasKeyboard){
						hasKeyboard=false;
						mHandler.post(new Runnable() {
							
							public void run() {
							}
						});		
					}
					break;
				}
			}
		});
		
		content.addTextChangedListener(new TextWatcher() {
			private int editStart;
	        private int editEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				editStart = content.getSelectionStart();
				editEnd = content.getSelectionEnd();
		        // Detaching the watcher stops the deletions below from calling afterTextChanged
		        // again recursively; it is reattached once trimming is done.
		        content.removeTextChangedListener(this);
		        // Each pass deletes the character just before the cursor and moves the cursor back
		        // by one. If each deletion lowers the count by one, a count of 142 with the cursor
		        // at 50 takes two passes, removes positions 49 and then 48, and leaves the cursor
		        // at 48.
		        while (Utils.calculateLength(s.toString()) > MAX_COUNT) {  // 当输入字符个数超过限制的大小时，进行截断操作
		        	s.delete(editStart-1, editEnd);
		        	editStart--;
		        	editEnd--;
		        }
		        content.setSelection(editStart);
		        content.addTextChangedListener(this);
		        // The counter shows the remaining room; for example, a count of 138 displays 2.
		        content_count.setText(String.valueOf(MAX_COUNT-Utils.calculateLength(content.getText().toString())));
			}
		});
	}
	
	
	
	/**
	 * Toggles the panel; opening it also hides the soft keyboard, so only one of the two takes the
	 * bottom area.
	 */
	protected void changeExpView() {
		if(exp_view.getVisibility()==View.VISIBLE){
			exp_view.setVisibility(View.GONE);
		}else{
			exp_view.setVisibility(View.VISIBLE);
			hideKeyBoard();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open expression panel and consumes the key; only a later press
		// reaches the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && exp_view.getVisibility() == View.VISIBLE){
			exp_view.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void hideFace() {
		exp_view.setVisibility(View.GONE);
	}
	
	private void hideKeyBoard(){
		InputMethodManager inputMng = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
		// Uses the decor view's window token; HIDE_NOT_ALWAYS hides the input method unless it was
		// forced open.
		inputMng.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);   
	}
}
