/*
 * Feeds a list in one of two modes: HOME shows a ranked list of users, TREND shows a feed of
 * messages. Row 0 is always the shared banner view. In HOME, row 1 is a search row, so users map
 * to position - 2; in TREND, messages map to position - 1. When the active list is empty, one tip
 * row is shown instead, with its text chosen by the public load-state fields. Click handlers check
 * whether someone is logged in (uid < 0 means no one is), then start other activities. Like,
 * unlike and delete send requests that update the shared Message objects and then refresh the
 * list. The Context must be an Activity, because several handlers cast it to one.
 */
package com.calrilix.app.lmz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.FeedDetailActivity;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.LoginActivity;
import com.calrilix.app.lmz.activity.NewPhotoGalleryActivity;
import com.calrilix.app.lmz.activity.NormalUserRoomActivity;
import com.calrilix.app.lmz.activity.PrincessRoomActivity;
import com.calrilix.app.lmz.activity.TagSearchActivity;
import com.calrilix.app.lmz.activity.VoteForActivity;
import com.calrilix.app.lmz.data.Banner;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.DeletePhotoRequest;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.LikePhotoRequest;
import com.calrilix.app.lmz.net.UnLikePhotoRequest;
import com.calrilix.app.lmz.util.ExpressionUtil;
import com.calrilix.app.lmz.util.ImageUtil;
import com.calrilix.app.lmz.util.StringUtil;
import com.calrilix.app.lmz.view.BottomDivider;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.HomeBanner;
import com.calrilix.app.lmz.view.MyDialog;
import com.calrilix.app.lmz.view.SimpleTipDialog;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Only one of users and msgs is filled, depending on which constructor is used, and the other
 * stays null. Every method reads the list that cur_mode selects, so the mode must match the list
 * that was supplied.
 */
public class SchoolPrincessAdapter extends BaseAdapter {

	/**
	 * View type values must stay below getViewTypeCount. TREND never returns TYPE_SEARCH (3), so a
	 * count of 3 covers its types 0 to 2, while HOME needs all 4.
	 */
	private static final int TYPE_BANNER = 0;
	private static final int TYPE_EMPTY = 2;
	private static final int TYPE_NORMAL = 1;
	private static final int TYPE_SEARCH = 3;

	/**
	 * These also index the rows of empty_tips, so their values must stay 0 and 1.
	 */
	public static final int HOME = 0;
	public static final int TREND = 1;

	/**
	 * Their values 0, 1 and 2 line up with the columns of empty_tips that initEmptyView indexes
	 * with u_loaded or t_loaded.
	 */
	public static final int API_NONE = 0;
	public static final int API_SUCCESS = 1;
	public static final int API_ERROR = 2;

	private Context mContext;
	private ArrayList<User> users;
	private ArrayList<Message> msgs;
	private ArrayList<Banner> banners;
	private int cur_mode;
	private HomeBanner mHomeBanner;
	private Resources res;
	public ImageFetcher mImageFetcher;
	/**
	 * Read once, when the adapter is built, and used only for the delete-button owner check. The
	 * click handlers read the current user again on every click.
	 */
	private User cur_user = LmzApplication.getInstance().getUser_2();

	/**
	 * Builds a HOME adapter over users; msgs stays null.
	 */
	public SchoolPrincessAdapter(Context context, int mode,
			ArrayList<User> users, ArrayList<Banner> banners) {
		super();
		this.banners = banners;
		this.mContext = context;
		this.users = users;
		this.cur_mode = HOME;
		res = mContext.getResources();
		mHomeBanner = new HomeBanner(mContext);
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(
				mImageFetcher, context);
	}

	/**
	 * Builds a TREND adapter over msgs; users stays null.
	 */
	public SchoolPrincessAdapter(Context context, ArrayList<Message> msgs,
			ArrayList<Banner> banners) {
		super();
		this.banners = banners;
		this.mContext = context;
		this.msgs = msgs;
		this.cur_mode = TREND;
		res = mContext.getResources();
		mHomeBanner = new HomeBanner(mContext);
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(
				mImageFetcher, context);
	}

	/**
	 * Set by the owner after a load attempt, and used as the column index into empty_tips, so each
	 * must be 0, 1 or 2 or the lookup throws.
	 */
	public int u_loaded = 0, t_loaded = 0;
	/**
	 * Row is chosen by cur_mode and column by load state: loading, loaded but empty, or failed.
	 */
	private String[][] empty_tips = {
			{ "加载中...", "暂时还没有校花排行", "加载失败，请尝试刷新" },
			{ "加载中...", "校花们还没有发布新鲜事", "加载失败，请尝试刷新" } };

	/**
	 * Fixed rows plus the data rows, with one more tip row only when the data is empty. For
	 * example, HOME with 5 users gives 7 rows, and with 0 users gives 3 (banner, search, tip).
	 * TREND with 0 messages gives 2.
	 */
	@Override
	public int getCount() {
		int size = 0;
		switch (cur_mode) {
		case HOME:
			// banner + search row + users, or an empty-tip row
			size = users.size() + 2 + (users.size()==0?1:0);
			break;
		case TREND:
		default:
			// banner + messages, or an empty-tip row
			size = msgs.size() + 1 + (msgs.size() == 0 ? 1 : 0);
			break;
		}
		return size;
	}

	/**
	 * Mirrors the row layout of getView, so that a recycled convertView always has the structure
	 * the branch expects. Any non-fixed row becomes TYPE_EMPTY whenever its list is empty.
	 */
	@Override
	public int getItemViewType(int position) {
		int index = TYPE_NORMAL;
		switch (cur_mode) {
		case HOME:
			if (position == 0) {
				index = TYPE_BANNER;
			} else if (position == 1) {
				index = TYPE_SEARCH;
			} else {
				index = TYPE_NORMAL;
				if (users.size() == 0) {
					index = TYPE_EMPTY;
				}
			}
			break;
		case TREND:
		default:
			if (position == 0) {
				index = TYPE_BANNER;
			} else {
				index = TYPE_NORMAL;
				if (msgs.size() == 0) {
					index = TYPE_EMPTY;
				}
			}
			break;
		}
		return index;
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		switch (cur_mode) {
		case HOME:
			count = 4;
			break;
		default:
			count = 3;
			break;
		}
		return count;
	}

	/**
	 * Returns the position itself, not the user or message; callers must index the lists on their
	 * own.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row 0 returns the single mHomeBanner instance whatever convertView holds, and its data
	 * source is reset on each bind.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (position == 0) {
			mHomeBanner.setDataSource(banners);
			view = mHomeBanner;
		} else if (cur_mode == HOME && position == 1) {
			ImageView search;
			if (convertView == null) {
				view = LinearLayout.inflate(mContext,
						R.layout.school_princess_search, null);
				search = (ImageView) view
						.findViewById(R.id.school_princess_search_button);
			} else {
				view = convertView;
				search = (ImageView) convertView
						.findViewById(R.id.school_princess_search_button);
			}
			// The listener is set again on every bind, including on recycled rows.
			search.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoSearch();
				}
			});

		} else if (cur_mode == HOME) {
			// The empty case reaches here only for position 2, which getCount makes the only row
			// after search.
			if (users.size() == 0) {
				view = initEmptyView(convertView, u_loaded);
			} else {
				UserHolder holder;
				if (convertView == null) {
					holder = new UserHolder();
					view = LinearLayout.inflate(mContext,
							R.layout.school_princess_item, null);
					holder.description = (TextView) view
							.findViewById(R.id.school_princess_item_descreption);
					holder.for_vote = (Button) view
							.findViewById(R.id.school_princess_item_for_vote);
					holder.vote = (Button) view
							.findViewById(R.id.school_princess_item_vote);
					holder.icon = (EnhancedImageView) view
							.findViewById(R.id.school_princess_item_icon);
					holder.name = (TextView) view
							.findViewById(R.id.school_princess_item_name);
					holder.popularty = (TextView) view
							.findViewById(R.id.school_princess_item_popularity);
					holder.rank_num = (TextView) view
							.findViewById(R.id.school_princess_item_ranknum);
					holder.divider = view
							.findViewById(R.id.school_princess_item_divider);
					holder.rank_icon = (ImageView) view
							.findViewById(R.id.school_princess_item_rank_icon);
					holder.mBottomDivider=(BottomDivider)view.findViewById(R.id.school_princess_item_bottom_divider);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (UserHolder) view.getTag();
				}

				// Rank is position - 1, so position 2 shows rank 1. Font size shrinks as rank
				// grows: rank 150 is drawn at 16dip, and rank 1200 is replaced by "999+" at 12dip.
				holder.rank_num.setText("" + (position - 1));
				if (position - 1 > 99) {
					holder.rank_num.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				} else {
					holder.rank_num.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				}
				if (position - 1 > 999) {
					holder.rank_num.setText("999+");
					holder.rank_num
							.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				}
				// The inner divider is hidden on the last row; the bottom divider further down is
				// shown only there, so exactly one of them appears.
				if (position == getCount() - 1) {
					holder.divider.setVisibility(View.GONE);
				} else {
					holder.divider.setVisibility(View.VISIBLE);
				}
				// Users start after the banner and search rows, so position 2 maps to index 0.
				final int which = position - 2;
				final User user = users.get(which);

				// 名称
				holder.name.setText(user.name);
				// 人气
				if (user.event_member != null) {
					// Integer division by 100 drops remainders. Scores above 9999 are shown in
					// units of ten thousand, rounded down to two places. For example, a raw score
					// of 1234500 becomes 12345, then 1.2345 before rounding.
					int score = user.event_member.score / 100;
					if (score > 9999) {
						holder.popularty.setText(StringUtil.round(
								score / 10000F, 2, BigDecimal.ROUND_DOWN)
								+ "万");
					} else {
						holder.popularty.setText("" + score);
					}
					// An equal previous and current order also counts as a rise.
					if (user.event_member.last_order >= user.event_member.order) {
						// 排名上升的
						holder.rank_icon
								.setImageResource(R.drawable.school_princess_rank_up);
					} else {
						holder.rank_icon
								.setImageResource(R.drawable.school_princess_rank_down);
					}
				} else {
					holder.popularty.setText("未知");
				}

				// 头像
				holder.icon.setImageSource(mImageFetcher,
						user.icon.middle, null, true, 0);

				String age = "未知年龄", province = "未知省份", school = "未知学校";

				if (user.birthday != null) {
					age = StringUtil.getAgeFromBirthday(user.birthday);
				}
				if (user.province != null) {
					province = user.province.prov_name;
				}
				if (user.school != null) {
					school = user.school.school_name;
				}

				holder.description.setText(age + "  " + school);

				if (user.icon.middle == null || user.icon.middle.length() == 0) {
					holder.icon
							.setImageResource(user.gender ? R.drawable.icon_male
									: R.drawable.icon_female);
				}

				// The handlers capture the final which and user for this bind. They are set again
				// each time, so a recycled row acts on its current item.
				holder.for_vote.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoforvote(which);
					}
				});

				holder.vote.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoVote(which);
					}
				});
				holder.icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoTaHome(user);
					}
				});
				if(position == getCount()-1){
					holder.mBottomDivider.setVisibility(View.VISIBLE);
				}else {
					holder.mBottomDivider.setVisibility(View.GONE);
				}
			}
		} else {
			if (msgs.size() == 0) {
				view = initEmptyView(convertView, t_loaded);
			} else {
				TrendHolder holder;
				if (convertView == null) {
					view = LinearLayout.inflate(mContext,
							R.layout.school_princess_trend_item, null);
					holder = new TrendHolder();
					holder.comment = (TextView) view
							.findViewById(R.id.school_princess_trend_item_comment);
					holder.detail = (TextView) view
							.findViewById(R.id.school_princess_trend_item_detail);
					holder.forward = (TextView) view
							.findViewById(R.id.school_princess_trend_item_forward);
					holder.icon = (EnhancedImageView) view
							.findViewById(R.id.school_princess_trend_item_icon);
					holder.img = (EnhancedImageView) view
							.findViewById(R.id.school_princess_trend_item_img);
					holder.level = (TextView) view
							.findViewById(R.id.school_princess_trend_item_lv);
					holder.like = (TextView) view
							.findViewById(R.id.school_princess_trend_item_like);
					holder.name = (TextView) view
							.findViewById(R.id.school_princess_trend_item_name);
					holder.time = (TextView) view
							.findViewById(R.id.school_princess_trend_item_time);
					holder.delete = (Button) view
							.findViewById(R.id.school_princess_trend_item_delete);
					holder.mBottomDivider=(BottomDivider)view.findViewById(R.id.school_princess_trend_item_bottom_divider);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (TrendHolder) view.getTag();
				}

				// Messages start right after the banner, so position 1 maps to index 0.
				final int which = position - 1;
				final Message msg = msgs.get(which);

				holder.name.setText(msg.user_from.name);
				// The text is still set below even when hidden. A recycled row therefore needs the
				// visibility reset here on every bind.
				if (msg.text == null || msg.text.equals("")) {
					holder.detail.setVisibility(View.GONE);
				} else {
					holder.detail.setVisibility(View.VISIBLE);
				}
				// The lazy regex matches each bracketed token separately. For example, "[a]hi[b]"
				// yields the tokens "[a]" and "[b]" rather than one span.
				holder.detail.setText(ExpressionUtil.getExpressionString(mContext, msg.text,
						"\\[.*?\\]"));

				holder.level.setText("LV." + msg.user_from.level);
				holder.like.setText(msg.like_count + "");
				holder.comment.setText(msg.comment_count + "");
				holder.time.setText(StringUtil.getTime(msg, false));
				holder.icon.setImageSource(mImageFetcher,
						msg.user_from.icon.middle, null, true, 0F);

				if (msg.user_from.icon.middle == null
						|| msg.user_from.icon.middle.equals("")) {
					holder.icon
							.setImageResource(msg.user_from.gender ? R.drawable.icon_male
									: R.drawable.icon_female);
				}

				// A recycled row may have shown an image, so visibility is set in both branches.
				// Only when an image exists are the click handler and the size limit from
				// trend_max_size applied.
				if (msg.image == null) {
					holder.img.setVisibility(View.GONE);
				} else {
					holder.img.setVisibility(View.VISIBLE);
					holder.img.setImageSource(mImageFetcher,
							msg.image.large, null, true, 0F);
					holder.img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							gotoPhotoGallery(which);
						}
					});

					ImageUtil.wrapSize(holder.img, msg,
							res.getDimensionPixelSize(R.dimen.trend_max_size));
				}

				// The delete button appears only on messages sent by the user captured when the
				// adapter was built.
				if (msg.uid_from == cur_user.uid) {
					holder.delete.setVisibility(View.VISIBLE);
					holder.delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							gotoDeleteTrend(which);
						}
					});
				} else {
					holder.delete.setVisibility(View.GONE);
				}

				holder.icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoTaHome(msg.user_from);
					}
				});
				// The background shows the current liked state. The click reads msg.liked at click
				// time, so after a refresh it sends the opposite request.
				holder.like.setBackgroundDrawable(
						res.getDrawable(msg.liked ? R.drawable.feed_like_active
								: R.drawable.feed_like_bg));
				holder.like
						.setOnClickListener(new android.view.View.OnClickListener() {
							public void onClick(View v) {
								if (msg.liked) {
									gotoUnLike(which);
								} else {
									gotoLike(which);
								}
							}
						});
				holder.comment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoFeedDetail(which);
					}
				});
				// Tapping the comment counter and tapping the whole row lead to the same detail
				// screen.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoFeedDetail(which);
					}
				});
				if(position == getCount()-1){
					holder.mBottomDivider.setVisibility(View.VISIBLE);
				}else {
					holder.mBottomDivider.setVisibility(View.GONE);
				}
			}
		}
		return view;
	}

	/**
	 * Builds or reuses the tip row. A convertView here is reused only as TYPE_EMPTY, so the cast
	 * to TextView holds. Its height of 60 is in pixels.
	 */
	private View initEmptyView(View convertView, int tip_id) {
		View view;
		TextView tx;
		if (convertView == null) {
			tx = new TextView(mContext);
			tx.setGravity(Gravity.CENTER);
			tx.setHeight(60);
			tx.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			tx = (TextView) convertView;
		}
		tx.setText(empty_tips[cur_mode][tip_id]);
		view = tx;
		return view;
	}

	/**
	 * Sends an unlike for the message at which. On success, it lowers like_count, clears liked and
	 * refreshes the list. On error, it only shows the server message, so the local state stays as
	 * it was. msg is captured before the request, so later changes to the list do not redirect the
	 * update.
	 */
	protected void gotoUnLike(final int which) {
		final Message msg = msgs.get(which);
		UnLikePhotoRequest mUnLikePhoto = new UnLikePhotoRequest(msg.mid);
		mUnLikePhoto.execute(new ApiResultCallback<EmptyResponse>() {

			@Override
			public void onSuccess(EmptyResponse data, String result) {
				Log.d("LikePhotoRequest", "onSuccess");
				Toast.makeText(mContext, "取消赞成功", Toast.LENGTH_SHORT).show();
				msg.like_count--;
				msg.liked = false;
				notifyDataSetChanged();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Log.d("LikePhotoRequest", "errorMessage =" + errorMessage);
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Mirror of gotoUnLike: on success, like_count goes up by one and liked becomes true.
	 */
	private void gotoLike(final int which) {
		final Message msg = msgs.get(which);
		LikePhotoRequest mLikePhoto = new LikePhotoRequest(msg.mid);
		mLikePhoto.execute(new ApiResultCallback<EmptyResponse>() {

			@Override
			public void onSuccess(EmptyResponse data, String result) {
				Log.d("LikePhotoRequest", "onSuccess");
				Toast.makeText(mContext, "赞成功", Toast.LENGTH_SHORT).show();
				msg.like_count++;
				msg.liked = true;
				notifyDataSetChanged();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Log.d("LikePhotoRequest", "errorMessage =" + errorMessage);
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * If no one is logged in, shows a tip, opens the login screen and finishes the host activity.
	 * Otherwise, opens the gallery in single-photo mode with the message and its sender.
	 */
	protected void gotoPhotoGallery(int which) {
		User mUser = LmzApplication.getInstance().getUser_2();
		if(mUser.uid<0){
			Toast.makeText(mContext, "请登陆后尝试", Toast.LENGTH_SHORT).show();
			mContext.startActivity(new Intent(mContext,LoginActivity.class));
			((Activity)mContext).finish();
		}else{
			Intent intent = new Intent();
			intent.setClass(mContext, NewPhotoGalleryActivity.class);
			intent.putExtra("just_one_photo", true);
			intent.putExtra("photo", msgs.get(which));
			intent.putExtra("cur_user", msgs.get(which).user_from);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Uses request code 8, so the host activity's onActivityResult receives the result of the
	 * detail screen.
	 */
	protected void gotoFeedDetail(int which) {
		User mUser = LmzApplication.getInstance().getUser_2();
		if(mUser.uid<0){
			Toast.makeText(mContext, "请登陆后尝试", Toast.LENGTH_SHORT).show();
			mContext.startActivity(new Intent(mContext,LoginActivity.class));
			((Activity)mContext).finish();
		}else{
			Intent intent = new Intent();
			intent.setClass(mContext, FeedDetailActivity.class);
			intent.putExtra("user", msgs.get(which).user_from);
			intent.putExtra("message", msgs.get(which));
			((Activity)mContext).startActivityForResult(intent, 8);
		}
	}

	/**
	 * Opens the room screen that matches the user: event members go to PrincessRoomActivity and
	 * others to NormalUserRoomActivity. It uses the same login gate as the other navigation
	 * methods.
	 */
	protected void gotoTaHome(User user) {
		User mUser = LmzApplication.getInstance().getUser_2();
		if(mUser.uid<0){
			Toast.makeText(mContext, "请登陆后尝试", Toast.LENGTH_SHORT).show();
			mContext.startActivity(new Intent(mContext,LoginActivity.class));
			((Activity)mContext).finish();
		}else{
			Intent intent = new Intent();
			if (user.is_event_member) {
				intent.setClass(mContext, PrincessRoomActivity.class);
			} else {
				intent.setClass(mContext, NormalUserRoomActivity.class);
			}
			intent.putExtra("user", user);
			mContext.startActivity(intent);
		}
	}

	/**
	 * The dialog's labels are swapped: the cancel slot says confirm, and the ok slot says cancel.
	 * Because of this, ok == false is the confirm choice that triggers the delete.
	 */
	private void gotoDeleteTrend(final int position) {
		SimpleTipDialog dialog = new SimpleTipDialog(mContext);
		dialog.show();
		dialog.setText("动态删除后将无法恢复，确认删除？");
		dialog.setCancelText("确认");
		dialog.setOkText("取消");
		dialog.setOnActionListener(new MyDialog.OnActionListener() {

			public void onAction(boolean ok, String message, String price) {
				if (!ok) {
					final Message msg = msgs.get(position);
					DeletePhotoRequest mDeletePhotoRequest = new DeletePhotoRequest(
							msg.mid);
					mDeletePhotoRequest
							.execute(new ApiResultCallback<Message>() {

								@Override
								public void onSuccess(Message data,
										String result) {
									Toast.makeText(mContext, "操作成功",
											Toast.LENGTH_SHORT).show();
									// Removes by object rather than by index, because the list may
									// have shifted while the request was running. It refreshes
									// only if the message was still present.
									if (msgs.remove(msg)) {
										notifyDataSetChanged();
									}
								}

								@Override
								public void onError(int errorCode,
										String errorMessage) {
									Toast.makeText(mContext, errorMessage,
											Toast.LENGTH_SHORT).show();
								}
							});
				}
			}
		});
	}

	/**
	 * Caches the child views of a HOME row, stored in the view's tag so a recycled row skips
	 * findViewById.
	 */
	private class UserHolder {
		EnhancedImageView icon;
		TextView name, description, popularty, rank_num;
		ImageView rank_icon;
		Button for_vote, vote;
		View divider;
		BottomDivider mBottomDivider;
	}

	/**
	 * Caches the child views of a TREND row. The forward view is looked up but never bound.
	 */
	private class TrendHolder {
		EnhancedImageView icon, img;
		TextView name, level, time, detail, like, comment, forward;
		Button delete;
		BottomDivider mBottomDivider;
	}

	/**
	 * Changes which list, row layout, tip row and type count are used. The new mode must match the
	 * list given to the constructor.
	 */
	public void setMode(int mode) {
		cur_mode = mode;
	}

	/**
	 * Starts the tag search with request code 0, behind the same login gate.
	 */
	private void gotoSearch() {
		User mUser = LmzApplication.getInstance().getUser_2();
		if(mUser.uid<0){
			Toast.makeText(mContext, "请登陆后尝试", Toast.LENGTH_SHORT).show();
			mContext.startActivity(new Intent(mContext,LoginActivity.class));
			((Activity)mContext).finish();
		}else{
			((Activity)mContext).startActivityForResult(new Intent(mContext,
					TagSearchActivity.class), 0);
		}
	}

	/**
	 * Same destination choice as gotoTaHome, but it looks the user up by index in users.
	 */
	private void gotoVote(int position) {
		User mUser = LmzApplication.getInstance().getUser_2();
		if(mUser.uid<0){
			Toast.makeText(mContext, "请登陆后尝试", Toast.LENGTH_SHORT).show();
			mContext.startActivity(new Intent(mContext,LoginActivity.class));
			((Activity)mContext).finish();
		}else{
			Intent intent = new Intent();
			User user = users.get(position);
			if (user.is_event_member) {
				intent.setClass(mContext, PrincessRoomActivity.class);
			} else {
				intent.setClass(mContext, NormalUserRoomActivity.class);
			}
			intent.putExtra("user", user);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Opens VoteForActivity for the user at the given index, behind the same login gate.
	 */
	private void gotoforvote(int position) {
		User mUser = LmzApplication.getInstance().getUser_2();
		if(mUser.uid<0){
			Toast.makeText(mContext, "请登陆后尝试", Toast.LENGTH_SHORT).show();
			mContext.startActivity(new Intent(mContext,LoginActivity.class));
			((Activity)mContext).finish();
		}else{
			Intent intent = new Intent(mContext, VoteForActivity.class);
			intent.putExtra("user", users.get(position));
			mContext.startActivity(intent);
		}
	}
}
