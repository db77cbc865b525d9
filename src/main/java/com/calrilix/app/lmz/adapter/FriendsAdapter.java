/*
 * Backs one list that shows one of three user lists at a time: followings, fans or third-party
 * recommendations. The public cur_mode field picks the list, and fo_loaded, fa_loaded and
 * th_loaded pick the placeholder text shown when that list is empty. Each filled row shows an
 * avatar, a name and a relation button. Tapping the avatar opens the user's room activity, and
 * tapping the button sends a FollowRequest. On success, resortList edits the caller's three lists
 * in place and calls notifyDataSetChanged. Changing cur_mode does not refresh the list by itself.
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
import com.calrilix.app.lmz.data.Extra;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallbackWithExtra;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.FollowRequest;
import com.calrilix.app.lmz.view.BottomDivider;
import com.calrilix.app.lmz.view.EnhancedImageView;

import java.util.ArrayList;

public class FriendsAdapter extends BaseAdapter {
	public static final int MODE_FOLLOWING = 0;
	public static final int MODE_FANS = 1;
	public static final int MODE_THIRD = 2;

	/**
	 * Used both as the switch key in every method and as the row index into tips, so it has to
	 * stay within 0 to 2; any value other than MODE_FOLLOWING or MODE_FANS takes the third-party
	 * branch of each switch.
	 */
	public int cur_mode;

	private ArrayList<User> followings;
	private ArrayList<User> fans;
	private ArrayList<User> third_parties;

	private Context mContext;
	private Resources res;
	public ImageFetcher mImageFetcher;

	/**
	 * Load state per list, holding one of the API_ constants; getView passes the value straight to
	 * initEmptyView as the column index into the tips row for the current mode.
	 */
	public int fo_loaded, fa_loaded, th_loaded;
	public static final int API_NONE = 0, API_SUCCESS = 1, API_ERROR = 2,
			API_CANCEL = 3;

	public FriendsAdapter(Context mContext, ArrayList<User> followings,
			ArrayList<User> fans, ArrayList<User> third_parties) {
		super();
		this.followings = followings;
		this.fans = fans;
		this.third_parties = third_parties;
		this.mContext = mContext;
		res = this.mContext.getResources();
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(
				mImageFetcher, mContext);

	}

	/**
	 * Placeholder texts, one row per mode in MODE_ order and one column per load state. Only the
	 * third-party row has a fourth entry, the one reached when th_loaded is API_CANCEL.
	 */
	private static final String[][] tips = {
			new String[] { "加载中...", "您还没有关注任何人", "加载失败，请尝试刷新" },
			new String[] { "加载中...", "您还没有粉丝", "加载失败，请尝试刷新" },
			new String[] { "加载中...", "很抱歉，还没有新浪好友可以推荐.", "加载失败，请尝试刷新",
					"您还没有绑定新浪微博" } };

	/**
	 * Reuses convertView as a TextView only when one is passed in. getItemViewType keeps
	 * placeholder rows and user rows in separate recycle pools, so a view recycled here is a
	 * placeholder TextView.
	 */
	private View initEmptyView(View convertView, int tip_id) {
		TextView tx;
		if (convertView == null) {
			tx = new TextView(mContext);
			tx.setGravity(Gravity.CENTER);
			tx.setHeight(80);
			tx.setWidth(LayoutParams.MATCH_PARENT);
		} else
			tx = (TextView) convertView;
		tx.setText(tips[cur_mode][tip_id]);
		return tx;
	}

	@Override
	public int getCount() {
		switch (cur_mode) {
		case MODE_FOLLOWING:
			return followings.size() == 0 ? 1 : followings.size();
		case MODE_FANS:
			return fans.size() == 0 ? 1 : fans.size();
		default:
			return third_parties.size() == 0 ? 1 : third_parties.size();
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		switch (cur_mode) {
		case MODE_FOLLOWING:
			return followings.size() == 0 ? 0 : 1;
		case MODE_FANS:
			return fans.size() == 0 ? 0 : 1;
		default:
			return third_parties.size() == 0 ? 0 : 1;
		}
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
		// The empty check runs before any lookup, so position is never used to index an empty
		// list.
		switch (cur_mode) {
		case MODE_FOLLOWING:
			if (followings.size() == 0)
				return initEmptyView(convertView, fo_loaded);
			break;
		case MODE_FANS:
			if (fans.size() == 0)
				return initEmptyView(convertView, fa_loaded);
			break;
		default:
			if (third_parties.size() == 0)
				return initEmptyView(convertView, th_loaded);
		}

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.new_friends_activity_item, null);
			holder.icon = (EnhancedImageView) convertView
					.findViewById(R.id.new_friends_activity_item_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.new_freinds_activity_item_name);
			holder.relation = (Button) convertView
					.findViewById(R.id.new_friends_activity_item_relation);
			holder.mBottomDivider = (BottomDivider) convertView
					.findViewById(R.id.new_friends_activity_item_divider);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		User user;
		// In the following tab the button always gets the unfollow background; the fans and
		// third-party tabs choose it from each user's is_following.
		switch (cur_mode) {
		case MODE_FOLLOWING:
			user = followings.get(position);
			holder.relation
					.setBackgroundResource(R.drawable.friends_unfollow_bg);
			break;
		case MODE_FANS:
			user = fans.get(position);
			holder.relation
					.setBackgroundResource(user.is_following ? R.drawable.friends_unfollow_bg
							: R.drawable.friends_follow_bg);
			break;
		default:
			user = third_parties.get(position);
			holder.relation
					.setBackgroundResource(user.is_following ? R.drawable.friends_unfollow_bg
							: R.drawable.friends_follow_bg);
		}
		// The row position is stored on the button and the icon so the click listeners can look
		// the user up later. It is rewritten on every bind because recycled rows move to new
		// positions.
		holder.relation.setTag(position);
		holder.icon.setTag(position);
		holder.icon.setImageSource(mImageFetcher, user.icon.small, null, true,
				res.getDimension(R.dimen.message_list_radius));
		// When the user has no small icon URL, a default avatar is set by gender: male when gender
		// is true, female otherwise.
		if (user.icon.small == null || user.icon.small.equals("")) {
			if (user.gender)
				holder.icon.setImageResource(R.drawable.icon_male);
			else
				holder.icon.setImageResource(R.drawable.icon_female);
		}
		holder.name.setText(user.name);

		holder.relation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeFollowingState((Integer) v.getTag());

			}
		});
		holder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoTaHome((Integer) v.getTag());
			}
		});
		// Only the last row shows its bottom divider. Visibility is set in both directions because
		// a recycled row may still have it shown.
		if (position == getCount() - 1)
			holder.mBottomDivider.setVisibility(View.VISIBLE);
		else
			holder.mBottomDivider.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Looks up the tapped user in the list for the current mode. It opens PrincessRoomActivity for
	 * event members and NormalUserRoomActivity for everyone else, passing the user as the "user"
	 * extra.
	 */
	protected void gotoTaHome(int position) {
		User user;
		switch (cur_mode) {
		case MODE_FOLLOWING:
			user = followings.get(position);
			break;
		case MODE_FANS:
			user = fans.get(position);
			break;
		default:
			user = third_parties.get(position);
		}

		Intent intent = new Intent();
		if (user.is_event_member)
			intent.setClass(mContext, PrincessRoomActivity.class);
		else
			intent.setClass(mContext, NormalUserRoomActivity.class);

		intent.putExtra("user", user);
		mContext.startActivity(intent);
	}

	/**
	 * The Extra carries the user, the mode and the target state (the opposite of is_following)
	 * through the request so the success callback can update the lists. On error the code only
	 * shows a toast and leaves every list unchanged.
	 */
	protected void changeFollowingState(int position) {
		User user;
		switch (cur_mode) {
		case MODE_FOLLOWING:
			user = followings.get(position);
			break;
		case MODE_FANS:
			user = fans.get(position);
			break;
		default:
			user = third_parties.get(position);
		}

		Extra mExtra = new Extra();
		mExtra.user = user;
		mExtra.mode = cur_mode;
		mExtra.follow = !user.is_following;
		
		FollowRequest mFollowRequest = new FollowRequest(user.uid,
				user.is_following);
		mFollowRequest.execute(new ApiResultCallbackWithExtra<EmptyResponse>() {

			@Override
			public void onError(int errorCode, String errorMessage, Object extra) {
				Toast.makeText(mContext, "操作失败:" + errorMessage,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(EmptyResponse data, String result,
					Object extra) {
				Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
				resortList((Extra) extra);
			}
		}, mExtra);
	}

	/**
	 * Applies a completed follow change to all three lists, matching users by uid. An unfollow
	 * removes the user from followings, and a follow adds the user at the front unless already
	 * present. A matching fan gets is_following set to the new state, and a matching third-party
	 * entry is removed in either direction. The method is synchronized on the adapter.
	 */
	private synchronized void resortList(Extra mExtra) {
		int i;
		boolean find_fo=false;
		for (i = 0; i < followings.size(); ++i)
			if (followings.get(i).uid == mExtra.user.uid)
				break;
		if(i<followings.size()){
			find_fo=true;
			if(!mExtra.follow)
				followings.remove(i);
			else
				find_fo = true;
		}
		if (!find_fo && mExtra.follow) {
			mExtra.user.is_following = true;
			followings.add(0, mExtra.user);
		}

		for (i = 0; i < fans.size(); ++i)
			if (fans.get(i).uid == mExtra.user.uid)
				break;
		if (i < fans.size())
			fans.get(i).is_following = mExtra.follow;

		for (i = 0; i < third_parties.size(); ++i)
			if (third_parties.get(i).uid == mExtra.user.uid)
				break;
		if (i < third_parties.size())
			third_parties.remove(i);

		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView name;
		EnhancedImageView icon;
		Button relation;
		BottomDivider mBottomDivider;
	}
}
