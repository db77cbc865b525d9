/*
 * Builds a contest list whose row 0 is a header with the event banner and rules, followed either
 * by one placeholder row when the user list is empty or by one row per user. getItemViewType,
 * getCount and getView must agree on this layout: the type decides which holder class a recycled
 * row carries, and getView casts the tag by the same position test. User rows show a rank badge,
 * the first message and the vote count, and wire three taps: vote sends a VoteRequest and bumps
 * the local score on success, the icon opens a profile, and the row opens the comment screen for
 * the first message. mContext, mImageFetcher, api_state and initEmptyView come from V3BaseAdapter.
 */
package com.calrilix.app.lmz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.V3CommentActivity;
import com.calrilix.app.lmz.activity.V3FansHomeActivity;
import com.calrilix.app.lmz.activity.V3PrincessHomeActivity;
import com.calrilix.app.lmz.data.Event;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.VoteRequest;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.V3VoteTost;

import java.util.ArrayList;

public class V3NewMatchDetailAdapter extends V3BaseAdapter {
	
	private ArrayList<User> users;
	private Event event;
	
	/**
	 * Indexed by api_state in the placeholder row, so api_state must stay within 0 to 2.
	 */
	private String[] empty_tips = {
			"加载中，请稍后","加载失败，请尝试刷新","还没有人参赛"
	};
	
	/**
	 * This and the next two arrays are parallel and indexed by rank 0 to 2, so they cover only the
	 * top three users.
	 */
	private int[] rank_icons = {
		R.drawable.v3_rank_first,R.drawable.v3_rank_second,R.drawable.v3_rank_third
	};
	
	private String[] rank_titles = {
			"人气冠军","人气亚军","人气季军"
	};
	
	private int[] rank_title_colors = {
		R.color.v3_rank_first,R.color.v3_rank_second,R.color.v3_rank_third
	};

	private long myUid;
	
	public V3NewMatchDetailAdapter(Context ctx,ArrayList<User> users,Event event) {
		mContext = ctx;
		// Read once at construction; gotoTaHome compares against it to skip the viewer's own
		// profile.
		myUid = LmzApplication.getInstance().getUser_2().uid;
		this.users = users;
		this.event = event;
		mImageFetcher=LmzApplication.getInstance().initImageFetcher(mContext);
	}
	
	
	@Override
	public int getViewTypeCount() {
		// Types are 0 header, 1 placeholder and 2 user row, so recycling never hands a row of one
		// layout to another.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		
		int type = 1;
		if (position == 0){
			type = 0;
		}else if (position == 1){
			// Position 1 is the placeholder only when there are no users; otherwise it is the
			// first user.
			if (users.size() == 0){
				type = 1;
			}else{
				type = 2;
			}
		}else{
			type = 2;
		}
		
		return type;
	}
	
	@Override
	public int getCount() {
		// Zero users gives 2 rows, header plus placeholder; five users give 6, the header plus one
		// each.
		return (users.size() == 0) ? 2 : (users.size() + 1);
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
		View view = null;
		if (position == 0){
			HeadHolder holder;
			if (convertView == null){
				holder = new HeadHolder();
				convertView = LinearLayout.inflate(mContext, R.layout.v3_new_match_detail_activity_header, null);
				holder.banner = (EnhancedImageView)convertView.findViewById(R.id.v3_new_match_detail_item_header_banner);
				holder.rule = (TextView)convertView.findViewById(R.id.v3_new_matche_detail_item_header_rule);
				convertView.setTag(holder);
			}else{
				holder = (HeadHolder)convertView.getTag();
			}
			// A null event gives the banner a null source, and the rules below fall back to fixed
			// text.
			holder.banner.setImageSource(mImageFetcher, (event == null) ? null : event.event_posters, null, true, 0);
			if(event==null){
				holder.rule.setText("参赛时间：即时开始\n报名方式：通过app注册的女性用户均可参加");
			}else{
				holder.rule.setText("参赛时间:"+LmzApplication.getInstance().getDate(false,event.event_startdate)+
					"-"+LmzApplication.getInstance().getDate(false,event.event_enddate)+"\n报名方式：通过app注册的女性用户均可参加");
			}
			view = convertView;						
		}else if (position == 1 && users.size() == 0){
			view = initEmptyView(convertView);
			((TextView)view).setText(empty_tips[api_state]);
		}else{
			ViewHolder holder;
			
			if (convertView == null){
				holder = new ViewHolder();
				convertView = LinearLayout.inflate(mContext, R.layout.v3_new_match_detail_item,null);
				holder.detail = (TextView)convertView.findViewById(R.id.v3_new_match_detail_item_detail);
				holder.icon = (EnhancedImageView)convertView.findViewById(R.id.v3_new_match_detail_item_icon);
				holder.member_count = (TextView)convertView.findViewById(R.id.v3_new_match_detail_item_member_count);
				holder.name = (TextView)convertView.findViewById(R.id.v3_new_match_detail_item_name);
				holder.rank_icon = (ImageView)convertView.findViewById(R.id.v3_new_match_detail_item_rank_icon);
				holder.rank_number = (TextView)convertView.findViewById(R.id.v3_new_match_detail_item_number);
				holder.rank_title = (TextView)convertView.findViewById(R.id.v3_new_match_detail_item_rank_title);
				holder.vote = (Button)convertView.findViewById(R.id.v3_new_match_detail_item_vote);
				holder.vote_count = (TextView)convertView.findViewById(R.id.v3_new_match_detail_item_vote_count);
				holder.title_container = (RelativeLayout)convertView.findViewById(R.id.v3_new_match_detail_item_title);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Row position minus the header, so position 1 shows users[0]; it is final because the
			// click listeners below capture it.
			final int which = position - 1; 
			if (which == 0){
				holder.title_container.setVisibility(View.VISIBLE);
				holder.member_count.setText("参赛校花："+(event==null?0:event.member_count)+"位");
			}else{
				holder.title_container.setVisibility(View.GONE);
			}
			
			// Every branch sets all three badge views, because a recycled row may still show
			// another rank's badge. For example which 4 shows the number 5, and which 9 or higher
			// shows no badge at all.
			if (which >= 0 && which <= 2){
				holder.rank_icon.setImageResource(rank_icons[which]);
				holder.rank_icon.setVisibility(View.VISIBLE);
				holder.rank_number.setVisibility(View.GONE);
				holder.rank_title.setVisibility(View.VISIBLE);
				holder.rank_title.setText(rank_titles[which]);
				holder.rank_title.setTextColor(mContext.getResources().getColor(rank_title_colors[which]));
			}else if (which >= 3 && which <= 8){
				holder.rank_icon.setVisibility(View.GONE);
				holder.rank_number.setVisibility(View.VISIBLE);
				holder.rank_number.setText((which+1)+"");
				holder.rank_title.setVisibility(View.GONE);
			}else{
				holder.rank_icon.setVisibility(View.GONE);
				holder.rank_number.setVisibility(View.GONE);
				holder.rank_title.setVisibility(View.GONE);
			}
			
			User user = users.get(which);
			holder.icon.setImageSource(mImageFetcher, (user.icon != null) ? user.icon.middle : null,
					null, true, mContext.getResources().getDimensionPixelSize(R.dimen.v3_39dp));
			
			// A missing icon, or one with no middle image, falls back to the default icon.
			if (user.icon==null||user.icon.middle==null||user.icon.middle.equals(""))holder.icon.setImageResource(R.drawable.icon_female);
			holder.name.setText(user.name);
			holder.vote_count.setText("当前票数"+user.score);
			// Only the first message is shown; a null list, an empty list or null text all give
			// the same fallback line.
			ArrayList<Message> msgs = user.message;
			Message msg = null;
			if (msgs != null && msgs.size() > 0){
				msg = msgs.get(0);
			}
			if (msg == null){
				holder.detail.setText("TA很懒，什么也没有说");
			}else{
				holder.detail.setText((msg.text == null) ? "TA很懒，什么也没有说" : msg.text);
			}
			
			// Listeners are set on each bind, replacing those from the row's earlier position, so
			// taps act on the user now shown.
			holder.vote.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gotoVote(which);
				}
			});
			
			holder.icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gotoTaHome(users.get(which));
				}
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					gotoCommentActivity(which);
				}
			});
			
			view = convertView;
		}
		
		return view;
	}

	
	private class HeadHolder{
		EnhancedImageView banner;
		TextView rule;
	}
	
	
	private class ViewHolder{
		
		EnhancedImageView icon;
		TextView name;
		ImageView rank_icon;
		TextView vote_count;
		TextView member_count;
		TextView rank_number;
		TextView rank_title;
		TextView detail;
		Button vote;
		RelativeLayout title_container;
		
	}
	
	/**
	 * Does nothing when the user has no message. The message object in the user's list gets that
	 * user as user_from before it is passed in the intent.
	 */
	private void gotoCommentActivity(int which){
		ArrayList<Message> msgs = users.get(which).message;
		Message msg = null;
		if (msgs != null && msgs.size() > 0){
			msg = msgs.get(0);
		}
		final User user = users.get(which);
		if(msg != null){
			Intent intent = new Intent();
			intent.setClass(mContext, V3CommentActivity.class);
			msg.user_from = user;
			intent.putExtra("message", msg);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Requires a non-null event, since its id is read to build the request.
	 */
	private void gotoVote(final int which) {
		VoteRequest mVoteRequest = new VoteRequest(event.event_id,users.get(which).uid);
		mVoteRequest.execute(new ApiResultCallback<EmptyResponse>() {

			@Override
			public void onSuccess(EmptyResponse data, String result) {
				// Bumping the local score lets the rebind below show the new count without
				// reloading the list.
				users.get(which).score++;
				Toast toast = new Toast(mContext);
				V3VoteTost view = new V3VoteTost(mContext);
				view.setName(users.get(which).name);
				toast.setView(view);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				notifyDataSetChanged();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				// Refreshes even on error, so rows are rebound from the unchanged data.
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
				notifyDataSetChanged();
			}
		});
	}

	
	
	private void gotoTaHome(User user){
		// Taps on the viewer's own row open nothing; other users go to the contestant or fan home
		// screen depending on is_event_member.
		if(user.uid != myUid){
			Intent intent=new Intent();
			Class clazz = user.is_event_member ? V3PrincessHomeActivity.class : V3FansHomeActivity.class;
			intent.setClass(mContext, clazz);
			intent.putExtra("user", user);
			mContext.startActivity(intent);
		}
	}

}
