/*
 * Shows the gifts a user has received as a grid, folding them into at most six kinds and showing a
 * summed count for each. setGifts rebuilds the gifts list in place and notifies the adapter. The
 * adapter reads that same list and picks each kind's icon and name from ConstantValue using the
 * same modulo-6 index.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.GiftGetInf;
import com.calrilix.app.lmz.net.ConstantValue;

import java.util.ArrayList;
import java.util.HashMap;

public class GiftReceivedView extends LinearLayout{
	private Context mContext;
	private ArrayList<GiftGetInf> gifts;
	private MyGridView mGridView;
	private GiftAdapter adapter;
	public GiftReceivedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.gifts = new ArrayList<GiftGetInf>();
		init(context);
	}

	public GiftReceivedView(Context context,ArrayList<GiftGetInf> gifts) {
		super(context);
		// The given list is kept by reference, not copied, so later setGifts calls clear and
		// refill the caller's list.
		this.gifts =  gifts;
		init(context);
	}
	private void init(Context context){
		mContext = context;
		LinearLayout.inflate(mContext, R.layout.gift_received_view, this);
		mGridView = (MyGridView) findViewById(R.id.gift_receiver_view_gridview);
		adapter = new GiftAdapter();
		mGridView.setAdapter(adapter);
	}
	public void setGifts(ArrayList<GiftGetInf> gifts){
		ArrayList<GiftGetInf> mGifts = new ArrayList<GiftGetInf>();
		// Copying first matters when the caller passes this view's own list: the clear below would
		// otherwise empty the input before it is read.
		mGifts.addAll(gifts);
		// This dereferences this.gifts, which both constructors set.
		this.gifts.clear();	
		HashMap<Integer, GiftGetInf> temp = new HashMap<Integer, GiftGetInf>();
		for(int i=0;i<mGifts.size();i++){
			int index = GiftGetInf.getIndex(mGifts.get(i).gift_type_id)%6;
			if(temp.get(index)==null){
				temp.put(index, mGifts.get(i));
			}else{
				GiftGetInf g = temp.get(index);
				int a = g.count;;
				a+=mGifts.get(i).count;
				g.count = a;
			}
		}
		// Walking buckets 0 to 5 orders the result by bucket rather than by input order and skips
		// empty buckets.
		for(int i=0;i<6;i++){
			if(temp.get(i)!=null){
				this.gifts.add(temp.get(i));
			}
		}
		adapter.notifyDataSetChanged();
	}
	private class GiftAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return gifts.size();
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
			ViewHolder holder = null;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LinearLayout.inflate(mContext, R.layout.gift_item, null);
				holder.icon = (ImageView)convertView.findViewById(R.id.gift_item_icon);
				holder.name = (TextView)convertView.findViewById(R.id.gift_item_name);
				holder.price = (TextView)convertView.findViewById(R.id.gift_item_price);
				holder.send = (Button)convertView.findViewById(R.id.gift_item_send);
				holder.send.setVisibility(View.GONE);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			GiftGetInf gift = gifts.get(position);
			holder.icon.setImageResource(ConstantValue.GIFT_DRAWABLES[GiftGetInf.getIndex(gift.gift_type_id)%6]);
			holder.name.setText(ConstantValue.GIFT_NAMES[GiftGetInf.getIndex(gift.gift_type_id)%6]);
			// The price field shows the received count rather than a price.
			holder.price.setText(gift.count+"");
			return convertView;
		}
	}
	private class ViewHolder{
		ImageView icon;
		TextView name;
		TextView price;
		Button send;
	}
}
