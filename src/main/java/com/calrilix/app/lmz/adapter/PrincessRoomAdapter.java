/*
 * Feeds a ListView for a user's room screen with four tabs (ranking, photos, messages and trends),
 * choosing row count, row types and row layouts from cur_tab. Row 0 of every tab is a header view
 * built once in the constructor; its tab callback writes cur_tab and forwards to the listener set
 * through setOnTabSelectedListener, while setCurTab changes the tab and redraws directly. The four
 * lists are the caller's own list objects, so the removals and like-count changes made by the API
 * callbacks here show up in them, and each change is followed by notifyDataSetChanged. Row taps
 * either start other activities, some through startActivityForResult on the Context cast to
 * Activity, or send API requests whose callbacks edit the lists and redraw. When a tab's list is
 * empty, a single text row shows the load state held in that tab's *_loaded field.
 */
package com.calrilix.app.lmz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.FeedDetailActivity;
import com.calrilix.app.lmz.activity.LeaveMessageActivity;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.NewPhotoGalleryActivity;
import com.calrilix.app.lmz.activity.NormalUserRoomActivity;
import com.calrilix.app.lmz.activity.PrincessRoomActivity;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.DeletePhotoRequest;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.LikePhotoRequest;
import com.calrilix.app.lmz.net.UnLikePhotoRequest;
import com.calrilix.app.lmz.net.VoteRequest;
import com.calrilix.app.lmz.util.ExpressionUtil;
import com.calrilix.app.lmz.util.ImageUtil;
import com.calrilix.app.lmz.util.StringUtil;
import com.calrilix.app.lmz.view.BottomDivider;
import com.calrilix.app.lmz.view.DeleteDialog;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.MyDialog;
import com.calrilix.app.lmz.view.PopMenu;
import com.calrilix.app.lmz.view.RoomHeaderView;
import com.calrilix.app.lmz.view.RoomHeaderView.OnTabSelectedListener;
import com.calrilix.app.lmz.view.RoomOtherHeaderView;
import com.calrilix.app.lmz.view.RoomSelfHeaderView;
import com.calrilix.app.lmz.view.SimpleTipDialog;

import java.util.ArrayList;

/**
 * Row views are cached per row type through view holders stored in each view's tag, so
 * getViewTypeCount and getItemViewType must give each layout its own type, or a recycled view
 * would be cast to the wrong holder.
 */
public class PrincessRoomAdapter extends BaseAdapter{

	/**
	 * Photo, trend, message and ranking data, held as the same list objects the caller passed in
	 * and edited in place by the delete and like callbacks.
	 */
	private ArrayList<Message> photos;
	private ArrayList<Message> trends;
	private ArrayList<Message> messages;
	private ArrayList<User> ranks;
	/**
	 * Picks the self or other header, adds the upload/delete row on the photo tab, and is the only
	 * case in which message deletion is offered.
	 */
	private boolean isMyRoom;
	private Context mContext;
	/**
	 * Stars per ranking RatingBar, computed once from the screen width by getStarNum.
	 */
	private int star_num;
	public ImageFetcher mImageFetcher;
	private Resources res;
	/**
	 * Selected tab: 0 ranking, 1 photos, 2 messages, any other value trends. It is read by
	 * getCount, getItemViewType, getView and initEmptyView, so a change without
	 * notifyDataSetChanged leaves stale rows, and initEmptyView needs it in 0..3 to index
	 * empty_tips.
	 */
	public int cur_tab;
	/**
	 * Passed unchanged to PopMenu.show when the owner uploads a photo.
	 */
	private int xml_id;
	private RoomSelfHeaderView mSelfHeader;
	private RoomOtherHeaderView mOtherHeader;
	/**
	 * True while the owner is picking photos to delete: the tick overlays are shown and photo taps
	 * flip a photo's delete flag instead of opening the gallery.
	 */
	private boolean delete_mode;
	public User mUser;
	private RoomHeaderView.OnTabSelectedListener tabListener;
	/**
	 * Half the rank icon size in pixels, used as the corner radius of ranking avatars.
	 */
	private float radius;
	/**
	 * Id of the signed-in user; a trend's delete button is shown only when the trend's uid_from
	 * equals it.
	 */
	private long login_uid;
	/**
	 * Load state of ranks, photos, messages and trends, used as the column into empty_tips when
	 * that tab's list is empty (po for tab 0, ph for 1, m for 2, t for 3); the three API_*
	 * constants below match the three columns.
	 */
	public int po_loaded,ph_loaded,m_loaded,t_loaded;
	public static final int API_NONE = 0;
	public static final int API_SUCCESS = 1;
	public static final int API_ERROR = 2;
	/**
	 * Top-ranked score divided by 100, recomputed on every ranking row bind and used as the
	 * full-scale value of the RatingBar.
	 */
	private float first_popular;
	/**
	 * Gap between consecutive messages, in the units of Message.time, beyond which a message row
	 * shows its time line; 10*60 = 600.
	 */
	private static final int TIME_LINE = 10*60;
	/**
	 * One row per tab (ranking, photos, messages, trends) and one column per load state: loading,
	 * nothing yet, failed to load.
	 */
	private String[][] empty_tips = {{"加载中...","还没有排行","加载失败，请尝试刷新"},
									 {"加载中...","TA还没有发布照片","加载失败，请尝试刷新"},
									 {"加载中...","TA还没有收到留言","加载失败，请尝试刷新"},
									 {"加载中...","TA还没有发布动态","加载失败，请尝试刷新"},};
	/**
	 * Row view types; getViewTypeCount returns 10, so each value 0..9 gets its own recycler pool.
	 */
	private static final int TYPE_SELF_HEADER = 0;
	private static final int TYPE_OTHER_HEADER = 1;
	private static final int TYPE_RANK_HEADER = 2;
	private static final int TYPE_RANK_NORMAL = 3;
	private static final int TYPE_PHOTO = 4;
	private static final int TYPE_MESSAGE_HOST = 5;
	private static final int TYPE_MESSAGE_GUEST = 6;
	private static final int TYPE_TREND = 7;
	private static final int TYPE_EMPTY_VIEW = 8;
	private static final int TYPE_EDIT_ITEM = 9;
	/**
	 * Comma-joined mids of the photos marked for deletion, built in gotoDeletePhotos and read
	 * later in the confirm dialog callback, which is why it is kept in a field.
	 */
	String ids = "";
	
	/**
	 * Builds only the header that matches isMyRoom and leaves the other null; the position-0
	 * branch of getView relies on that pairing. The image fetcher and the screen-based star count
	 * are set up here, so the Context must be usable at once.
	 */
	public PrincessRoomAdapter(Context mContext,ArrayList<Message> photos,ArrayList<Message> trends,ArrayList<Message> messages,
								ArrayList<User> ranks,boolean isMyRoom,User mUser,int xml_id){
		this.photos = photos;
		this.mUser = mUser;
		this.trends = trends;
		this.messages = messages;
		this.ranks = ranks;
		this.isMyRoom = isMyRoom;
		this.mContext = mContext;
		this.xml_id = xml_id;
		mImageFetcher  = LmzApplication.getInstance().initImageFetcher(mImageFetcher, mContext);
		res = mContext.getResources();
		// getStarNum reads res, so it has to run after res is assigned.
		star_num = getStarNum();
		if(isMyRoom){
			mSelfHeader = new RoomSelfHeaderView(mContext);
			mSelfHeader.setUser(mUser);
			// The adapter does not call notifyDataSetChanged in this callback; the rows only
			// change if the forwarded listener triggers a redraw.
			mSelfHeader.setOnTabSelectedListener(new OnTabSelectedListener() {
				
				@Override
				public void onSelected(int tab) {
					cur_tab = tab;
					if(tabListener!=null)tabListener.onSelected(cur_tab);
				}
			});
		}
		else{
			mOtherHeader = new RoomOtherHeaderView(mContext);
			mOtherHeader.setUser(mUser);
			mOtherHeader.setOnTabSelectedListener(new OnTabSelectedListener() {
				
				@Override
				public void onSelected(int tab) {
					cur_tab = tab;
					if(tabListener!=null)tabListener.onSelected(cur_tab);
				}
			});
		}
		cur_tab = 0;
		// Integer division on the pixel size before widening to float, e.g. 75 px gives 37.
		radius = res.getDimensionPixelSize(R.dimen.princess_room_rank_icon_size)/2;
		// Read once here and not refreshed afterwards.
		login_uid = LmzApplication.getInstance().getUser_2().uid;
	}
	
	/**
	 * Only one listener is kept and a later call replaces it; passing null stops forwarding, since
	 * the header callbacks check for null.
	 */
	public void setOnTabSelectedListener(OnTabSelectedListener tabListener){
		this.tabListener = tabListener;
	}
	
	/**
	 * Screen width minus the fixed rank number, icon, name and popularity columns, divided by one
	 * star's width and truncated. Example: 720 - 60 - 80 - 120 - 100 = 360 px left, and 30 px
	 * stars give 12. A screen narrower than the fixed columns yields 0 or less.
	 */
	private int getStarNum() {
		int max_length = LmzApplication.getInstance().getScrWidth();
		int rank_width = res.getDimensionPixelSize(R.dimen.princess_room_rank_num_width);
		int icon_width = res.getDimensionPixelSize(R.dimen.princess_room_rank_icon_size);
		int name_width = res.getDimensionPixelSize(R.dimen.princess_room_rank_name_width);
		int popular_width = res.getDimensionPixelSize(R.dimen.princess_room_rank_popular_width);
		int left = max_length - rank_width - icon_width - name_width - popular_width;
		int star_width = res.getDimensionPixelSize(R.dimen.star_size);
		return left/star_width;
	}
	
	/**
	 * Rows of three photos, rounded up: 7 photos give 7/3 + 1 = 3 rows and 6 give 2. An empty list
	 * still counts one row, which holds the empty-state text.
	 */
	private int getPhotoSize(){
		int count = 1 ;
		if(photos.size()!=0){
			if(photos.size() %3 == 0)count = photos.size()/3;
			else count = photos.size()/3 + 1;
			if(count ==0)count = 1;
		}
		return count;
	}
	
	/**
	 * Header, the leave-message row, then one row per message; with no messages the third row is
	 * the empty-state text, so 0 messages give 3 rows and 5 give 7.
	 */
	private int getMessageSize(){
		return messages.size()==0 ? 3 : messages.size()+2;
	}

	/**
	 * Header, the current-rank row, then one row per ranked user; with no ranks this is 2, the
	 * header and one empty-state row.
	 */
	private int getRankSize() {
		return ranks.size() + 2;
	}

	/**
	 * Row 0 is always the header. Photos add the edit row only in the owner's room, so 7 photos
	 * give 3 + 2 = 5 rows in your own room and 4 in another's. Trends have no edit row: n trends
	 * give n + 1 rows and none gives 2.
	 */
	@Override
	public int getCount() {
		switch (cur_tab) {
		case 0:
			return getRankSize();
		case 1:
			return isMyRoom?getPhotoSize() + 2 : getPhotoSize() + 1;
		case 2:
			return getMessageSize();
		default:
			return trends.size() == 0 ? 2 : trends.size() + 1;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 10;
	}
	
	/**
	 * Must agree with the branches of getView, since ListView hands back only a view of the same
	 * type and getView casts its tag to that type's holder.
	 */
	@Override
	public int getItemViewType(int position) {
		if(position==0)return isMyRoom?TYPE_SELF_HEADER:TYPE_OTHER_HEADER;
		switch (cur_tab) {
		case 0:
			// With no ranks every non-header row is the empty view; otherwise position 1 is the
			// current-rank row and later positions are ranked users.
			return ranks.size() == 0 ? TYPE_EMPTY_VIEW : position==1?TYPE_RANK_HEADER:TYPE_RANK_NORMAL;
		case 1:
			// In the owner's room position 1 is the upload/delete row; every other row is a photo
			// row or, with no photos, the empty view.
			return (position == 1 && isMyRoom) ? TYPE_EDIT_ITEM : (photos.size() == 0 ? TYPE_EMPTY_VIEW : TYPE_PHOTO);
		case 2:
			// Index position-2 picks the host layout when the message was sent by the room user
			// and the guest layout otherwise; the empty check comes first so an empty list is
			// never indexed.
			return  position == 1 ? TYPE_EDIT_ITEM : ((messages.size()==0 && position == 2) ? TYPE_EMPTY_VIEW : (messages.get(position-2).uid_from == mUser.uid ? TYPE_MESSAGE_HOST : TYPE_MESSAGE_GUEST));
		default:
			return trends.size() == 0 ? TYPE_EMPTY_VIEW : TYPE_TREND;
		}
	}

	/**
	 * Returns the position itself, not a data object.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each branch inflates its layout on first use and stores a holder in the tag, then rebinds
	 * every field and click listener on every call, because a view may come back for a different
	 * row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position == 0){
			// The prebuilt header is handed out the first time; when the list offers a recycled
			// header, that view becomes the field and is given the current user again.
			if(convertView==null)convertView = isMyRoom?mSelfHeader:mOtherHeader;
			else{
				if(isMyRoom){
					mSelfHeader = (RoomSelfHeaderView) convertView;
					mSelfHeader.setUser(mUser);
				}
				else{
					mOtherHeader = (RoomOtherHeaderView) convertView;
					mOtherHeader.setUser(mUser);
				}
			}
		}
		else{
			switch (cur_tab) {
			case 0:
				// Empty ranks: position 1 becomes a TextView showing the state from po_loaded.
				if(ranks.size()==0)return initEmptyView(convertView,po_loaded);
				// Index into ranks: position 1 maps to -1, the current-rank row, and positions 2,
				// 3, ... map to ranks[0], ranks[1], ...
				final int p_popular = position - 2;
				if(p_popular == -1){
					CurRankHolder mCurRankHolder;
					if(convertView == null){
						convertView = LinearLayout.inflate(mContext, R.layout.princess_room_cur_rank, null);
						mCurRankHolder = new CurRankHolder();
						mCurRankHolder.cur_num = (TextView) convertView.findViewById(R.id.princess_room_cur_rank_num);
						mCurRankHolder.vote = (Button) convertView.findViewById(R.id.princess_room_cur_rank_vote);
						convertView.setTag(mCurRankHolder);
					}
					else mCurRankHolder = (CurRankHolder)convertView.getTag();
					// Shows the room user's own order from event_member, or an unknown-rank text
					// when there is no event_member.
					if(mUser.event_member!=null)mCurRankHolder.cur_num.setText(""+mUser.event_member.order);
					else mCurRankHolder.cur_num.setText("未知排名");
					// The listener is set again on every bind; gotoVote sends a vote only when the
					// room user is an event member.
					mCurRankHolder.vote.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							gotoVote();
						}
					});
				}
				else{
					final PopularHolder mPopularHolder;
					if(convertView == null){
						convertView = LinearLayout.inflate(mContext, R.layout.princess_room_rank_item, null);
						mPopularHolder = new PopularHolder();
						mPopularHolder.icon = (EnhancedImageView) convertView.findViewById(R.id.princess_room_rank_item_icon);
						mPopularHolder.popular = (TextView) convertView.findViewById(R.id.princess_room_rank_item_popular);
						mPopularHolder.rank_num = (TextView) convertView.findViewById(R.id.princess_room_rank_item_num);
						mPopularHolder.rating = (RatingBar) convertView.findViewById(R.id.princess_room_rank_item_ratingbar);
						mPopularHolder.container = (RelativeLayout) convertView.findViewById(R.id.princess_room_rank_item_container);
						mPopularHolder.name = (TextView) convertView.findViewById(R.id.princess_room_rank_item_name);
						mPopularHolder.mBottomDivider = (BottomDivider) convertView.findViewById(R.id.princess_room_rank_item_bottom_divider);
						convertView.setTag(mPopularHolder);
					}
					else mPopularHolder = (PopularHolder) convertView.getTag();
					final User user = ranks.get(p_popular);
					mPopularHolder.name.setText(user.name);
					// The image is requested first and, when there is no middle icon URL, at once
					// replaced by the gender default drawable.
					mPopularHolder.icon.setImageSource(mImageFetcher, user.icon.middle, null, true,radius);
					if(user.icon.middle == null || user.icon.middle.equals(""))
						 mPopularHolder.icon.setImageDrawable(res.getDrawable(user.gender?R.drawable.icon_male:R.drawable.icon_female));
					// Even indexes get the tinted background and odd ones stay transparent, giving
					// alternating stripes.
					mPopularHolder.container.setBackgroundColor(
							res.getColor(p_popular % 2 ==0 ? R.color.princess_room_rank_bg : R.color.transparent));
					// Set on every bind because the view may be recycled from another row.
					mPopularHolder.rating.setNumStars(star_num);
					// Rating is scaled against the first-ranked user: a top score of 50000 (500
					// after /100) with 10 stars gives per_star 50, so a score of 20000 (200) shows
					// 4 stars. The first entry's event_member is read whenever this row has one.
					if(user.event_member!=null){
						first_popular = ranks.get(0).event_member.score/100;
						float per_star = first_popular / mPopularHolder.rating.getNumStars();
						float score = user.event_member.score/100;
						mPopularHolder.rating.setRating( score / per_star);
						// Scores above 999 are shown in units of ten thousand with the 万 suffix
						// through StringUtil.round; smaller ones as a whole number.
						if(score > 999)mPopularHolder.popular.setText(StringUtil.round(score/10000, 1,1) + "万");
						else mPopularHolder.popular.setText(""+((int)score));
					}
					else mPopularHolder.popular.setText("未知");
					// The shown rank is the 1-based index. Text is 20 dip up to 99, 16 dip from
					// 100, and from 1000 on the text becomes 999+ at 12 dip.
					mPopularHolder.rank_num.setText(""+(1+p_popular));
					if(p_popular+1 > 99) mPopularHolder.rank_num.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
					else mPopularHolder.rank_num.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
					if(p_popular+1 > 999) {
						mPopularHolder.rank_num.setText("999+");
						mPopularHolder.rank_num.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
					}
					// Captures this row's user; gotoTaHome(User) does nothing when that user is
					// the room user.
					mPopularHolder.icon.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							gotoTaHome(user);
						}
					});
					// Only the last row of the list shows the bottom divider, and every other bind
					// hides it again, which matters for recycled views.
					if(position == getCount()-1)mPopularHolder.mBottomDivider.setVisibility(View.VISIBLE);
					else mPopularHolder.mBottomDivider.setVisibility(View.GONE);
				}
				break;
			case 1:
				// Owner-only upload/delete row. It shares TYPE_EDIT_ITEM, the layout and
				// EditHolder with the message tab's position-1 row, so every bind resets text,
				// visibility and both listeners.
				if(position == 1 && isMyRoom){
					EditHolder m_EditHolder;
					if(convertView == null){
						convertView = LinearLayout.inflate(mContext, R.layout.princess_room_edit_item, null);
						m_EditHolder = new EditHolder();
						m_EditHolder.done = (Button) convertView.findViewById(R.id.princess_room_edit_item_done);
						m_EditHolder.edit = (Button) convertView.findViewById(R.id.princess_room_edit_item_updload);
						convertView.setTag(m_EditHolder);
					}
					else m_EditHolder = (EditHolder)convertView.getTag();
					m_EditHolder.edit.setText("上传照片");
					// The delete button is hidden when there are no photos; its label reads done
					// while in delete mode and delete otherwise.
					m_EditHolder.done.setVisibility(photos.size() == 0 ? View.GONE : View.VISIBLE );
					m_EditHolder.done.setText(delete_mode ? "完成" : "删除");
					m_EditHolder.edit.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							/**
							 * 上传照片
							 */
							gotoUploadPhoto();
						}
					});
					m_EditHolder.done.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							/**
							 * 完成删除或者进入删除模式
							 * 若没有选中照片则取消
							 */
							gotoDeletePhotos();
						}
					});
					break;
				}
				// Photo rows start after the header, and after the edit row in the owner's room,
				// so p_photo is the 0-based row index.
				if(photos.size() == 0)return initEmptyView(convertView,ph_loaded);
				int p_photo = isMyRoom ? position - 2 : position - 1;
				final PhotoHolder	holder;
				// Besides null, the tag's class is checked, since a view carrying another holder
				// would fail the cast below.
				if(convertView == null || convertView.getTag() == null || !convertView.getTag().getClass().equals(PhotoHolder.class)){
					convertView = LinearLayout.inflate(mContext, R.layout.princess_room_photo_item, null);
					holder = new PhotoHolder();
					holder.image1 = (EnhancedImageView)convertView.findViewById(R.id.princess_room_photo_item_photo1);
					holder.image2 = (EnhancedImageView)convertView.findViewById(R.id.princess_room_photo_item_photo2);
					holder.image3 = (EnhancedImageView)convertView.findViewById(R.id.princess_room_photo_item_photo3);
					holder.delete1 = (ImageView)convertView.findViewById(R.id.princess_room_photo_item_delete1);
					holder.delete2 = (ImageView)convertView.findViewById(R.id.princess_room_photo_item_delete2);
					holder.delete3 = (ImageView)convertView.findViewById(R.id.princess_room_photo_item_delete3);
					holder.frame1 = (FrameLayout)convertView.findViewById(R.id.princess_room_photo_item_frame1);
					holder.frame2 = (FrameLayout)convertView.findViewById(R.id.princess_room_photo_item_frame2);
					holder.frame3 = (FrameLayout)convertView.findViewById(R.id.princess_room_photo_item_frame3);
					holder.mBottomDivider = (BottomDivider)convertView.findViewById(R.id.princess_room_photo_item_bottom_divider);
					convertView.setTag(holder);
				}
				else holder = (PhotoHolder)convertView.getTag();
				// Partial last row. The second test decides: it holds only for the last row when
				// the count is not a multiple of three. Example: 7 photos, row 2: (2+1)*3 = 9 > 7,
				// rest = 1, which = 9, so photo 6 fills the first slot.
				if(p_photo*3 > photos.size() || (p_photo+1)*3 > photos.size()){
					int rest = photos.size() % 3;
					final int which = (p_photo + 1 ) * 3;
					// rest is 1 or 2 here; a full last row fails the test above, so a rest of 0
					// never reaches this switch.
					switch (rest) {
					case 1:
						if(photos.get(which-3).image!=null) 
							holder.image1.setImageSource(mImageFetcher, photos.get(which-3).image.middle, null, true, 0);
						if(isMyRoom && delete_mode) holder.delete1.setVisibility(View.VISIBLE);
						else holder.delete1.setVisibility(View.GONE);
						holder.image1.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								gotoPhotoDetails(which-3);
							}
						});
						// Unused slots: images and ticks become GONE while the frames become
						// INVISIBLE, so the frames keep their layout space.
						holder.image2.setVisibility(View.GONE);
						holder.image3.setVisibility(View.GONE);
						holder.delete2.setVisibility(View.GONE);
						holder.delete3.setVisibility(View.GONE);
						holder.frame2.setVisibility(View.INVISIBLE);
						holder.frame3.setVisibility(View.INVISIBLE);
						// Ticks show each photo's delete flag; unused slots are reset to the
						// normal image so a recycled view keeps no stale selection.
						holder.delete1.setImageResource(photos.get(which - 3).delete ? R.drawable.selected : R.drawable.normal);
						holder.delete2.setImageResource(R.drawable.normal);
						holder.delete3.setImageResource(R.drawable.normal);
						break;
					case 2:
						// Two photos: slot 3 is emptied the same way as above, and slot 2, which a
						// one-photo bind may have hidden, is shown again.
						holder.image3.setVisibility(View.GONE);
						holder.delete3.setVisibility(View.GONE);
						holder.image2.setVisibility(View.VISIBLE);
						holder.frame2.setVisibility(View.VISIBLE);
						holder.frame3.setVisibility(View.INVISIBLE);
						if(isMyRoom && delete_mode){
							holder.delete1.setVisibility(View.VISIBLE);
							holder.delete2.setVisibility(View.VISIBLE);
						}
						else{
							holder.delete1.setVisibility(View.GONE);
							holder.delete2.setVisibility(View.GONE);
						}
						if(photos.get(which - 3).image!=null) 
							holder.image1.setImageSource(mImageFetcher, photos.get(which - 3).image.middle, null, true, 0);
						holder.image1.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								gotoPhotoDetails(which-3);
							}
						});
						if(photos.get(which - 2).image!=null) 
							holder.image2.setImageSource(mImageFetcher, photos.get(which - 2).image.middle, null, true, 0);
						holder.image2.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								gotoPhotoDetails(which-2);
							}
						});
						holder.delete1.setImageResource(photos.get(which - 3).delete ? R.drawable.selected : R.drawable.normal);
						holder.delete2.setImageResource(photos.get(which - 2).delete ? R.drawable.selected : R.drawable.normal);
						holder.delete3.setImageResource(R.drawable.normal);
						break;
					}
				}
				else{
					// Full row: everything a partial-row bind hid is made visible again, since
					// this view may be recycled from the last row.
					holder.image2.setVisibility(View.VISIBLE);
					holder.image3.setVisibility(View.VISIBLE);
					holder.frame2.setVisibility(View.VISIBLE);
					holder.frame3.setVisibility(View.VISIBLE);
					if(isMyRoom && delete_mode){
						holder.delete1.setVisibility(View.VISIBLE);
						holder.delete2.setVisibility(View.VISIBLE);
						holder.delete3.setVisibility(View.VISIBLE);
					}
					else{
						holder.delete1.setVisibility(View.GONE);
						holder.delete2.setVisibility(View.GONE);
						holder.delete3.setVisibility(View.GONE);
					}
					// Indexes p_photo*3, +1 and +2 are all in range because the row is full.
					holder.delete1.setImageResource(photos.get(p_photo*3).delete ? R.drawable.selected : R.drawable.normal);
					holder.delete2.setImageResource(photos.get(p_photo*3 + 1).delete ? R.drawable.selected : R.drawable.normal);
					holder.delete3.setImageResource(photos.get(p_photo*3 + 2).delete ? R.drawable.selected : R.drawable.normal);
					if(photos.get(p_photo*3).image!=null) 
					holder.image1.setImageSource(mImageFetcher, photos.get(p_photo*3).image.middle, null, true, 0);
					if(photos.get(p_photo*3+1).image!=null) 
					holder.image2.setImageSource(mImageFetcher, photos.get(p_photo*3 + 1).image.middle, null, true, 0);
					if(photos.get(p_photo*3+2).image!=null) 
					holder.image3.setImageSource(mImageFetcher, photos.get(p_photo*3 + 2).image.middle, null, true, 0);
					// Row index captured for the listeners; each computes its photo index as
					// which*3 plus its slot offset.
					final int which = p_photo;
					holder.image1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							gotoPhotoDetails(which*3);
						}
					});
					holder.image2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							gotoPhotoDetails(which*3+1);
						}
					});
					holder.image3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							gotoPhotoDetails(which*3+2);
						}
					});
				}
				if(position == getCount()-1)holder.mBottomDivider.setVisibility(View.VISIBLE);
				else holder.mBottomDivider.setVisibility(View.GONE);
				break;
			case 2:
				// Message tab's compose row, shown to every visitor; the second button is hidden
				// and the first opens the leave-message screen.
				if(position == 1){
					EditHolder m_EditHolder;
					if(convertView == null){
						convertView = LinearLayout.inflate(mContext, R.layout.princess_room_edit_item, null);
						m_EditHolder = new EditHolder();
						m_EditHolder.done = (Button) convertView.findViewById(R.id.princess_room_edit_item_done);
						m_EditHolder.edit = (Button) convertView.findViewById(R.id.princess_room_edit_item_updload);
						convertView.setTag(m_EditHolder);
					}
					else m_EditHolder = (EditHolder)convertView.getTag();
					m_EditHolder.done.setVisibility(View.GONE);
					m_EditHolder.edit.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							/**
							 * 留言
							 */
							gotoMessage();
						}
					});
					m_EditHolder.edit.setText("留言");
					break;
				}
				// With messages present position 2 is a message, so the empty view only appears
				// when the list is empty.
				if(messages.size()==0 && position == 2)return initEmptyView(convertView,m_loaded);
				int p = position - 2;
				// Messages sent by the room user use the host layout and all others the guest
				// layout, matching getItemViewType.
				if(mUser.uid == messages.get(p).uid_from){
					HostHolder hostholder;
					if(convertView == null){
						convertView = LinearLayout.inflate(mContext, R.layout.chatroom_message_host_item, null);
						hostholder = new HostHolder();
						hostholder.detail = (TextView)convertView.findViewById(R.id.chatroom_message_host_item_detail);
						hostholder.img = (EnhancedImageView)convertView.findViewById(R.id.chatroom_message_host_item_img);
						hostholder.timeline = (TextView)convertView.findViewById(R.id.chatroom_message_host_item_timeline);
						hostholder.mBottomDivider = (BottomDivider) convertView.findViewById(R.id.chatroom_message_host_item_bottom_divider);
						hostholder.icon = (EnhancedImageView)convertView.findViewById(R.id.chatroom_message_host_item_icon);
						convertView.setTag(hostholder);
					}
					else hostholder = (HostHolder)convertView.getTag();
					final Message msg = messages.get(p);
					// The first message always shows its time; later ones only when more than
					// TIME_LINE from the one before, e.g. times 1000 and 1700 differ by 700 > 600,
					// so the line shows.
					if(p == 0)hostholder.timeline.setVisibility(View.VISIBLE);
					else hostholder.timeline.setVisibility(Math.abs(msg.time - messages.get(p-1).time)> TIME_LINE?View.VISIBLE : View.GONE);
					hostholder.timeline.setText(StringUtil.getTime(msg,true));
					hostholder.img.setVisibility(View.GONE);
					// Host rows show the room user's icon, since only that user's messages land
					// here; without a small icon URL the gender default replaces it.
					hostholder.icon.setImageSource(mImageFetcher, mUser.icon.small, null, true, res.getDimension(R.dimen.message_list_radius));
					if(mUser.icon.small == null || mUser.icon.small.equals(""))
						hostholder.icon.setImageResource(mUser.gender ? R.drawable.icon_male : R.drawable.icon_female);
					// The text goes through ExpressionUtil with a pattern matching the shortest
					// bracketed token, such as [abc], using the room_chat set.
					hostholder.detail.setText(ExpressionUtil.getExpressionString(mContext, msg, "\\[.*?\\]"
							,"room_chat"));
					// Tapping the text offers deletion, but gotoDeleteMessage acts only in the
					// owner's room.
					hostholder.detail.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							gotoDeleteMessage(msg.mid);
						}
					});
				if(position == getCount()-1)hostholder.mBottomDivider.setVisibility(View.VISIBLE);
				else hostholder.mBottomDivider.setVisibility(View.GONE);
				}
				else{
					GuestHolder guestholder ;
					if(convertView == null){
						convertView = LinearLayout.inflate(mContext,R.layout.chatroom_message_guest_item, null);
						guestholder = new GuestHolder();
						guestholder.detail = (TextView)convertView.findViewById(R.id.chatroom_message_guest_item_detail);
						guestholder.img = (EnhancedImageView)convertView.findViewById(R.id.chatroom_message_guest_item_img);
						guestholder.icon = (EnhancedImageView)convertView.findViewById(R.id.chatroom_message_guest_item_icon);
						guestholder.timeline = (TextView)convertView.findViewById(R.id.chatroom_message_guest_item_timeline);
						guestholder.mBottomDivider = (BottomDivider)convertView.findViewById(R.id.chatroom_message_guest_item_bottom_divider);
						guestholder.name = (TextView)convertView.findViewById(R.id.chatroom_message_guest_item_name);
						convertView.setTag(guestholder);
					}
					else guestholder = (GuestHolder)convertView.getTag();
					final Message msg = messages.get(p);
					if(p == 0)guestholder.timeline.setVisibility(View.VISIBLE);
					else guestholder.timeline.setVisibility(Math.abs(msg.time - messages.get(p-1).time)>TIME_LINE? View.VISIBLE : View.GONE);
					if(msg.user_from != null)guestholder.name.setText(msg.user_from.name);
					// Both icon steps need user_from; the gender default replaces the icon when
					// user_from has no icon object or an empty small URL.
					if( msg.user_from != null && msg.user_from.icon!=null)
						guestholder.icon.setImageSource(mImageFetcher, msg.user_from.icon.small, null, true, mContext.getResources().getDimension(R.dimen.message_list_radius));
					if(msg.user_from != null && (msg.user_from.icon == null || msg.user_from.icon.small == null || msg.user_from.icon.small.length() == 0))
						guestholder.icon.setImageResource(msg.user_from.gender ? R.drawable.icon_male : R.drawable.icon_female);
					guestholder.detail.setText(ExpressionUtil.getExpressionString(mContext, msg, "\\[.*?\\]"
							,"room_chat"));
					guestholder.detail.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							gotoDeleteMessage(msg.mid);
						}
					});
					guestholder.timeline.setText(StringUtil.getTime(msg,true));
					// Index captured so the tap looks the message's sender up again when it
					// happens.
					final int which = p;
					guestholder.icon.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							gotoTaHome(messages.get(which).user_from);
						}
					});
					if(position == getCount()-1)guestholder.mBottomDivider.setVisibility(View.VISIBLE);
					else guestholder.mBottomDivider.setVisibility(View.GONE);
				}
				break;

			default:
				// Empty trends: position 1 becomes a TextView showing the state from t_loaded.
				if(trends.size()==0)return initEmptyView(convertView,t_loaded);
				TrendHolder trend_holder;
				if(convertView == null){
					convertView = LinearLayout.inflate(mContext,R.layout.school_princess_trend_item, null);
					trend_holder = new TrendHolder();
					trend_holder.comment = (TextView)convertView.findViewById(R.id.school_princess_trend_item_comment);
					trend_holder.detail = (TextView)convertView.findViewById(R.id.school_princess_trend_item_detail);
					trend_holder.forward = (TextView)convertView.findViewById(R.id.school_princess_trend_item_forward);
					trend_holder.icon = (EnhancedImageView)convertView.findViewById(R.id.school_princess_trend_item_icon);
					trend_holder.img = (EnhancedImageView)convertView.findViewById(R.id.school_princess_trend_item_img);
					trend_holder.level = (TextView)convertView.findViewById(R.id.school_princess_trend_item_lv);
					trend_holder.like = (TextView)convertView.findViewById(R.id.school_princess_trend_item_like);
					trend_holder.name = (TextView)convertView.findViewById(R.id.school_princess_trend_item_name);
					trend_holder.time = (TextView)convertView.findViewById(R.id.school_princess_trend_item_time);
					trend_holder.delete = (Button)convertView.findViewById(R.id.school_princess_trend_item_delete);
					trend_holder.mBottomDivider = (BottomDivider) convertView.findViewById(R.id.school_princess_trend_item_bottom_divider);
					convertView.setTag(trend_holder);
				}
				else trend_holder = (TrendHolder) convertView.getTag();
				// Trends start right after the header, so position 1 maps to trends[0].
				final int which = position - 1;
				final Message msg = trends.get(position-1);
				trend_holder.name.setText(msg.user_from.name);
				// The text view is hidden for trends with no text, but its content is still set
				// below.
				if(msg.text == null || msg.text.equals(""))trend_holder.detail.setVisibility(View.GONE);
				else trend_holder.detail.setVisibility(View.VISIBLE);
				trend_holder.detail.setText(ExpressionUtil.getExpressionString(mContext, msg.text, "\\[.*?\\]"));
				trend_holder.level.setText("LV."+msg.user_from.level);
				trend_holder.like.setText(msg.like_count+"");
				trend_holder.comment.setText(msg.comment_count+"");
				trend_holder.time.setText(StringUtil.getTime(msg,false));
				// The forward count is hidden on every trend row.
				trend_holder.forward.setVisibility(View.GONE);
				trend_holder.icon.setImageSource(mImageFetcher, msg.user_from.icon.middle, null, true, 0);
				// The like counter's background shows whether the signed-in user liked this trend.
				trend_holder.like.setBackgroundDrawable(res.getDrawable(msg.liked?R.drawable.feed_like_active : R.drawable.feed_like_bg));
				if(msg.user_from.icon.middle == null || msg.user_from.icon.middle.equals(""))
					trend_holder.icon.setImageResource(msg.user_from.gender?R.drawable.icon_male : R.drawable.icon_female);
				if(msg.image == null)trend_holder.img.setVisibility(View.GONE);
				else {
					trend_holder.img.setVisibility(View.VISIBLE);
					trend_holder.img.setImageSource(mImageFetcher, msg.image.large, null, true, 0);
					trend_holder.img.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							gotoPhotoGallery(which);
						}
					});
					// Sizes the image view from the message, capped at trend_max_size pixels.
					ImageUtil.wrapSize(trend_holder.img, msg, res.getDimensionPixelSize(R.dimen.trend_max_size));
				}
				// Delete is offered only on trends written by the signed-in user, compared with
				// login_uid rather than the room user.
				if(login_uid == msg.uid_from){
					trend_holder.delete.setVisibility(View.VISIBLE);
					trend_holder.delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							/**
							 * 删除动态
							 */
							gotoDeleteTrend(which);
						}
					});
				}
				else{
					trend_holder.delete.setVisibility(View.GONE);
				}
				// Opens the author's room unless the author is the room user.
				trend_holder.icon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						gotoTaHome(which);
					}
				});
				// Likes or unlikes through the server; the count and flag change only after the
				// request succeeds.
				trend_holder.like.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						/**
						 * 删除赞过或者赞Feed
						 */
						if(msg.liked)gotoUnLike(which);
						else gotoLike(which);
					}
				});
				trend_holder.comment.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						gotoFeedDetail(which);
					}
				});
				// The whole row and the comment count both open the detail screen.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						/**
						 * 跳转动态详情
						 */
						gotoFeedDetail(which);
					}
				});
				if(position == getCount()-1)trend_holder.mBottomDivider.setVisibility(View.VISIBLE);
				else trend_holder.mBottomDivider.setVisibility(View.GONE);
				break;
			}
		}
		return convertView;
	}

	/**
	 * Two-step confirm: a DeleteDialog, then a SimpleTipDialog; nothing happens outside the
	 * owner's room. The request is a DeletePhotoRequest carrying the message id, and on success
	 * entries with that mid are removed from messages and the list is redrawn.
	 */
	protected void gotoDeleteMessage(final long mid) {
		if(isMyRoom){
			DeleteDialog mDeleteDialog = new DeleteDialog(mContext);
			mDeleteDialog.setOnActionListener(new MyDialog.OnActionListener() {
				
				@Override
				public void onAction(boolean ok, String message, String price) {
					if(ok){
						SimpleTipDialog dialog = new SimpleTipDialog(mContext);
						dialog.show();
						dialog.setText("留言删除后将无法恢复，确认删除？");
						// The confirm label is placed on the cancel button and the cancel label on
						// OK, so ok == false means the user confirmed and triggers the request
						// below.
						dialog.setCancelText("确认");
						dialog.setOkText("取消");
						dialog.setOnActionListener(new MyDialog.OnActionListener() {
							
							@Override
							public void onAction(boolean ok, String message, String price) {
								if(!ok){
									DeletePhotoRequest mDeletePhotoRequest = new DeletePhotoRequest(mid);
									mDeletePhotoRequest.execute(new ApiResultCallback<Message>() {

										@Override
										public void onSuccess(Message data, String result) {
											for(int i=0;i<messages.size();i++){
												if(messages.get(i).mid == mid){
													messages.remove(i);
													notifyDataSetChanged();
												}
											}
											Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onError(int errorCode,
												String errorMessage) {
											Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
										}
									}); 
								}
							}
						});
					}
				}
			});
			mDeleteDialog.show();
		}
	}

	/**
	 * Sends the unlike for trends[which]; msg is captured before the call, so the success callback
	 * edits that same object even if the list changes meanwhile.
	 */
	protected void gotoUnLike(int which) {
		final Message msg = trends.get(which);
		UnLikePhotoRequest mUnLikePhoto  = new UnLikePhotoRequest(msg.mid);
		mUnLikePhoto.execute(new ApiResultCallback<EmptyResponse>() {

			@Override
			public void onSuccess(EmptyResponse data, String result) {
				Log.d("LikePhotoRequest", "onSuccess");
				Toast.makeText(mContext, "取消赞成功", Toast.LENGTH_SHORT).show();
				// Local count and flag are only changed on success, so a failed request leaves the
				// row as it was.
				msg.like_count --;
				msg.liked = false;
				notifyDataSetChanged();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Log.d("LikePhotoRequest", "errorMessage ="+errorMessage);
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
			}
		});
	
	}

	/**
	 * Treats a recycled view as a TextView, which holds because empty rows have their own view
	 * type; tip_id must be 0..2. Height 60 is in pixels.
	 */
	private View initEmptyView(View convertView,int tip_id) {
		TextView tx;
		if(convertView == null){
			tx = new TextView(mContext);
			tx.setGravity(Gravity.CENTER);
			tx.setHeight(60);
			tx.setWidth(LayoutParams.MATCH_PARENT);
		}
		else tx = (TextView) convertView;
		tx.setText(empty_tips[cur_tab][tip_id]);
		return tx;
	}

	/**
	 * Mirror of gotoUnLike: on success the count goes up by one and the trend is marked liked.
	 */
	private void gotoLike(int which) {
		final Message msg = trends.get(which);
		LikePhotoRequest mLikePhoto = new LikePhotoRequest(msg.mid);
		mLikePhoto.execute(new ApiResultCallback<EmptyResponse>() {

			@Override
			public void onSuccess(EmptyResponse data, String result) {
				Log.d("LikePhotoRequest", "onSuccess");
				Toast.makeText(mContext, "赞成功", Toast.LENGTH_SHORT).show();
				msg.like_count ++;
				msg.liked = true;
				notifyDataSetChanged();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Log.d("LikePhotoRequest", "errorMessage ="+errorMessage);
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Opens the gallery in single-photo mode for this trend, passing the trend and its author as
	 * extras.
	 */
	protected void gotoPhotoGallery(int which) {
		Intent intent = new Intent();
		intent.setClass(mContext, NewPhotoGalleryActivity.class);
		intent.putExtra("just_one_photo", true);
		intent.putExtra("photo", trends.get(which));
		intent.putExtra("cur_user", trends.get(which).user_from);
		mContext.startActivity(intent);
	}

	/**
	 * Requires mContext to be an Activity; request code 8 lets that Activity's onActivityResult
	 * tell this result apart.
	 */
	protected void gotoFeedDetail(int which) {
		Intent intent = new Intent();
		intent.setClass(mContext, FeedDetailActivity.class);
		intent.putExtra("user", trends.get(which).user_from);
		intent.putExtra("message", trends.get(which));
		((Activity)mContext).startActivityForResult(intent, 8);
	
	}

	/**
	 * Same rule as gotoTaHome(User), applied to the author of trends[which].
	 */
	protected void gotoTaHome(int which) {
		if(trends.get(which).uid_from != mUser.uid){
			Intent intent = new Intent();
			if(trends.get(which).user_from.is_event_member) intent.setClass(mContext, PrincessRoomActivity.class);
			else intent.setClass(mContext, NormalUserRoomActivity.class);
			intent.putExtra("user", trends.get(which).user_from);
			mContext.startActivity(intent);
		}
	}

	/**
	 * First press enters delete mode. Second press collects the mids of flagged photos from last
	 * to first, each with a leading comma: flags on mids 11 and 14 give ,14,11. With none flagged
	 * it just leaves delete mode; otherwise it asks to confirm, sends 14,11 after dropping the
	 * first comma, and leaves delete mode whichever button is pressed.
	 */
	protected void gotoDeletePhotos() {
		if(delete_mode){
			ids = "";
			for(int i = photos.size()-1; i >= 0 ; i --){
				if(photos.get(i).delete){
					ids += ","+photos.get(i).mid;
				}
			}
			if(ids.equals("")){
				delete_mode = !delete_mode;
				notifyDataSetChanged();
				return;
			}
			SimpleTipDialog dialog = new SimpleTipDialog(mContext);
			dialog.show();
			dialog.setText("确认进行删除操作吗？");
			dialog.setOkText("取消");
			dialog.setCancelText("确认");
			dialog.setOnActionListener(new MyDialog.OnActionListener() {
				
				@Override
				public void onAction(boolean ok, String message, String price) {
					if(!ok)deletePhotoRequest(ids.substring(1));
					// Same as negating the flag; delete_mode is true here, so it becomes false.
					delete_mode = !delete_mode ? true : false;
					notifyDataSetChanged();
				}
			});
		}
		else{
			delete_mode = !delete_mode ? true : false;
			notifyDataSetChanged();
		}
	
	}

	/**
	 * On success removes every photo still flagged, walking backwards so each removal leaves the
	 * unvisited indexes unchanged; on error the list and flags stay as they are.
	 */
	private void deletePhotoRequest(String ids) {
		DeletePhotoRequest mDeletePhotoRequest = new DeletePhotoRequest(ids);
		mDeletePhotoRequest.execute(new ApiResultCallback<Message>() {

			@Override
			public void onSuccess(Message data, String result) {
				Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
				for(int i=photos.size() - 1;i>=0;i--){
					if(photos.get(i).delete){
						photos.remove(i);
						notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(mContext, "删除失败："+errorMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Votes for the room user, passing null as the first argument of VoteRequest; the shown rank
	 * is not refreshed here.
	 */
	protected void gotoVote() {
		if(mUser.is_event_member){
			VoteRequest mVoteRequest = new VoteRequest(null,mUser.uid);
			mVoteRequest.execute(new ApiResultCallback<EmptyResponse>() {

				@Override
				public void onSuccess(EmptyResponse data, String result) {
					Toast.makeText(mContext, "投票成功", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Toast.makeText(mContext, "投票失败："+errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Opens the PopMenu for the room user with mode value 1, shown through xml_id.
	 */
	protected void gotoUploadPhoto() {
		PopMenu pop = new PopMenu(mContext,mUser,isMyRoom,1);
		pop.show(xml_id);
	
	}

	/**
	 * Requires mContext to be an Activity; request code 7 marks the leave-message result in that
	 * Activity's onActivityResult.
	 */
	protected void gotoMessage() {
		Intent intent = new Intent(mContext,LeaveMessageActivity.class);
		intent.putExtra("user", mUser);
		((Activity)mContext).startActivityForResult(intent, 7);
	}

	/**
	 * Opens the event-member room or the normal-user room depending on is_event_member; tapping
	 * the room user does nothing.
	 */
	protected void gotoTaHome(User user_from) {
		if(user_from.uid != mUser.uid){
			Intent intent = new Intent();
			if(user_from.is_event_member) intent.setClass(mContext, PrincessRoomActivity.class);
			else intent.setClass(mContext, NormalUserRoomActivity.class);
			intent.putExtra("user", user_from);
			mContext.startActivity(intent);
		}
	}

	/**
	 * position is an index into photos. In delete mode it flips that photo's delete flag and
	 * redraws; otherwise it opens the gallery at that index for the room user.
	 */
	private void gotoPhotoDetails(int position) {
		if(delete_mode){
			photos.get(position).delete = photos.get(position).delete ? false : true;
			notifyDataSetChanged();
		}
		else{
			/**
			 * 跳转大图
			 */
			Intent intent = new Intent();
			intent.setClass(mContext, NewPhotoGalleryActivity.class);
			intent.putExtra("cur_user", mUser );
			intent.putExtra("cur_selected", position);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Confirm, then delete with a DeletePhotoRequest for the trend's mid. On success the trend is
	 * removed by object rather than index, and the list redraws only if it was still there.
	 */
	private void gotoDeleteTrend(final int position){
		SimpleTipDialog dialog = new SimpleTipDialog(mContext);
		dialog.show();
		dialog.setText("动态删除后将无法恢复，确认删除？");
		dialog.setCancelText("确认");
		dialog.setOkText("取消");
		dialog.setOnActionListener(new MyDialog.OnActionListener() {
			@Override
			public void onAction(boolean ok, String message, String price) {
				// As in the other confirm dialogs, ok == false is the confirm button.
				if(!ok){
					final Message msg = trends.get(position);
					DeletePhotoRequest mDeletePhotoRequest = new DeletePhotoRequest(msg.mid);
					mDeletePhotoRequest.execute(new ApiResultCallback<Message>() {

						@Override
						public void onSuccess(Message data, String result) {
							Log.d("DeletePhotoRequest", "onSuccess");
							Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
							if(trends.remove(msg))notifyDataSetChanged();
						}

						@Override
						public void onError(int errorCode, String errorMessage) {
							Log.d("DeletePhotoRequest", "errorMessage = "+errorMessage);
							Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
						}
					});
				
				}
			}
		});
	}

	/**
	 * View holders kept in each row view's tag so rebinding can skip findViewById.
	 */
	private class CurRankHolder{
		Button vote;
		TextView cur_num;
	}
	
	private class PopularHolder{
		EnhancedImageView icon;
		TextView popular;
		TextView name;
		TextView rank_num;
		RatingBar rating;
		RelativeLayout container;
		BottomDivider mBottomDivider;
	}
	
	class GuestHolder {
		EnhancedImageView icon;
		TextView detail;
		TextView timeline;
		EnhancedImageView img;
		BottomDivider mBottomDivider;
		TextView name;
	}
	class HostHolder {
		TextView detail;
		EnhancedImageView img;
		TextView timeline;
		BottomDivider mBottomDivider;
		EnhancedImageView icon;
	}
	
	private class EditHolder{
		Button done;
		Button edit;
	}
	
	class PhotoHolder{
		EnhancedImageView image1;
		EnhancedImageView image2;
		EnhancedImageView image3;
		ImageView delete1;
		ImageView delete2;
		ImageView delete3;
		FrameLayout frame1;
		FrameLayout frame2;
		FrameLayout frame3;
		BottomDivider mBottomDivider;
	}
	
	/**
	 * The like TextView also carries the liked state through its background drawable.
	 */
	private class TrendHolder{
		TextView name;
		EnhancedImageView icon;
		TextView detail;
		EnhancedImageView img;
		TextView time;
		TextView level;
		TextView forward;
		TextView like;
		TextView comment;
		BottomDivider mBottomDivider;
		Button delete;
	}
	
	/**
	 * Switches tab and redraws at once; unlike a header tab click, it does not notify tabListener.
	 */
	public void setCurTab(int tab){
		cur_tab = tab;
		notifyDataSetChanged();
	}
	

}
