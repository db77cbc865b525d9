/*
 * Shows one photo in a confirmation dialog whose labels, visible fields and confirm action depend
 * on the type code given at construction. That code indexes the parallel titles, cancels and oks
 * arrays and chooses, in onCreate, which price, detail, public and id-photo views appear. For
 * TYPE_ID_BUY the image loads asynchronously from the message's large image; every other type
 * decodes the application temp file right away. Both paths fit the image to a fixed square through
 * resetFrameSize. Confirm either sends the purchase request or hands the detail text and trimmed
 * price to the listener l.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.android.bitmapfun.util.ImageNotify;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.BuyIdPhotoRequest;
import com.calrilix.app.lmz.net.EmptyResponse;

public class PhotoShowDialog extends MyDialog implements OnClickListener {
	/**
	 * Type codes run from 0 to 6 and are used directly as array indexes in onCreate, so any other
	 * value fails there.
	 */
	public static final int TYPE_JUST_PHOTO = 0;
	public static final int TYPE_SALE = 1;
	public static final int TYPE_PROTECT_WANTED = 2;
	public static final int TYPE_SEND_ID = 3;
	public static final int TYPE_ID_BUY = 4;
	public static final int TYPE_ICON = 5;
	public static final int TYPE_ICONBG = 6;
	private int type;
	private Button ok;
	private Button cancel;
	private EnhancedImageView mImageView;
	private CheckBox isPublic;
	private TextView title;
	private TextView confirm_text;
	private EditText price;
	private TextView title_cancel;
	private LinearLayout price_item;
	private EditText detail;
	/**
	 * These three arrays are parallel and ordered by the TYPE_ constants; a new type needs an
	 * entry in each.
	 */
	private String[] titles = { "发布照片", "拍卖", "求罩", "发送id照", "购买id照", "头像", "主页背景" };
	private String[] cancels = { "取消", "取消", "取消", "取消", "还是算了，不要了", "取消", "取消" };
	private String[] oks = { "发布", "发起拍卖", "求罩", "发送", "确定，保存战利品", "确定", "确定" };
	private Message cur_msg;
	private User cur_user;
	private FrameLayout mImageFrame;
	private LinearLayout.LayoutParams frame_lp;
	private ImageView id_buy_type;
	private TextView id_buy_description;

	/**
	 * This constructor leaves cur_msg and cur_user null, so it only suits types other than
	 * TYPE_ID_BUY, which reads both in onCreate.
	 */
	public PhotoShowDialog(Context context, int type, ImageFetcher mImageFetcher) {
		super(context);
		this.type = type;
		this.mImageFetcher = LmzApplication.getInstance().initImageFetcher(
				this.mImageFetcher, context);
	}

	/**
	 * Needed for TYPE_ID_BUY: the message supplies the sender name, image and mid, and cur_user's
	 * level sets the displayed price.
	 */
	public PhotoShowDialog(Context context, int type, Message msg,
			User cur_user, ImageFetcher mImageFetcher) {
		super(context);
		this.type = type;
		this.cur_msg = msg;
		this.mImageFetcher = mImageFetcher;
		this.cur_user = cur_user;
	}

	/**
	 * Kept as a field because the asynchronous image callback resizes the view after onCreate has
	 * returned.
	 */
	private ViewGroup.LayoutParams image_lp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_show_dialog);
		title = (TextView) findViewById(R.id.dialog_title);
		title.setText(titles[type]);
		title_cancel = (TextView) findViewById(R.id.dialog_cancel);
		mImageView = (EnhancedImageView) findViewById(R.id.photo_show_dialog_photo);
		ok = (Button) findViewById(R.id.photo_show_dialog_confirm);
		ok.setText(oks[type]);
		confirm_text=(TextView)findViewById(R.id.photo_show_dialog_confirm_text);
		cancel = (Button) findViewById(R.id.photo_show_dialog_cancel);
		cancel.setText(cancels[type]);
		price = (EditText) findViewById(R.id.photo_show_dialog_price);
		price_item = (LinearLayout) findViewById(R.id.photo_show_dialog_price_item);
		detail = (EditText) findViewById(R.id.photo_show_dialog_detail);
		isPublic = (CheckBox) findViewById(R.id.photo_show_dialog_public);
		id_buy_description=(TextView)findViewById(R.id.photo_show_dialog_description);
		id_buy_type=(ImageView)findViewById(R.id.photo_show_dialog_id_icon);
		
		mImageFrame = (FrameLayout) findViewById(R.id.photo_show_dialog_photo_frame);
		// The cast requires the frame's parent in photo_show_dialog to be a LinearLayout.
		frame_lp = (LinearLayout.LayoutParams) mImageFrame.getLayoutParams();
		image_lp = mImageView.getLayoutParams();
		
		switch (type) {
		case TYPE_SALE:
			price_item.setVisibility(View.VISIBLE);
			// level_credits is indexed by level minus one, so level 1 reads entry 0 and a level
			// below 1 has no entry.
			price.setHint(">"
					+ level_credits.get(mLoginUser.level - 1).bid_starting_price);
			break;
		case TYPE_SEND_ID:
			price_item.setVisibility(View.GONE);
			// With integer values, the product is a percentage that adding 50 before dividing by
			// 100 rounds to the nearest unit: 30 * 85 = 2550, plus 50 is 2600, shown as 26.
			confirm_text.setText("每被购买一次id照您可获得"+(level_credits.get(mLoginUser.level - 1).purchase_id
					* commission_ratio.purchase_id+50)/100+"魅币");
			break;
		case TYPE_ID_BUY:
			isPublic.setVisibility(View.VISIBLE);
			price_item.setVisibility(View.GONE);
			confirm_text.setText("购买id照需要花费您"
					+ level_credits.get(cur_user.level - 1).purchase_id
					+ "魅币");
			detail.setVisibility(View.GONE);
			id_buy_description.setVisibility(View.VISIBLE);
			id_buy_description.setText("@"+cur_msg.user_from.name+"给你发来一张id照");
			id_buy_type.setVisibility(View.VISIBLE);
			break;
		case TYPE_JUST_PHOTO:
			price_item.setVisibility(View.GONE);
			break;
		case TYPE_PROTECT_WANTED:
			price_item.setVisibility(View.GONE);
			break;

		// Avatar and background choices show only the image and the two buttons.
		case TYPE_ICON:
		case TYPE_ICONBG:
			price_item.setVisibility(View.GONE);
			confirm_text.setVisibility(View.GONE);
			price_item.setVisibility(View.GONE);
			detail.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		title_cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		if (type == TYPE_ID_BUY) {
			if (cur_msg.image != null) {
				mImageView.setImageSource(mImageFetcher, cur_msg.image.large,
						new ImageNotify() {
							@Override
							public void onImageLoaded(Drawable d) {
								// The longer side is scaled to the configured photo size while
								// keeping the aspect ratio, then the frame is sized to match the
								// image.
								int wide = d.getIntrinsicWidth();
								int high = d.getIntrinsicHeight();
								int length = wide > high ? wide : high;
								float zoom = resetFrameSize(length);
								image_lp.width = (int) (wide / zoom);
								image_lp.height = (int) (high / zoom);
								mImageView.setLayoutParams(image_lp);
								frame_lp.width = image_lp.width;
								frame_lp.height = image_lp.height;
								mImageFrame.setLayoutParams(frame_lp);
							}
						}, true, 0);
			}
		} else {
			// If the temp file is missing or not a decodable image, the view keeps its layout size
			// and nothing is shown.
			Bitmap bit = BitmapFactory.decodeFile(LmzApplication.getInstance()
					.getTempFile().getPath());
			// Listeners are already attached above, so the buttons still work when this returns
			// early.
			if (bit == null) {
				return;
			}
			int wide = bit.getWidth();
			int high = bit.getHeight();
			int length = wide > high ? wide : high;
			float zoom = resetFrameSize(length);
			image_lp.width = (int) (wide / zoom);
			image_lp.height = (int) (high / zoom);
			mImageView.setLayoutParams(image_lp);
			frame_lp.width = image_lp.width;
			frame_lp.height = image_lp.height;
			mImageFrame.setLayoutParams(frame_lp);
			mImageView.setImageBitmap(bit);
		}
	}

	/**
	 * Returns the factor that maps the longer side onto the photo_show_dialog_photo_size
	 * dimension: a 1200 by 800 image with a 400 px size gives 3.0 and is drawn 400 by 266. Images
	 * smaller than the size get a factor below 1 and are enlarged.
	 */
	private float resetFrameSize(int length) {
		float result = Float.valueOf(length)
				/ Float.valueOf(mContext.getResources().getDimensionPixelOffset(
						R.dimen.photo_show_dialog_photo_size));
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_show_dialog_confirm:
			if (type == TYPE_ID_BUY) {
				buyIdPhoto();
				break;
			}
			// A sale must have a starting price no lower than the bid_starting_price for the login
			// user's level.
			if (type == TYPE_SALE) {
				if (TextUtils.isEmpty(price.getText().toString())) {
					Toast.makeText(mContext, "请输入起拍价", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if (Integer.valueOf(price.getText().toString()) < level_credits
						.get(mLoginUser.level - 1).bid_starting_price) {
					Toast.makeText(
							mContext,
							"根据当前等级,您的起拍价应高于"
									+ level_credits.get(mLoginUser.level - 1).bid_starting_price,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
			// The listener always receives true, the detail text and the trimmed price, which
			// stays empty for types that hide the price field.
			if (l != null) {
				l.onAction(true, detail.getText().toString(), price.getText()
						.toString().trim());
			}
			// A sale dialog is left open after the listener runs; every other type closes here.
			if (type != TYPE_SALE) {
				dismiss();
			}
			break;
		case R.id.photo_show_dialog_cancel:
		case R.id.dialog_cancel:
			this.dismiss();
			break;
		}
	}

	/**
	 * Shows the loading state, then sends the public checkbox and the message id. Success turns
	 * the dialog into a notice: confirm is hidden, the text is replaced and cancel gets a plain
	 * dismiss listener. An error only clears loading and shows the server message, leaving the
	 * dialog ready for another try.
	 */
	private void buyIdPhoto() {
		showLoading();
		new BuyIdPhotoRequest(isPublic.isChecked(), cur_msg.mid)
				.execute(new ApiResultCallback<EmptyResponse>() {
					@Override
					public void onSuccess(EmptyResponse data, String result) {
						Log.d("BuyIdPhotoRequest", "onSuccess");
						Toast.makeText(mContext, "购买成功", Toast.LENGTH_SHORT)
								.show();
						ok.setVisibility(View.GONE);
						cancel.setText("ok，关闭本窗口");
						title.setText("id照以保存");
						confirm_text.setText("您所或得的id照已经保存到战利品相册，随时都可以去查看");
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismiss();
							}
						});
						loadingDone();
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						loadingDone();
						Log.d("BuyIdPhotoRequest", "errorMessage = "
								+ errorMessage);
						Toast.makeText(mContext, errorMessage,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
