/*
 * Renders a profile header for one user and lets the viewer follow or unfollow that user. Every
 * constructor runs init(), which obtains an image fetcher, inflates the layout into this view and
 * attaches the follow button listener. setUser() stores the user and fills the views through
 * setData(). After a successful follow request the stored flag is flipped and setData() runs
 * again, so the button label keeps matching mUser.is_following.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.FollowRequest;

/**
 * 公主房间布局中的头部信息
 */
public class V3PrincessRoomHeader extends RelativeLayout {
	private Context mContext;
	private ImageFetcher mImageFetcher;
	private EnhancedImageView icon, bg;
	private User mUser;
	private TextView name, school, charm, gift, content, follows;
	private Button follow;

	public V3PrincessRoomHeader(Context context) {
		super(context);
		init(context);
	}

	public V3PrincessRoomHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public V3PrincessRoomHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setUser(User user) {
		mUser = user;
		setData();
	}

	private void setData() {
		// A null user leaves every view as it was.
		if (mUser != null) {
			name.setText(mUser.name);
			gift.setText("" + mUser.gift_count);
			content.setText(mUser.sound_count + "");
			follows.setText(mUser.fans_count + "");
			charm.setText(mUser.score + "");
			// A user without an icon object gets a null image source instead of a failed
			// dereference.
			icon.setImageSource(mImageFetcher, mUser.icon == null ? null : mUser.icon.middle, null, true, 0.f);
			follow.setText(mUser.is_following ? "取消关注" : "关注");

			if (mUser.school != null) {
				school.setText(mUser.school.school_name);
			} else {
				school.setText("未知学校");
			}
		}
	}

	private void init(Context context) {
		mContext = context;
		// The fetcher comes from the application singleton and is used by setData() to load the
		// avatar.
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(mImageFetcher, mContext);
		bindViews();
		setListeners();
	}

	private void bindViews() {
		// With this view passed as root, the inflated children are attached here and mView is this
		// same view.
		View mView = LinearLayout.inflate(mContext, R.layout.v3_princess_room_header, this);
		icon = (EnhancedImageView) mView.findViewById(R.id.v3_princess_room_header_icon);
		bg = (EnhancedImageView) mView.findViewById(R.id.v3_princess_room_header_bg);
		name = (TextView) mView.findViewById(R.id.v3_princess_room_header_name);
		school = (TextView) mView.findViewById(R.id.v3_princess_room_header_school);
		charm = (TextView) mView.findViewById(R.id.v3_princess_room_header_charm_value);
		gift = (TextView) mView.findViewById(R.id.v3_princess_room_header_gift_count);
		content = (TextView) mView.findViewById(R.id.v3_princess_room_header_content_count);
		follows = (TextView) mView.findViewById(R.id.v3_princess_room_header_follow_count);
		follow = (Button) mView.findViewById(R.id.v3_princess_room_header_follow);

		// The follow button is hidden entirely when the user returned by getUser_2() has
		// is_event_member set.
		if (LmzApplication.getInstance().getUser_2().is_event_member) {
			follow.setVisibility(View.GONE);
		}
	}

	private void setListeners() {
		follow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeFollow();
			}
		});
	}

	/**
	 * Requires setUser() to have been called first, since mUser is read directly. The request is
	 * given the uid and the current is_following value. The local flag is inverted only after the
	 * server reports success, so a failed request leaves the label unchanged.
	 */
	private void changeFollow() {
		FollowRequest mFollowRequest = new FollowRequest(mUser.uid, mUser.is_following);
		mFollowRequest.execute(new ApiResultCallback<EmptyResponse>() {
			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(EmptyResponse data, String result) {
				Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
				mUser.is_following = !mUser.is_following;
				setData();
			}
		});
	}
}
