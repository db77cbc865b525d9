/*
 * Lists users returned by a tag search, one row each, or a single centered tip row while the list
 * is empty. getView shows each user's name, a popularity figure derived from the event score,
 * their age and school, and an avatar fetched through the shared ImageFetcher, with a default by
 * gender when there is no avatar URL. Each row has three click targets: the row opens the user's
 * room, one button sends a vote request at once, and the other opens the vote screen. The caller
 * sets loaded to choose which empty tip appears, and must refresh the adapter after changing it or
 * the users list.
 */
package com.calrilix.app.lmz.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.NormalUserRoomActivity;
import com.calrilix.app.lmz.activity.PrincessRoomActivity;
import com.calrilix.app.lmz.activity.VoteForActivity;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.VoteRequest;
import com.calrilix.app.lmz.util.StringUtil;
import com.calrilix.app.lmz.view.EnhancedImageView;

import java.util.ArrayList;

/**
 * 标签搜索结果适配器
 */
public class TagSearchResultAdapter extends BaseAdapter {

	/**
	 * These values also serve as indexes into empty_tips: 0 is searching, 1 is nothing found and 2
	 * is load failed.
	 */
	public final static int API_NONE = 0;
	public static final int API_SUCCESS = 1;
	public final static int API_ERROR = 2;
	
	private final static String[] empty_tips = {"搜索中...", "很抱歉，没有搜索到相关校花", "加载失败，请尝试刷新"};

	private ArrayList<User> users;
	private Context mContext;
	public ImageFetcher mImageFetcher;
	
	/**
	 * Index into empty_tips, read only while users is empty; it must stay within 0..2, normally
	 * one of the API_ constants.
	 */
	public int loaded;
	private Resources res;
	/**
	 * The list is kept by reference, so rows the caller adds appear after notifyDataSetChanged.
	 */
	public TagSearchResultAdapter(Context c, ArrayList<User> users) {
		mContext = c;
		this.users = users;
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(mImageFetcher, mContext);
		res = mContext.getResources();
	}

	@Override
	public int getCount() {
		return users.size()==0?1:users.size();// 长度至少为1，用于显示提示
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * Type 0 is the tip TextView and type 1 the inflated item, so recycled views of the two kinds
	 * are not mixed and the casts in getView and initEmptyView hold.
	 */
	@Override
	public int getItemViewType(int position) {
		return users.size()==0?0:1;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(users.size()==0){
			return initEmptyView(convertView,loaded);
		}
		
		UserHolder holder;

		if (convertView == null) {
			holder = new UserHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.school_princess_item, null);
			
			
			holder.description = (TextView) convertView.findViewById(R.id.school_princess_item_descreption);
			holder.for_vote = (Button) convertView.findViewById(R.id.school_princess_item_for_vote);
			holder.vote = (Button) convertView.findViewById(R.id.school_princess_item_vote);
			holder.icon = (EnhancedImageView) convertView.findViewById(R.id.school_princess_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.school_princess_item_name);
			holder.popularty = (TextView) convertView.findViewById(R.id.school_princess_item_popularity);
			holder.rank_num = (TextView) convertView.findViewById(R.id.school_princess_item_ranknum);
			holder.divider = convertView.findViewById(R.id.school_princess_item_divider);
			holder.rank = (LinearLayout) convertView.findViewById(R.id.school_princess_item_rank);
			// The rank column gets a fixed width from resources and is then set INVISIBLE rather
			// than GONE, so it still takes its space in the row.
			holder.rank.getLayoutParams().width = res
					.getDimensionPixelSize(R.dimen.princess_item_right_margin);
			holder.rank.requestLayout();
			holder.rank.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (UserHolder)convertView.getTag();
		}
		
		// A recycled view may still carry a hidden divider from an earlier last row, so both
		// branches set the visibility.
		if(position==getCount()-1){
			holder.divider.setVisibility(View.GONE);
		}else{
			holder.divider.setVisibility(View.VISIBLE);
		}
		
		final int which = position;
		final User user = users.get(which);
		holder.name.setText(user.name);
		if(user.event_member!=null){
			// Integer division truncates: a score of 1234567 gives 12345, which is over 9999 and
			// is shown as 1.2345 passed through StringUtil.round with the ten-thousand suffix; a
			// score of 99999 gives 999, shown as plain digits.
			int score = user.event_member.score/100;
			if(score>9999){
				holder.popularty.setText(new StringBuilder().append(StringUtil.round(score/10000.0f, 2, 1)).append("万").toString());
			}else{
				holder.popularty.setText(""+score);
			}
		}else{
			holder.popularty.setText("未知");
		}
		
		String age="未知年龄";
		if(user.birthday!=null){
			age = StringUtil.getAgeFromBirthday(user.birthday);
		}
		String prov = "";
		if(user.province!=null){
			prov = user.province.prov_name;
		}
		String school="未知学校";
		if(user.school!=null){
			school = user.school.school_name;
		}
		holder.description.setText(new StringBuilder().append(age).append(" ").append(school).toString());
		holder.name.setText(user.name);
		// The fetch starts first. If the middle URL is null or empty, the image is replaced at
		// once by the gender default, where true selects the male icon. The icon object itself
		// must be non-null here.
		holder.icon.setImageSource(mImageFetcher, users.get(which).icon.middle, null, true, 0);
		if(users.get(which).icon.middle==null||users.get(which).icon.middle.length()==0){
			holder.icon.setImageResource(users.get(which).gender?R.drawable.icon_male:R.drawable.icon_female);
		}
		
		holder.for_vote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoVoteForActivity(which);
			}
		});
		
		holder.vote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoVote(which);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoTaHome(which);
			}
		});
		return convertView;

	}
	
	/**
	 * convertView can be cast to TextView because only type-0 views are recycled into this path; a
	 * new view is 60 pixels high with centered text.
	 */
	private View initEmptyView(View convertView,int tip_id){
		TextView tx;
		if(convertView==null){
			tx = new TextView(mContext);
			tx.setGravity(Gravity.CENTER);
			tx.setHeight(60);
			tx.setWidth(LayoutParams.MATCH_PARENT);
		}else{
			tx = (TextView) convertView;
		}
		tx.setText(empty_tips[tip_id]);
		return tx;
	}
	
	 private class UserHolder { // 显示信息模块
		 TextView name,description,popularty,rank_num;	
		 View divider;
		 EnhancedImageView icon;
		 LinearLayout rank;
		 Button for_vote,vote;
	 }

	/**
	 * The whole User goes into the intent as an extra, so User must be Serializable or Parcelable
	 * for putExtra to accept it.
	 */
	protected void gotoTaHome(int which) {
		boolean is_princess = true;
		Intent intent = new Intent();
		intent.putExtra("user", users.get(which));
		if(!is_princess){
			intent.setClass(mContext, NormalUserRoomActivity.class);
		}else{
			intent.setClass(mContext, PrincessRoomActivity.class);
		}
		mContext.startActivity(intent);
	}

	protected void gotoVote(int which) {
		// The vote is sent at once using only the target uid; the result is shown in a toast and
		// the list is not refreshed.
		VoteRequest mVoteRequest =new VoteRequest(null, users.get(which).uid);
		mVoteRequest.execute(new ApiResultCallback<EmptyResponse>() {
			@Override
			public void onSuccess(EmptyResponse data, String result) {
				Toast.makeText(mContext, "投票成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onError(int error_code, String error_msg) {
				Toast.makeText(mContext, "投票失败:"+error_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void gotoVoteForActivity(int which) {
		Intent intent = new Intent(mContext,VoteForActivity.class);
		intent.putExtra("user",users.get(which));
		mContext.startActivity(intent);
	}

}
