/*
 * Shows photo messages as cells, one per Message plus a trailing cell drawn with
 * home_photo_more_bg. Each photo cell binds the middle-size image, the like count, an optional
 * type badge, and a hide marker for secret photos on one's own home page. The isMyHome and
 * isMyPhoto flags, fixed at construction, decide which of these overlays appear.
 */
package com.calrilix.app.lmz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.view.EnhancedImageView;

import java.util.List;

public class HomePhotoAdapter extends BaseAdapter {
	private Context mContext;
	private List<Message> mList;
	private boolean isMyHome;
	private boolean isMyPhoto;

	private ImageFetcher mImageFetcher;
	/**
	 * Badge drawable per message type, indexed by Message.type, so type has to lie in 0 to 13.
	 * Only types 6 and 9 have a badge; the zero left in every other slot means no badge.
	 */
	public static final int PHOTO_TYPE_ICON_IDS[] = new int[14];
	static {
		PHOTO_TYPE_ICON_IDS[6] = R.drawable.photo_type_sale;
		PHOTO_TYPE_ICON_IDS[9] = R.drawable.photo_type_id;
	}

	public HomePhotoAdapter(Context mContext, List<Message> mList,
			boolean isMyHome, boolean isMyPhoto) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		this.isMyHome = isMyHome;
		this.isMyPhoto = isMyPhoto;
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(
				mImageFetcher, mContext);

	}

	@Override
	public int getCount() {
		// One more than the list size to make room for the trailing cell, so an empty list still
		// yields one cell.
		return mList.size() + 1;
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
			convertView = LinearLayout.inflate(mContext, R.layout.photoitem,
					null);
			holder = new ViewHolder();
			holder.like_count = (TextView) convertView
					.findViewById(R.id.photo_item_like);
			holder.photo = (EnhancedImageView) convertView
					.findViewById(R.id.photo_item_photo);
			holder.state = (ImageView) convertView
					.findViewById(R.id.photo_item_state);
			holder.hide = (ImageView) convertView
					.findViewById(R.id.photo_item_state_hide);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		// The extra last position has no Message behind it, so it hides the like count and both
		// overlays; the else branch makes the like count visible again for recycled cells.
		if (position == mList.size()) {
			holder.photo.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.home_photo_more_bg));
			holder.like_count.setVisibility(View.GONE);
			holder.state.setVisibility(View.GONE);
			holder.hide.setVisibility(View.GONE);
		}
		else {
			holder.like_count.setVisibility(View.VISIBLE);
			
			// The flag is always true on one's own home page and false elsewhere for secret
			// photos; the same value is passed to setImageSource.
			holder.photo
			.setAntiAlias(isMyHome ? true : !mList.get(position).is_secretly);
			
			holder.photo.setImageSource(mImageFetcher,
					mList.get(position).image.middle, null,
					isMyHome ? true : !mList.get(position).is_secretly,
					mContext.getResources().getDimension(
							R.dimen.photo_list_radius));

			holder.like_count.setText(mList.get(position).like_count + "");

			if (!isMyHome) {
				holder.state.setVisibility(View.GONE);
				if (isMyPhoto) {
					holder.state.setVisibility(View.GONE);
				} else {
					// A badge is shown only when the type maps to a non-zero drawable; for
					// example, type 6 shows photo_type_sale and type 3 shows nothing.
					int iconId = PHOTO_TYPE_ICON_IDS[mList.get(position).type];
					holder.state.setVisibility(iconId != 0 ? View.VISIBLE : View.GONE);
					if (iconId != 0)
						holder.state.setImageDrawable(mContext.getResources()
								.getDrawable(iconId));
				}
			} else {
				// The hide marker appears only in this own-home branch, for secret photos.
				holder.hide.setVisibility(mList.get(position).is_secretly ? View.VISIBLE
						: View.GONE);
				if (isMyPhoto) {
					holder.state.setVisibility(View.GONE);
				} else {
					int iconId = PHOTO_TYPE_ICON_IDS[mList.get(position).type];
					holder.state.setVisibility(iconId != 0 ? View.VISIBLE : View.GONE);
					if (iconId != 0)
						holder.state.setImageDrawable(mContext.getResources()
								.getDrawable(iconId));
				}
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView hide;
		private EnhancedImageView photo;
		private ImageView state;
		private TextView like_count;
	}
}
