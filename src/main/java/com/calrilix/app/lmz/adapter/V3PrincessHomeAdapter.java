/*
 * Backs a profile screen list that puts a user header on top and that user's video messages below
 * it, letting one message row download its video at a time. Position 0 is always the
 * V3PrincessRoomHeader bound to the profile user, and row n shows messages.get(n - 1). When there
 * are no messages, a single tip row follows the header. startVideo picks which row downloads, and
 * onActivityStart/onActivityStop toggle a stop flag that makes every bound row reset its player.
 * Row buttons open comments or the gift screen, send a like or unlike request that updates the
 * message on success, or show a delete or report dialog depending on who posted the message.
 */
package com.calrilix.app.lmz.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.calrilix.app.lmz.net.LikePhotoRequest;
import com.calrilix.app.lmz.net.UnLikePhotoRequest;
import com.calrilix.app.lmz.util.StringUtil;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.MyDialog;
import com.calrilix.app.lmz.view.V3MoreOperationDialog;
import com.calrilix.app.lmz.view.V3PrincessRoomHeader;
import com.calrilix.app.lmz.view.VideoPlayer;

import java.util.ArrayList;

public class V3PrincessHomeAdapter extends V3BaseAdapter {

	/**
	 * Stored by reference, not copied, so showDelete's removals and the like callbacks' count
	 * changes act on the caller's list.
	 */
	private ArrayList<Message> messages;
	
	/**
	 * Holds the header most recently bound at position 0, either newly built or taken back from a
	 * recycled convertView.
	 */
	private V3PrincessRoomHeader	mV3PrincessRoomHeader;
	
	private LikePhotoRequest mLikePhotoRequest;
	private UnLikePhotoRequest mUnLikePhotoRequest;
	
	private User mUser;
	
	//视频播放相关
	private int dest_item = 0;
	/**
	 * Set together with dest_item by startVideo and only read back through getLastPlay; it stays
	 * -1 until startVideo is first called.
	 */
	private int last_item = -1;
	
	/**
	 * While true, every message row bound in getView resets its player instead of setting a URL or
	 * downloading.
	 */
	private boolean stop;
	
	/**
	 * Read once from the application user when the adapter is built; gotoMoreOperation compares
	 * posters against this value.
	 */
	private long myUid;
	
	/**
	 * Also captured at construction; when true, every message row hides its gift button and
	 * divider.
	 */
	private boolean isMember;
	
	/**
	 * Indexed by api_state from the base adapter, so api_state must be 0, 1 or 2: loading, nothing
	 * posted yet, load failed.
	 */
	private String[] empty_tip = {"加载中，请稍后","TA还没有发布内容","加载失败，请尝试刷新"};
	
	public V3PrincessHomeAdapter(Context context, ArrayList<Message> messages,User user) {
		mContext = context;
		this.messages = messages;
		this.mUser = user;
		
		myUid = LmzApplication.getInstance().getUser_2().uid;
		isMember = LmzApplication.getInstance().getUser_2().is_event_member;
		
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(mImageFetcher, mContext);
		
	}
	
	public int getCurplay(){
		return dest_item;
	}
	
	public int getLastPlay(){
		return last_item;
	}

	@Override
	public int getCount() {
		// The extra row is the header, and an empty list also gets a tip row: null or empty gives
		// 2 rows, 5 messages gives 6.
		return messages == null || messages.size()==0 ? 2 : messages.size()+1;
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
	public int getViewTypeCount() {
		// Three types (header, empty tip, message row) so the list only recycles a view into a
		// slot of the same kind, which the casts in getView rely on.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(position == 0){
			return 0;
		}else if(position == 1 && messages.size()==0){
			return 1;
		}
		
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		
		if(position == 0){
			if(convertView == null){
				mV3PrincessRoomHeader = new V3PrincessRoomHeader(mContext);
			}else{
				// The cast relies on getItemViewType reserving type 0 for position 0, so only a
				// header view comes back here.
				mV3PrincessRoomHeader = (V3PrincessRoomHeader) convertView;
			}

			mV3PrincessRoomHeader.setUser(mUser);
			
			convertView = mV3PrincessRoomHeader;
			
		}else if(position == 1 && messages.size()==0){
			TextView mTextView = initEmptyView(convertView);
			mTextView.setText(empty_tip[api_state]);
			convertView = mTextView;
		}else{
			if(convertView == null){
				mViewHolder = new ViewHolder();
				convertView = LinearLayout.inflate(mContext, R.layout.v3_princess_room_item, null);
				
				mViewHolder.vp = (VideoPlayer) convertView.findViewById(R.id.v3_princess_room_item_video);
				mViewHolder.comment = (LinearLayout) convertView.findViewById(R.id.v3_princess_room_item_comment_container);
				mViewHolder.gift = (LinearLayout) convertView.findViewById(R.id.v3_princess_room_item_gift_container);
				mViewHolder.like = (LinearLayout) convertView.findViewById(R.id.v3_princess_room_item_like_container);
				mViewHolder.more = (LinearLayout) convertView.findViewById(R.id.v3_princess_room_item_more_container);
				mViewHolder.detail = (TextView) convertView.findViewById(R.id.v3_princess_room_item_text);
				mViewHolder.time = (TextView) convertView.findViewById(R.id.v3_princess_room_item_comment_time);
				mViewHolder.m_likes = (TextView) convertView.findViewById(R.id.v3_princess_room_item_mlike_count);
				mViewHolder.m_comments = (TextView) convertView.findViewById(R.id.v3_princess_room_item_mcomment_count);
				mViewHolder.m_like_icon = (ImageView) convertView.findViewById(R.id.v3_princess_room_item_mlike_icon);
				mViewHolder.m_gift_divider = convertView.findViewById(R.id.v3_princess_room_item_gift_divider);
				
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Subtract one to skip the header: row 3 shows messages.get(2).
			final Message msg = messages.get(position -1);

			mViewHolder.m_comments.setText(msg.comment_count+"");
			mViewHolder.time.setText(StringUtil.getTime(msg, false));
			
			// Null, empty or whitespace-only text all show the placeholder line.
			if(msg.text == null || msg.text.trim().equals("")){
				mViewHolder.detail.setText("TA很懒，什么也没有说");
			}else{
				mViewHolder.detail.setText(msg.text);
			}
			
			// The icon is disabled exactly when the message is already liked, so its drawable
			// state shows the like; the container stays clickable and gotoLike toggles.
			mViewHolder.m_like_icon.setEnabled(!msg.liked);
			
			mViewHolder.m_likes.setText(msg.like_count + "");
			
			// The thumbnail is the message image's large URL, or null when the message has no
			// image.
			mViewHolder.vp.video_skip.setImageSource(mImageFetcher, msg.image == null ? null : msg.image.large, null, false, 0);
			
			if(stop){
				//停止播放
				mViewHolder.vp.resetLoading();
				
			}else{
				mViewHolder.vp.setUrl(msg.sound);
				
				// Only the row whose position equals dest_item downloads msg.sound, tagged with
				// its message index; every other row resets, so at most one row downloads at a
				// time.
				if(dest_item == position && !stop){
					mViewHolder.vp.donwloadVideo(msg.sound,position -1);
				}else{
					mViewHolder.vp.resetLoading();
				}
				
				if(isMember){
					mViewHolder.gift.setVisibility(View.GONE);
					mViewHolder.m_gift_divider.setVisibility(View.GONE);
				}else{
					mViewHolder.gift.setVisibility(View.VISIBLE);
					mViewHolder.m_gift_divider.setVisibility(View.VISIBLE);
				}
				
				// 第0项是头部，消息下标要减一
				final int which = position -1;
				
				// Listeners are set on every bind because rows are recycled; each captures the
				// message index of the row it is bound to now.
				mViewHolder.comment.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						gotoComment(which);
					}
				});
				
				mViewHolder.like.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						gotoLike(which);
					}
				});
				
				mViewHolder.gift.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						gotoGift(which);
					}
				});
				
				mViewHolder.more.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						gotoMoreOperation(which);
					}
				});
			}
		}
		
		return convertView;
	}
	
	/**
	 * Position 0 (the header) is bumped to 1 before the minus one, so startVideo(0, x) and
	 * startVideo(1, x) both set dest_item to 0, and startVideo(4, x) sets it to 3; the refresh
	 * rebinds rows so the chosen one starts.
	 */
	public void startVideo(int dest_position,int last_position){
		if(dest_position == 0 ){
			dest_position ++;
		}
		
		this.dest_item = dest_position -1;
		this.last_item = last_position;
		
		notifyDataSetChanged();
	}
	
	/**
	 * 开始刷新
	 */
	public void onActivityStart(){
		stop = false;
		notifyDataSetChanged();
	}
	
	/**
	 * 停止刷新
	 */
	public void onActivityStop(){
		// The flag is set before the refresh so rebound rows reset their players; pending video
		// cache tasks are then cleared.
		stop = true;
		notifyDataSetChanged();
		LmzApplication.getInstance().initVideoCache(mContext).clearTasks();
	}
	
	/**
	 * 判断自己或者别人的
	 */
	private void gotoMoreOperation(int which){
		// Messages the viewer posted get the delete dialog; all others get the report dialog.
		if(messages.get(which).uid_from == myUid){
			showDelete(which);
		}else{
			showReport(which);
		}
	}
	
	private void showDelete(final int which){
		// Mode 0 is the owner's dialog; on success the message is removed by index and the list
		// redrawn.
		V3MoreOperationDialog d = new V3MoreOperationDialog(mContext, 0,messages.get(which));
		d.show();
		
		d.setOnActionListener(new MyDialog.OnActionListener() {
			
			@Override
			public void onAction(boolean success, String errorDescription,String price) {
				if(success){
					messages.remove(which);
					notifyDataSetChanged();
				}
			}
		});
	}
	
	private void showReport(int which){
		// Mode 1 is used for other users' messages, and no result listener is attached.
		V3MoreOperationDialog d = new V3MoreOperationDialog(mContext, 1,messages.get(which));
		d.show();
	}
	
	/**
	 * 评论
	 */
	private void gotoComment(int position){
		Intent intent = new Intent();
		// Sets the profile user as the message's sender before it is put into the intent, which
		// also changes the item in the shared list.
		messages.get(position).user_from = mUser;
		intent.putExtra("message", messages.get(position));
		intent.setClass(mContext, V3CommentActivity.class);
		mContext.startActivity(intent);
	}
	
	private void gotoLike(final int position){
		// The current liked flag decides whether to unlike or like. Count and flag change only in
		// onSuccess, so a failed request leaves them as they were and just toasts the server's
		// message.
		boolean liked = messages.get(position).liked;
		if(liked){
			//点过赞，要取消赞
			mUnLikePhotoRequest = new UnLikePhotoRequest(messages.get(position).mid);
			mUnLikePhotoRequest.execute(new ApiResultCallback<EmptyResponse>() {

				@Override
				public void onSuccess(EmptyResponse data, String result) {
					Toast.makeText(mContext, "取消赞成功", Toast.LENGTH_SHORT).show();
					messages.get(position).like_count--;
					messages.get(position).liked = false;
					notifyDataSetChanged();
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			//没有赞过
			mLikePhotoRequest = new LikePhotoRequest(messages.get(position).mid);
			mLikePhotoRequest.execute(new ApiResultCallback<EmptyResponse>() {

				@Override
				public void onSuccess(EmptyResponse data, String result) {
					Toast.makeText(mContext, "赞成功", Toast.LENGTH_SHORT).show();
					messages.get(position).like_count++;
					messages.get(position).liked = true;
					notifyDataSetChanged();
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	private void gotoTaHome(User user){
		
		// Does nothing when the user is the viewer or the profile owner; otherwise it opens the
		// princess home for event members and the fans home for everyone else.
		if(LmzApplication.getInstance().getUser_2().uid == user.uid || user.uid == mUser.uid){
			return;
		}
		
		Intent intent = new Intent();
		intent.setClass(mContext, user.is_event_member ? V3PrincessHomeActivity.class : V3FansHomeActivity.class);
		intent.putExtra("user", user);
		mContext.startActivity(intent);
	}
	
	private void gotoGift(int which){
		// Always opens the gift screen for the profile user, whichever row was tapped.
		Intent intent = new Intent();
		intent.setClass(mContext, V3GiftActivity.class);
		intent.putExtra("user", mUser);
		mContext.startActivity(intent);
	}
	
	/**
	 * Cached on each message row via setTag so getView skips the findViewById lookups on recycled
	 * rows.
	 */
	class ViewHolder{
		EnhancedImageView	video_thumbnail;//视频缩略图
		
		TextView		detail;
		TextView		time;
		
		TextView		m_likes;
		TextView		m_comments;
		
		ImageView		m_like_icon;//赞
		ImageView		m_follow_icon;
		
		VideoPlayer vp;//视频播放
		
		LinearLayout comment;
		LinearLayout gift;
		LinearLayout like;
		LinearLayout more;
		
		View m_gift_divider;
		
	}

}
