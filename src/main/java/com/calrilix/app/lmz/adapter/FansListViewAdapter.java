/*
 * Lays out a list of User objects as a grid of three avatars per ListView row. A blocked marker
 * shows over the avatar of each blocked user, and offline users are drawn gray. getCount turns the
 * user count into a row count, and getView maps each row position back to flat list indices: full
 * rows fill all three cells, while the last partial row fills one or two cells and hides the rest.
 * A tap on an avatar reports that user's flat index to the listener set through
 * setOnItemClickListener. An empty list shows a single empty-view row with a fixed notice.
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
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.view.EnhancedImageView;

import java.util.List;

public class FansListViewAdapter extends BaseAdapter
{
	private Context mContext;
	private List<User> mList;
	private ImageFetcher mImageFetcher;

	/**
	 * The listener is optional: every avatar click checks it for null, so clicks are ignored until
	 * one is set.
	 */
	private OnItemClickListener listener;
	
	public void setOnItemClickListener(OnItemClickListener listener)
	{
		this.listener = listener;
	}

	public FansListViewAdapter(Context mContext, List<User> mList,
			ImageFetcher mImageFetcher)
	{
		super();
		this.mContext = mContext;
		this.mList = mList;
		this.mImageFetcher = mImageFetcher;
	}

	@Override
	public int getCount()
	{
		// Rounds the user count up to whole rows of three: 6 users give 2 rows, and 7 give 7/3+1 =
		// 3. An empty list gives 1 row, for the empty notice.
		int num = mList.size() != 0 ? 
				(mList.size() % 3 == 0 ? mList.size() / 3 : mList.size() / 3 + 1)
				: 1;
		return num==0?1:num;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (mList.size() == 0)
		{
			convertView = LinearLayout.inflate(mContext, R.layout.empty_view,
					null);
			TextView empty_view_textview = (TextView) convertView
					.findViewById(R.id.empty_view_textview);
			empty_view_textview.setText("您还没有好友，赶紧去添加吧~");
			return convertView;
		}
		ViewHolder holder = null;
		// Only a view tagged with this ViewHolder is reused; the untagged empty view is replaced
		// by a fresh fanslist_item layout.
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag().getClass().equals(ViewHolder.class))
		{
			holder = (ViewHolder) convertView.getTag();
		} else
		{
			holder = new ViewHolder();

			convertView = LinearLayout.inflate(mContext,
					R.layout.fanslist_item, null);
			holder.first = (EnhancedImageView) convertView
					.findViewById(R.id.fanslist_first);
			holder.second = (EnhancedImageView) convertView
					.findViewById(R.id.fanslist_second);
			holder.third = (EnhancedImageView) convertView
					.findViewById(R.id.fanslist_third);

			holder.block1 = (ImageView) convertView
					.findViewById(R.id.fanslist_block1);
			holder.block2 = (ImageView) convertView
					.findViewById(R.id.fanslist_block2);
			holder.block3 = (ImageView) convertView
					.findViewById(R.id.fanslist_block3);

			convertView.setTag(holder);
		}

		// True when the row holds three users, that is, when (position+1)*3 does not exceed the
		// list size. With 7 users, rows 0 and 1 pass (3 and 6 are at most 7), and row 2 (9 > 7)
		// takes the partial branch.
		if (position * 3 <= mList.size() && (position + 1) * 3 <= mList.size())
		{
			// Flat index of the row's first user. It is final so the click listeners below can
			// capture it.
			final int which = position * 3;
			holder.block1.setVisibility((mList.get(which).blocked) ? View.VISIBLE
					: View.GONE);
			holder.block2.setVisibility((mList.get(which + 1).blocked) ? View.VISIBLE
					: View.GONE);
			holder.block3.setVisibility((mList.get(which + 2).blocked) ? View.VISIBLE
					: View.GONE);

			holder.first.setToGray(!mList.get(which).online);
			holder.second.setToGray(!mList.get(which + 1).online);
			holder.third.setToGray(!mList.get(which + 2).online);
			// A recycled view may come from a partial row in which these cells were hidden, so
			// full rows make them visible again.
			holder.second.setVisibility(View.VISIBLE);
			holder.third.setVisibility(View.VISIBLE);
			holder.first.setImageSource(mImageFetcher,
					mList.get(which).icon.middle, null, true, mContext
							.getResources()
							.getDimension(R.dimen.photo_list_radius));
			holder.second.setImageSource(
					mImageFetcher,
					mList.get(which + 1).icon.middle,
					null,
					true,
					mContext.getResources().getDimension(
							R.dimen.photo_list_radius));
			holder.third.setImageSource(mImageFetcher,
					mList.get(which + 2).icon.middle, null, true, mContext
							.getResources()
							.getDimension(R.dimen.photo_list_radius));

			// When a user has no icon URL, the fetched image is replaced by a gender default: the
			// male drawable when gender is true, the female one otherwise.
			if (mList.get(which).icon.middle == null
					|| mList.get(which).icon.middle.length() == 0)
				holder.first.setImageResource(mList.get(which).gender ? R.drawable.icon_male
						: R.drawable.icon_female);
			if (mList.get(which + 1).icon.middle == null
					|| mList.get(which + 1).icon.middle.length() == 0)
				holder.second.setImageResource(mList.get(which + 1).gender ? R.drawable.icon_male
						: R.drawable.icon_female);
			if (mList.get(which + 2).icon.middle == null
					|| mList.get(which + 2).icon.middle.length() == 0)
				holder.third.setImageResource(mList.get(which + 2).gender ? R.drawable.icon_male
						: R.drawable.icon_female);

			// Each listener reports the flat list index rather than the row position, so the
			// callback can index the same list directly.
			holder.first.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(listener!=null)
						listener.onItemClick(which);
				}
			});
			holder.second.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(listener!=null)
						listener.onItemClick(which+1);
				}
			});
			holder.third.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(listener!=null)
						listener.onItemClick(which+2);
				}
			});
		} else
		{
			// rest is how many users the last row holds. which points one past the row's last
			// possible cell, so which-3 is the row's first user and which-2 its second. With 8
			// users, row 2 gives rest 2 and which 9, which selects users 6 and 7.
			int rest = mList.size() % 3;
			final int which = (position + 1) * 3;
			if (rest == 2)
			{
				holder.block3.setVisibility(View.GONE);
				holder.third.setVisibility(View.GONE);
				
				holder.second.setToGray(!mList.get(which - 2).online);
				holder.second.setImageSource(mImageFetcher,
						mList.get(which - 2).icon.middle, null, true, mContext
								.getResources()
								.getDimension(R.dimen.photo_list_radius));

				if (mList.get(which - 2).icon.middle == null
						|| mList.get(which - 2).icon.middle.length() == 0)
					holder.second.setImageResource(mList.get(which - 2).gender ? R.drawable.icon_male
							: R.drawable.icon_female);
				holder.block2
						.setVisibility((mList.get(which - 2).blocked) ? View.VISIBLE
								: View.GONE);
				holder.second.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						if(listener!=null)
							listener.onItemClick(which-2);
					}
				});

				holder.first.setToGray(!mList.get(which - 3).online);
				holder.first.setImageSource(mImageFetcher,
						mList.get(which - 3).icon.middle, null, true, mContext
								.getResources()
								.getDimension(R.dimen.photo_list_radius));

				if (mList.get(which - 3).icon.middle == null
						|| mList.get(which - 3).icon.middle.length() == 0)
					holder.first.setImageResource(mList.get(which - 3).gender ? R.drawable.icon_male
							: R.drawable.icon_female);
				holder.block1
						.setVisibility((mList.get(which - 3).blocked) ? View.VISIBLE
								: View.GONE);
				holder.first.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						if(listener!=null)
							listener.onItemClick(which-3);
					}
				});

			} else if (rest == 1)
			{
				// A one-user row hides the second and third cells. With 7 users, row 2 shows only
				// user 9-3 = 6.
				holder.block2.setVisibility(View.GONE);
				holder.second.setVisibility(View.GONE);
				holder.block3.setVisibility(View.GONE);
				holder.third.setVisibility(View.GONE);

				holder.first.setToGray(!mList.get(which - 3).online);
				holder.first.setImageSource(mImageFetcher,
						mList.get(which - 3).icon.middle, null, true, mContext
								.getResources()
								.getDimension(R.dimen.photo_list_radius));
				holder.block1
						.setVisibility((mList.get(which - 3).blocked) ? View.VISIBLE
								: View.GONE);
				holder.first.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						if(listener!=null)
							listener.onItemClick(which-3);
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Caches the three avatar views and their blocked markers so each is looked up once per
	 * inflated row.
	 */
	private class ViewHolder
	{
		private EnhancedImageView first;
		private EnhancedImageView second;
		private EnhancedImageView third;

		private ImageView block1;
		private ImageView block2;
		private ImageView block3;
	}
	
	/**
	 * Receives the flat index of the tapped user in the list passed to the constructor.
	 */
	public interface OnItemClickListener
	{
		public abstract void onItemClick(int position);
	}
}
