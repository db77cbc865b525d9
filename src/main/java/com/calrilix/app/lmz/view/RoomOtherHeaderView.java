/*
 * Header for viewing another user's room. It inflates its own layout into the RoomHeaderView
 * fields and fills them from mUser. Button taps are routed to tab changes, vote screens, gift
 * sending or a follow toggle. setContent starts an asynchronous follow-state query before the base
 * fill. That query and the follow toggle both write mUser.is_following and relabel the follow
 * button from it. The progress bar is made visible by the follow toggle, and each callback of
 * either request hides it.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.SendGiftActivity;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.ConstantValue;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.FollowRequest;
import com.calrilix.app.lmz.net.GetFollowStateRequest;
import com.calrilix.app.lmz.net.GetFollowStateResponse;
import com.calrilix.app.lmz.util.StringUtil;

public class RoomOtherHeaderView extends RoomHeaderView {
	private TextView cur_popular, t_school;
	private ProgressBar mProgressBar;

	public RoomOtherHeaderView(Context context, AttributeSet atts) {
		super(context, atts);
	}

	public RoomOtherHeaderView(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		// Two rows of four drawable ids, the second row using the _p variants; the table is filled
		// in before super.init is called.
		drawable_ids = new int[][] {
				{ R.drawable.room_bar_left, R.drawable.room_bar_middle,
						R.drawable.room_bar_right, R.drawable.room_bar_left },
				{ R.drawable.room_bar_left_p, R.drawable.room_bar_middle_p,
						R.drawable.room_bar_right_p, R.drawable.room_bar_left_p } };
		super.init(context);

	}

	@Override
	protected void findViews() {
		// Inflating with this as root attaches room_other_header to this view, and every widget
		// below is looked up inside it.
		View view = LinearLayout.inflate(mContext, R.layout.room_other_header, this);
		icon = (EnhancedImageView) view
				.findViewById(R.id.room_other_header_icon);
		name = (TextView) view.findViewById(R.id.room_other_header_name);
		detail = (TextView) view.findViewById(R.id.room_other_header_detail);
		bio = (TextView) view.findViewById(R.id.room_other_header_bio);
		fans = (TextView) view.findViewById(R.id.room_other_header_fans);
		gifts = (TextView) view.findViewById(R.id.room_other_header_gift);
		vote = (Button) view.findViewById(R.id.room_other_header_vote);
		vote_for = (Button) view.findViewById(R.id.room_other_header_vote_for);
		send_gift = (Button) view
				.findViewById(R.id.room_other_header_send_gift);
		popular = (Button) view.findViewById(R.id.room_other_header_popular);
		photo = (Button) view.findViewById(R.id.room_other_header_photo);
		message = (Button) view.findViewById(R.id.room_other_header_message);
		follow = (Button) view.findViewById(R.id.room_other_header_follow);
		trend = (Button) view.findViewById(R.id.room_other_header_trend);
		cur_popular = (TextView) view
				.findViewById(R.id.room_other_header_cur_popular);
		t_school = (TextView) view.findViewById(R.id.room_other_header_school);
		mProgressBar = (ProgressBar) view
				.findViewById(R.id.room_other_header_follow_loading);

	}

	@Override
	public void setContent() {
		// The follow-state request is fired first, and its callback later overwrites the follow
		// label set at the end of this method.
		getFollowState();
		super.setContent();
		String age = "？岁";
		if (mUser.birthday != null) {
			age = StringUtil.getAgeFromBirthday(mUser.birthday);
		}
		if (mUser.province != null) {
			String prov_name = mUser.province.prov_name;
		}

		String school = "未知学校";
		if (mUser.school != null) {
			school = mUser.school.school_name;
		}
		// zodiac_sign is read as 1-based, and any value outside 1..12 falls back to index 0: e.g.
		// 0 gives -1 and 13 gives 12, both mapped to 0.
		int index = mUser.zodiac_sign - 1;
		if (index >= 12 || index < 0) {
			index = 0;
		}
		detail.setText(age + " " + ConstantValue.CONSTELLATION[index]);

		// Counts above 999 are divided by 10000, formatted by StringUtil.round and given a 万
		// suffix; 999 and below print as the raw integer.
		if (mUser.fans_count > 999) {
			fans.setText("花粉：" + StringUtil.round(mUser.fans_count / 10000f, 1, 1) + "万");
		} else {
			fans.setText("花粉：" + mUser.fans_count);
		}
		if (mUser.gift_count > 999) {
			gifts.setText("礼物：" + StringUtil.round(mUser.gift_count / 10000f, 1, 1) + "万");
		} else
			gifts.setText("礼物：" + mUser.gift_count);
		t_school.setText(school);
		if (mUser.event_member != null) {
			// score is integer-divided by 100, so a score of 1250 shows as 12.
			cur_popular.setText("当前人气：" + mUser.event_member.score / 100);
		} else {
			cur_popular.setText("当前人气：未知");
		}
		// The label reads "取消关注" (unfollow) when already following and "关注" (follow) otherwise.
		follow.setText(mUser.is_following ? "取消关注" : "关注");
	}

	@Override
	protected void setListeners() {
		// One shared listener dispatches on view id, and the tab buttons map popular to 0, photo
		// to 1, message to 2 and trend to 3.
		l = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.room_other_header_trend:
					changeTab(3);
					break;
				case R.id.room_other_header_vote:
					gotoVote();
					break;
				
				case R.id.room_other_header_vote_for:
					gotoVoteFor();
					break;
				
				case R.id.room_other_header_send_gift:
					gotoSendGift();
					break;
				case R.id.room_other_header_popular:
					changeTab(0);
					break;
				case R.id.room_other_header_photo:
					changeTab(1);
					break;
				case R.id.room_other_header_message:
					changeTab(2);
					break;
				case R.id.room_other_header_follow:
					changeFollowState();
					break;
				default:
					break;
				}
			}
		};
		trend.setOnClickListener(l);
		vote.setOnClickListener(l);
		vote_for.setOnClickListener(l);
		send_gift.setOnClickListener(l);
		photo.setOnClickListener(l);
		popular.setOnClickListener(l);
		message.setOnClickListener(l);
		follow.setOnClickListener(l);
	}

	private void getFollowState() {
		GetFollowStateRequest mGetFollowStateRequest = new GetFollowStateRequest(
				mUser.uid);
		mGetFollowStateRequest
				.execute(new ApiResultCallback<GetFollowStateResponse>() {

					@Override
					public void onSuccess(GetFollowStateResponse data,
							String result) {
						// On success the server's flag replaces mUser.is_following before the
						// label is refreshed.
						mProgressBar.setVisibility(View.GONE);
						mUser.is_following = data.is_following;
						follow.setText(mUser.is_following ? "取消关注" : "关注");

					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						// On error the label is redrawn from the cached flag, which stays
						// unchanged.
						mProgressBar.setVisibility(View.GONE);
						follow.setText(mUser.is_following ? "取消关注" : "关注");

					}
				});

	}

	private void changeFollowState() {
		// The spinner stays visible until either callback hides it.
		mProgressBar.setVisibility(View.VISIBLE);
		// The current flag is sent with the request and is inverted locally only on success, so a
		// failed call leaves both state and label as they were.
		new FollowRequest(mUser.uid, mUser.is_following)
				.execute(new ApiResultCallback<EmptyResponse>() {

					@Override
					public void onSuccess(EmptyResponse data, String result) {
						mUser.is_following = !mUser.is_following;
						mProgressBar.setVisibility(View.GONE);
						follow.setText(mUser.is_following ? "取消关注" : "关注");
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						// The server's error text is shown as a toast, and the button label is not
						// touched.
						Toast.makeText(mContext, errorMessage,
								Toast.LENGTH_SHORT).show();
						mProgressBar.setVisibility(View.GONE);
					}
				});
	}

	private void gotoSendGift() {
		Intent intent = new Intent(mContext, SendGiftActivity.class);
		// The whole user object goes in the "user" extra, so User must be Parcelable or
		// Serializable.
		intent.putExtra("user", mUser);
		mContext.startActivity(intent);
	}

	
}
