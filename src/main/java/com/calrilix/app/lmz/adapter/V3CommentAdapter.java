/*
 * Shows one posted message followed by its comments. Row 0 is a header for the message with the
 * sender, school, charm value, text, video player, like and comment counts, and action buttons;
 * then comes one row per comment, or a single tip row chosen by api_state when there are none.
 * Header actions all work on the msg field: like and follow send requests and, on success, update
 * msg and rebind the list, while gift and the commenter's home open other activities. The comment
 * button asks the hosting V3CommentActivity to show its input. The host must call onActivityStart
 * and onActivityStop so the header video stops and resumes with the screen.
 */
package com.calrilix.app.lmz.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.V3CommentActivity;
import com.calrilix.app.lmz.activity.V3FansHomeActivity;
import com.calrilix.app.lmz.activity.V3GiftActivity;
import com.calrilix.app.lmz.activity.V3PrincessHomeActivity;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.FollowRequest;
import com.calrilix.app.lmz.net.LikePhotoRequest;
import com.calrilix.app.lmz.net.UnLikePhotoRequest;
import com.calrilix.app.lmz.util.ExpressionUtil;
import com.calrilix.app.lmz.util.StringUtil;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.V3MoreOperationDialog;
import com.calrilix.app.lmz.view.VideoPlayer;

import java.util.ArrayList;

public class V3CommentAdapter extends V3BaseAdapter {

	/**
	 * Kept by reference; every row n with n of 1 or more shows comments.get(n - 1).
	 */
	private ArrayList<Message> comments;
	private LikePhotoRequest mLikePhotoRequest;
	private UnLikePhotoRequest mUnLikePhotoRequest;
	/**
	 * The current user's id and event membership are read once in the constructor, so later
	 * changes to the logged-in user do not reach this adapter.
	 */
	private long myUid;
	/**
	 * stop is true from onActivityStop until onActivityStart; while it is set, the header resets
	 * its video player instead of loading.
	 */
	private boolean isMember, stop;
	private Resources res;

	/**
	 * The message shown in the header; every header action reads or changes this object.
	 */
	private Message msg;

	/**
	 * Indexed by api_state: a loading tip, a tip for when there are no comments yet, and a
	 * load-failed tip.
	 */
	private String[] empty_tip = {"加载中，请稍后","沙发，很寂寞","加载失败，请尝试刷新"};

	class HeaderHolder {
		EnhancedImageView icon;
		TextView name, time, school;
		ImageView m_like_icon;
		TextView m_likes,more_comment,m_comments;
		LinearLayout like, more, comment, gift;
		VideoPlayer vp;
		EnhancedImageView video_thumbnail;
		ImageView follow;
		View m_gift_divider;
		TextView charm, detail;
	}

	private class ViewHolder {
		EnhancedImageView icon;
		TextView text, time, name;
	}

	public V3CommentAdapter(Context c, ArrayList<Message> m, Message msg) {
		mContext = c;
		this.comments = m;
		this.msg = msg;
		myUid = LmzApplication.getInstance().getUser_2().uid;
		isMember = LmzApplication.getInstance().getUser_2().is_event_member;
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(
				mImageFetcher, mContext);
	}
	
	/**
	 * Only raises the count; the header shows the new value the next time it is bound, for example
	 * after notifyDataSetChanged.
	 */
	public void addCommentCount(){
		if(msg!=null)
			msg.comment_count++;
	}

	@Override
	public int getCount() {
		// One extra row for the header, plus a tip row when there are no comments: 0 comments give
		// 2 rows, and 3 comments give 4.
		return comments.size()==0?2:comments.size() + 1;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 for the header, 1 for the tip row (only at position 1 with no comments) and 2
		// for a comment row; with 3 comments, position 1 is type 2 and shows comments.get(0).
		return position == 0 ? 0 : (position==1&&comments.size()==0?1:2);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	View view;
		if (position == 0) {
			HeaderHolder holder;
			if (convertView == null) {
				holder = new HeaderHolder();
				// 初始化三个界面,默认先初始化顶部
				convertView = LinearLayout.inflate(mContext,
						R.layout.v3_comment_header, null);

				holder.vp = (VideoPlayer) convertView
						.findViewById(R.id.v3_comment_header_video);
				holder.comment = (LinearLayout) convertView
						.findViewById(R.id.v3_comment_header_comment_container);
				holder.gift = (LinearLayout) convertView
						.findViewById(R.id.v3_comment_header_gift_container);
				holder.like = (LinearLayout) convertView
						.findViewById(R.id.v3_comment_header_like_container);
				holder.more = (LinearLayout) convertView
						.findViewById(R.id.v3_comment_header_more_container);
				holder.name = (TextView) convertView
						.findViewById(R.id.v3_comment_header_name);
				holder.school = (TextView) convertView
						.findViewById(R.id.v3_comment_header_school);
				holder.charm = (TextView) convertView
						.findViewById(R.id.v3_comment_header_charm_value);
				holder.icon = (EnhancedImageView) convertView
						.findViewById(R.id.v3_comment_header_icon);
				holder.detail = (TextView) convertView
						.findViewById(R.id.v3_comment_header_text);
				holder.time = (TextView) convertView
						.findViewById(R.id.v3_comment_header_comment_time);
				holder.m_likes = (TextView) convertView
						.findViewById(R.id.v3_comment_header_mlike_count);
				holder.m_comments = (TextView) convertView
						.findViewById(R.id.v3_comment_header_mcomment_count);
				holder.m_like_icon = (ImageView) convertView
						.findViewById(R.id.v3_comment_header_mlike_icon);
				holder.follow = (ImageView) convertView
						.findViewById(R.id.v3_comment_header_corner_follow);
				holder.m_gift_divider = convertView
						.findViewById(R.id.v3_comment_header_gift_divider);
				convertView.setTag(holder);
			} else {
				holder = (HeaderHolder) convertView.getTag();
			}

			// Binding the header requires msg and its user_from to be non-null.
			User user_from = msg.user_from;
			holder.charm.setText(new StringBuilder().append(user_from.score)
					.toString());
			holder.m_comments.setText(new StringBuilder().append(msg.comment_count).toString());
			if(msg.text!=null&&!msg.text.trim().equals("")){
				holder.detail.setText(msg.text);
			}
			else{
				holder.detail.setText("TA很懒，什么也没有说");
			}

			if (isMember) {// 如果自己是校花，不能送礼物和关注
				holder.follow.setVisibility(View.GONE);
				holder.m_gift_divider.setVisibility(View.GONE);
				holder.gift.setVisibility(View.GONE);
			} else {
				holder.follow.setVisibility(View.VISIBLE);
				holder.follow
						.setImageResource(user_from.is_following ? R.drawable.v3_corner_unfollow_bg
								: R.drawable.v3_corner_follow_bg);
				holder.m_gift_divider.setVisibility(View.VISIBLE);
				holder.gift.setVisibility(View.VISIBLE);
			}
			// On the user's own post, the avatar URL comes from the app's current user rather than
			// the copy stored in msg.
			if (user_from.uid == myUid) {
				holder.icon.setImageSource(mImageFetcher, LmzApplication.getInstance().getUser_2()
						.icon.middle, null, true, mContext.getResources()
						.getDimensionPixelSize(R.dimen.v3_20dp));
			} else {
				holder.icon
						.setImageSource(mImageFetcher, user_from.icon == null ? null : user_from.icon.middle,
								null, true,
								mContext.getResources().getDimensionPixelSize(
										R.dimen.v3_20dp));
			}

			// 没有头像时按性别显示默认头像
			if (user_from.icon == null || user_from.icon.middle == null
					|| user_from.icon.middle.equals("")) {
				holder.icon
						.setImageResource(user_from.gender ? R.drawable.icon_male
								: R.drawable.icon_female);
			}

			holder.time.setText(StringUtil.getTime(msg, false));
			// The icon is disabled once the message is liked. The click listener is on the like
			// container, not on this icon, so tapping still sends an unlike.
			holder.m_like_icon.setEnabled(!msg.liked);
			holder.m_likes.setText(new StringBuilder().append(msg.like_count)
					.toString());
			holder.follow
					.setImageResource(user_from.is_following ? R.drawable.v3_corner_unfollow_bg
							: R.drawable.v3_corner_follow_bg);
			holder.name.setText(user_from.name);
			if(user_from.school!=null)
			holder.school.setText(user_from.school.school_name);
			else holder.school.setText("学校未知");
			holder.vp.video_skip.setImageSource(mImageFetcher, msg.image==null?null:msg.image.large,
					null, true, 0);
			if (stop) {// 如果activity onstop了，停止所有的操作
				// Returns before setUrl and before any click listeners are attached. A newly
				// inflated header gets no listeners in this state, while a recycled one keeps the
				// listeners from its earlier bind.
				holder.vp.resetLoading();
				return convertView;
			}
			// The sound URL is set again on every header bind; onActivityStart causes such a bind.
			holder.vp.setUrl(msg.sound);
			// which is always 0 here; the header listeners act on the msg field, not on this
			// index.
			final int which = position;
			holder.comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoComment(which);
				}
			});
			holder.like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoLike(which);
				}
			});
			holder.follow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoFollow(which);
				}
			});
			holder.gift.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoGift(which);
				}
			});
			holder.more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoMoreOperation(which);
				}
			});
			view=convertView;
		} 
		else if(position==1&&comments.size()==0){
			// The tip text follows api_state, which must be within 0..2 to index empty_tip.
			view = initEmptyView(convertView);
			((TextView)view).setText(empty_tip[api_state]);
		}
		else {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LinearLayout.inflate(mContext,
						R.layout.v3_comment_item, null);
				holder.icon = (EnhancedImageView) convertView
						.findViewById(R.id.v3_comment_item_icon);
				holder.text = (TextView) convertView
						.findViewById(R.id.v3_comment_item_text);
				holder.time = (TextView) convertView
						.findViewById(R.id.v3_comment_item_time);
				holder.name = (TextView) convertView
						.findViewById(R.id.v3_comment_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Subtracts one to skip the header row.
			final int which = position - 1;
			// Within this branch, this local msg hides the header's msg field.
			Message msg = comments.get(which);

			if (msg.user_from.uid == myUid) {
				holder.icon.setImageSource(mImageFetcher, LmzApplication.getInstance().getUser_2().icon.middle,
						null, true, 0);
			} else {
				holder.icon
						.setImageSource(mImageFetcher,
								msg.user_from.icon == null ? null
										: msg.user_from.icon.middle, null,
								true, 0);
			}

			holder.name.setText(msg.user_from.name);
			// The lazy pattern matches each bracketed token, such as "[smile]", on its own rather
			// than one span from the first "[" to the last "]", and ExpressionUtil receives those
			// matches.
			holder.text.setText(ExpressionUtil.getExpressionString(mContext,
					msg.text, "\\[.*?\\]"));
			holder.time.setText(StringUtil.getTime(msg, false));
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoTaHome(which);
				}

			});
			view=convertView;
		}
		return view;

	}

	/**
	 * Clears stop and rebinds, so the header sets its video URL and click listeners again.
	 */
	public void onActivityStart() {
		stop = false;
		notifyDataSetChanged();
	}

	/**
	 * stop is set before the rebind so the header takes the reset path; after that, pending video
	 * cache tasks are cleared.
	 */
	public void onActivityStop() {
		stop = true;
		notifyDataSetChanged();
		LmzApplication.getInstance().initVideoCache(mContext).clearTasks();
	}

	private void gotoMoreOperation(int which) {
		// Opens the dialog in mode 0 when the post's sender is the current user and mode 1
		// otherwise; which is not used.
		if (msg.uid_from == myUid) {
			showDelete(which);
		} else {
			showReport(which);
		}
	}

	private void showDelete(int which) {
		V3MoreOperationDialog d = new V3MoreOperationDialog(mContext,
				0, msg);
		d.show();
	}

	private void showReport(int which) {
		V3MoreOperationDialog d = new V3MoreOperationDialog(mContext,
				1, msg);
		d.show();
	}

	/**
	 * The adapter's context must be a V3CommentActivity, otherwise this cast throws
	 * ClassCastException.
	 */
	private void gotoComment(int which) {
		((V3CommentActivity) mContext).showSendComment();
	}

	private void gotoLike(int which) {
		// Picks unlike or like from msg.liked at click time. The count and flag change only in the
		// success callback, and the rebind that follows refreshes the header.
		boolean like = msg.liked;
		if (like) {// 取消赞
			mUnLikePhotoRequest = new UnLikePhotoRequest(msg.mid);
			mUnLikePhotoRequest.execute(new ApiResultCallback<EmptyResponse>() {

				@Override
				public void onSuccess(EmptyResponse data, String result) {
					Toast.makeText(mContext, "取消赞成功", Toast.LENGTH_SHORT)
							.show();
					msg.like_count--;
					msg.liked = false;
					notifyDataSetChanged();
				}

				@Override
				public void onError(int error_code, String error_msg) {
					Toast.makeText(mContext, error_msg, Toast.LENGTH_SHORT)
							.show();
				}
			});
		} else {// 赞
			mLikePhotoRequest = new LikePhotoRequest(msg.mid);
			mLikePhotoRequest.execute(new ApiResultCallback<EmptyResponse>() {

				@Override
				public void onSuccess(EmptyResponse data, String result) {
					Toast.makeText(mContext, "赞成功", Toast.LENGTH_SHORT).show();
					msg.like_count++;
					msg.liked = true;
					notifyDataSetChanged();
				}

				@Override
				public void onError(int error_code, String error_msg) {
					Toast.makeText(mContext, error_msg, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	/**
	 * Opens V3GiftActivity for the post's sender; the gift button is hidden when the current user
	 * is an event member.
	 */
	private void gotoGift(int which) {
		Intent intent = new Intent();
		intent.setClass(mContext, V3GiftActivity.class);
		intent.putExtra("user", msg.user_from);
		mContext.startActivity(intent);
	}

	private void gotoFollow(final int which) {
		// Sends the sender's uid together with the current is_following flag.
		FollowRequest mFollowRequest = new FollowRequest(msg.uid_from,
				msg.user_from.is_following);
		mFollowRequest.execute(new ApiResultCallback<EmptyResponse>() {
			@Override
			public void onSuccess(EmptyResponse data, String result) {
				// The toast reads the flag before it is flipped, so true gives the unfollowed text
				// and false the followed text; the flip must stay after this line.
				Toast.makeText(mContext,
						msg.user_from.is_following ? "已取消关注" : "关注成功",
						Toast.LENGTH_SHORT).show();
				msg.user_from.is_following = !msg.user_from.is_following;
				notifyDataSetChanged();
			}

			@Override
			public void onError(int error_code, String error_msg) {
				Toast.makeText(mContext, error_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void gotoTaHome(int which) {
		if(comments.get(which).uid_from!=LmzApplication.getInstance().getUser_2().uid){//不能是自己
			Intent intent = new Intent();
			// Event members open V3PrincessHomeActivity and other users V3FansHomeActivity, each
			// with the commenter passed as the user extra.
			if (comments.get(which).user_from.is_event_member) {
				intent.setClass(mContext, V3PrincessHomeActivity.class);
			} else {
				intent.setClass(mContext, V3FansHomeActivity.class);
			}
			intent.putExtra("user", comments.get(which).user_from);
			mContext.startActivity(intent);
		}
	}
}
