/*
 * Composes and sends a vote-soliciting share for the user passed in the "user" extra. The text is
 * prefilled from that user's name and the share_url string. Two toggle icons pick the targets: the
 * in-app share, on by default, and Sina, whose selected state follows CommonUtil.getBindState for
 * the logged-in user and is refreshed in onResume and after a binding result. The title-bar right
 * button calls uploadShare, which checks for text and a target, then sends a ThirdShareRequest
 * while isLoading blocks repeat sends. Success closes the activity, and error -201 offers
 * rebinding through a dialog.
 */
package com.calrilix.app.lmz.activity;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.common.CommonUtil;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.ThirdShareRequest;
import com.calrilix.app.lmz.util.Utils;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.MyDialog;
import com.calrilix.app.lmz.view.SimpleTipDialog;

public class VoteForActivity extends AppStateActivity implements
		View.OnClickListener {

	/**
	 * Upper bound for the share text as measured by Utils.calculateLength; afterTextChanged trims
	 * input back to it.
	 */
	private static final int MAX_COUNT = 140;
	private EditText content;
	private EnhancedImageView xhds_icon;
	private EnhancedImageView sina_icon;
	private EnhancedImageView icon;
	private User mUser;
	private StateListDrawable sina_bg;
	private StateListDrawable xhds_bg;
	private Button share_to_friends;
	/**
	 * Read once at construction and again in onResume, so a binding done in another screen is
	 * picked up when this activity returns to the front.
	 */
	private User login_user = LmzApplication.getInstance().getUser_2();
	/**
	 * Set before a ThirdShareRequest starts and cleared in both callbacks; while true, further
	 * taps on the send button only show a toast.
	 */
	private boolean isLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: the starting Intent carries a User under "user" with a non-null icon,
		// since both are dereferenced below.
		mUser = (User) getIntent().getSerializableExtra("user");
		setContentView(R.layout.vote_for_activity);
		findViews();
		setListeners();
		initDrawableList();
		icon.setImageSource(mImageFetcher, mUser.icon.middle, null, true,
				getResources().getDimension(R.dimen.message_list_radius));
		// When the user has no middle icon URL, a gender placeholder is set over the loaded image:
		// male when gender is true, female otherwise.
		if (mUser.icon.middle == null || mUser.icon.middle.equals("")) {
			icon.setImageResource(mUser.gender ? R.drawable.icon_male
					: R.drawable.icon_female);
		}
		String temp = "来看看校花" + mUser.name + "的房间哦，赶紧为她投上一票，（"
				+ this.getResources().getString(R.string.share_url) + "）";
		content.setText(temp);
		// Places the cursor after the prefilled text so typing appends to it.
		content.setSelection(temp.length());
	}

	/**
	 * Each StateListDrawable lists the selected state before the empty state set, because the
	 * first matching entry wins and an empty set matches every state; in the reverse order the
	 * icons would never show the enabled image.
	 */
	private void initDrawableList() {
		sina_bg = new StateListDrawable();
		sina_bg.addState(new int[] { android.R.attr.state_selected },
				this.getResources().getDrawable(R.drawable.sina_enable));
		sina_bg.addState(new int[] {}, this.getResources().getDrawable(
				R.drawable.sina_disable));
		sina_icon.setImageDrawable(sina_bg);

		xhds_bg = new StateListDrawable();
		xhds_bg.addState(new int[] { android.R.attr.state_selected },
				this.getResources().getDrawable(R.drawable.logo_enable));
		xhds_bg.addState(new int[] {}, this.getResources().getDrawable(
				R.drawable.logo_diable));
		xhds_icon.setImageDrawable(xhds_bg);

		// Sina starts selected only if the logged-in user is already bound; the in-app target
		// always starts selected.
		sina_icon.setSelected(CommonUtil.getBindState(1, login_user));
		xhds_icon.setSelected(true);

	}

	@Override
	public void onResume() {
		super.onResume();
		login_user = LmzApplication.getInstance().getUser_2();
		// Overrides the user's Sina toggle on every resume: a bound user sees it selected again
		// and an unbound one sees it cleared.
		sina_icon.setSelected(CommonUtil.getBindState(1, login_user));
	}

	private void findViews() {
		icon = (EnhancedImageView) findViewById(R.id.vote_for_activity_icon);
		sina_icon = (EnhancedImageView) findViewById(R.id.vote_for_activity_sina);
		xhds_icon = (EnhancedImageView) findViewById(R.id.vote_for_activity_xhds);
		content = (EditText) findViewById(R.id.vote_for_activity_edittext);
		share_to_friends = (Button) findViewById(R.id.vote_for_activity_sina_friends);
		share_to_friends.setVisibility(View.GONE);
		((ImageView) findViewById(R.id.title_left_button))
				.setVisibility(View.INVISIBLE);
		ImageView title_right = (ImageView) findViewById(R.id.title_right_button);
		title_right.setOnClickListener(this);
		title_right.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text)).setText("为她拉票");
	}

	private void setListeners() {
		icon.setOnClickListener(this);
		sina_icon.setOnClickListener(this);
		xhds_icon.setOnClickListener(this);
		share_to_friends.setOnClickListener(this);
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

				// Cursor positions are captured before any deletion so the trimming loop can walk
				// them back in step with the text.
				editStart = content.getSelectionStart();
				editEnd = content.getSelectionEnd();
				// Deleting from s inside the watcher would call afterTextChanged again, so the
				// listener is detached while trimming and reattached afterwards.
				content.removeTextChangedListener(this);
				// Each round deletes the character just before the cursor, plus any selected
				// range, and moves the cursor back one, until the length fits; e.g. a 141st unit
				// typed at the end with the cursor at 141 removes index 140 and leaves the cursor
				// at 140.
				while (Utils.calculateLength(s.toString()) > MAX_COUNT) {
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				}
				content.setSelection(editStart);
				content.addTextChangedListener(this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vote_for_activity_sina:
			changeShareTo(1);
			break;
		case R.id.vote_for_activity_xhds:
			changeShareTo(0);
			break;
		case R.id.vote_for_activity_icon:
			gotoTaHome();
			break;
		case R.id.vote_for_activity_sina_friends:
			shareToFriends();
			break;
		case R.id.title_right_button:
			uploadShare();
			break;
		default:
			break;
		}
	}

	private void shareToFriends() {

	}

	// 0 toggles the in-app share, 1 toggles Sina (binding first if needed)
	private void changeShareTo(int shareTo) {
		switch (shareTo) {
		case 0:
			boolean xhds_enable = !xhds_icon.isSelected();
			xhds_icon.setSelected(xhds_enable);
			break;
		case 1:
			// When the user is not yet bound, the tap starts binding instead of toggling; the
			// selection is later set by onActivityResult or onResume.
			if (!CommonUtil.getBindState(1, login_user)) {
				CommonUtil.changeBindState(1, this, login_user);
			} else {
				boolean sina_enable = !sina_icon.isSelected();
				sina_icon.setSelected(sina_enable);
			}
			break;
		default:
			break;
		}
	}

	private void gotoTaHome() {

	}
	
	/**
	 * Shown only for error -201 from the send; confirming calls the four-argument changeBindState
	 * for Sina, and cancelling does nothing.
	 */
	private void showTokenInvaliad(){

		SimpleTipDialog dialog = new SimpleTipDialog(this);
		dialog.show();
		dialog.setText("您的授权信息已过期，是否重新绑定?");
		dialog.setOkText("确定");
		dialog.setCancelText("取消");
		dialog.setOnActionListener(new MyDialog.OnActionListener() {

			@Override
			public void onAction(boolean ok, String fKey, String power) {
				if (ok) {
					CommonUtil.changeBindState(1,
							VoteForActivity.this, login_user, true);
				}
			}
		});
	
	}

	private void uploadShare() {
		// Checks run in order: empty text, then no target selected, then a send already in flight;
		// each shows a toast and sends nothing.
		if (content.getText().toString() == null
				|| content.getText().toString().equals("")) {
			Toast.makeText(this, "说点什么吧", Toast.LENGTH_SHORT).show();
			return;
		} else if (!sina_icon.isSelected() && !xhds_icon.isSelected()) {
			Toast.makeText(this, "您要分享到哪里?", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if(isLoading){
				Toast.makeText(this, "发送中，请稍后", Toast.LENGTH_SHORT).show();
			}else{
				isLoading = true;
				// Sina is requested by passing "1" as the type, or null to leave it out; the
				// in-app target is passed as a boolean.
				String sinaType = sina_icon.isSelected() ? "1" : null;
				ThirdShareRequest mThirdShareRequest = new ThirdShareRequest(sinaType,
						xhds_icon.isSelected(), content.getText().toString());
				mThirdShareRequest
						.execute(new ApiResultCallback<EmptyResponse>() {
	
							@Override
							public void onSuccess(EmptyResponse data, String result) {
								Toast.makeText(VoteForActivity.this, "拉票成功",
										Toast.LENGTH_SHORT).show();
								isLoading = false;
								finish();
							}
	
							@Override
							public void onError(int errorCode, String errorMessage) {
								// Reset first so the user can send again after either the
								// rebinding dialog or the failure toast.
								isLoading = false;
								// -201: the Sina authorization has expired
								if(errorCode == -201){
									showTokenInvaliad();
								}else{
								Toast.makeText(VoteForActivity.this, "拉票失败" + errorMessage,
										Toast.LENGTH_SHORT).show();
								}
								
							}
						});
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; only request code 9 with a non-null data Intent marks Sina as
		// selected.
		if (resultCode == -1 && requestCode == 9) {
			if (data == null) {
				return;
			}
			data.getIntExtra("type", 1);
			sina_icon.setSelected(true);
		}
	}

}
