/*
 * Backs a detail screen for one Message. Row 0 shows the message itself: sender, text with
 * expression images, level, like and comment counts, an optional picture and a delete button. Row
 * 1 shows the comment total, and each later row shows one comment from the comments list. Like and
 * unlike taps send requests and, on success, update the shared msg and call notifyDataSetChanged
 * so row 0 rebinds. Tapping the picture opens NewPhotoGalleryActivity for that single photo.
 * Delete asks for confirmation, sends DeletePhotoRequest and, on success, hands the message back
 * to the hosting activity and finishes it.
 */
package com.calrilix.app.lmz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.NewPhotoGalleryActivity;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.DeletePhotoRequest;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.LikePhotoRequest;
import com.calrilix.app.lmz.net.UnLikePhotoRequest;
import com.calrilix.app.lmz.util.ChineseStyleSpan;
import com.calrilix.app.lmz.util.ExpressionUtil;
import com.calrilix.app.lmz.util.ImageUtil;
import com.calrilix.app.lmz.util.StringUtil;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.MyDialog;
import com.calrilix.app.lmz.view.SimpleTipDialog;

import java.util.ArrayList;

public class FeedDetailAdapter extends BaseAdapter
{
	private Context mContext;

	private boolean isMyRoom;
	private User mUser;
	/**
	 * Comments shown from row 2 onward; comment i appears at position i + 2.
	 */
	private ArrayList<Message> comments;
	/**
	 * The message shown in row 0. The like, gallery and delete actions all act on it, and the like
	 * actions change its fields in place.
	 */
	public Message msg;
	public ImageFetcher mImageFetcher;
	
	private Resources res;

	public FeedDetailAdapter(Context mContext, ArrayList<Message> comments,
			boolean isMyRoom, User mUser, Message msg)
	{
		super();
		this.mContext = mContext;
		this.msg = msg;
		this.isMyRoom = isMyRoom;
		this.mUser = mUser;
		this.comments = comments;
		res = mContext.getResources();
		
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(mImageFetcher, mContext);


	}

	@Override
	public int getCount()
	{
		// Two fixed rows, the message and the comment count, come before the comments, so 3
		// comments give 5 rows.
		return comments.size() + 2;
	}

	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Each of the three layouts has its own view type, so the recycler only hands back a
		// convertView of the same layout. That is why the branches below cast the tag without
		// checking it.
		return (position == 0 ? 0 : (position == 1 ? 1 : 2));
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
		if (position == 0)
		{
			DetaiHolder dHolder = null;

			if (convertView == null)
			{
				dHolder = new DetaiHolder();

				convertView = LinearLayout.inflate(mContext,
						R.layout.school_princess_trend_item, null);
				dHolder.comment = (TextView) convertView
						.findViewById(R.id.school_princess_trend_item_comment);
				dHolder.detail = (TextView) convertView
						.findViewById(R.id.school_princess_trend_item_detail);
				dHolder.forward = (TextView) convertView
						.findViewById(R.id.school_princess_trend_item_forward);
				dHolder.icon = (EnhancedImageView) convertView
						.findViewById(R.id.school_princess_trend_item_icon);
				dHolder.img = (EnhancedImageView) convertView
						.findViewById(R.id.school_princess_trend_item_img);
				dHolder.level = (TextView) convertView
						.findViewById(R.id.school_princess_trend_item_lv);
				dHolder.like = (TextView) convertView
						.findViewById(R.id.school_princess_trend_item_like);
				dHolder.name = (TextView) convertView
						.findViewById(R.id.school_princess_trend_item_name);
				dHolder.time = (TextView) convertView
						.findViewById(R.id.school_princess_trend_item_time);
				dHolder.delete = (Button) convertView
						.findViewById(R.id.school_princess_trend_item_delete);

				convertView.setTag(dHolder);
			} else
				dHolder = (DetaiHolder) convertView.getTag();

			// With a null msg, the inflated detail row is returned unfilled.
			if (msg != null)
			{
				dHolder.name.setText(msg.user_from.name);
				if (msg.text != null && !msg.text.equals(""))
				{
					dHolder.detail.setVisibility(View.VISIBLE);
				} else
					dHolder.detail.setVisibility(View.GONE);
				dHolder.detail.setText(ExpressionUtil.getExpressionString(
						mContext, msg.text, "\\[.*?\\]"));
				dHolder.level.setText("LV." + msg.user_from.level);
				dHolder.like.setText(msg.like_count + "");
				dHolder.time.setText(StringUtil.getTime(msg, false));
				dHolder.comment.setText(msg.comment_count + "");
				dHolder.icon.setImageSource(mImageFetcher, msg.user_from.icon.middle, null, true, 0);
				// A missing icon URL falls back to a gender drawable: male when gender is true,
				// female otherwise.
				if (msg.user_from.icon.middle == null
						|| msg.user_from.icon.middle.equals(""))
					dHolder.icon.setImageResource(msg.user_from.gender ? R.drawable.icon_male
							: R.drawable.icon_female);
				// The like background reflects msg.liked. The click listener reads liked at tap
				// time to choose between unliking and liking.
				dHolder.like
						.setBackgroundDrawable(res
								.getDrawable(msg.liked ? R.drawable.feed_like_active
										: R.drawable.feed_like_bg));
				dHolder.like.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (msg.liked)
							gotoUnLike();
						else
							gotoLike();
					}
				});
				
				if(msg.image == null)
				{
					dHolder.img.setVisibility(View.GONE);
				}
				else
				{
					dHolder.img.setVisibility(View.VISIBLE);
					dHolder.img.setImageSource(mImageFetcher, msg.image.large, null, true, 0);
					dHolder.img.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v)
						{
							gotoPhotoGallery();
						}
					});
					
					ImageUtil.wrapSize(dHolder.img, msg, res.getDimensionPixelSize(R.dimen.trend_max_size));
				}
				
				// The delete button appears only when the sender uid equals the uid of the
				// application's getUser_2 user; otherwise it is hidden.
				if (msg.uid_from == LmzApplication.getInstance().getUser_2().uid)
				{
					dHolder.delete.setVisibility(View.VISIBLE);
					dHolder.delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v)
						{
							gotoDeleteTrend();
						}
					});
				}else {
					dHolder.delete.setVisibility(View.GONE);
				}

			}
		} else if (position == 1)
		{
			CommentCountHolder comment = null;

			if (convertView == null)
			{
				comment = new CommentCountHolder();

				convertView = LinearLayout.inflate(mContext,
						R.layout.feed_detail_count_item, null);
				comment.tx = (TextView) convertView
						.findViewById(R.id.feed_detail_count_item_count);
				convertView.setTag(comment);
			} else
				comment = (CommentCountHolder) convertView.getTag();

			// Counts only the comments loaded into this adapter's list, not the msg.comment_count
			// shown in row 0.
			comment.tx.setText(comments.size() + "条评论");
		} else
		{
			CommentHolder comment = null;

			if (convertView == null)
			{
				comment = new CommentHolder();

				convertView = LinearLayout.inflate(mContext,
						R.layout.feed_detail_comment_item, null);
				comment.icon = (EnhancedImageView) convertView
						.findViewById(R.id.feed_detail_comment_item_icon);
				comment.detail = (TextView) convertView
						.findViewById(R.id.feed_detail_comment_item_detail);
				comment.time = (TextView) convertView
						.findViewById(R.id.feed_detail_comment_item_time);
				convertView.setTag(comment);
			} else
				comment = (CommentHolder) convertView.getTag();

			// This local msg shadows the field. Inside this branch it is the comment for position
			// - 2, so position 2 shows comments.get(0).
			final Message msg = comments.get(position - 2);

			comment.icon.setImageSource(mImageFetcher, msg.user_from.icon.middle, null, true, 0);
			if (msg.user_from.icon.middle == null
					|| msg.user_from.icon.middle.equals(""))
				comment.icon.setImageResource(msg.user_from.gender ? R.drawable.icon_male
						: R.drawable.icon_female);
			comment.time.setText(StringUtil.getTime(msg, false));
			// 处理表情
			SpannableString spannable = ExpressionUtil.getExpressionString(
					mContext, msg.user_from.name + "：" + msg.text,
					"\\[.*?\\]");
			// The name plus the one-character full-width colon spans indices 0 to name.length()+1
			// and gets the name color and bold style; the rest gets the content color. For a
			// 3-letter name the prefix covers indices 0 through 3, so the content starts at 4.
			spannable.setSpan(
					new ForegroundColorSpan(res
							.getColor(R.color.comment_name)), 0,
					msg.user_from.name.length() + 1,
					256);
			spannable.setSpan(new ChineseStyleSpan(Typeface.BOLD), 0,
					msg.user_from.name.length() + 1,
					256);
			spannable
					.setSpan(
							new ForegroundColorSpan(res
									.getColor(R.color.comment_content)),
							msg.user_from.name.length() + 1,
							spannable.length(),
							256);

			comment.detail.setText(spannable);
		}
		return convertView;
	}

	protected void gotoUnLike()
	{
		// On success, like_count drops by one and liked clears before notifyDataSetChanged redraws
		// row 0. On error, only the server message is shown and msg is left unchanged.
		UnLikePhotoRequest mUnLikePhoto = new UnLikePhotoRequest(msg.mid);
		mUnLikePhoto.execute(new ApiResultCallback<EmptyResponse>()
		{
			@Override
			public void onSuccess(EmptyResponse data, String result)
			{
				Toast.makeText(mContext, "取消赞成功", Toast.LENGTH_SHORT).show();
				msg.like_count--;
				msg.liked = false;
				notifyDataSetChanged();
			}

			@Override
			public void onError(int errorCode, String errorMessage)
			{
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Mirrors gotoUnLike: success raises like_count by one and sets liked.
	 */
	private void gotoLike()
	{
		LikePhotoRequest mLikePhoto = new LikePhotoRequest(msg.mid);
		mLikePhoto.execute(new ApiResultCallback<EmptyResponse>()
		{
			@Override
			public void onSuccess(EmptyResponse data, String result)
			{
				Toast.makeText(mContext, "赞成功", Toast.LENGTH_SHORT).show();
				msg.like_count++;
				msg.liked = true;
				notifyDataSetChanged();
			}

			@Override
			public void onError(int errorCode, String errorMessage)
			{
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void gotoPhotoGallery()
	{
		// Opens the gallery in single-photo mode, passing the message as the photo and its sender
		// as the current user.
		Intent intent = new Intent();
		intent.setClass(mContext, NewPhotoGalleryActivity.class);
		intent.putExtra("just_one_photo", true);
		intent.putExtra("photo", msg);
		intent.putExtra("cur_user", msg.user_from);
		mContext.startActivity(intent);
	}
	
	/**
	 * The confirm wording is set through setCancelText and the cancel wording through setOkText,
	 * so the deletion is tied to the non-positive action below.
	 */
	private void gotoDeleteTrend() {
		SimpleTipDialog dialog = new SimpleTipDialog(mContext);
		dialog.show();
		dialog.setText("动态删除后将无法恢复，确认删除？");
		dialog.setCancelText("确认");
		dialog.setOkText("取消");
		dialog.setOnActionListener(new MyDialog.OnActionListener() {
			
			@Override
			public void onAction(boolean positive, String edittext, String key)
			{
				// A positive action returns without deleting; only the non-positive action sends
				// DeletePhotoRequest.
				if(positive)
					return;
				
				DeletePhotoRequest mDeletePhotoRequest = new DeletePhotoRequest(msg.mid);
				mDeletePhotoRequest.execute(new ApiResultCallback<Message>() {

					@Override
					public void onSuccess(Message data, String result)
					{
						Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
						
						// The result intent carries the message with delete set to true, so the
						// calling activity receives it flagged as deleted. mContext must be an
						// Activity for the cast, setResult and finish to work.
						Intent intent = new Intent();
						intent.putExtra("message", msg);
						msg.delete = true;
						((Activity)mContext).setResult(Activity.RESULT_OK, intent);
						((Activity)mContext).finish();
					}

					@Override
					public void onError(int errorCode, String errorMessage)
					{
						Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * Caches the message row's views so rebinds after like changes skip the lookups.
	 */
	private class DetaiHolder
	{
		EnhancedImageView icon;
		EnhancedImageView img;
		TextView name;
		TextView detail;
		TextView time;

		TextView like;
		TextView comment;
		TextView forward;

		TextView level;
		
		Button delete;

	}

	private class CommentCountHolder
	{
		TextView tx;
	}

	private class CommentHolder
	{
		EnhancedImageView icon;
		TextView detail;
		TextView time;
	}
}
