/*
 * Shows a six-row settings list for the current user and applies the chosen change through
 * UpdateUserInfRequest. The avatar and background rows open a PhotoDialog and record the target in
 * cur_photo_type (5 avatar, 6 background). onActivityResult then crops avatar images first,
 * recompresses the image into the shared temp file, previews it, and uploads it on confirmation.
 * The text rows open a SimpleMessageDialog whose result is mapped to an updateInf type. After any
 * successful update, the returned user is stored in LmzApplication and the adapter is invalidated
 * so every row re-reads it.
 */
package com.calrilix.app.lmz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetUserInfResponse;
import com.calrilix.app.lmz.net.UpdateUserInfRequest;
import com.calrilix.app.lmz.util.ImageUtil;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.MyDialog;
import com.calrilix.app.lmz.view.PhotoDialog;
import com.calrilix.app.lmz.view.PhotoShowDialog;
import com.calrilix.app.lmz.view.SimpleMessageDialog;

import java.io.IOException;

public class UserInfSettingActivity extends AppStateActivity {
	private ListView mListView;
	
	/**
	 * Which image is being set: 5 for the avatar, 6 for the home background. It is set on row
	 * click before the photo flow starts, and read later by onActivityResult, gotoPhotoShow and
	 * updateInf.
	 */
	private int cur_photo_type;

	/**
	 * Row titles; their count fixes the list size, and getView picks a title by position.
	 */
	private String[] titles = new String[] { "头像设置", "主页背景设置", "昵称：", "性别：", "签名:",
			"密码设置" };
	private UserInfAdapter adapter;
	
	/**
	 * Reports this screen's resume and pause to the Umeng analytics agent, so its session timing
	 * follows the activity lifecycle.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_inf_setting_activity);
		mListView = (ListView) findViewById(R.id.user_inf_setting_activity_listview);

		adapter = new UserInfAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Maps row position to action: rows 0 and 1 start the photo flow for avatar or
				// background, and rows 2 and 3 open dialogs 2 and 3. Row 4 opens dialog 5, and any
				// other row (the password row, position 5) opens dialog 4.
				switch (arg2) {
				case 0:
					cur_photo_type = 5;
					takePhoto(0);
					break;
				case 1:
					cur_photo_type = 6;
					takePhoto(1);
					break;
				case 2:
					gotoSetInf(2);
					break;
				case 3:
					gotoSetInf(3);
					break;
				case 4:
					gotoSetInf(5);
					break;
				default:
					gotoSetInf(4);
					break;
				}

			}
		});
		Button back = (Button) findViewById(R.id.user_inf_setting_activity_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}
	
	/**
	 * Background images, and crop results, are decoded: code 0 from the temp file path, code 1
	 * from the gallery intent, code 2 from the crop in the temp file. Camera and gallery images
	 * are scaled to fit 640 by 960, and all are recompressed into the temp file before preview. An
	 * avatar image with code 0 or 1 goes to the crop screen first, and non-OK results show a
	 * failure toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap sourcemap = null;

		if (resultCode == Activity.RESULT_OK) {
			// only the icon (type 5) is cropped; 2 is the crop result
			if (cur_photo_type != 5 || requestCode == 2) {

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
					sourcemap = ImageUtil.getSampleBitmap(LmzApplication
							.getInstance().getTempFile().getPath());
					ImageUtil.compressMap(sourcemap, LmzApplication
							.getInstance().getTempFile());
					break;
				}

				// A null bitmap from decoding stops the flow here with the failure toast.
				if (sourcemap == null)
					Toast.makeText(UserInfSettingActivity.this, "获取照片失败",
							Toast.LENGTH_SHORT).show();
				else
					gotoPhotoShow(cur_photo_type);
			} else
				doCropPhoto(requestCode, data);
		} else {
			Toast.makeText(UserInfSettingActivity.this, "获取照片失败",
					Toast.LENGTH_SHORT).show();
		}

	}
	
	private void takePhoto(int type) {
		PhotoDialog dialog = new PhotoDialog(this, type);
		dialog.show();
	}

	/**
	 * On confirmation uploads the temp file through updateInf type 0, which reads cur_photo_type
	 * to choose avatar or background.
	 */
	private void gotoPhotoShow(int cur_photo_type) {
		PhotoShowDialog dialog = new PhotoShowDialog(this, cur_photo_type,
				mImageFetcher);
		dialog.setOnActionListener(new MyDialog.OnActionListener() {

			@Override
			public void onAction(boolean ok, String message, String price) {
				if (ok)
					updateInf(0, null, null);
			}

		});
		dialog.show();
	}
	
	
	/**
	 * Opens the text dialog for one field. The listener translates the dialog type to an updateInf
	 * type because the two numberings differ: the signature row opens dialog 5, which calls
	 * updateInf(4) and sets req.bio.
	 */
	private void gotoSetInf(int type) {
		SimpleMessageDialog simpleMessageDialog = new SimpleMessageDialog(this,
				type, LmzApplication.getInstance().getUser_2());
		simpleMessageDialog
				.setOnSimpleOperateListener(new SimpleMessageDialog.SimpleOperateListener() {

					// dialog type -> updateInf type: 5 -> bio, 3 -> gender, 2 -> name, 4 -> password
					@Override
					public void onOperate(String content, String content2) {
						if (type == 5)
							updateInf(4, content, content2);
						if (type == 3)
							updateInf(3, content, content2);
						if (type == 2)
							updateInf(2, content, content2);
						if (type == 4)
							updateInf(5, content, content2);
					}

				});
		simpleMessageDialog.show();
	}
	
	/**
	 * Crops a square of height 480 from the temp file (from 0) or the gallery URI (from 1), and
	 * writes the result back to the temp file. Request code 2 returns it to onActivityResult for
	 * preview.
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
		// outputY 是裁剪图片高度
		intent.putExtra("outputY", 480);
		intent.putExtra("scale", true);
		intent.putExtra(
				"output",
				Uri.fromFile(LmzApplication.getInstance().getTempFile()));

		startActivityForResult(intent, 2);
	}
	
	/**
	 * Builds one request per call carrying a single field. Types 0 and 1 send the temp file as
	 * avatar or background according to cur_photo_type, 2 sends the name, 3 the gender and 4 the
	 * bio. Any other type sends the old and new passwords.
	 */
	private void updateInf(int type, String content, String content2) {
		UpdateUserInfRequest req = new UpdateUserInfRequest();

		byte[] data = ImageUtil.filetobyte(LmzApplication.getInstance()
				.getTempFile());
		switch (type) {
		case 0:
		case 1:
			if (cur_photo_type == 5) {
				req.icon_data = data;
				req.icon_data_size = data.length;
			} else {
				req.home_bg_data = data;
				req.home_bg_data_size = data.length;
			}
			break;
		case 2:
			req.name = content;
			break;
		case 3:
			// content must be a decimal integer string, or Integer.valueOf throws
			// NumberFormatException.
			req.gender = Integer.valueOf(content);
			break;
		case 4:
			req.bio = content;
			break;
		default:
			req.old_password = content;
			req.password = content2;
			break;
		}
		req.execute(new ApiResultCallback<GetUserInfResponse>() {

			@Override
			public void onSuccess(GetUserInfResponse data, String result) {

				// Invalidating the adapter makes the list redraw from the user just stored, so
				// rows show the new value.
				LmzApplication.getInstance().setUser(data.user, result);
				adapter.notifyDataSetInvalidated();
				Toast.makeText(UserInfSettingActivity.this, "设置成功",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(UserInfSettingActivity.this, errorMessage,
						Toast.LENGTH_SHORT).show();

			}

		});
	}

	/**
	 * Builds each row from LmzApplication's current user rather than from cached data, so any
	 * update that replaces that user shows once the list is invalidated.
	 */
	private class UserInfAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return titles.length;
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LinearLayout.inflate(UserInfSettingActivity.this,
						R.layout.user_inf_item, null);
				holder.icon = (EnhancedImageView) convertView
						.findViewById(R.id.user_inf_item_icon);
				holder.title = (TextView) convertView
						.findViewById(R.id.user_inf_item_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.user_inf_item_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows 0 and 1 show an image and leave the content text INVISIBLE, so it keeps its
			// space. Rows 2 to 4 show text and remove the image, and the password row shows
			// neither.
			switch (position) {
			case 0:
				if (LmzApplication.getInstance().getUser_2().icon != null)
					holder.icon.setImageSource(mImageFetcher, LmzApplication
							.getInstance().getUser_2().icon.small, null, true,
							getResources().getDimension(R.dimen.message_list_radius));

				// Falls back to the gender default avatar when there is no icon or its small URL
				// is null or empty.
				if (LmzApplication.getInstance().getUser_2().icon == null
						|| LmzApplication.getInstance().getUser_2().icon.small == null
						|| LmzApplication.getInstance().getUser_2().icon.small
								.length() == 0) {
					holder.icon
							.setImageResource(LmzApplication.getInstance()
									.getUser_2().gender ? R.drawable.icon_male
									: R.drawable.icon_female);
				}

				holder.icon.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.INVISIBLE);
				break;
			case 1:
				if (LmzApplication.getInstance().getUser_2().home_bg != null)
					holder.icon.setImageSource(mImageFetcher, LmzApplication
							.getInstance().getUser_2().home_bg.small, null, true,
							getResources().getDimension(R.dimen.message_list_radius));

				// Same fallback for the background, using app_icon.
				if (LmzApplication.getInstance().getUser_2().home_bg == null
						|| LmzApplication.getInstance().getUser_2().home_bg.small == null
						|| LmzApplication.getInstance().getUser_2().home_bg.small.length() == 0) {
				holder.icon.setImageResource(R.drawable.app_icon);
				}

				holder.icon.setVisibility(View.VISIBLE);

				holder.icon.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.INVISIBLE);
				break;
			case 2:
				holder.content.setText(LmzApplication.getInstance().getUser_2().name);
				holder.content.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.GONE);
				break;
			case 3:
				holder.content
						.setText(
								LmzApplication.getInstance().getUser_2().gender ? "男"
										: "女");
				holder.icon.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
				break;
			case 4:
				holder.content.setText(LmzApplication.getInstance().getUser_2().bio);
				holder.icon.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
				break;
			default:
				holder.content.setVisibility(View.INVISIBLE);
				holder.icon.setVisibility(View.GONE);
				break;
			}

			holder.title.setText(titles[position]);
			return convertView;
		}

	}

	/**
	 * Holds a row's three views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public EnhancedImageView icon;
		public TextView title;
		public TextView content;
	}

}
