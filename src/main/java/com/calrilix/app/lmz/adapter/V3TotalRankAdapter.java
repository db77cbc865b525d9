/*
 * Drives a feed of messages where each row holds a video player, the author card and comment,
 * like, follow, gift and more buttons. Only one row downloads its video at a time: startVideo sets
 * dest_item and redraws, and getView starts the download for that row while every other row
 * resets. onActivityStop sets stop, which makes getView reset players and return early, and clears
 * pending video cache tasks; onActivityStart clears stop and redraws. Guest status is fixed in the
 * constructor from the token, and each action checks it first and shows a login toast instead.
 * Like and follow call the server and change the local message and redraw only on success.
 */
package com.calrilix.app.lmz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.calrilix.app.lmz.util.StringUtil;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.MyDialog;
import com.calrilix.app.lmz.view.V3MoreOperationDialog;
import com.calrilix.app.lmz.view.VideoPlayer;

import java.util.ArrayList;

public class V3TotalRankAdapter extends V3BaseAdapter{
	
	private ArrayList<Message> messages;
	/**
	 * Row position allowed to download its video; set by startVideo and read back through
	 * getCurplay.
	 */
	private int dest_item = 0;
	/**
	 * Stored by startVideo and exposed through getLastPlay; no code here reads it to decide
	 * playback.
	 */
	private int last_item = -1;
	
	private LikePhotoRequest mLikePhotoRequest;
	private UnLikePhotoRequest mUnLikePhotoRequest;
	private boolean stop;
	/**
	 * Both values are read once when the adapter is built, so later changes to the signed-in user
	 * are not seen here.
	 */
	private long myUid = LmzApplication.getInstance().getUser_2().uid;
	private boolean isMember = LmzApplication.getInstance().getUser_2().is_event_member;
	private String[] empty_tips = {"加载中，请稍后","还没有新动态，敬请期待","获取失败，请尝试刷新"};
	/**
	 * Set in the constructor when the token is null or empty; every goto and show method checks
	 * it.
	 */
	private boolean is_guest = false;
	
	public int getCurplay() {
		return dest_item;
	}
	
	public int getLastPlay() {
		return last_item;
	}

	public V3TotalRankAdapter(Context context,ArrayList<Message> messages) {
		mContext = context;
		this.messages = messages;
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(mImageFetcher, mContext);
		if(LmzApplication.getInstance().getToken()==null||LmzApplication.getInstance().getToken().equals(""))
			is_guest= true;
	}
	
	@Override
	public int getCount() {
		
		if(messages==null||messages.size()==0){
			return 1;//不能返回0 当为0时不会去调用getView方法
		}else{
			return messages.size();
		}
	}
	
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 0 is the placeholder row and type 1 a message row, keeping recycled views of the
		// two layouts apart.
		if(messages.size()==0)
			return 0;
		return 1;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(messages.size()==0){
			TextView emptyView = initEmptyView(convertView);
			emptyView.setText(empty_tips[api_state]);
			return emptyView;
		}
		
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				//初始卡
				convertView = LinearLayout.inflate(mContext, R.layout.v3_total_rank_item, null);
				holder.vp = (VideoPlayer)convertView.findViewById(R.id.v3_total_rank_item_video);
				
				holder.comment = (LinearLayout)convertView.findViewById(R.id.v3_total_rank_item_comment_container);
				holder.gift = (LinearLayout)convertView.findViewById(R.id.v3_total_rank_item_gift_container);
				holder.like = (LinearLayout)convertView.findViewById(R.id.v3_total_rank_item_like_container);
				holder.more = (LinearLayout)convertView.findViewById(R.id.v3_total_rank_item_more_container);
				
				holder.name = (TextView)convertView.findViewById(R.id.v3_total_rank_item_name);
				holder.school = (TextView) convertView.findViewById(R.id.v3_total_rank_item_school);
				holder.charm = (TextView)convertView.findViewById(R.id.v3_total_rank_item_charm_value);
				holder.icon = (EnhancedImageView)convertView.findViewById(R.id.v3_total_rank_item_icon);
				holder.detail = (TextView)convertView.findViewById(R.id.v3_total_rank_item_text);
				
				holder.time = (TextView)convertView.findViewById(R.id.v3_total_rank_item_comment_time);
				holder.m_likes = (TextView)convertView.findViewById(R.id.v3_total_rank_item_mlike_count);
				holder.m_comments = (TextView)convertView.findViewById(R.id.v3_total_rank_item_mcomment_count);
				
				holder.m_like_icon = (ImageView)convertView.findViewById(R.id.v3_total_rank_item_mlike_icon);
				holder.m_gift_divider = convertView.findViewById(R.id.v3_total_rank_item_gift_divider);
				holder.follow = (RelativeLayout)convertView.findViewById(R.id.v3_total_rank_item_corner_container);
				holder.follow_icon = (ImageView)convertView.findViewById(R.id.v3_total_rank_item_corner_follow);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			
			final Message msg = messages.get(position);
			
			final User user_from = msg.user_from;
			if(myUid == msg.uid_from){
			}
			holder.charm.setText(user_from.score+"");
			holder.m_comments.setText(msg.comment_count + "评论");
			holder.time.setText(StringUtil.getTime(msg,false));
			if(msg.text==null||msg.text.trim().equals(""))
				holder.detail.setText("TA很懒，什么也没有说");
			else
				holder.detail.setText(msg.text);
	
			
			// Event members get no follow corner, gift button or gift divider; both branches set
			// visibility explicitly because recycled rows carry the previous state.
			if(isMember){
				holder.follow.setVisibility(View.GONE);
				holder.gift.setVisibility(View.GONE);
				holder.m_gift_divider.setVisibility(View.GONE);
			}else{
				holder.follow.setVisibility(View.VISIBLE);
				holder.gift.setVisibility(View.VISIBLE);
				holder.m_gift_divider.setVisibility(View.VISIBLE);
			}
				
			// For the signed-in user's own messages the avatar URL comes from the application's
			// current user record rather than from user_from.
			if(user_from.uid == myUid)
				holder.icon.setImageSource(mImageFetcher, LmzApplication.getInstance().getUser_2().icon==null?null:LmzApplication.getInstance().getUser_2().icon.middle, null, true, mContext.getResources().getDimensionPixelSize(R.dimen.v3_17dp));
			else
				holder.icon.setImageSource(mImageFetcher, user_from.icon==null?null:user_from.icon.middle, null, true, mContext.getResources().getDimensionPixelSize(R.dimen.v3_17dp));
			// The fallback icon is decided from user_from's icon even when the own-user branch
			// above loaded a different URL.
			if(user_from.icon==null||user_from.icon.middle==null||user_from.icon.middle.equals("")){
				holder.icon.setImageResource(R.drawable.icon_female);
			}
			// The like icon is shown disabled once the message is liked; gotoLike still runs on
			// tap and sends an unlike.
			holder.m_like_icon.setEnabled(msg.liked?false:true);
			holder.m_likes.setText(msg.like_count+"");
			holder.m_comments.setText(msg.comment_count+"");
			
			holder.follow_icon.setImageResource(user_from.is_following?R.drawable.v3_corner_unfollow_bg:R.drawable.v3_corner_follow_bg);
			holder.name.setText(user_from.name);
			
			if(user_from.school!=null)
				holder.school.setText(user_from.school.school_name);
			else
				holder.school.setText("学校未知");
			
			// The thumbnail is set before the stop check so stopped rows still show a still image.
			holder.vp.video_skip.setImageSource(mImageFetcher, msg.image==null?null:msg.image.large,null,true,0);
			
			// While stopped the row returns here, before the video URL is set and before any click
			// listeners are attached in this call.
			if(stop){
				holder.vp.resetLoading();
				return convertView;
			}
			
			holder.vp.setUrl(msg.sound);
			
			// Only the dest_item row downloads, with its position passed to the player; every
			// other row is reset, so scrolling a row away and back reloads it.
			if(dest_item == position&&!stop){
				holder.vp.donwloadVideo(msg.sound,position);
			}else{
				holder.vp.resetLoading();
			}
			
			// Handlers receive the position from bind time; the row then indexes messages again,
			// so removals between binding and tapping shift which message is used.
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
			
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoPrincessHome(which);
				}
			});
			
			return convertView;
	}
	
	private void gotoPrincessHome(int which) {
		if(is_guest)
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
		else{
			User user = messages.get(which).user_from;
			if(user.uid != myUid){
				Intent intent = new Intent();
				intent.setClass(mContext, V3PrincessHomeActivity.class);
				intent.putExtra("user", user);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * A destination of 0 is treated as 1 and then shifted down by one, so both 0 and 1 select row
	 * 0; for example startVideo(3, 1) sets dest_item 2 and last_item 1.
	 */
	public void startVideo(int dest_position,int last_position){
		dest_position = dest_position==0?1:dest_position;
		dest_item = dest_position-1;
		last_item = last_position;
		notifyDataSetChanged();
	}
	
	public void onActivityStart(){
		stop = false;
		notifyDataSetChanged();
	}
	
	/**
	 * The redraw runs first so every visible player resets while stop is true, then pending video
	 * cache tasks are cleared.
	 */
	public void onActivityStop(){
		stop = true;
		notifyDataSetChanged();
		LmzApplication.getInstance().initVideoCache(mContext).clearTasks();
	}
	
	/**
	 * Messages sent by the signed-in user open the delete dialog and all others the report dialog.
	 */
	private void gotoMoreOperation(int which) {
		if(is_guest)
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
		else{
			if(messages.get(which).uid_from == myUid)
				showDelete(which);
			else
				showReport(which);
		}
	}
	
	/**
	 * Opens the operation dialog in mode 0; on a positive result the row at the bound position is
	 * removed from the shared list and the list redraws.
	 */
	private void showDelete(final int which){
		if(is_guest)
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
		else{
			V3MoreOperationDialog d = new V3MoreOperationDialog(mContext,0,messages.get(which));
			d.show();
			d.setOnActionListener(new MyDialog.OnActionListener() {
				@Override
				public void onAction(boolean ok, String message, String price) {
					if(ok){
						messages.remove(which);
						notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	/**
	 * Mode 1 of the same dialog; no result listener is set, so the list is not changed afterwards.
	 */
	private void showReport(int which) {
		if(is_guest)
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
		else{
			V3MoreOperationDialog d = new V3MoreOperationDialog(mContext, 1, messages.get(which));
			d.show();
		}
	}

	private void gotoComment(int which) {
		if(is_guest)
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
		else{
			Intent intent = new Intent();
			intent.putExtra("message", messages.get(which));
			intent.setClass(mContext, V3CommentActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Chooses unlike or like from the current liked flag; the count and flag change only in
	 * onSuccess, so a failed request leaves the row unchanged and shows the server's message.
	 */
	private void gotoLike(final int which){
		if(is_guest)
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
		else{
			boolean isLiked = messages.get(which).liked;
			if(isLiked){
				mUnLikePhotoRequest = new UnLikePhotoRequest(messages.get(which).mid);
				mUnLikePhotoRequest.execute(new ApiResultCallback<EmptyResponse>() {

					@Override
					public void onSuccess(EmptyResponse data, String result) {
						Toast.makeText(mContext, "取消赞成功", Toast.LENGTH_SHORT).show();
						messages.get(which).like_count--;
						messages.get(which).liked = false;
						notifyDataSetChanged();
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
					}
				});
			}else{
				mLikePhotoRequest = new LikePhotoRequest(messages.get(which).mid);
				mLikePhotoRequest.execute(new ApiResultCallback<EmptyResponse>() {
					@Override
					public void onSuccess(EmptyResponse data, String result) {
						Toast.makeText(mContext, "赞成功", Toast.LENGTH_SHORT).show();
						messages.get(which).like_count++;
						messages.get(which).liked = true;
						notifyDataSetChanged();
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
	
	private void gotoGift(int which){
		if(is_guest)
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
		else{
			Intent intent = new Intent();
			intent.setClass(mContext, V3GiftActivity.class);
			intent.putExtra("user", messages.get(which).user_from);
			mContext.startActivity(intent);
		}
	}
	
	private void gotoFollow(final int which){
		if(is_guest)
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
		else{
			// Passes the current follow state to the request; on success the toast text is picked
			// from that old state and the flag is then flipped, so a follow shows the success text
			// and an unfollow the cancelled text.
			FollowRequest mFollowRequest = new FollowRequest(messages.get(which).uid_from,messages.get(which).user_from.is_following);
			mFollowRequest.execute(new ApiResultCallback<EmptyResponse>() {

				@Override
				public void onSuccess(EmptyResponse data, String result) {
					Toast.makeText(mContext, messages.get(which).user_from.is_following?"已取消关注":"关注成功", Toast.LENGTH_SHORT).show();
					messages.get(which).user_from.is_following = !messages.get(which).user_from.is_following;
					notifyDataSetChanged();
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Non-event members open the fans home screen and event members the princess home screen; the
	 * signed-in user's own entry opens nothing.
	 */
	private void gotoTaHome(User user) {
		
		if(is_guest)
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
		else{
			if(user.uid != myUid){
				Intent intent = new Intent();
				intent.setClass(mContext, !user.is_event_member?V3FansHomeActivity.class:V3PrincessHomeActivity.class);
				intent.putExtra("user", user);
				mContext.startActivity(intent);
			}
		}
	}
	
	private void gotoTaHome(int which) {
		gotoTaHome(messages.get(which).user_from);
	}
	
	class ViewHolder{
		VideoPlayer vp;
		EnhancedImageView icon;
		
		TextView name;
		TextView school;
		TextView charm;
		ImageView follow_icon;
		
		EnhancedImageView video_thumbnail;
		TextView detail;
		
		LinearLayout comment;
		LinearLayout gift;
		LinearLayout like;
		LinearLayout more;
		
		TextView time;
		TextView m_likes;
		ImageView m_like_icon;
		TextView m_comments;
		View m_gift_divider;
		
		RelativeLayout follow;
		
	}
	
}
