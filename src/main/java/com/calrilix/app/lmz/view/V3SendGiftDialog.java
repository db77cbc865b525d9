/*
 * Confirms and submits the sending of a single gift to a user. The constructor copies one gift's
 * attributes from V3GiftAdapter's parallel arrays at index which. onCreate then binds the views
 * and shows the recipient's avatar beside that gift's name, icon, price, charm and wealth values.
 * Pressing ok sends one SendMessageRequest, and cancel just dismisses. An isLoading flag stops
 * repeated sends while a request is outstanding.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.V3GiftAdapter;
import com.calrilix.app.lmz.data.Gift;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.SendMessageRequest;

public class V3SendGiftDialog extends MyDialog {
	private Gift gift = new Gift();
	private Button cancel, ok;
	private View.OnClickListener listener;
	private EnhancedImageView user_icon;
	private User mUser;
	private TextView name, price, charm, wealth, gift_name;
	private ImageView gift_icon;
	private boolean isLoading = false;

	public V3SendGiftDialog(Context context, User user, int which) {
		super(context);
		// which must be a valid index in every one of these arrays, since each is read at the same
		// position.
		gift.charm_point = V3GiftAdapter.GIFT_CHARM[which];
		gift.gift_type_id = V3GiftAdapter.GIFT_TYPE_ID[which];
		gift.gift_icon = V3GiftAdapter.gift_icon[which];
		gift.name = V3GiftAdapter.gift_name[which];
		gift.price = V3GiftAdapter.GIFT_PRICE[which];
		gift.gift_wealth = V3GiftAdapter.GIFT_WEALTH[which];
		mUser = user;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_send_gift_dialog);
		bindViews();
		// mUser.icon must not be null here, because its small field is read before any check.
		user_icon.setImageSource(mImageFetcher, mUser.icon.small, null, true, res.getDimension(R.dimen.v3_send_gift_icon_size) / 2);
		// When there is no small icon URL, the avatar falls back to a drawable chosen by gender,
		// with true giving the male icon.
		if (mUser.icon.small == null || mUser.icon.small.equals("")) {
			user_icon.setImageResource(mUser.gender ? R.drawable.icon_male : R.drawable.icon_female);
		}
		gift_icon.setImageDrawable(res.getDrawable(gift.gift_icon));
		name.setText("提升" + mUser.name + "的魅力值：");
		price.setText(gift.price + "");
		charm.setText(gift.charm_point + "");
		wealth.setText(gift.gift_wealth + "");
		gift_name.setText(gift.name);
	}

	private void bindViews() {
		user_icon = (EnhancedImageView) findViewById(R.id.v3_send_gift_dialog_icon);
		gift_icon = (ImageView) findViewById(R.id.v3_send_gift_dialog_gift_icon);
		name = (TextView) findViewById(R.id.v3_send_gift_dialog_gift_charm);
		price = (TextView) findViewById(R.id.v3_send_gift_dialog_gift_price_value);
		charm = (TextView) findViewById(R.id.v3_send_gift_dialog_gift_charm_value);
		wealth = (TextView) findViewById(R.id.v3_send_gift_dialog_gift_wealth_value);
		gift_name = (TextView) findViewById(R.id.v3_send_gift_dialog_gift_name);

		cancel = (Button) findViewById(R.id.v3_send_gift_dialog_cancel);
		ok = (Button) findViewById(R.id.v3_send_gift_dialog_ok);

		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A single listener serves both buttons and dispatches on the clicked view's id.
				switch (v.getId()) {
				case R.id.v3_send_gift_dialog_cancel:
					dismiss();
					break;
				case R.id.v3_send_gift_dialog_ok:
					sendGift();
					break;
				default:
					break;
				}
			}
		};
		ok.setOnClickListener(listener);
		cancel.setOnClickListener(listener);
	}

	private void sendGift() {
		if (!isLoading) {
			isLoading = true;
			// The label shows that a send is in progress. Until the error callback resets
			// isLoading, further taps do nothing.
			ok.setText("发送中...");
			SendMessageRequest req = new SendMessageRequest();
			// The room id is set to the recipient's uid, and exactly one unit of the chosen gift
			// is sent.
			req.type = 15;
			req.uid_to = mUser.uid;
			req.room_id = mUser.uid;
			req.gift_type_id = gift.gift_type_id;
			req.gift_count = 1;
			req.execute(new ApiResultCallback<Message>() {
				@Override
				public void onSuccess(Message data, String result) {
					Log.d("SendMessageRequest", "onSuccess");
					Toast.makeText(mContext, "送礼成功", Toast.LENGTH_SHORT).show();
					// isLoading is not cleared here; the dialog closes instead.
					dismiss();
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
					Log.d("SendMessageRequest", "errorMessage =" + errorMessage);
					// Restoring the label and clearing the flag lets the user retry from the same
					// dialog.
					ok.setText("确认");
					isLoading = false;
				}
			});
		}
	}
}
