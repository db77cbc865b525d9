/*
 * Shows a ranking list of users in groups of three per row, with a placeholder row while the list
 * is empty. The first row is a larger podium layout for the first three users, and every later row
 * holds the next three users in list order. getCount, getItemViewType and getView all branch on
 * the list size, so row numbers and user indexes always agree. A click on any picture reports that
 * user's index in the list to one shared ItemClickListener.
 */
package com.calrilix.app.lmz.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.view.BottomDivider;
import com.calrilix.app.lmz.view.EnhancedImageView;

import java.util.List;

public class RankListAdapter extends BaseAdapter {
	/**
	 * Index into empty_tips, read only while the list is empty; it lines up with API_NONE,
	 * API_SUCCESS and API_ERROE (0, 1, 2). A value outside 0..2 throws when the empty row is
	 * drawn.
	 */
	public int loaded;
	/**
	 * Read when a click happens rather than when the row is built, so a listener set after rows
	 * are drawn still receives clicks, and clicks are dropped while it is null.
	 */
	private ItemClickListener l;
	private Context mContext;
	/**
	 * Kept by reference, not copied, so every call reads the caller's current list.
	 */
	private List<User> mList;
	private ImageFetcher mImageFetcher;

	/**
	 * View type ids; they must stay within 0..getViewTypeCount()-1 for row recycling.
	 */
	private static final int EMPTY = 0;
	private static final int NORMAL = 1;
	private static final int SPECIAL = 2;
	/**
	 * Placeholder texts, chosen by the value of loaded.
	 */
	private static final String[] empty_tips = new String[] { "加载中...",
			"还没有最新排行", "加载失败，请尝试刷新" };
	public static final int API_NONE = 0;
	public static final int API_SUCCESS = 1;
	public static final int API_ERROE = 2;

	public RankListAdapter(Context mContext, List<User> rank_list,
			ImageFetcher image_fetcher) {
		this.mContext = mContext;
		this.mList = rank_list;
		this.mImageFetcher = image_fetcher;
	}

	public void setOnItemClickListener(ItemClickListener l) {
		this.l = l;
	}

	@Override
	public int getCount() {
		// An empty list still produces one row so the placeholder text can show.
		if (mList.size() == 0)
			return 1;
		// Rounds up: 7 users give 7/3 + 1 = 3 rows, 6 users give exactly 2.
		if (mList.size() % 3 == 0)
			return mList.size() / 3;
		else
			return mList.size() / 3 + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index, not a User, because one row covers up to three users.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One type per layout (empty, podium, normal), so a recycled convertView always carries
		// the tag type that getView casts it to.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Row 0 is the podium whenever there is at least one user, even if there are fewer than
		// three.
		if (mList.size() == 0) {
			return EMPTY;
		} else {
			if (position == 0) {
				return SPECIAL;
			} else {
				return NORMAL;
			}
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Empty branch: the tag holds the TextView itself instead of a holder object.
		if (mList.size() == 0) {
			TextView tx;
			if (convertView == null) {
				convertView = LinearLayout.inflate(mContext,
						R.layout.empty_view, null);
				tx = (TextView) convertView
						.findViewById(R.id.empty_view_textview);
				convertView.setTag(tx);
			} else {
				tx = (TextView) convertView.getTag();
			}
			tx.setText(empty_tips[loaded]);
		} else {
			if (position == 0) {
				SpecialHolder holder;
				if (convertView == null) {
					holder = new SpecialHolder();
					convertView = LinearLayout.inflate(mContext,
							R.layout.rank_list_special_item, null);
					holder.first = (EnhancedImageView) convertView
							.findViewById(R.id.rank_list_special_item_first);
					holder.second = (EnhancedImageView) convertView
							.findViewById(R.id.rank_list_special_item_second);
					holder.third = (EnhancedImageView) convertView
							.findViewById(R.id.rank_list_special_item_third);
					holder.first_icon = (Button) convertView
							.findViewById(R.id.rank_list_special_item_first_icon);
					holder.second_icon = (Button) convertView
							.findViewById(R.id.rank_list_special_item_second_icon);
					holder.third_icon = (Button) convertView
							.findViewById(R.id.rank_list_special_item_third_icon);
					holder.first_bg = (FrameLayout) convertView
							.findViewById(R.id.rank_list_special_item_first_bg);
					holder.second_bg = (FrameLayout) convertView
							.findViewById(R.id.rank_list_special_item_second_bg);
					holder.third_bg = (FrameLayout) convertView
							.findViewById(R.id.rank_list_special_item_third_bg);
					convertView.setTag(holder);
				} else {
					holder = (SpecialHolder) convertView.getTag();
				}
				// Recycled podium views may have slots hidden from an earlier, shorter list, so
				// every slot is made visible again here.
				if (mList.size() >= 3) {
					holder.first_icon.setVisibility(View.VISIBLE);
					holder.second_icon.setVisibility(View.VISIBLE);
					holder.third_icon.setVisibility(View.VISIBLE);
					holder.first.setVisibility(View.VISIBLE);
					holder.second.setVisibility(View.VISIBLE);
					holder.third.setVisibility(View.VISIBLE);
					holder.first_bg.setVisibility(View.VISIBLE);
					holder.second_bg.setVisibility(View.VISIBLE);
					holder.third_bg.setVisibility(View.VISIBLE);
					// Fixed indexes 0, 1 and 2 because the podium always shows the first three
					// users.
					holder.first.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (l != null) {
								l.OnItemClick(0);
							}
						}
					});
					holder.second.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (l != null) {
								l.OnItemClick(1);
							}
						}
					});
					holder.third.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (l != null) {
								l.OnItemClick(2);
							}
						}
					});
					// The first place uses the large icon and the other two the middle icon.
					holder.first.setImageSource(mImageFetcher,
							mList.get(0).icon.large, null, true, 0);
					holder.second.setImageSource(mImageFetcher,
							mList.get(1).icon.middle, null, true, 0);
					holder.third.setImageSource(mImageFetcher,
							mList.get(2).icon.middle, null, true, 0);
					// When the URL is null or empty, a gender picture (male when gender is true)
					// is set after setImageSource, so it is what the slot shows.
					if (mList.get(0).icon.large == null
							|| mList.get(0).icon.large.length() == 0)
						holder.first
								.setImageResource(mList.get(0).gender ? R.drawable.icon_male
										: R.drawable.icon_female);
					if (mList.get(1).icon.middle == null
							|| mList.get(1).icon.middle.length() == 0)
						holder.second
								.setImageResource(mList.get(1).gender ? R.drawable.icon_male
										: R.drawable.icon_female);
					if (mList.get(2).icon.middle == null
							|| mList.get(2).icon.middle.length() == 0)
						holder.third
								.setImageResource(mList.get(2).gender ? R.drawable.icon_male
										: R.drawable.icon_female);
				} else {
					// Fewer than three users: only the occupied slots get pictures and listeners.
					switch (mList.size()) {
					case 1:
						holder.second.setVisibility(View.GONE);
						holder.third.setVisibility(View.GONE);
						holder.second_icon.setVisibility(View.GONE);
						holder.third_icon.setVisibility(View.GONE);
						// Backgrounds become INVISIBLE rather than GONE, so they keep their space,
						// while the pictures and icons are removed from layout.
						holder.second_bg.setVisibility(View.INVISIBLE);
						holder.third_bg.setVisibility(View.INVISIBLE);
						holder.first.setImageSource(mImageFetcher,
								mList.get(0).icon.large, null, true, 0);
						if (mList.get(0).icon.large == null
								|| mList.get(0).icon.large.length() == 0)
							holder.first
									.setImageResource(mList.get(0).gender ? R.drawable.icon_male
											: R.drawable.icon_female);
						holder.first.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (l != null) {
									l.OnItemClick(0);
								}
							}
						});
						break;
					// With two users only the third slot is hidden; the second is made visible
					// again in case this view was last used for a single user.
					case 2:
						holder.third.setVisibility(View.GONE);
						holder.second.setVisibility(View.VISIBLE);
						holder.second_icon.setVisibility(View.VISIBLE);
						holder.third_icon.setVisibility(View.GONE);
						holder.second_bg.setVisibility(View.VISIBLE);
						holder.third_bg.setVisibility(View.INVISIBLE);
						holder.first.setImageSource(mImageFetcher,
								mList.get(0).icon.large, null, true, 0);
						holder.second.setImageSource(mImageFetcher,
								mList.get(1).icon.large, null, true, 0);
						if (mList.get(0).icon.large == null
								|| mList.get(0).icon.large.length() == 0)
							holder.first
									.setImageResource(mList.get(0).gender ? R.drawable.icon_male
											: R.drawable.icon_female);
						if (mList.get(1).icon.middle == null
								|| mList.get(1).icon.middle.length() == 0)
							holder.second
									.setImageResource(mList.get(1).gender ? R.drawable.icon_male
											: R.drawable.icon_female);
						holder.first.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (l != null) {
									l.OnItemClick(0);
								}
							}
						});
						holder.second.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (l != null) {
									l.OnItemClick(1);
								}
							}
						});
						break;
					}
				}
			} else {
				// Final copy of position for the click listeners below, which compute user indexes
				// from it.
				final int which = position;
				NormalHolder holder;
				if (convertView == null) {
					holder = new NormalHolder();
					convertView = LinearLayout.inflate(mContext,
							R.layout.rank_list_normal_item, null);
					holder.pre = (EnhancedImageView) convertView
							.findViewById(R.id.rank_list_normal_item_pre);
					holder.mid = (EnhancedImageView) convertView
							.findViewById(R.id.rank_list_normal_item_mid);
					holder.aft = (EnhancedImageView) convertView
							.findViewById(R.id.rank_list_normal_item_aft);
					holder.mBottomDivider = (BottomDivider) convertView
							.findViewById(R.id.rank_list_normal_item_bottom_divider);
					convertView.setTag(holder);
				} else {
					holder = (NormalHolder) convertView.getTag();
				}

				// True when the row has all three users: with 7 users row 1 passes (6 <= 7) and
				// shows users 3, 4 and 5, while row 2 fails (9 > 7). Only the last row can fail,
				// and only when the size is not a multiple of three.
				if (position * 3 <= mList.size()
						&& (position + 1) * 3 <= mList.size()) {
					// A recycled normal row may have mid and aft hidden from an earlier partial
					// row, so they are shown again.
					holder.mid.setVisibility(View.VISIBLE);
					holder.aft.setVisibility(View.VISIBLE);
					holder.pre.setImageSource(mImageFetcher,
							mList.get(position * 3).icon.middle, null, true, 0);
					holder.mid.setImageSource(mImageFetcher,
							mList.get(position * 3 + 1).icon.middle, null,
							true, 0);
					holder.aft.setImageSource(mImageFetcher,
							mList.get(position * 3 + 2).icon.middle, null,
							true, 0);
					if (mList.get(position * 3).icon.middle == null
							|| mList.get(position * 3).icon.middle.length() == 0)
						holder.pre
								.setImageResource(mList.get(position * 3).gender ? R.drawable.icon_male
										: R.drawable.icon_female);
					if (mList.get(position * 3 + 1).icon.middle == null
							|| mList.get(position * 3 + 1).icon.middle.length() == 0)
						holder.mid
								.setImageResource(mList.get(position * 3 + 1).gender ? R.drawable.icon_male
										: R.drawable.icon_female);
					if (mList.get(position * 3 + 2).icon.middle == null
							|| mList.get(position * 3 + 2).icon.middle.length() == 0)
						holder.aft
								.setImageResource(mList.get(position * 3 + 2).gender ? R.drawable.icon_male
										: R.drawable.icon_female);
					holder.pre.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (l != null) {
								l.OnItemClick(which * 3);
							}
						}
					});
					holder.mid.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (l != null) {
								l.OnItemClick(which * 3 + 1);
							}
						}
					});
					holder.aft.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (l != null) {
								l.OnItemClick(which * 3 + 2);
							}
						}
					});
				} else {
					// The number of users on the last row; 0 never reaches here because a multiple
					// of three fills every row.
					int rest = mList.size() % 3;
					// One past the row's last slot, so i - 3 is the row's first user: for row 2, i
					// = 9 and the first user is index 6.
					final int i = (position + 1) * 3;
					switch (rest) {
					case 1:
						// One user left, as with 7 users where only index 6 remains; the empty
						// slots keep their space through INVISIBLE.
						holder.mid.setVisibility(View.INVISIBLE);
						holder.aft.setVisibility(View.INVISIBLE);
						holder.pre.setImageSource(mImageFetcher,
								mList.get(i - 3).icon.middle, null, true, 0);
						if (mList.get(i - 3).icon.middle == null
								|| mList.get(i - 3).icon.middle.length() == 0)
							holder.pre
									.setImageResource(mList.get(i - 3).gender ? R.drawable.icon_male
											: R.drawable.icon_female);
						holder.pre.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (l != null) {
									l.OnItemClick(i - 3);
								}
							}
						});
						break;
					case 2:
						// Two users left, as with 8 users showing indexes 6 and 7; mid is shown
						// again in case this view held a single-user row before.
						holder.aft.setVisibility(View.INVISIBLE);
						holder.mid.setVisibility(View.VISIBLE);
						holder.pre.setImageSource(mImageFetcher,
								mList.get(i - 3).icon.middle, null, true, 0);
						holder.mid.setImageSource(mImageFetcher,
								mList.get(i - 2).icon.middle, null, true, 0);
						if (mList.get(i - 3).icon.middle == null
								|| mList.get(i - 3).icon.middle.length() == 0)
							holder.pre
									.setImageResource(mList.get(i - 3).gender ? R.drawable.icon_male
											: R.drawable.icon_female);
						if (mList.get(i - 2).icon.middle == null
								|| mList.get(i - 2).icon.middle.length() == 0)
							holder.mid
									.setImageResource(mList.get(i - 2).gender ? R.drawable.icon_male
											: R.drawable.icon_female);
						holder.pre.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (l != null) {
									l.OnItemClick(i - 3);
								}
							}
						});
						holder.mid.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (l != null) {
									l.OnItemClick(i - 2);
								}
							}
						});
						break;
					}
				}
				// Only the last row shows the bottom divider; recycled rows are reset to GONE
				// otherwise.
				if (position == getCount() - 1) {
					holder.mBottomDivider.setVisibility(View.VISIBLE);
				} else {
					holder.mBottomDivider.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	/**
	 * Cached views of a normal row, stored as the row's tag so findViewById runs only when the row
	 * is inflated.
	 */
	private class NormalHolder {
		EnhancedImageView pre, mid, aft;
		BottomDivider mBottomDivider;
	}

	/**
	 * Cached views of the podium row: a picture, an icon button and a background frame for each of
	 * the three places.
	 */
	private class SpecialHolder {
		EnhancedImageView first, second, third;
		Button first_icon, second_icon, third_icon;
		FrameLayout first_bg, second_bg, third_bg;
	}
	/**
	 * Receives the clicked user's index in the list, not the row position.
	 */
	public interface ItemClickListener {
		void OnItemClick(int position);
	}
}
