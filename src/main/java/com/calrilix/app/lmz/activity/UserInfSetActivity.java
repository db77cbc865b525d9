/*
 * Lets the signed-in user edit their profile. It loads the user held by LmzApplication into one of
 * two layouts: an editable name-and-bio form, or, for event members, a read-only panel of name,
 * age, province, school and constellation. Length watchers trim the name and bio as they are
 * typed, and the title-bar button sends the bio (and the name for non-event members) through
 * UpdateUserInfRequest. Tapping the avatar opens a PopMenu; results with request codes 0 and 1 are
 * cropped through doCropPhoto, recompressed into the shared temp file, previewed, and uploaded by
 * updateIcon on confirmation. Each successful update stores the returned user in LmzApplication
 * and in mUser.
 */
package com.calrilix.app.lmz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.ConstantValue;
import com.calrilix.app.lmz.net.GetUserInfResponse;
import com.calrilix.app.lmz.net.UpdateUserInfRequest;
import com.calrilix.app.lmz.util.ImageUtil;
import com.calrilix.app.lmz.util.StringUtil;
import com.calrilix.app.lmz.util.Utils;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.MyDialog;
import com.calrilix.app.lmz.view.PhotoPreViewDialog;
import com.calrilix.app.lmz.view.PopMenu;

import java.io.IOException;

public class UserInfSetActivity extends AppStateActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Avatar view; tapping it opens the photo menu, and updateIcon reloads it after an upload.
	 */
	private EnhancedImageView icon;
	/**
	 * Editable nickname, capped at 4 by Utils.calculateLength; only sent when the user is not an
	 * event member.
	 */
	private EditText name;
	/**
	 * Free-text field whose length is capped at 20 by Utils.calculateLength in setListeners.
	 */
	private EditText bio;

	/**
	 * Clear buttons for the name and bio; onFocusChange shows each one only while its field has
	 * focus.
	 */
	private ImageView name_delete;
	private ImageView bio_delete;

	/**
	 * User snapshot read in onCreate and replaced with the server copy after each successful
	 * update.
	 */
	private User mUser;

	// princess
	private TextView p_name, school, city, age, constellation;
	/**
	 * Containers for the two alternative layouts; onCreate hides whichever one does not match
	 * is_event_member.
	 */
	private View normal, princess;

	/**
	 * findViews must run before any text, caret or listener is set. setListeners runs after the
	 * bio text is filled in, so the loaded bio is not trimmed. The name set later for non-event
	 * members does pass through the 4-length watcher.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUser = LmzApplication.getInstance().getUser_2();

		setContentView(R.layout.user_inf_set_activity);

		TextView bio_title = (TextView) findViewById(R.id.user_inf_set_bio_title);
		bio_title.setText(mUser.is_event_member ? "美丽宣言" : "个性签名");

		ImageView update = (ImageView) findViewById(R.id.title_right_button);
		update.setVisibility(View.VISIBLE);
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateInfo();
			}
		});

		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("编辑资料");

		findViews();
		name.setSelection(name.getText().toString().length());
		bio.setText(mUser.bio);
		bio.setSelection(bio.getText().toString().length());

		bio.clearFocus();
		name.clearFocus();

		setListeners();

		if (mUser.is_event_member) {
			normal.setVisibility(View.GONE);
			p_name.setText(mUser.name);

			String age = "未知年龄";
			if (mUser.birthday != null)
				age = StringUtil.getAgeFromBirthday(mUser.birthday);
			this.age.setText(age);

			String province = "未知省份";
			if (mUser.province != null)
				province = mUser.province.prov_name;
			city.setText(province);

			String school = "未知学校";
			if (mUser.school != null)
				school = mUser.school.school_name;
			this.school.setText(school);

			// zodiac_sign is 1-based, and values outside 1..12 fall back to the first entry:
			// zodiac_sign 0 gives index -1, and 13 gives index 12, both replaced by 0.
			int index = mUser.zodiac_sign - 1;
			if (index >= 12 || index < 0)
				index = 0;
			constellation.setText(ConstantValue.CONSTELLATION[index]);
		} else {
			princess.setVisibility(View.GONE);
			name.setText(mUser.name);
		}

		// Starts loading the small avatar URL with corner radius 5. When that URL is null or
		// empty, the gender default drawable replaces it below (gender true selects icon_male).
		icon.setImageSource(mImageFetcher, mUser.icon.small, null, true, 5.0f);

		if (mUser.icon.small == null || mUser.icon.small.equals("")) {
			icon.setImageDrawable(getResources().getDrawable(
					mUser.gender ? R.drawable.icon_male : R.drawable.icon_female));
		}

	}

	/**
	 * Wires clicks, focus changes and the two length-capping watchers. Each watcher detaches
	 * itself while deleting, so its own edits do not re-enter afterTextChanged.
	 */
	private void setListeners() {
		icon.setOnClickListener(this);
		name.setOnFocusChangeListener(this);
		bio.setOnFocusChangeListener(this);
		name_delete.setOnClickListener(this);
		bio_delete.setOnClickListener(this);

		name.addTextChangedListener(new TextWatcher() {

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
				// Each loop pass deletes the character before the caret and moves the caret back,
				// until calculateLength is at most 4. For example, with the caret at 6 and the
				// length still over 4, one pass deletes range 5..6 and leaves the caret at 5.
				editStart = name.getSelectionStart();
				editEnd = name.getSelectionEnd();
				// Text set in code leaves no usable caret, so trimming then starts at the end.
				if (editStart < 1) {
					editStart = s.length();
					editEnd = s.length();
				}
				// Without removing the listener first, every s.delete would call this method again
				// recursively; it is re-added only after the caret is restored.
				name.removeTextChangedListener(this);
				while (Utils.calculateLength(s.toString()) > 4) {
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				}
				name.setSelection(editStart);
				name.addTextChangedListener(this);

			}
		});

		bio.addTextChangedListener(new TextWatcher() {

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
				// Same trimming as the name watcher with a cap of 20, but without the end-of-text
				// fallback when no caret is set.
				editStart = bio.getSelectionStart();
				editEnd = bio.getSelectionEnd();
				bio.removeTextChangedListener(this);
				while (Utils.calculateLength(s.toString()) > 20) {
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				}
				bio.setSelection(editStart);
				bio.addTextChangedListener(this);

			}
		});
	}

	private void findViews() {
		icon = (EnhancedImageView) findViewById(R.id.user_inf_set_icon);

		p_name = (TextView) findViewById(R.id.user_inf_princess_name);

		name = (EditText) findViewById(R.id.user_inf_set_name);
		bio = (EditText) findViewById(R.id.user_inf_set_bio);

		school = (TextView) findViewById(R.id.user_inf_princess_school);
		city = (TextView) findViewById(R.id.user_inf_princess_city);
		age = (TextView) findViewById(R.id.user_inf_princess_age);
		constellation = (TextView) findViewById(R.id.user_inf_princess_constellation);

		name_delete = (ImageView) findViewById(R.id.user_inf_set_name_delete);
		bio_delete = (ImageView) findViewById(R.id.user_inf_set_bio_delete);

		normal = findViewById(R.id.user_inf_set_normal_item);
		princess = findViewById(R.id.user_inf_set_princess_item);
	}

	/**
	 * Sends the bio and, only for non-event members, the name; event members cannot edit their
	 * name here, so it stays unset. A reply with a user replaces the app-wide user and mUser and
	 * shows a success toast. A null reply or user does nothing, and errors show the server
	 * message.
	 */
	private void updateInfo() {

		UpdateUserInfRequest req = new UpdateUserInfRequest();
		req.bio = bio.getText().toString();
		if (!mUser.is_event_member)
			req.name = name.getText().toString();

		req.execute(new ApiResultCallback<GetUserInfResponse>() {

			@Override
			public void onSuccess(GetUserInfResponse data, String result) {
				if (data != null && data.user != null) {
					LmzApplication.getInstance().setUser(data.user, result);
					mUser = data.user;
					Toast.makeText(UserInfSetActivity.this, "设置成功",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(UserInfSetActivity.this, errorMessage,
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * Uploads the temp file's bytes as the new avatar; onActivityResult has just filled that file
	 * with the cropped, recompressed image. On success the avatar reloads the returned small icon,
	 * using the message_list_radius dimension as its corner size instead of the 5.0 used in
	 * onCreate.
	 */
	private void updateIcon() {
		UpdateUserInfRequest req = new UpdateUserInfRequest();

		byte[] data = ImageUtil.filetobyte(LmzApplication.getInstance()
				.getTempFile());

		req.icon_data = data;
		req.icon_data_size = data.length;

		req.execute(new ApiResultCallback<GetUserInfResponse>() {

			@Override
			public void onSuccess(GetUserInfResponse data, String result) {

				if (data != null && data.user != null) {
					LmzApplication.getInstance().setUser(data.user, result);
					mUser = data.user;

					if (data.user.icon != null)
						icon.setImageSource(mImageFetcher,
								data.user.icon.small, null, true, getResources()
										.getDimension(
												R.dimen.message_list_radius));

					Toast.makeText(UserInfSetActivity.this, "设置成功",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onError(int errorCode, String errorMessage) {

				Toast.makeText(UserInfSetActivity.this, errorMessage,
						Toast.LENGTH_SHORT).show();

			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_inf_set_icon:
			takePhoto(0);
			break;
		case R.id.user_inf_set_bio_delete:
			bio.setText("");
			break;
		case R.id.user_inf_set_name_delete:
			name.setText("");
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.user_inf_set_name:
			if (hasFocus) {
				name_delete.setVisibility(View.VISIBLE);
			} else {
				name_delete.setVisibility(View.GONE);
			}
			break;
		case R.id.user_inf_set_bio:
			if (hasFocus) {
				bio_delete.setVisibility(View.VISIBLE);
			} else {
				bio_delete.setVisibility(View.GONE);
			}
			break;
		}

	}

	/**
	 * Any non-OK result, including a cancelled picker or crop screen, shows the failure toast.
	 * Request codes 0 and 1 are sent to cropping. Code 2 is the crop written by doCropPhoto to the
	 * temp file: it is decoded, recompressed into the same file, and previewed if decoding
	 * produced a bitmap.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap sourcemap = null;

		if (resultCode == Activity.RESULT_OK) {
			// 0 = camera, 1 = gallery, 2 = crop result
			if (requestCode != 2)
				doCropPhoto(requestCode, data);
			else {
				switch (requestCode) {
				case 0:

					sourcemap = ImageUtil.getSampleBitmap(LmzApplication
							.getInstance().getTempFile().getPath());
					sourcemap = ImageUtil.scaleToFitFrame(sourcemap,
							640.0f, 960.0f);
					ImageUtil.compressMap(sourcemap, LmzApplication
							.getInstance().getTempFile());
					break;
				case 1:
					try {
						sourcemap = ImageUtil.getSampleBitmap(data, this);

						sourcemap = ImageUtil.scaleToFitFrame(sourcemap,
								640.0f, 960.0f);
						ImageUtil.compressMap(sourcemap, LmzApplication
								.getInstance().getTempFile());

					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					// The crop screen already wrote a 480-pixel square to the temp file, so it is
					// decoded and recompressed in place without the 640 by 960 rescale.
					sourcemap = ImageUtil.getSampleBitmap(LmzApplication
							.getInstance().getTempFile().getPath());
					ImageUtil.compressMap(sourcemap, LmzApplication
							.getInstance().getTempFile());
					break;
				}

				// A null bitmap means decoding failed, so nothing is previewed or uploaded.
				if (sourcemap == null)
					Toast.makeText(UserInfSetActivity.this, "获取照片失败",
							Toast.LENGTH_SHORT).show();
				else
					gotoPhotoShow();
			}
		} else {
			Toast.makeText(UserInfSetActivity.this, "获取照片失败",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shows the photo-source PopMenu for the current user over the activity's root view.
	 */
	private void takePhoto(int type) {
		PopMenu pt = new PopMenu(this, mUser, true, 1);
		pt.show(R.id.user_inf_set_activity_root);
	}

	/**
	 * Starts an activity for the com.android.camera.action.CROP action with a square 480 by 480
	 * crop. The source is the temp file when from is 0, or the gallery URI in data when from is 1.
	 * Request code 2 brings the result back to onActivityResult's crop branch.
	 */
	public void doCropPhoto(int from, Intent data) {
		// 裁剪照片的Intent
		Intent intent = new Intent("com.android.camera.action.CROP");

		if (from == 0)
			intent.setDataAndType(
					Uri.fromFile(LmzApplication.getInstance().getTempFile()),
					"image/*");
		else if (from == 1)
			intent.setDataAndType(data.getData(), "image/*");

		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputY", 480);
		intent.putExtra("outputX", 480);
		intent.putExtra("scale", true);
		// Writing the crop output over the same temp file lets updateIcon read the final image
		// from one fixed path.
		intent.putExtra(
				"output",
				Uri.fromFile(LmzApplication.getInstance().getTempFile()));

		startActivityForResult(intent, 2);
	}

	/**
	 * Shows the prepared image in a preview dialog. updateIcon runs only when onAction reports ok
	 * and the message is a string Boolean.valueOf reads as true, meaning "true" in any letter
	 * case.
	 */
	private void gotoPhotoShow() {
		PhotoPreViewDialog dialog = new PhotoPreViewDialog(this);
		dialog.setOnActionListener(new MyDialog.OnActionListener() {

			@Override
			public void onAction(boolean ok, String message, String price) {
				if (ok && Boolean.valueOf(message)) // cancel also sends ok, with "false"
					updateIcon();
			}

		});

		dialog.show();
	}

}
