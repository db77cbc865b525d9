/*
 * Header for the signed-in user's own room, built on the same RoomHeaderView base but inflating
 * room_self_header. setContent formats the fan and following counts, relabels the follow button as
 * an edit button and shows the Sina binding state. One listener sends taps to binding toggles, tab
 * changes, vote screens, the fan and following lists, or the profile editor. Tab indices are
 * popular 0, photo 1, message 2 and trend 3.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.UserInfSetActivity;
import com.calrilix.app.lmz.common.CommonUtil;
import com.calrilix.app.lmz.util.StringUtil;

public class RoomSelfHeaderView extends RoomHeaderView {

	private EnhancedImageView sina, xhds;
	private TextView follows;
	private LinearLayout princess_tabs;
	private ImageView icon_bg;

	public RoomSelfHeaderView(Context context) {
		super(context);

	}

	public RoomSelfHeaderView(Context context, AttributeSet atts) {
		super(context, atts);
	}

	@Override
	protected void init(Context context) {
		// Unlike the other-user header, the first column uses the middle bar image rather than the
		// left one.
		drawable_ids = new int[][] {
				{ R.drawable.room_bar_middle, R.drawable.room_bar_middle,
						R.drawable.room_bar_right, R.drawable.room_bar_left },
				{ R.drawable.room_bar_middle_p, R.drawable.room_bar_middle_p,
						R.drawable.room_bar_right_p, R.drawable.room_bar_left_p } };
		super.init(context);

	}

	@Override
	public void setContent() {
		super.setContent();
		// The threshold here is 9999, so 10000 and up get the 万 form and anything lower prints in
		// full, each followed by a newline and the label.
		if (mUser.fans_count > 9999) {
			fans.setText(StringUtil.round((mUser.fans_count / 10000f), 1, 1)
					+ "万\n粉丝");

		} else {
			fans.setText(mUser.fans_count + "\n粉丝");
		}
		if (mUser.following_count > 9999) {
			follows.setText(StringUtil.round((mUser.following_count / 10000f),
					1, 1) + "万\n关注");

		} else {
			follows.setText(mUser.following_count + "\n关注");
		}
		// The follow button is reused as an edit button, and its click opens the profile editor
		// instead of following.
		follow.setText("编辑");
		// The icon reflects CommonUtil.getBindState for binding type 1, and the xhds icon is not
		// updated here.
		sina.setImageResource(CommonUtil.getBindState(1, mUser) ? R.drawable.sina_enable
				: R.drawable.sina_disable);
	}

	@Override
	protected void setListeners() {
		l = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Type 1 goes with the Sina icon and type 0 with xhds, matching the getBindState
				// argument used in setContent.
				case R.id.room_self_header_sina:
					CommonUtil
							.changeBindState(1, mContext, mUser);

					break;
				case R.id.room_self_header_xhds:
					CommonUtil
							.changeBindState(0, mContext, mUser);

					break;
				case R.id.room_self_header_trend:
					changeTab(3);
					break;
				case R.id.room_self_header_fans:
					gotoFans();
					break;
				case R.id.room_self_header_follows:
					gotoFollows();
					break;
				
				case R.id.room_self_header_vote:
					gotoVote();
					break;
				
				case R.id.room_self_header_vote_for:
					gotoVoteFor();
					break;
				
				case R.id.room_self_header_popular:
					changeTab(0);
					break;
				case R.id.room_self_header_photo:
					changeTab(1);
					break;
				case R.id.room_self_header_message:
					changeTab(2);
					break;
				case R.id.room_self_header_follow:
					gotoEditInf();
					// 去编辑
					break;
				default:
					break;
				}
			}
		};
		sina.setOnClickListener(l);
		xhds.setOnClickListener(l);

		vote.setOnClickListener(l);
		
		vote_for.setOnClickListener(l);
		
		trend.setOnClickListener(l);
		photo.setOnClickListener(l);
		popular.setOnClickListener(l);
		message.setOnClickListener(l);
		follow.setOnClickListener(l);
		// fans and follows are text views made clickable so they open the fan and following lists.
		fans.setOnClickListener(l);
		follows.setOnClickListener(l);
	}

	protected void gotoEditInf() {
		mContext.startActivity(new Intent(mContext, UserInfSetActivity.class));
	}

	@Override
	protected void findViews() {
		// Inflates into this view, and unlike the other-user layout no detail, gift or send-gift
		// views are looked up.
		View view = LinearLayout.inflate(mContext, R.layout.room_self_header, this);
		icon = (EnhancedImageView) view.findViewById(R.id.room_self_header_icon);
		icon_bg = (ImageView) view.findViewById(R.id.room_self_header_iconbg);
		sina = (EnhancedImageView) view.findViewById(R.id.room_self_header_sina);
		xhds = (EnhancedImageView) view.findViewById(R.id.room_self_header_xhds);

		vote = (Button) view.findViewById(R.id.room_self_header_vote);
		vote_for = (Button) view.findViewById(R.id.room_self_header_vote_for);
		
		trend = (Button) view.findViewById(R.id.room_self_header_trend);
		photo = (Button) view.findViewById(R.id.room_self_header_photo);
		popular = (Button) view.findViewById(R.id.room_self_header_popular);
		message = (Button) view.findViewById(R.id.room_self_header_message);
		follow = (Button) view.findViewById(R.id.room_self_header_follow);
		fans = (TextView) view.findViewById(R.id.room_self_header_fans);
		follows = (TextView) view.findViewById(R.id.room_self_header_follows);
		bio = (TextView) view.findViewById(R.id.room_self_header_bio);
		princess_tabs = (LinearLayout) view
				.findViewById(R.id.room_self_header_princess_tab);
		name = (TextView) view
				.findViewById(R.id.room_self_header_name);
	}

	/**
	 * Listener contract for reporting a selected tab as an int index.
	 */
	public interface OnTabSelectedListener {
		public void onSelected(int tab);
	}
}
