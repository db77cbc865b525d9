/*
 * Dialog for sending a chosen gift to a user. It shows the gift name and a total price, and
 * plus/minus buttons adjust a count kept in a text view. On send it posts a type-15 message
 * request for that count. The count text is the only state kept between taps: every step re-reads
 * and re-parses it, and the price is recomputed from it on each change.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.GiftGetInf;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.ConstantValue;
import com.calrilix.app.lmz.net.SendMessageRequest;

public class SendGiftDialog extends MyDialog {
	private TextView name, price, count;
	private Button send, plus, reduce;
	private LinearLayout bg;
	private View.OnClickListener mListener;
	private GiftGetInf gift;
	private User mUser;

	public SendGiftDialog(Context mContext, GiftGetInf gift, User mUser) {
		super(mContext);
		this.gift = gift;
		this.mUser = mUser;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_gift_dialog);
		findViews();
		setListeners();
		price.setText(gift.price + "M币");
		name.setText(gift.name);
		// The background is picked from ConstantValue.GIFT_DIALOG_BG by the gift's type index
		// modulo 6.
		bg.setBackgroundDrawable(res.getDrawable(ConstantValue.GIFT_DIALOG_BG[GiftGetInf
				.getIndex(gift.gift_type_id) % 6]));
		setCanceledOnTouchOutside(true);

	}

	private void findViews() {
		send = (Button) findViewById(R.id.send_gift_dialog_send);
		plus = (Button) findViewById(R.id.send_gift_dialog_plus);
		reduce = (Button) findViewById(R.id.send_gift_dialog_reduce);
		bg = (LinearLayout) findViewById(R.id.send_gift_dialog_bg);
		count = (TextView) findViewById(R.id.send_gift_dialog_count);
		price = (TextView) findViewById(R.id.send_gift_dialog_price);
		name = (TextView) findViewById(R.id.send_gift_dialog_name);
	}

	private void setListeners() {
		mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.send_gift_dialog_send:
					sendGift();
					break;
				case R.id.send_gift_dialog_plus:
					gotoChangeCount(true);
					break;
				case R.id.send_gift_dialog_reduce:
					gotoChangeCount(false);
					break;
				default:
					break;
				}
			}

		};
		send.setOnClickListener(mListener);
		plus.setOnClickListener(mListener);
		reduce.setOnClickListener(mListener);

	}

	private void gotoChangeCount(boolean plus) {
		// Unparseable text leaves c at 0, which the clamp below turns into 1.
		int c = 0;
		try {
			c = Integer.valueOf(count.getText().toString());
		} catch (Exception e) {
		}
		if (plus) {
			// Only type indices whose value modulo 6 is 3 to 5, or negative, may raise the count;
			// 0 to 2 show the one-free-gift-per-day toast and keep the count.
			if (GiftGetInf.getIndex(gift.gift_type_id) % 6 > 2
					|| GiftGetInf.getIndex(gift.gift_type_id) % 6 < 0) {
				c++;
			} else {
				Toast.makeText(mContext, "免费礼物每天只能赠送一个",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			c--;
		}
		// The count never drops below 1: at 1, minus gives 0, which resets to 1. With price 20 and
		// count 3 the label shows 60M币.
		if (c <= 0)
			c = 1;
		price.setText((gift.price * c) + "M币");
		count.setText(c + "");
	}

	private void sendGift() {
		int c = 0;
		try {
			// Unlike gotoChangeCount, bad text here aborts with a toast instead of defaulting.
			c = Integer.valueOf(count.getText().toString());
		} catch (Exception e) {
			Toast.makeText(mContext, "输入应大于1", Toast.LENGTH_SHORT).show();
			return;
		}
		if (c <= 0) {
			Toast.makeText(mContext, "输入应大于1", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mUser == null) {
			Toast.makeText(mContext, "送礼失败", Toast.LENGTH_SHORT).show();
			return;
		}
		SendMessageRequest req = new SendMessageRequest();
		req.type = 15;
		// The recipient's uid is used both as the target user and as the room id.
		req.uid_to = req.room_id = mUser.uid;
		req.gift_type_id = gift.gift_type_id;
		req.gift_count = c;
		req.execute(new ApiResultCallback<Message>() {
			@Override
			public void onSuccess(Message data, String result) {
				Log.d("SendMessageRequest", "onSuccess");
				Toast.makeText(mContext, "送礼成功", Toast.LENGTH_SHORT).show();
				// Only success closes the dialog, so on error it stays open for a retry.
				dismiss();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT)
						.show();
				Log.d("SendMessageRequest", "errorMessage =" + errorMessage);
			}
		});

	}
}
