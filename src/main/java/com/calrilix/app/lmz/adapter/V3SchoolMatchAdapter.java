/*
 * Lists events as coloured cards, each showing the school or event name, member count, a
 * background image and up to four member avatars. The join button opens the event's detail screen
 * for logged-in users. An empty list shows one tip row whose text api_state picks. The caller
 * supplies the image fetcher. The viewer's uid is read once at construction so the viewer's own
 * avatar can use the application user's larger icon.
 */
package com.calrilix.app.lmz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.V3NewMatchDetailActivity;
import com.calrilix.app.lmz.data.Event;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.view.EnhancedImageView;

import java.util.ArrayList;

public class V3SchoolMatchAdapter extends V3BaseAdapter {

	private ArrayList<Event> events; // 赛事集合

	/**
	 * Card colours chosen by position modulo 8: position 9 uses index 1.
	 */
	private int[] bgs = new int[] { -1059757, -10383647, -2526070,
			-1593766, -6498610, -7964988, -624514, -9058592 };
	
	/**
	 * Fallback drawables used when an event has no background picture, cycled by position modulo
	 * 4.
	 */
	private int[] school_bgs = new int[]{R.drawable.v3_match_bg1,
			R.drawable.v3_match_bg2,
			R.drawable.v3_match_bg3,
			R.drawable.v3_match_bg4};

	private String[] empty_tips = { "加载中,请稍后", "目前还没有比赛", "获取失败，请尝试刷新" };
	/**
	 * Taken from the constructor argument; all of getView's image loads go through it.
	 */
	private ImageFetcher mImageFetcher;
	private long myUid;

	public V3SchoolMatchAdapter(Context context, ArrayList<Event> events,ImageFetcher mImageFetcher) {

		this.mContext = context;
		this.events = events;
		this.mImageFetcher = mImageFetcher;
		
		myUid = LmzApplication.getInstance().getUser_2().uid;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Each position is type 0 while the list is empty and type 1 otherwise, in step with
		// getCount's single tip row.
		return events.size() == 0 ? 0 : 1;
	}

	@Override
	public int getCount() {
		return events.size() == 0 ? 1 : events.size();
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
		if(events.size() == 0){
			TextView mTextView = initEmptyView(convertView);
			mTextView.setText(empty_tips[api_state]);
			convertView = mTextView;
		}else{
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LinearLayout.inflate(mContext,R.layout.school_match_item, null);
				
				holder.bg = (RelativeLayout) convertView.findViewById(R.id.school_match_bg);
				holder.school_name = (TextView) convertView.findViewById(R.id.school_match_item_name);
				holder.join = (Button) convertView.findViewById(R.id.school_match_item_joinin);
				holder.members[0] = (EnhancedImageView) convertView.findViewById(R.id.school_match_item_joiner1);
				holder.members[1] = (EnhancedImageView) convertView.findViewById(R.id.school_match_item_joiner2);
				holder.members[2] = (EnhancedImageView) convertView.findViewById(R.id.school_match_item_joiner3);
				holder.members[3] = (EnhancedImageView) convertView.findViewById(R.id.school_match_item_joiner4);
				holder.member_count = (TextView) convertView.findViewById(R.id.school_match_item_count);
				holder.match_name = (TextView) convertView.findViewById(R.id.school_match_item_match_name);
				holder.school_bg = (EnhancedImageView) convertView.findViewById(R.id.school_match_item_bg);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.bg.setBackgroundColor(bgs[position % bgs.length]);
			
			holder.member_count.setText(events.get(position).member_count+"");
			holder.match_name.setText(events.get(position).event_name);
			// The remote picture is requested first; if its URL is null or empty, a local drawable
			// is set over it, for example position 5 gets v3_match_bg2 (5 % 4 = 1).
			holder.school_bg.setImageSource(mImageFetcher, events.get(position).backgroundpicture, null, true, 0);
			
			if(events.get(position).backgroundpicture == null || events.get(position).backgroundpicture.equals("")){
				holder.school_bg.setImageResource(school_bgs[position % school_bgs.length]);
			}
			
			ArrayList<User> members = events.get(position).users;
			
			// Four slots: a null member list hides them all, slots past the list's size are
			// hidden, and members beyond the fourth are not shown.
			int length = holder.members.length;
			// Pixel radius taken from a dimension resource and passed to each avatar load.
			float radius = mContext.getResources().getDimensionPixelSize(R.dimen.v3_12dp);
			for (int i = 0; i < length; i++) {
				if (members == null || i >= members.size()) {
					// 不显示
					holder.members[i].setVisibility(View.GONE);
				} else {
					holder.members[i].setVisibility(View.VISIBLE);

					// The viewer's own avatar comes from the application user's middle icon; other
					// members use their small icon.
					if (members.get(i).uid == myUid) {
						holder.members[i].setImageSource(mImageFetcher,
								LmzApplication.getInstance().getUser_2().icon.middle,
								null, true, radius);
					} else {
						holder.members[i].setImageSource(mImageFetcher,
								members.get(i).icon.small, null, true, radius);
					}

					// An empty small icon falls back to the placeholder drawable; this test reads
					// the member's own icon, including for the viewer.
					if(members.get(i).icon.small == null || members.get(i).icon.small.equals("")){
						holder.members[i].setImageResource(R.drawable.icon_female);
					}
				}
			}

			// A null or empty school name falls back to the event name.
			if(events.get(position).school_name == null || events.get(position).school_name.equals("")){
				holder.school_name.setText(events.get(position).event_name);
			}else{
				holder.school_name.setText(events.get(position).school_name);
			}
			
			// Rebound on every bind so a recycled card opens the event at its current position.
			holder.join.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					skip_match(position);
				}

			});
		}
		return convertView;
	}

	class ViewHolder {
		RelativeLayout bg;
		TextView member_count;
		TextView match_name;
		TextView school_name;
		
		EnhancedImageView school_bg;
		EnhancedImageView[] members = new EnhancedImageView[4];
		Button join;

	}

	private void skip_match(int position){
		// Needs a non-null, non-empty token; without one, the user only gets a toast asking them
		// to log in.
		if(LmzApplication.getInstance().getToken() != null && !LmzApplication.getInstance().getToken().equals("")){
			//登录,可以查看详情
			Intent intent = new Intent();
			intent.setClass(mContext, V3NewMatchDetailActivity.class);
			intent.putExtra("event", events.get(position));
			mContext.startActivity(intent);
		}else{
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
		}
	}
	
}
