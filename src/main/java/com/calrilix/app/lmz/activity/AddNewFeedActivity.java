/*
 * Screen for writing a feed post of limited length, with inline emoticons and an optional photo.
 * Emoticons picked in the ExpressionView go in at the cursor as image spans, and the panel closes
 * when the soft keyboard appears. A picked or captured image is handled in onActivityResult: it is
 * downsampled, fitted to 640x960 and recompressed into the application's temp file, then confirmed
 * in a preview dialog that sets hasPhoto. Publishing reads that same temp file into a
 * SendMessageRequest, and on success returns the created Message to the caller under the "message"
 * extra.
 */
package com.calrilix.app.lmz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.SendMessageRequest;
import com.calrilix.app.lmz.util.ImageUtil;
import com.calrilix.app.lmz.util.Utils;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.ExpressionView;
import com.calrilix.app.lmz.view.KeyBoardFrameLayout;
import com.calrilix.app.lmz.view.MyDialog;
import com.calrilix.app.lmz.view.PhotoPreViewDialog;
import com.calrilix.app.lmz.view.PopMenu;

import java.io.IOException;

/**
 * 写新鲜事
 */
public class AddNewFeedActivity extends AppStateActivity implements View.OnClickListener {
	/**
	 * Limit as measured by Utils.calculateLength, not by raw char count; afterTextChanged trims
	 * input to it and shows the remainder.
	 */
	private static final int MAX_COUNT = 140;

	private EnhancedImageView img;// 图片预览

	private ImageView camera;// 拍照按扭
	private ImageView face;// 表情按扭
	private EditText content;// 内容
	private TextView content_count;// 剩余可编辑文字数

	private ExpressionView mExpressionView;// 表情选择widget
	private KeyBoardFrameLayout mKeyBoardFrameLayout;// for 键盘监听, 布局监听
	private Handler mHandler = new Handler();
	/**
	 * Last keyboard state seen, so each show or hide transition is handled once even if the layout
	 * reports it repeatedly.
	 */
	private boolean hasKeyboard = false;

	/**
	 * Set only by the preview dialog's listener; tells uploadFeed whether to attach the temp file.
	 */
	private boolean hasPhoto;
	/**
	 * True from the moment a send starts until its callback runs, so a second tap on the title
	 * button cannot send twice.
	 */
	private boolean isLoading;

	private Uri uri;
	/**
	 * Bitmap decoded in onActivityResult; it is recycled before the next decode and again once its
	 * compressed copy is written.
	 */
	private Bitmap sourcemap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_feed_activity);
		findViews();
		setListeners();
		uri = Uri.fromFile(LmzApplication.getInstance().getTempFile());
	}

	private void findViews() {
		img = (EnhancedImageView) findViewById(R.id.add_new_feed_activity_img);
		camera = (ImageView) findViewById(R.id.add_new_feed_activity_camera);
		face = (ImageView) findViewById(R.id.add_new_feed_activity_face);
		content = (EditText) findViewById(R.id.add_new_feed_activity_content);
		content_count = (TextView) findViewById(R.id.add_new_feed_activity_content_count);
		mExpressionView = (ExpressionView) findViewById(R.id.add_new_feed_activity_exp);
		mKeyBoardFrameLayout = (KeyBoardFrameLayout) findViewById(R.id.add_new_feed_activity_kb_ll);

		((TextView) findViewById(R.id.title_text)).setText("发布新鲜事");
		ImageView right = (ImageView) findViewById(R.id.title_right_button);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);

		// The preview stays hidden until a photo is confirmed in the preview dialog.
		img.setVisibility(View.GONE);
	}

	private void setListeners() {
		img.setOnClickListener(this);
		camera.setOnClickListener(this);
		face.setOnClickListener(this);

		mExpressionView.setOnExpSelectLisener(new ExpressionView.ExpSelectLisener() {

			@Override
			public void onExpSelectLisener(int exp_ID, String exp_Name) {
				Drawable drawable = getResources().getDrawable(exp_ID);
				// Emoticons are drawn as squares twice the chat text size in pixels.
				int size = getResources().getDimensionPixelOffset(R.dimen.chat_room_text_size) * 2;
				drawable.setBounds(0, 0, size, size);
				ImageSpan imageSpan = new ImageSpan(drawable);
				SpannableString spannableString = new SpannableString(exp_Name);
				// The span covers the whole name, so the text keeps the emoticon's name characters
				// while the user sees the image.
				spannableString.setSpan(imageSpan, 0, exp_Name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				content.getText().insert(content.getSelectionStart(), spannableString);
			}

		});

		mKeyBoardFrameLayout.setOnKeyBoardChangeListener(new KeyBoardFrameLayout.OnKeyBoardChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case -3:// 键盘弹出
					if (!hasKeyboard) {
						hasKeyboard = true;
						// Posted to the handler so hiding the panel runs after the current layout
						// callback has returned.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								hideFace();
							}
						});
					}
					break;

				case -2:// 键盘收起
					if (hasKeyboard) {
						hasKeyboard = false;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
					break;
				default:
					break;
				}
			}
		});

		content.addTextChangedListener(new TextWatcher() {
			private int editStart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = content.getSelectionStart();
				editEnd = content.getSelectionEnd();
				// Removing the watcher first keeps the deletes and setSelection below from
				// re-entering afterTextChanged.
				content.removeTextChangedListener(this);
				// Each pass deletes the character just before the cursor until the text fits.
				// Example: the text measures 142 with the cursor at 50; the first pass deletes
				// index 49, the second deletes index 48, and the cursor ends at 48.
				while (Utils.calculateLength(s.toString()) > MAX_COUNT) {
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				}
				content.setSelection(editStart);
				content.addTextChangedListener(this);
				// Shows how much room is left, e.g. 140 minus a measured 130 shows 10.
				content_count.setText(String.valueOf(MAX_COUNT - Utils.calculateLength(content.getText().toString())));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_new_feed_activity_img:
			gotoPhotoShow(true);
			break;
		case R.id.add_new_feed_activity_camera:
			gotoCamera();
			break;
		case R.id.add_new_feed_activity_face:
			showFace();
			break;
		case R.id.title_right_button:
			uploadFeed();
			break;
		default:
			break;
		}
	}

	private void uploadFeed() {
		// A post needs text or a photo; with neither, nothing is sent.
		if ((content.getText().toString() == null || content.getText().toString().equals("")) && !hasPhoto) {
			Toast.makeText(this, "您要发布什么内容？", Toast.LENGTH_SHORT).show();
			return;
		}
		if (isLoading) {
			Toast.makeText(this, "发送中，请稍后", Toast.LENGTH_SHORT).show();
			return;
		}
		isLoading = true;
		SendMessageRequest req = new SendMessageRequest();
		// The request is sent with type 3 and the current user's uid as room_id.
		req.type = 3;
		req.text = content.getText().toString();
		req.room_id = LmzApplication.getInstance().getUser_2().uid;
		if (hasPhoto) {
			// Reads the bytes that onActivityResult compressed into the temp file; if they cannot
			// be read, the send is abandoned and isLoading is reset.
			req.photo_data = ImageUtil.filetobyte(LmzApplication.getInstance().getTempFile());
			if (req.photo_data == null) {
				isLoading = false;
				Toast.makeText(this, "没找到图片....", Toast.LENGTH_SHORT).show();
				return;
			}
			req.photo_data_size = req.photo_data.length;
		}
		req.execute(new ApiResultCallback<Message>() {

			@Override
			public void onSuccess(Message data, String result) {
				Toast.makeText(AddNewFeedActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// The returned message is given the current user as its sender before it is handed
				// back in the result intent.
				data.user_from = LmzApplication.getInstance().getUser_2();
				intent.putExtra("message", data);
				setResult(Activity.RESULT_OK, intent);
				finish();
				isLoading = false;
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				isLoading = false;
				Toast.makeText(AddNewFeedActivity.this, "发布失败:" + errorMessage, Toast.LENGTH_SHORT).show();
			}

		});
	}

	private void showFace() {
		// Toggles the panel; when it opens, the keyboard is hidden so both are not shown at once.
		if (mExpressionView.getVisibility() == View.VISIBLE) {
			mExpressionView.setVisibility(View.GONE);
		} else {
			mExpressionView.setVisibility(View.VISIBLE);
			hideKeyBoard();
		}
	}

	private void hideFace() {
		mExpressionView.setVisibility(View.GONE);
	}

	private void gotoCamera() {
		// The keyboard and emoticon panel are closed before the photo source menu opens over the
		// layout.
		hideKeyBoard();
		hideFace();
		PopMenu mPopMenu = new PopMenu(this, LmzApplication.getInstance().getUser_2(), true, 1);
		mPopMenu.show(R.id.add_new_feed_activity_kb_ll);
	}

	private void gotoPhotoShow(boolean delete) {
		// delete is true when the user taps an existing preview and false right after a new image
		// is taken. A positive answer loads the temp file into the preview; any other answer
		// clears hasPhoto and hides the preview.
		PhotoPreViewDialog dialog = new PhotoPreViewDialog(this, delete);
		dialog.setOnActionListener(new MyDialog.OnActionListener() {

			@Override
			public void onAction(boolean ok, String message, String price) {
				if (ok) {
					hasPhoto = true;
					img.setImageDrawable(BitmapDrawable.createFromPath(LmzApplication.getInstance().getTempFile().getAbsolutePath()));
					img.setVisibility(View.VISIBLE);
				} else {
					hasPhoto = false;
					img.setImageResource(R.drawable.app_icon);
					img.setVisibility(View.GONE);
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reset so that AppStateActivity's onStop may again schedule going offline.
		self_stop = false;

		if (resultCode == Activity.RESULT_OK) {
			// A bitmap left from an earlier pick is freed before a new one is decoded.
			if (sourcemap != null && !sourcemap.isRecycled()) {
				sourcemap.recycle();
				sourcemap = null;
			}

			switch (requestCode) {
			case 0:// 拍照
				// Camera case: the temp file is decoded downsampled, fitted within 640x960, and
				// compressed back into the same file.
				sourcemap = ImageUtil.getSampleBitmap(LmzApplication.getInstance().getTempFile().getPath());
				sourcemap = ImageUtil.scaleToFitFrame(sourcemap, 640, 960);
				ImageUtil.compressMap(sourcemap, LmzApplication.getInstance().getTempFile());
				break;
			case 1:// 从相册选取
				try {
					// Gallery case: the image comes from the returned intent and is written to the
					// temp file the same way.
					sourcemap = ImageUtil.getSampleBitmap(data, this);
					sourcemap = ImageUtil.scaleToFitFrame(sourcemap, 640, 960);
					ImageUtil.compressMap(sourcemap, LmzApplication.getInstance().getTempFile());
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

			if (null == sourcemap) {
				Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Once the compressed copy is in the temp file the bitmap is freed; the preview loads
			// from the file instead.
			if (sourcemap != null && !sourcemap.isRecycled()) {
				sourcemap.recycle();
			}

			gotoPhotoShow(false);
		} else {
			Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open emoticon panel; only a second press reaches the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mExpressionView.getVisibility() == View.VISIBLE) {
			mExpressionView.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void hideKeyBoard() {
		InputMethodManager inputMng = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMng.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
