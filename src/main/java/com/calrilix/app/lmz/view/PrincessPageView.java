/*
 * Renders one page of an event's ranked vote list. A content page shows up to five ranked users,
 * each with a picture, name, text, vote count and vote button. A header page shows the event
 * banner, name and participant count plus the first two ranks. The constructors work out which
 * slice of ranks the page covers and which template to inflate. init (or the header constructor)
 * then binds the slot views and fills each in-range slot through setData. Tapping a slot opens the
 * comment screen for that user's first message; tapping its vote button sends a VoteRequest,
 * raises the local score and notifies the OnVoteListener.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.content.Intent;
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
import com.calrilix.app.lmz.activity.V3CommentActivity;
import com.calrilix.app.lmz.data.Event;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.VoteRequest;

import java.util.ArrayList;

public class PrincessPageView extends LinearLayout {

	/**
	 * Content pages cycle through these three templates, and a page's template is its zero-based
	 * page index modulo three.
	 */
	public static final int[] layouts = { R.layout.princess_order4,
			R.layout.princess_order5, R.layout.princess_order6 };
	/**
	 * Slots per template, so one full cycle of three pages covers 15 ranks; the start calculation
	 * in the constructor relies on that total.
	 */
	public static final int[] layouts_count = { 5, 5, 5 };

	private Event event;
	/**
	 * item selects the template. start and end are absolute indices into ranks, with end
	 * inclusive, so slot i shows ranks[start + i] only while start + i <= end.
	 */
	private int item, start, end ,position;
	private Context mContext;
	private ArrayList<User> ranks;
	private ArrayList<Integer> princess;
	/**
	 * Slot arrays are indexed 0-4 and line up with the *_id arrays below, so one slot index picks
	 * the matching view in each of them.
	 */
	private EnhancedImageView[] icons = new EnhancedImageView[5];
	private TextView[] names = new TextView[5];
	private Button[] votes = new Button[5];
	private TextView[] contents = new TextView[5];
	private TextView[] votes_count = new TextView[5];
	private TextView[] rank_title = new TextView[5];
	private TextView[] rank_count = new TextView[5];
	private int[] icons_id = { R.id.princess_order3_icon1,
			R.id.princess_order3_icon2, R.id.princess_order3_icon3,
			R.id.princess_order3_icon4, R.id.princess_order3_icon5 };
	private int[] names_id = { R.id.princess_order3_name1,
			R.id.princess_order3_name2, R.id.princess_order3_name3,
			R.id.princess_order3_name4, R.id.princess_order3_name5 };
	private int[] votes_id = { R.id.princess_order_vote1,
			R.id.princess_order_vote2, R.id.princess_order_vote3,
			R.id.princess_order_vote4, R.id.princess_order_vote5 };
	private int[] contents_id = { R.id.princess_order_feed1,
			R.id.princess_order_feed2, R.id.princess_order_feed3,
			R.id.princess_order_feed4, R.id.princess_order_feed5 };
	private int[] votes_count_id = { R.id.princess_order_votes1,
			R.id.princess_order_votes2, R.id.princess_order_votes3,
			R.id.princess_order_votes4, R.id.princess_order_votes5 };
	private int[] rank_title_id = { R.id.princess_order3_title1,
			R.id.princess_order3_title1, R.id.princess_order3_title1,
			R.id.princess_order3_title1, 
			R.id.princess_order3_title1};
	private int[] rank_icon_id = {};
	private int[] container_id = {
			R.id.princess_order_container1,
			R.id.princess_order_container2,
			R.id.princess_order_container3,
			R.id.princess_order_container4,
			R.id.princess_order_container5,};
	private int[] rank_count_id = {
			R.id.princess_order_rank_count1,
			R.id.princess_order_rank_count2,
			R.id.princess_order_rank_count3,
			R.id.princess_order_rank_count4,
			R.id.princess_order_rank_count5,
			};
	private RelativeLayout[] container = new RelativeLayout[5];

	private ImageFetcher mImageFetcher;
	private EnhancedImageView banner;
	private TextView match_name;
	private TextView join_count;

	public PrincessPageView(Context context) {
		super(context);
		init(context);
	}

	public PrincessPageView(Context context,int position,
			ArrayList<User> ranks, ImageFetcher mImageFetcher,Event event) {
		super(context);
		mContext = context;
		this.mImageFetcher = mImageFetcher;
		// The page number arrives one-based and the arithmetic below needs it zero-based.
		this.position = position - 1;
		this.ranks = ranks;
		item = this.position % layouts.length;
		// the first two ranks are shown on the header page
		start = this.position / layouts.length * 15 + getExtraPageCount() + 2;
		// Trace: page 5 gives position 4, item 1 and start 4/3*15 + 5 + 2 = 22, so end is 27
		// unless ranks is shorter. The clamp hides the slots past the last user.
		end = start + layouts_count[item];
		if(end >= ranks.size()){
			end = ranks.size() - 1;
		}
		// init reads item, start, end, ranks and mImageFetcher, so those must be set before it
		// runs. event is assigned afterwards and is only read when a vote button is tapped.
		init(context);
		this.event = event;
	}

	public PrincessPageView(Context context,int position,
			ArrayList<User> ranks,Event event){
		super(context);
		this.ranks = ranks;
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(mImageFetcher,
				context);
		View view = LinearLayout.inflate(context, R.layout.princess_order3, this);
		this.mContext = context;
		// Only two slots are bound below, so only indices 0 and 1 can show. The clamp hides the
		// second slot when ranks has one entry and hides both when ranks is empty.
		start = 0;
		end = 2;
		if(end >= ranks.size()){
			end = ranks.size() - 1;
		}
		banner = (EnhancedImageView)view.findViewById(R.id.princess_order3_banner);
		match_name = (TextView)view.findViewById(R.id.princess_order3_title);
		join_count = (TextView)view.findViewById(R.id.princess_order3_join_count);
		banner.setImageSource(mImageFetcher, event.event_posters, null, true, 0);
		// The school name is left out when it is null. The participant label is built from
		// event.member_count.
		match_name.setText(event.event_name + " " + (event.school_name == null ? "" : event.school_name));
		join_count.setText("参赛校花" + event.member_count +"位");
		
		// The header binds two slots, and rank_title and rank_count stay null here, so setData
		// skips those parts.
		for (int i = 0; i < 2; i++) {
			icons[i] = (EnhancedImageView) view.findViewById(icons_id[i]);
			names[i] = (TextView) view.findViewById(names_id[i]);
			votes[i] = (Button) view.findViewById(votes_id[i]);
			contents[i] = (TextView) view.findViewById(contents_id[i]);
			votes_count[i] = (TextView) view.findViewById(votes_count_id[i]);
			container[i] = (RelativeLayout) 
					view.findViewById(container_id[i]);
			
			if(start + i > end){
				container[i].setVisibility(View.INVISIBLE);
			}else{
				container[i].setVisibility(View.VISIBLE);
				setData(i);
			}
			final int which = i;
			container[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoCommentActivity(which);
				}
			});
		}
		this.event =event;
	}
	
	public PrincessPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private OnVoteListener l;
	
	public void setOnVoteListener(OnVoteListener l){
		this.l = l;
	}

	/**
	 * Counts the ranks on earlier pages of the current three-page cycle. The switch falls through,
	 * so template 2 adds 5 + 5 = 10, template 1 adds 5 and template 0 adds 0.
	 */
	private int getExtraPageCount() {
		int result = 0;
		int extra = position % layouts.length;
		switch (extra) {
		case 2:
			result += layouts_count[1];
		case 1:
			result += layouts_count[0];
		default:
		}
		return result;
	}

	private void setData(int which) {
		// This local shadows the field and holds the absolute rank index, not the page number.
		int position = which + start;
		ArrayList<Message> msgs = ranks.get(position).message;
		Message msg = null;
		if(msgs != null && msgs.size() > 0){
			msg = msgs.get(0);
		}
		User user = ranks.get(position);
		// With no message, the slot shows the user's icon and bio; otherwise it shows the first
		// message's image and text. Both branches attach the same shared vote listener.
		if (msg == null) {
			icons[which].setImageSource(mImageFetcher, user.icon == null ? null
					: user.icon.middle, null, true, 0);
			names[which].setText(user.name);
			votes[which].setOnClickListener(listener);
			contents[which].setText(user.bio);
			votes_count[which].setText("当前票数：" + user.score);
		} else {
			icons[which].setImageSource(mImageFetcher,
					msg.image == null ? null : msg.image.middle, null, true, 0);
			names[which].setText(user.name);
			votes[which].setOnClickListener(listener);
			contents[which].setText(msg.text);
			votes_count[which].setText("当前票数：" + user.score);
		}
		if (rank_title[which] != null) {
			// Only rank index 2 gets a title, and every other rank hides it.
			if (position != 2) {
				rank_title[which].setVisibility(View.INVISIBLE);
			} else {
				rank_title[which].setText("人气季军");
			}
		}
		if(rank_count[which] != null){
			// The label shows the one-based rank for the top nine only. For example, index 8 shows
			// "9", while index 9 is set GONE and takes no space.
			if((position + 1) <= 9){
				rank_count[which].setVisibility(View.VISIBLE);
				rank_count[which].setText(position + 1 + "");
			}else{
				rank_count[which].setVisibility(View.GONE);
			}
		}
	}

	private void init(Context context) {
		mContext = context;
		View view = LinearLayout.inflate(context, layouts[item], this);
		for (int i = 0; i < icons.length; i++) {
			icons[i] = (EnhancedImageView) view.findViewById(icons_id[i]);
			names[i] = (TextView) view.findViewById(names_id[i]);
			votes[i] = (Button) view.findViewById(votes_id[i]);
			contents[i] = (TextView) view.findViewById(contents_id[i]);
			votes_count[i] = (TextView) view.findViewById(votes_count_id[i]);
			// Every entry of rank_title_id is the same id, and the result is stored in slot 0
			// only, so at most the first slot has a title view.
			rank_title[0] = (TextView) view.findViewById(rank_title_id[i]);
			container[i] = (RelativeLayout) 
					view.findViewById(container_id[i]);
			rank_count[i] = (TextView) view.findViewById(rank_count_id[i]);
			if(start + i > end){
				// INVISIBLE keeps the empty slot's space, so the layout does not shift on a short
				// last page.
				container[i].setVisibility(View.INVISIBLE);
			}else{
				container[i].setVisibility(View.VISIBLE);
				setData(i);
			}
			final int which = i;
			// The listener captures only the slot index, which gotoCommentActivity turns back into
			// a rank with start.
			container[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoCommentActivity(which);
				}
			});
		}
	}

	/**
	 * Users with no message open nothing. Setting user_from first means the comment screen
	 * receives the author along with the message.
	 */
	private void gotoCommentActivity(int which) {
		int position = which + start;
		ArrayList<Message> msgs = ranks.get(position).message;
		Message msg = null;
		if(msgs != null && msgs.size() > 0){
			msg = msgs.get(0);
		}
		User user = ranks.get(position);
		if (msg != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, V3CommentActivity.class);
			msg.user_from = user;
			intent.putExtra("message", msg);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Votes with event.event_id and the user's uid. Success raises the in-memory score, calls the
	 * listener and shows a toast naming the user, but the visible count text is not refreshed
	 * here. On error, the toast shows the server's message.
	 */
	private void gotoVote(int which) {
		VoteRequest mVoteRequest = new VoteRequest(event.event_id,
				ranks.get(start + which).uid);
		mVoteRequest.execute(new ApiResultCallback<EmptyResponse>() {
			@Override
			public void onSuccess(EmptyResponse data, String result) {
				ranks.get(which + start).score++;
				if (l != null) {
					l.onVote();
				}
				Toast.makeText(mContext,
						"给" + ranks.get(which + start).name + "投了一票", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Called once after each successful vote.
	 */
	public static interface OnVoteListener {
		void onVote();
	}

	/**
	 * One listener serves all five vote buttons and maps each button id to slot index 0-4.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.princess_order_vote1:
				gotoVote(0);
				break;
			case R.id.princess_order_vote2:
				gotoVote(1);
				break;
			case R.id.princess_order_vote3:
				gotoVote(2);
				break;
			case R.id.princess_order_vote4:
				gotoVote(3);
				break;
			case R.id.princess_order_vote5:
				gotoVote(4);
				break;
			}
		}
	};

}
