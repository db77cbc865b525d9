/*
 * Shows the user's received gifts, one cell per Message in my_gifts, reusing the photoitem layout
 * with the frame and image backgrounds cleared. Each Message's price picks a Gift from the
 * application-wide gift list. That gift's small image is loaded through the ImageFetcher passed in
 * by the caller.
 */
package com.calrilix.app.lmz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.data.Gift;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.view.EnhancedImageView;

import java.util.List;

public class MyGiftListAdapter extends BaseAdapter {
	private List<Gift> gifts;
	private List<Message> my_gifts;
	private Context mContext;
	private ImageFetcher mImageFetcher;

	public MyGiftListAdapter(Context mContext, List<Message> my_gifts,
			ImageFetcher mImageFetcher) {
		super();
		this.mContext = mContext;
		this.my_gifts = my_gifts;
		this.mImageFetcher = mImageFetcher;
		gifts = LmzApplication.getInstance().getGiftList();

	}

	@Override
	public int getCount() {
		return my_gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The gift is found by counting back from the end of the gift list by price. With 10 gifts and
	 * a price of 3, index 10 - 3 = 7 is used. The price has to be between 1 and the gift list
	 * size, or get throws.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EnhancedImageView img;
		if (convertView == null) {
			img = new EnhancedImageView(mContext);
			convertView = LinearLayout.inflate(mContext, R.layout.photoitem,
					null);
			FrameLayout frame = (FrameLayout) convertView
					.findViewById(R.id.photoitem_frame);
			frame.setBackgroundDrawable(null);
			img = (EnhancedImageView) convertView
					.findViewById(R.id.photo_item_photo);
			img.setBackgroundDrawable(null);
			// The image view itself serves as the tag, so recycled cells need no holder class.
			convertView.setTag(img);
		} else {
			img = (EnhancedImageView) convertView.getTag();
		}
		// bind on every call so recycled views show the gift at this position
		img.setImageSource(mImageFetcher,
				gifts.get(gifts.size() - my_gifts.get(position).price).image.small,
				null, true, mContext.getResources()
						.getDimension(R.dimen.photo_list_radius));
		return convertView;
	}

}
