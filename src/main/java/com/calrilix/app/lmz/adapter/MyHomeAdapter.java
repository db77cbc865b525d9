/*
 * Shows a user's home feed as a list whose first row is a header with the logged-in user's avatar
 * and whose other rows each hold two messages side by side. getCount and getItemViewType map the
 * flat message list onto rows: feed row p (p ≥ 1) shows messages 2(p-1) and 2(p-1)+1, and with no
 * messages a single status row takes the feed's place. getView binds each row and computes a
 * coarse age label through getTime. It hides that label when it matches the row above, so labels
 * appear only where the age bucket changes. Tapping an image opens the comment screen for that
 * message through gotoCommentActivity.
 */
package com.calrilix.app.lmz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.V3CommentActivity;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.view.EnhancedImageView;

import java.util.ArrayList;

public class MyHomeAdapter extends V3BaseAdapter {
	/**
	 * Row view types returned by getItemViewType; each must lie in 0..getViewTypeCount()-1, which
	 * is why there are three constants for a count of 3.
	 */
	private static final int BG = 0;
	private static final int FEED = 1;
	private static final int EMPTY = 2;
	private ArrayList<Message> messages;
	/**
	 * Status texts for the empty list, picked by api_state from the base class, so that value must
	 * lie in 0..2.
	 */
	private String[] empty_tip = new String[] { "加载中，请稍后", "您还没有发布过内容",
			"加载失败，请尝试刷新" };
	/**
	 * Logged-in user; re-read at the start of each getView and stored in any message opened from
	 * this list.
	 */
	private User mUser = LmzApplication.getInstance().getUser_2();
	private static final int THIRTY_MIN = 60 * 30;// 30分钟之内算三十分钟内
	private static final int ONE_DAY = 60 * 60 * 24;
	/**
	 * A month counts as 30 days (2,592,000 seconds); anything older than that falls into the year
	 * bucket of getTime.
	 */
	private static final int ONE_MONTH = 60 * 60 * 24 * 30;
	private static final int ONE_YEAR = 60 * 60 * 24 * 30 * 12;
	/**
	 * Seconds since the epoch; cur_time is reset on each feed row bind, so ages are measured from
	 * the moment the row is bound.
	 */
	private long cur_time;
	private long first_time;
	private int month_pos = -1, year_pos = -1, day_pos = -1;

	public MyHomeAdapter(Context context, ArrayList<Message> messages) {
		mContext = context;
		this.messages = messages;
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(mContext);
	}

	@Override
	public int getCount() {
		// An empty list still yields two rows: the header plus the status row. Otherwise it is one
		// header row plus ceil(n/2) feed rows, so 5 messages give 1 + 2 + 1 = 4 rows, the last
		// holding only message 4.
		if (messages.size() == 0) {
			return 2;
		} else {
			return 1 + messages.size() / 2
					+ (messages.size() % 2 == 0 ? 0 : 1);
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public int getViewTypeCount() {
		return 3;
	}

	public int getItemViewType(int position) {
		// Position 1 is the status row only when there are no messages; every other non-header
		// position is a feed row.
		if (position == 0) {
			return BG;
		} else if (messages.size() == 0 && position == 1) {
			return EMPTY;
		} else {
			return FEED;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mUser = LmzApplication.getInstance().getUser_2();
		// Zero-based feed row index; feed row which shows messages which*2 and which*2+1.
		final int which = position - 1;
		if (position == 0) {
			HeaderHolder holder;
			if (convertView == null) {
				holder = new HeaderHolder();
				convertView = LinearLayout.inflate(mContext,
						R.layout.my_home_bg, null);
				holder.icon = (EnhancedImageView) convertView
						.findViewById(R.id.my_home_icon);
				convertView.setTag(holder);
			} else {
				holder = (HeaderHolder) convertView.getTag();
			}
			holder.icon.setImageSource(
					mImageFetcher,
					LmzApplication.getInstance().getUser_2().icon.middle,
					null,
					true,
					mContext.getResources()
							.getDimension(R.dimen.v3_home_icon_size) / 2);
			// A null or empty avatar URL falls back to the default drawable; this runs after
			// setImageSource so the fallback is what shows.
			if (LmzApplication.getInstance().getUser_2().icon.middle == null
					|| LmzApplication.getInstance().getUser_2().icon.middle
							.equals(""))
				holder.icon.setImageResource(R.drawable.icon_female);
		} else {
			if (messages.size() == 0) {
				// The returned TextView becomes the row view, and its text follows api_state.
				TextView tv = initEmptyView(convertView);
				tv.setText(empty_tip[api_state]);
				convertView = tv;
			} else {
				FeedHolder holder;
				if (convertView == null) {
					convertView = LinearLayout.inflate(mContext,
							R.layout.my_home_feed, null);
					holder = new FeedHolder();
					holder.image1 = (EnhancedImageView) convertView
							.findViewById(R.id.my_home_feed_image1);
					holder.image2 = (EnhancedImageView) convertView
							.findViewById(R.id.my_home_feed_image2);
					holder.like1 = (TextView) convertView
							.findViewById(R.id.my_home_feed_like1);
					holder.like2 = (TextView) convertView
							.findViewById(R.id.my_home_feed_like2);
					holder.comment1 = (TextView) convertView
							.findViewById(R.id.my_home_feed_comment1);
					holder.comment2 = (TextView) convertView
							.findViewById(R.id.my_home_feed_comment2);
					holder.content2 = (LinearLayout) convertView
							.findViewById(R.id.my_home_feed_item2);
					holder.content1 = (LinearLayout) convertView
							.findViewById(R.id.my_home_feed_item1);
					holder.time = (TextView) convertView
							.findViewById(R.id.my_home_feed_time);
					convertView.setTag(holder);
				} else {
					holder = (FeedHolder) convertView.getTag();
				}
				// Only the last row can be half filled: with an odd count it holds one message and
				// its second cell is made INVISIBLE, which keeps the cell's space in the layout
				// rather than removing it as GONE would.
				if (position == getCount() - 1) {
					if (messages.size() % 2 == 0) {
						holder.content2.setVisibility(LinearLayout.VISIBLE);
						holder.image1
								.setImageSource(
										mImageFetcher,
										messages.get(which * 2).image == null ? null
												: messages.get(which * 2).image.middle,
										null, true, 0.0F);
						holder.image2
								.setImageSource(
										mImageFetcher,
										messages.get(which * 2 + 1).image == null ? null
												: messages.get(which * 2 + 1).image.middle,
										null, true, 0.0F);
						holder.comment1.setText(""
								+ messages.get(which * 2).comment_count);
						holder.comment2.setText(""
								+ messages.get(which * 2 + 1).comment_count);
						holder.like1.setText(""
								+ messages.get(which * 2).like_count);
						holder.like2.setText(""
								+ messages.get(which * 2 + 1).like_count);
						holder.image2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								gotoCommentActivity(messages.get(which * 2 + 1));
							}
						});
					} else {
						holder.content2.setVisibility(LinearLayout.INVISIBLE);
						holder.image1
								.setImageSource(
										mImageFetcher,
										messages.get(which * 2).image == null ? null
												: messages.get(which * 2).image.middle,
										null, true, 0.0F);
						holder.comment1.setText(""
								+ messages.get(which * 2).comment_count);
						holder.like1.setText(""
								+ messages.get(which * 2).like_count);
					}
				} else {
					// Full row: both cells are bound, and VISIBLE is set again because a recycled
					// view may come from a half-filled last row.
					holder.content2.setVisibility(LinearLayout.VISIBLE);
					holder.image1
							.setImageSource(
									mImageFetcher,
									messages.get(which * 2).image == null ? null
											: messages.get(which * 2).image.middle,
									null, true, 0.0F);
					holder.image2
							.setImageSource(
									mImageFetcher,
									messages.get(which * 2 + 1).image == null ? null
											: messages.get(which * 2 + 1).image.middle,
									null, true, 0.0F);
					holder.comment1.setText(""
							+ messages.get(which * 2).comment_count);
					holder.comment2.setText(""
							+ messages.get(which * 2 + 1).comment_count);
					holder.like1
							.setText("" + messages.get(which * 2).like_count);
					holder.like2.setText(""
							+ messages.get(which * 2 + 1).like_count);
					holder.image2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							gotoCommentActivity(messages.get(which * 2 + 1));
						}
					});
				}
				// The listeners capture the final which, so each bind of a recycled row installs
				// new listeners pointing at that row's current messages.
				holder.image1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoCommentActivity(messages.get(which * 2));
					}
				});
				// getTime subtracts message times from this value and compares the result with
				// second-based constants, so message times are read as seconds.
				cur_time = System.currentTimeMillis() / 1000;
				first_time = messages.get(0).time;
				// getTime takes a message index, so the label comes from the row's first message,
				// which*2.
				holder.time.setText(getTime(which * 2));
				// The first feed row always shows its label; later rows show it only when their
				// bucket differs from the row above. For example, rows aged 10 and 20 minutes both
				// read 30', so the second row's label is hidden.
				if (which == 0) {
					holder.time.setVisibility(TextView.VISIBLE);
				} else {
					if (getTime(which * 2).equals(getTime((which - 1) * 2))) {
						holder.time.setVisibility(TextView.INVISIBLE);
					} else {
						holder.time.setVisibility(TextView.VISIBLE);
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Buckets the age of the message at index which (cur_time minus its time, in seconds): 0..1800
	 * gives 30', up to 3600 gives 1h, up to one day gives 1D, and up to 30 days gives 1M. Anything
	 * older, and any negative age from a time after cur_time, gives 1Y. For example, an age of
	 * 5000 seconds gives 1D.
	 */
	private String getTime(int which) {
		if (cur_time - messages.get(which).time >= 0
				&& cur_time - messages.get(which).time <= THIRTY_MIN) {
			return "30'";
		} else if (cur_time - messages.get(which).time > THIRTY_MIN
				&& cur_time - messages.get(which).time <= THIRTY_MIN * 2) {
			return "1h";
		} else if (cur_time - messages.get(which).time > THIRTY_MIN * 2
				&& cur_time - messages.get(which).time <= ONE_DAY) {
			return "1D";
		} else if (cur_time - messages.get(which).time > ONE_DAY
				&& cur_time - messages.get(which).time <= ONE_MONTH) {
			return "1M";
		} else {
			return "1Y";
		}

	}

	private class HeaderHolder {
		EnhancedImageView icon;
	}

	private class FeedHolder {
		private EnhancedImageView image1;
		private EnhancedImageView image2;
		private TextView like1;
		private TextView like2;
		private TextView comment1;
		private TextView comment2;
		private LinearLayout content1;
		private LinearLayout content2;
		private TextView time;
	}

	/**
	 * Writes the logged-in user into user_from of the list's own Message object before sending it
	 * to V3CommentActivity; putExtra needs Message to be Serializable or Parcelable.
	 */
	private void gotoCommentActivity(Message msg) {
		Intent intent = new Intent();
		intent.setClass(mContext, V3CommentActivity.class);
		msg.user_from = mUser;
		intent.putExtra("message", msg);
		mContext.startActivity(intent);
	}
}
