/*
 * Builds the rows of a user's profile feed list: a header row with the profile, fan and follow
 * counts and a follow or edit button, then either one status tip row or one row per message.
 * Network callbacks for follow state, like, unlike and delete change the shared user, msgs and
 * follow_loading state, then call notifyDataSetChanged so getView binds the rows again from that
 * state. The constructor starts the follow-state request, so the header shows a spinner until it
 * answers. Row clicks open gallery, detail, profile or edit activities with the chosen message or
 * user as extras.
 */
package com.calrilix.app.lmz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.FeedDetailActivity;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.NewPhotoGalleryActivity;
import com.calrilix.app.lmz.activity.NormalUserRoomActivity;
import com.calrilix.app.lmz.activity.PrincessRoomActivity;
import com.calrilix.app.lmz.activity.UserInfSetActivity;
import com.calrilix.app.lmz.common.CommonUtil;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.DeletePhotoRequest;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.FollowRequest;
import com.calrilix.app.lmz.net.GetFollowStateRequest;
import com.calrilix.app.lmz.net.GetFollowStateResponse;
import com.calrilix.app.lmz.net.LikePhotoRequest;
import com.calrilix.app.lmz.net.UnLikePhotoRequest;
import com.calrilix.app.lmz.util.ChineseStyleSpan;
import com.calrilix.app.lmz.util.ExpressionUtil;
import com.calrilix.app.lmz.util.ImageUtil;
import com.calrilix.app.lmz.util.StringUtil;
import com.calrilix.app.lmz.view.BottomDivider;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.MyDialog;
import com.calrilix.app.lmz.view.SimpleTipDialog;

import java.util.ArrayList;

public class NormalUserFeedAdapter extends BaseAdapter {
	/**
	 * Status texts for the single row shown when msgs is empty, indexed by feed_loaded using the
	 * APT_NONE, API_SUCESS and API_ERROR values below.
	 */
	private static final String[] tips = { "加载中....", "TA还没有发布动态", "加载失败，请尝试刷新" };
	/**
	 * Must stay within 0..2, because getView uses it directly as an index into tips.
	 */
	public int feed_loaded;
	public static final int APT_NONE = 0, API_SUCESS = 1, API_ERROR = 2;
	public ImageFetcher mImageFetcher;
	private ArrayList<Message> msgs;
	private Context mContext;
	public User user;
	private boolean isMyRoom;
	private Resources res;
	/**
	 * Read once when the adapter is created; getView compares its uid with each message author to
	 * decide whether the delete button is shown.
	 */
	public  User cur_user = LmzApplication.getInstance().getUser_2();
	/**
	 * Starts true so the header spinner shows until getFollowState answers. In the user's own room
	 * no request is made, so it stays true, but the spinner is hidden there anyway.
	 */
	private boolean follow_loading = true;

	public NormalUserFeedAdapter(Context context, User user,
			ArrayList<Message> list, boolean isMyRoom) {
		super();
		this.mContext = context;
		this.user = user;
		this.msgs = list;
		this.isMyRoom = isMyRoom;
		// mImageFetcher is still null at this point; the application helper's return value is what
		// gets stored.
		this.mImageFetcher = LmzApplication.getInstance().initImageFetcher(
				mImageFetcher, mContext);
		this.res = context.getResources();
		// Called after user and isMyRoom are set, because the request reads user.uid and is
		// skipped for the user's own room.
		getFollowState();

	}

	@Override
	public int getCount() {
		// Position 0 is always the header. An empty list still gives 2 rows (header plus tip row);
		// 5 messages give 6 rows.
		return msgs.size() == 0 ? 2 : msgs.size() + 1;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the header, 1 the tip row used only when msgs is empty, 2 a message row. This
		// lets convertView reuse match each layout, so the casts in getView stay valid.
		return position == 0 ? 0 : msgs.size() == 0 ? 1 : 2;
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
		View view = null;
		if (position == 0) {
			UserHolder holder;
			if (convertView == null) {
				holder = new UserHolder();
				convertView = LinearLayout.inflate(mContext,
						R.layout.item_scene_viewheader, null);
				holder.icon = (EnhancedImageView) convertView
						.findViewById(R.id.normal_user_header_icon);
				holder.fans = (TextView) convertView
						.findViewById(R.id.normal_user_header_fans);
				holder.follow = (Button) convertView
						.findViewById(R.id.normal_user_header_follow);
				holder.follows = (TextView) convertView
						.findViewById(R.id.normal_user_header_follows);
				holder.name = (TextView) convertView
						.findViewById(R.id.normal_user_header_name);
				holder.bio = (TextView) convertView
						.findViewById(R.id.normal_user_header_bio);
				holder.sina = (EnhancedImageView) convertView
						.findViewById(R.id.normal_user_header_sina);
				holder.xhds = (EnhancedImageView) convertView
						.findViewById(R.id.normal_user_header_xhds);
				holder.icon_bg = (ImageView) convertView
						.findViewById(R.id.normal_user_header_iconbg);
				holder.progressbar = (ProgressBar) convertView
						.findViewById(R.id.normal_user_header_follow_loading);
				convertView.setTag(holder);
			} else {
				holder = (UserHolder) convertView.getTag();
			}

			// Bind toggles are wired only in the user's own room; the first argument picks the
			// account, 1 for the sina icon and 0 for the xhds icon.
			if (isMyRoom) {
				holder.sina.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtil.changeBindState(1, mContext, user);
					}
				});
				holder.xhds.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtil.changeBindState(0, mContext, user);
					}
				});
			}
			// Own room never shows the spinner; otherwise it follows follow_loading, which the
			// follow requests clear.
			holder.progressbar.setVisibility(isMyRoom ? View.GONE
					: follow_loading ? View.VISIBLE : View.GONE);
			holder.sina
					.setImageResource(CommonUtil.getBindState(1, user) ? R.drawable.sina_enable
							: R.drawable.sina_disable);
			holder.icon.setImageSource(mImageFetcher, user.icon.middle, null,
					true, 0);
			// An empty icon URL replaces the loaded image with a default avatar chosen by gender,
			// true giving the male drawable.
			if(user.icon.middle == null || user.icon.middle.equals("")){
				holder.icon.setImageDrawable(res.getDrawable(user.gender?R.drawable.icon_male : R.drawable.icon_female));
			}
			
			holder.name.setText(user.name);
			String bio_s = (user.bio == null || user.bio.equals("")) ? "个性签名：TA很懒，什么也没有写"
					: "个性签名：" + user.bio;
			// The span range 0..5 covers exactly the five-character label prefix both branches
			// start with, so only the label gets the name color and style.
			SpannableString ss = new SpannableString(bio_s);
			ss.setSpan(
					new ForegroundColorSpan(res.getColor(R.color.comment_name)),
					0, 5, Spannable.SPAN_COMPOSING);
			ss.setSpan(new ChineseStyleSpan(1), 0, 5,
					Spannable.SPAN_COMPOSING);
			holder.bio.setText(ss);
			// Counts above 9999 are shown in units of ten thousand: 12345 is divided to 1.2345
			// before StringUtil.round, then the unit suffix is appended. 9999 and below are shown
			// as is.
			if (user.fans_count > 9999) {
				holder.fans.setText(StringUtil.round(
						(float) user.fans_count / 10000, 1, 1)
						+ "万\n粉丝");
			} else {
				holder.fans.setText(user.fans_count + "\n粉丝");
			}
			if (user.following_count > 9999) {
				holder.follows.setText(StringUtil.round(
						(float) user.following_count / 10000, 1, 1) + "万\n关注");
			} else {
				holder.follows.setText(user.following_count + "\n关注");
			}
			if (isMyRoom) {
				holder.follow.setText("编辑");
			} else {
				holder.follow.setText(user.is_following ? "取消关注" : "关注");
			}
			// The listener is reset on every bind so a reused header acts on the current isMyRoom
			// and user.
			holder.follow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isMyRoom){
						gotoEditInf();
					}else{
						changeFollowState();
					}
				}
			});
		} else {
			if (msgs.size() == 0) {
				TextView tipView = null;
				if (convertView == null) {
					tipView = new TextView(mContext);
					view = tipView;
					tipView.setGravity(Gravity.CENTER);
				} else {
					tipView = (TextView) convertView;
					view = tipView;
				}
				// feed_loaded picks the message; a reused convertView here is always a TextView
				// because type 1 rows are only ever created as one.
				tipView.setText(tips[feed_loaded]);
				return view;
			} else {
				TrendHolder holder;
				if (convertView == null) {
					convertView = LinearLayout.inflate(mContext,
							R.layout.school_princess_trend_item, null);
					holder = new TrendHolder();
					holder.comment = (TextView) convertView
							.findViewById(R.id.school_princess_trend_item_comment);
					holder.detail = (TextView) convertView
							.findViewById(R.id.school_princess_trend_item_detail);
					holder.forward = (TextView) convertView
							.findViewById(R.id.school_princess_trend_item_forward);
					holder.icon = (EnhancedImageView) convertView
							.findViewById(R.id.school_princess_trend_item_icon);
					holder.img = (EnhancedImageView) convertView
							.findViewById(R.id.school_princess_trend_item_img);
					holder.level = (TextView) convertView
							.findViewById(R.id.school_princess_trend_item_lv);
					holder.like = (TextView) convertView
							.findViewById(R.id.school_princess_trend_item_like);
					holder.name = (TextView) convertView
							.findViewById(R.id.school_princess_trend_item_name);
					holder.time = (TextView) convertView
							.findViewById(R.id.school_princess_trend_item_time);
					holder.delete = (Button) convertView
							.findViewById(R.id.school_princess_trend_item_delete);
					holder.divider = convertView
							.findViewById(R.id.school_princess_trend_item_divider);
					holder.mBottomDivider = (BottomDivider) convertView
							.findViewById(R.id.school_princess_trend_item_bottom_divider);
					convertView.setTag(holder);
				} else {
					holder = (TrendHolder) convertView.getTag();
				}
				// Subtract one because the header takes position 0; position 3 maps to msgs index
				// 2. Kept final so the click listeners below can capture it.
				final int which = position - 1;
				final Message msg = msgs.get(position - 1);
				holder.name.setText(msg.user_from.name);
				// Text rows without text are hidden, but setText still runs so a reused row never
				// keeps an older message's text.
				if (msg.text != null && !msg.text.equals("")) {
					holder.detail.setVisibility(View.VISIBLE);
				} else {
					holder.detail.setVisibility(View.GONE);
				}
				holder.detail.setText(ExpressionUtil.getExpressionString(
						mContext, msg.text, "\\[.*?\\]"));
				holder.level.setText("LV." + msg.user_from.level);
				holder.like.setText(msg.like_count + "");
				holder.time.setText(StringUtil.getTime(msg,false));
				holder.comment.setText(msg.comment_count + "");
				holder.forward.setVisibility(View.GONE);
				holder.icon.setImageSource(mImageFetcher,
						msg.user_from.icon.middle, null, true, 0);
				holder.like
						.setBackgroundDrawable(res
								.getDrawable(msg.liked ? R.drawable.feed_like_active
										: R.drawable.feed_like_bg));
				if (msg.user_from.icon.middle == null
						|| msg.user_from.icon.middle.equals("")) {
					holder.icon
							.setImageResource(msg.user_from.gender ? R.drawable.icon_male
									: R.drawable.icon_female);
				}
				// Rows without an image hide the image view. With an image, ImageUtil.wrapSize
				// resizes the view, limited by the trend_max_size dimension.
				if (msg.image == null) {
					holder.img.setVisibility(View.GONE);
				} else {
					holder.img.setVisibility(View.VISIBLE);
					holder.img.setImageSource(mImageFetcher, msg.image.large,
							null, true, 0);
					holder.img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoPhotoGallery(which);
						}
					});
					ImageUtil.wrapSize(holder.img, msg,
							res.getDimensionPixelSize(R.dimen.trend_max_size));
				}
				// Only the logged-in user's own messages get a delete button; the else branch
				// hides it again on reused rows.
				if (cur_user.uid  == msg.uid_from) {
					holder.delete.setVisibility(View.VISIBLE);
					holder.delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoDeleteTrend(which);
						}
					});
				} else {
					holder.delete.setVisibility(View.GONE);
				}
				holder.icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoTaHome(which);
					}
				});

				// msg.liked is read at click time, so after a like succeeds and the list rebinds,
				// the next tap sends an unlike.
				holder.like.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						 if(msg.liked)
						 {
							 gotounLike(which);
						 }else
						 {
							 gotoLike(which);
						 }
					}
				});

				holder.comment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoFeedDetail(which);
					}
				});
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoFeedDetail(which);
					}
				});
				// Only the last row shows the bottom divider; getCount() - 1 is the last message
				// because of the header row.
				if (position == getCount() - 1) {
					holder.mBottomDivider.setVisibility(View.VISIBLE);
				} else {
					holder.mBottomDivider.setVisibility(View.GONE);
				}
			}

		}
		view = convertView;
		return view;
	}

	/*
	* 点赞操作
	*/
	private void gotoLike(final int which){
	
		 // The count and liked flag change only after the server reports success, then the list
		 // rebinds to show them. On error only a toast is shown and nothing changes.
		 final Message msg = msgs.get(which);
		 LikePhotoRequest mLikePhoto = new LikePhotoRequest(msg.mid);
		 mLikePhoto.execute(new ApiResultCallback<EmptyResponse>(){
		 		  @Override
				  public void onSuccess(EmptyResponse data, String result) {
					  Log.d("LikePhotoRequest","onSuccess");
					  Toast.makeText(mContext, "赞成功", Toast.LENGTH_SHORT).show();
					  msg.like_count ++;
					  msg.liked = true;
					  notifyDataSetChanged();
				  }
	  
				  @Override
				  public void onError(int errorCode, String errorMessage) {
					  Log.d("LikePhotoRequest","errorMessage ="+errorMessage);
					  Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
				  }
		 });
    }
	/*
	* 取消赞操作
	*/
	private void gotounLike(final int which){
		 // Mirrors gotoLike: on success the count drops by one and liked is cleared; on error the
		 // local state is left alone.
		 final Message msg = msgs.get(which);
		 UnLikePhotoRequest mUnLikePhoto = new UnLikePhotoRequest(msg.mid);
		 mUnLikePhoto.execute(new ApiResultCallback<EmptyResponse>(){
		 		  @Override
				  public void onSuccess(EmptyResponse data, String result) {
					  Log.d("LikePhotoRequest","onSuccess");
					  Toast.makeText(mContext, "取消赞成功", Toast.LENGTH_SHORT).show();
					  msg.like_count --;
					  msg.liked = false;
					  notifyDataSetChanged();
				  }
	  
				  @Override
				  public void onError(int errorCode, String errorMessage) {
					  Log.d("LikePhotoRequest","errorMessage ="+errorMessage);
					  Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
				  }
		 });
    }

	

	protected void gotoPhotoGallery(int which) {
		Intent intent = new Intent();
		intent.setClass(mContext, NewPhotoGalleryActivity.class);
		// Asks the gallery to show only this message's photo, passing the message and its author.
		intent.putExtra("just_one_photo", true);
		intent.putExtra("photo", msgs.get(which));
		intent.putExtra("cur_user", msgs.get(which).user_from);
		mContext.startActivity(intent);
	}

	protected void gotoFeedDetail(int which) {
		Intent intent = new Intent();
		intent.setClass(mContext, FeedDetailActivity.class);
		intent.putExtra("user", msgs.get(which).user_from);
		intent.putExtra("message", msgs.get(which));
		((Activity) mContext).startActivityForResult(intent, 8);
	}

	protected void gotoTaHome(int which) {
		// Tapping an avatar that belongs to the profile owner does nothing, because that page is
		// already showing.
		if(msgs.get(which).uid_from == user.uid){//头像属于本主页用户时不跳转
			return;
		}
		Intent intent = new Intent();
		// Event members open PrincessRoomActivity; everyone else opens NormalUserRoomActivity,
		// both given the author as "user".
		if(msgs.get(which).user_from.is_event_member){//判断是不是大赛选手的用户信息
			intent.setClass(mContext, PrincessRoomActivity.class);
		}else{
			intent.setClass(mContext, NormalUserRoomActivity.class);
		}
		intent.putExtra("user", msgs.get(which).user_from);
		mContext.startActivity(intent);
	}

	protected void gotoEditInf() {
		Intent intent = new Intent(mContext, UserInfSetActivity.class);
		mContext.startActivity(intent);
	}

	private void gotoDeleteTrend(final int position) {
		SimpleTipDialog dialog = new SimpleTipDialog(mContext);
		dialog.show();
		dialog.setText("动态删除后将无法恢复，确认删除？");
		// The cancel-side button carries the confirm label and the ok-side button the cancel
		// label, so deletion runs when onAction reports ok as false.
		dialog.setCancelText("确认");
		dialog.setOkText("取消");
		dialog.setOnActionListener(new MyDialog.OnActionListener() {
			@Override
			public void onAction(boolean ok, String message, String price) {
				if (!ok) {
				     // The message is captured when the user confirms, and remove(msg) removes
				     // that object rather than an index. If it is no longer in the list, remove
				     // returns false and no refresh happens.
				     final Message msg = msgs.get(position);
				     DeletePhotoRequest mDeletePhotoRequest  = new DeletePhotoRequest(msg.mid);
				     mDeletePhotoRequest.execute(new ApiResultCallback<Message>(){
				     		  @Override
							  public void onSuccess(Message data, String result) {
								  Log.d("DeletePhotoRequest","onSuccess");
								  Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
								  if(msgs.remove(msg)){
								      notifyDataSetChanged();
								  }
							  }
				  
							  @Override
							  public void onError(int errorCode, String errorMessage) {
								  Log.d("DeletePhotoRequest","errorMessage = "+errorMessage);
								  Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
							  }
				     });
				}
			}
		});
	}

	/**
	 * Caches the header row's child views in the row's tag so reused header views skip
	 * findViewById.
	 */
	private class UserHolder {
		EnhancedImageView icon;
		TextView fans;
		TextView follows;
		TextView name;
		TextView bio;
		Button follow;
		ProgressBar progressbar;
		EnhancedImageView sina;
		EnhancedImageView xhds;
		ImageView icon_bg;
	}

	/**
	 * Caches a message row's child views; divider is looked up but not used in getView.
	 */
	private class TrendHolder {
		TextView name;
		TextView time;
		TextView detail;
		EnhancedImageView img;
		Button delete;
		TextView level;
		TextView like;
		TextView forward;
		TextView comment;
		EnhancedImageView icon;
		View divider;
		BottomDivider mBottomDivider;
	}
	
	/**
	 * Nothing is requested in the user's own room. Success or error both clear follow_loading and
	 * rebind; only success updates user.is_following.
	 */
	private void getFollowState() {
		if (!isMyRoom) {
			GetFollowStateRequest mGetFollowStateRequest = new GetFollowStateRequest(
					user.uid);
			mGetFollowStateRequest
					.execute(new ApiResultCallback<GetFollowStateResponse>() {
						@Override
						public void onSuccess(GetFollowStateResponse data,
								String result) {
							follow_loading = false;
							user.is_following = data.is_following;
							notifyDataSetChanged();
						}

						@Override
						public void onError(int errorCode, String errorMessage) {
							follow_loading = false;
							notifyDataSetChanged();
						}
					});
		}
	}
	
	private void changeFollowState() {
		// Shows the spinner before the request, and sends the current is_following so the server
		// can apply the opposite state.
		follow_loading = true;
		notifyDataSetChanged();
		FollowRequest request = new FollowRequest(user.uid, user.is_following);
		request.execute(new ApiResultCallback<EmptyResponse>() {
			@Override
			public void onSuccess(EmptyResponse data, String result) {
				// The local flag is flipped only after success, so the button text changes from
				// "关注" to "取消关注" or back only once the server confirms. On error it is left
				// unchanged and a toast is shown.
				user.is_following = !user.is_following;
				follow_loading = false;
				notifyDataSetChanged();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT)
						.show();
				follow_loading = false;
				notifyDataSetChanged();
			}

		});
	}
	
}
