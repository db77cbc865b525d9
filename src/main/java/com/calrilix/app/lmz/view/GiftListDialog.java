/*
 * Shows a dialog with a grid of the gifts held by LmzApplication, lets the user pick one, previews
 * its cost and the charm the receiver would get, and sends it to the user given at construction.
 * onCreate must run before the adapter or the click handlers touch mList, since the list is
 * fetched there and not in the constructor. cur_seleceted is the state shared by the item click
 * handler, the adapter's getView and sendGift, with -1 meaning nothing is chosen. Sending goes
 * through SendMessageRequest, with showLoading and loadingDone from MyDialog around the request.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.data.Gift;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.SendMessageRequest;

import java.util.List;

public class GiftListDialog extends MyDialog{
	private TextView title,cancel;
	private Button send,b_cancel;
	private GridView gridview;
	private List<Gift> mList;
	private GiftAdapter adapter;
	/**
	 * Index into mList of the chosen gift, or -1 for none; sendGift will not send while it is -1.
	 */
	private int cur_seleceted = -1;
	private TextView pay_tip;
	private User cur_user;
	/**
	 * Percentage applied to a gift's charm_point in the preview, read once when the dialog is
	 * built.
	 */
	private int commission_ratio;
	public GiftListDialog(Context context,User user,ImageFetcher fetcher) {
		super(context);
		cur_user = user;
		// mImageFetcher is an inherited field; the adapter uses it to load each gift's small
		// image.
		this.mImageFetcher = fetcher;
		commission_ratio = LmzApplication.getInstance().getCommissionRatio().gift;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftlist);
		mList = LmzApplication.getInstance().getGiftList();
		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.dialog_cancel:
				case R.id.giftlist_cancel:
					dismiss();break;
				case R.id.giftlist_ok:
					sendGift();break;
				}
			}
		};
		gridview = (GridView) findViewById(R.id.giftlist_gridview);
		send = (Button) findViewById(R.id.giftlist_ok);
		title = (TextView) findViewById(R.id.dialog_title);
		cancel = (TextView) findViewById(R.id.dialog_cancel);
		b_cancel = (Button) findViewById(R.id.giftlist_cancel);
		pay_tip = (TextView) findViewById(R.id.giftlist_pay_tip);
		title.setText("送礼");
		send.setOnClickListener(listener);
		cancel.setOnClickListener(listener);
		b_cancel.setOnClickListener(listener);
		pay_tip.setText("送TA点什么呢？");
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The previous selection is cleared through its child view, found by offsetting the
				// position by the first visible position; an off-screen cell has no view to clear.
				View last = gridview.getChildAt(cur_seleceted-gridview.getFirstVisiblePosition());
				if(cur_seleceted!=-1 && last!=null)
				last.setSelected(false);
				cur_seleceted = position;
				view.setSelected(true);
				String a = "送TA"+mList.get(cur_seleceted).name+",花费";
				String b = mList.get(cur_seleceted).price+"魅币";
		        // Integer math rounds the percentage to the nearest whole charm: charm_point 30 at
		        // ratio 75 gives (2250+50)/100 = 23, so 22.5 rounds up.
		        String c = ",TA可获得"+(mList.get(cur_seleceted).charm_point*commission_ratio+50)/100+"魅力";
		        SpannableString tip = new SpannableString(a+b+c);
		        // The colour span starts where a ends and stops where b ends, so only the price
		        // part of the tip is coloured.
		        tip.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.setting_text_purple)),a.length(),a.length()+b.length(),256);
				pay_tip.setText(tip);
			}
		});
		init();
	}
	private void init(){
		adapter = new GiftAdapter();
		gridview.setAdapter(adapter);
	}
	private class GiftAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Gift; code that needs the gift reads mList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView==null){
				convertView = LinearLayout.inflate(mContext, R.layout.giftitem, null);
				holder = new ViewHolder();
				holder.mLayout = (LinearLayout)convertView.findViewById(R.id.giftitem_item);
				holder.img = (EnhancedImageView)convertView.findViewById(R.id.giftimte_img);
				holder.meili = (TextView)convertView.findViewById(R.id.giftimte_meili);
				holder.money = (TextView)convertView.findViewById(R.id.giftimte_money);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.meili.setText(mList.get(position).charm_point+"");
			holder.money.setText(mList.get(position).price+"");
			holder.img.setImageSource(mImageFetcher,mList.get(position).image.small,null,true,
					mContext.getResources().getDimension(R.dimen.photo_list_radius));
			// Selection is set again on each bind because cells are recycled, and a reused view
			// would otherwise keep the highlight of the gift it showed before.
			holder.mLayout.setSelected(position==cur_seleceted);
			return convertView;
		}
		class ViewHolder{
			private EnhancedImageView img;
			private TextView meili,money;
			private LinearLayout mLayout;
		}
	}
	private void sendGift(){
		if(cur_seleceted>-1){
			showLoading();
			SendMessageRequest req = new SendMessageRequest();
			// Both the recipient and the room id are the chosen user's uid.
			req.type = 15;
			req.uid_to = cur_user.uid;
			req.room_id=cur_user.uid;//房间号
			req.gift_type_id = mList.get(cur_seleceted).gift_type_id;
			req.execute(new ApiResultCallback<Message>(){

				@Override
				public void onSuccess(Message data, String message) {
					Log.d("SendMessageRequest","onSuccess");
					Toast.makeText(mContext, "送礼成功", Toast.LENGTH_SHORT).show();
					// loadingDone is called on both success and error, so the loading state ends
					// whichever way the request answers; the dialog stays open after a send.
					loadingDone();
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
					Log.d("SendMessageRequest","errorMessage ="+errorMessage);
					loadingDone();
				}
				
			});
		}else{
			Toast.makeText(mContext, "亲，您想送什么呢？", Toast.LENGTH_SHORT).show();
		}
	}

}
