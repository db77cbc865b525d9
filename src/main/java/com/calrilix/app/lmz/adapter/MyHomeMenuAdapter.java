/*
 * Builds four fixed menu cells for a user's home page, whose labels, icons and values depend on
 * whether the shown user is the logged-in one. The constructor decides that once by comparing user
 * ids. The three-argument constructor and setFollowingState add the follow state that the first
 * cell uses when the page belongs to someone else. getView takes each cell's background and
 * colours from per-position arrays, then sets text, icon and visibility by position.
 */
package com.calrilix.app.lmz.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.data.User;

public class MyHomeMenuAdapter extends BaseAdapter {
	/**
	 * True when the shown user's uid equals the logged-in user's uid; set only in the constructor.
	 */
	private boolean isMyHome;
	private Context mContext;
	private User mUser;
	private Resources res;
	/**
	 * Indexed by position, so each style array needs one entry per cell (4, matching getCount);
	 * the last cell is purple with white text.
	 */
	private int[] home_menu_bg = new int[] { R.drawable.home_menu_gray_bg,
			R.drawable.home_menu_gray_bg, R.drawable.home_menu_gray_bg,
			R.drawable.home_menu_purple_bg };
	private int[] home_menu_title_color = new int[] {
			R.color.home_menu_title_color, R.color.home_menu_title_color,
			R.color.home_menu_title_color, android.R.color.white };
	private int[] home_menu_value_color = new int[] {
			R.color.home_menu_value_color, R.color.home_menu_value_color,
			R.color.home_menu_value_color, android.R.color.white };
    /**
     * Read only by cell 0 when isMyHome is false, where it chooses the unfollow or follow icon and
     * label.
     */
    private boolean isFollowing;
    
	public MyHomeMenuAdapter(Context context, User user) {
		mContext = context;
		mUser = user;
		isMyHome = (mUser.uid == LmzApplication.getInstance().getUser_2().uid);
		res = mContext.getResources();
	}
	public MyHomeMenuAdapter(Context context, User user,boolean isFollowing) {
		this(context,user);
		this.isFollowing = isFollowing;
		Log.d("MyHomeMenuAdapter", isFollowing + " = isFollowing");
	}
	
	/**
	 * Only stores the flag; the cell shows the new state once it is rebound, for example after
	 * notifyDataSetChanged.
	 */
	public void setFollowingState(boolean isFollowing){
		this.isFollowing = isFollowing;
	}

	@Override
	public int getCount() {
		return 4;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LinearLayout.inflate(mContext,
					R.layout.myhome_menuitem, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.homemenu_title);
			holder.value = (TextView) convertView
					.findViewById(R.id.homemenu_value);
			holder.item = (LinearLayout) convertView
					.findViewById(R.id.home_menu_item);
			holder.title_icon = (ImageView) convertView
					.findViewById(R.id.home_menuitem_title_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        // Background and colours are set on every bind because a recycled view may still carry
        // another position's style.
        holder.item.setBackgroundDrawable(res
                .getDrawable(home_menu_bg[position]));
        holder.value.setTextColor(res
                .getColor(home_menu_value_color[position]));
        holder.title.setTextColor(res
                .getColor(home_menu_title_color[position]));
		// Every branch sets title_icon and value visibility again, since a recycled view may have
		// them GONE from cell 2 or the last cell.
		switch (position) {
		// title,value,icon
		case 0:
			holder.title_icon.setVisibility(ImageView.VISIBLE);
			if (isMyHome) {
				holder.title_icon.setImageDrawable(res
						.getDrawable(R.drawable.homen_menu_fans));
				holder.value.setText("" + mUser.fans_count);
				holder.title.setText("我的粉丝");
			} else {
			    holder.title_icon.setImageDrawable(res.getDrawable(
			            isFollowing ? R.drawable.home_menu_unfollow : R.drawable.home_menu_follow));
				holder.title.setText(isFollowing ? "取消关注" : "关注");
				holder.value.setText(mUser.fans_count + "粉丝");
			}
			holder.value.setVisibility(TextView.VISIBLE);
			break;
		case 1:
			holder.title_icon.setVisibility(ImageView.VISIBLE);
			holder.title.setText(isMyHome ? "我的魅币" : "礼物");
			holder.title_icon.setImageDrawable(res.getDrawable(isMyHome ? R.drawable.home_menu_credits
					: R.drawable.home_menu_gift));
			holder.value
					.setText(isMyHome ? mUser.credits + "" : mUser.gift_count+ "");
			holder.value.setVisibility(TextView.VISIBLE);
			break;
		case 2:
			holder.title_icon.setVisibility(ImageView.VISIBLE);
			if (isMyHome) {
				holder.value.setText("消耗魅币");
				holder.title.setText("求关注");
				holder.title_icon.setImageDrawable(res
						.getDrawable(R.drawable.home_menu_protected_want));
				holder.value.setVisibility(TextView.VISIBLE);
			} else {
				// On another user's page, cell 2 switches between block and unblock according to
				// mUser.blocked and hides the value text.
				holder.title.setText(mUser.blocked?"取消拉黑":"拉黑");
				holder.value.setVisibility(TextView.GONE);
				holder.title_icon.setImageDrawable(res
						.getDrawable(mUser.blocked?R.drawable.home_menu_unblock:R.drawable.home_menu_block));
			}
			break;

		// Position 3, the only other position getCount allows, hides the icon and shows how many
		// people are online in the user's room.
		default:
			holder.title_icon.setVisibility(ImageView.GONE);
			holder.title.setText(isMyHome ? "我的房间" : "开聊");
			holder.value.setText(mUser.room_online_user_count + "人在线");
			holder.value.setVisibility(TextView.VISIBLE);
			break;

		}
		return convertView;
	}

	private class ViewHolder {
		private LinearLayout item;
		private TextView title;
		private TextView value;
		private ImageView title_icon;
	}

}
