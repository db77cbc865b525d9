/*
 * Feeds a ListView whose first row is always the V3InfCenterHead header, with the remaining rows
 * showing one of four lists picked by the header's cur_tab: fans, interaction messages, gifts, or
 * events. The events tab shows event memberships when the user is an event member and vote
 * messages otherwise. getCount, getItemViewType and getView all branch on the same cur_tab and
 * list sizes, so list position n maps to element n-1. An empty list yields a single placeholder
 * row whose text comes from the tip tables, indexed by tab and the matching *_loaded field. The
 * lists are held by reference, so changes made by their owner appear after notifyDataSetChanged,
 * and row clicks open profile or match screens unless setIsFans(true) was called.
 */
package com.calrilix.app.lmz.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.V3CommentActivity;
import com.calrilix.app.lmz.activity.V3FansHomeActivity;
import com.calrilix.app.lmz.activity.V3NewMatchDetailActivity;
import com.calrilix.app.lmz.activity.V3PrincessHomeActivity;
import com.calrilix.app.lmz.data.Event;
import com.calrilix.app.lmz.data.MemberInf;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.V3InfCenterHead;

import java.util.ArrayList;

/**
 * 公主信息中心Adapter
 */
public class V3PrincessInfCenterAdapter extends V3BaseAdapter {
	/**
	 * 联盟粉丝
	 */
	public static final int TYPE_FANS = 0;
	/**
	 * 互动信息
	 */
	public static final int TYPE_MESSAGE = 1;
	/**
	 * 联盟礼物
	 */
	public static final int TYPE_GIFT = 2;
	/**
	 * 参加比赛
	 */
	public static final int TYPE_EVENT = 3;
	
	/**
	 * View types returned by getItemViewType; getViewTypeCount returns 3 to match, so the ListView
	 * recycles header, placeholder and content rows separately and getView can cast a convertView
	 * to the type its position expects.
	 */
	private static final int VIEW_TYPE_HEAD = 0;
	private static final int VIEW_TYPE_EMPTY = 1;
	private static final int VIEW_TYPE_CONTENT = 2;
	
	/**
	 * Cached child views of the v3_inf_center_item_normal layout, stored as the row's tag so a
	 * recycled row skips findViewById; every tab uses this one layout and only toggles which
	 * fields are visible.
	 */
	class ViewHolder {
		TextView name;
		EnhancedImageView icon;
		TextView school;
		TextView time;
		TextView content;
	}
	
	/**
	 * 联盟的粉丝数据，联盟信息，礼物数据，比赛数据，投票信息
	 */
	private ArrayList<User> users;
	private ArrayList<Message> messages;
	private ArrayList<Message> gifts;
	private ArrayList<MemberInf> events;
	private boolean isMember;			//是否为赛事公主
	/**
	 * Shown in the events tab instead of events when isMember is false.
	 */
	private ArrayList<Message> vote_messages;
	
	private User user;
	/**
	 * Its cur_tab drives every branch in the adapter; getView replaces this reference with the
	 * recycled header view, so it always points at the header actually in the list.
	 */
	public V3InfCenterHead head;
	/**
	 * 为true时点击条目不跳转
	 */
	private boolean isFans = false;
	
	/**
	 * Placeholder texts indexed as [tab][load state]: the row is a TYPE_* constant, and the column
	 * is 0 for loading, 1 for loaded but empty, 2 for failed. This table is used when the user is
	 * an event member; fans_tip has the same shape for everyone else, so each *_loaded value must
	 * stay within 0 to 2.
	 */
	private String[][] princess_tip = new String[][]{{"加载中...", "您还没有粉丝", "加载失败，请尝试刷新"}, 
			  {"加载中...", "您还没有互动信息", "加载失败，请尝试刷新"},
			  {"加载中...", "您还没有收到礼物", "加载失败，请尝试刷新"},
			  {"加载中...", "您还没有参加比赛", "加载失败，请尝试刷新"}};
	private String[][] fans_tip = new String[][]{{"加载中...", "还没有关注任何人", "加载失败，请尝试刷新"}, 
			  {"加载中...", "还没有信息", "加载失败，请尝试刷新"},
			  {"加载中...", "还没有送出礼物", "加载失败，请尝试刷新"},
			  {"加载中...", "还没有投过票", "加载失败，请尝试刷新"}};

	/**
	 * 未加装载状态，若已加载但无数据则显示相应的提示与相应数组对应
	 */
	public int users_loaded, message_loaded, gifts_loaded, event_loaded;

	
	/**
	 * user must be non-null because is_event_member is read here; isMember is fixed at this point
	 * and decides for the adapter's lifetime which list and tip table each tab uses.
	 */
	public V3PrincessInfCenterAdapter(Context context, ArrayList<User> users, ArrayList<Message> messages,
			ArrayList<Message> gifts, User user, ArrayList<MemberInf> events, ArrayList<Message> vote_messages) {
		mContext = context;
		head = new V3InfCenterHead(context);
		this.user = user;
		head.setUser(this.user);
		this.users = users;
		this.messages = messages;
		this.gifts = gifts;
		this.events = events;
		this.isMember = user.is_event_member;
		// mContext and mImageFetcher are fields inherited from V3BaseAdapter; the fetcher is
		// shared by every row's icon load.
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(mImageFetcher, mContext);
		
		this.vote_messages = vote_messages;
	}
	
	public void setOnHeadOperationListener(V3InfCenterHead.OnHeadOperationListener l) {
		head.setOnHeadOperationListener(l);
	}

	/**
	 * Only swaps the reference: the header shows the new user the next time row 0 is bound, and
	 * isMember is not recomputed.
	 */
	public void setUser(User user) {
		this.user = user;
	}
	
	@Override
	public int getCount() {
		// Every case below overwrites this, and an unknown cur_tab goes to the message branch
		// through default. Example: 3 gifts give 4 rows (header plus 3), while 0 gifts give 2 rows
		// (header plus one placeholder).
		int rt = 2;
		switch(head.cur_tab) {
		/**
		 * 为空时返回2，不为空时返回数据+1，即加上Head的位置，公主粉丝列表的标题已包括在Head中
		 */
		case TYPE_FANS:
			rt = users.size() == 0 ? 2 : users.size()+1;
			break;
		case TYPE_MESSAGE:
		default:
			rt = messages.size() == 0 ? 2 : messages.size()+1;
			break;
		case TYPE_GIFT:
			rt = gifts.size() == 0 ? 2 : gifts.size()+1;
			break;
		case TYPE_EVENT:
			if(isMember) {
				rt = events.size() == 0 ? 2 : events.size()+1;
			} else {
				rt = vote_messages.size() == 0 ? 2 : vote_messages.size()+1;
			}
			break;
		}
		return rt;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		int rt = VIEW_TYPE_EMPTY;
		// Row 0 is the header on every tab, before any list is looked at.
		if(position == 0) {
			rt = VIEW_TYPE_HEAD;
			return rt;
		}
		switch(head.cur_tab) {
		/**
		 * 为空时返回空白view，不为空时返回正常view，即根据数据是否为空确定view的type
		 */
		case TYPE_FANS:
			// With an empty list the only non-header row is position 1, which gets the placeholder
			// type, matching the count of 2 from getCount.
			rt = users.size() == 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_CONTENT;
			break;
		case TYPE_MESSAGE:
		default:
			rt = messages.size() == 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_CONTENT;
			break;
		case TYPE_GIFT:
			rt = gifts.size() == 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_CONTENT;
			break;
		case TYPE_EVENT:
			if(isMember) {
				rt = events.size() == 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_CONTENT;
			} else {
				rt = vote_messages.size() == 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_CONTENT;
			}
			break;
		}
		return rt;
	}

	@Override
	public Object getItem(int position) {
		// Rows are read straight from the lists inside getView, so no item or id is exposed here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Only triggers a rebind; row 0 then runs through getView again and the header is refreshed
	 * via setUser.
	 */
	public void hideSettingButton() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rt = convertView;
		// The header has its own view type, so a recycled convertView at position 0 is the header
		// itself; keeping head in sync with it keeps cur_tab reads pointing at the visible header.
		if(position == 0) {
			if(convertView == null) {
				convertView = head;
			} else {
				head = (V3InfCenterHead) convertView;
			}
			head.setUser(user);
			rt = convertView;
		} else {
			switch(head.cur_tab) {
			case TYPE_FANS:
				if(users.size() == 0) {
					// initEmptyView comes from V3BaseAdapter and its result is used as a TextView;
					// the text picks princess_tip or fans_tip by isMember, with users_loaded
					// selecting loading, empty or failed.
					rt = initEmptyView(convertView);
					((TextView)rt).setText(isMember ? princess_tip[head.cur_tab][users_loaded] : fans_tip[head.cur_tab][users_loaded]);
				} else {
					ViewHolder holder = null;
					if(convertView == null) {
						holder = new ViewHolder();
						convertView = LinearLayout.inflate(mContext, R.layout.v3_inf_center_item_normal, null);
						holder.content = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_content);
						holder.icon = (EnhancedImageView) convertView.findViewById(R.id.v3_inf_center_item_normal_icon);
						holder.name = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_name);
						holder.school = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_school);
						holder.time = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_time);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					// Visibility is reset on every bind because a recycled holder may come from
					// another tab that showed a different set of fields.
					holder.content.setVisibility(View.GONE);
					holder.name.setVisibility(View.VISIBLE);
					holder.school.setVisibility(View.VISIBLE);
					holder.time.setVisibility(View.GONE);
					holder.name.setText(users.get(position-1).name);
					// Falls back to a fixed text when the user has no school object or the school
					// has no name.
					holder.school.setText(((users.get(position-1).school != null && users.get(position-1).school.school_name != null)) ? users.get(position-1).school.school_name : "未知学校");
					holder.icon.setImageSource(mImageFetcher, users.get(position-1).icon.middle,
							null, true, mContext.getResources().getDimensionPixelSize(isMember ? R.dimen.v3_fans_icon_radius : R.dimen.v3_25dp));
					// The middle-size icon is requested first; when the small URL is null or
					// empty, a gender placeholder drawable is set over it.
					if(users.get(position-1).icon.small == null || users.get(position-1).icon.small.equals("")) {
						holder.icon.setImageResource(users.get(position-1).gender ? R.drawable.icon_male : R.drawable.icon_female);
					}
					// The listener is set on every bind so a recycled row never keeps another
					// row's target; it captures the final position and reads the list at click
					// time.
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							gotoTaHome(users.get(position-1));
						}
					});
					rt = convertView;
				}
				break;
			case TYPE_MESSAGE:
				if(isMember) {
					if(messages.size() == 0) {
						rt = initEmptyView(convertView);
						((TextView)rt).setText(princess_tip[head.cur_tab][message_loaded]);
					} else {
						ViewHolder holder = null;
						if(convertView == null) {
							holder = new ViewHolder();
							convertView = LinearLayout.inflate(mContext, R.layout.v3_inf_center_item_normal, null);
							holder.content = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_content);
							holder.icon = (EnhancedImageView) convertView.findViewById(R.id.v3_inf_center_item_normal_icon);
							holder.name = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_name);
							holder.school = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_school);
							holder.time = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_time);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						holder.name.setVisibility(View.VISIBLE);
						holder.content.setVisibility(View.VISIBLE);
						holder.school.setVisibility(View.GONE);
						holder.time.setVisibility(View.VISIBLE);
						Message message = messages.get(position-1);
						holder.time.setText(LmzApplication.getInstance().getDate(false, message.time));
						holder.name.setText(message.user_from.name);
						// Maps message.type to an action phrase; any type other than 14, 15, 11 or
						// 17 leaves the content line empty.
						String string = "";
						switch(message.type) {
						case 14:
							//投票
							string = "给您投了一票";
							break;
						case 15:
							//送礼
							string = "赠送了您礼物";
							break;
						case 11:
							//喜欢了您的视频
							string = "喜欢了您的视频";
							break;
						case 17:
							//评论了您的视频
							string = "评论了您的视频";
							break;
						}
						holder.content.setText(string);
						User user = message.user_from;
						// When the sender is the logged-in user returned by getUser_2, the icon
						// URL is taken from that app-level user object rather than from the
						// message's copy.
						if(user.uid == LmzApplication.getInstance().getUser_2().uid) {
							holder.icon.setImageSource(mImageFetcher, LmzApplication.getInstance().getUser_2().icon.middle,
									null, true, mContext.getResources().getDimensionPixelSize(user.is_event_member ? R.dimen.v3_25dp : R.dimen.v3_fans_icon_radius));
						} else {
							holder.icon.setImageSource(mImageFetcher, user.icon.middle,
									null, true, mContext.getResources().getDimensionPixelSize(user.is_event_member ? R.dimen.v3_25dp : R.dimen.v3_fans_icon_radius));
						}
						if(user.icon.small == null || user.icon.small.equals("")) {
							holder.icon.setImageResource(user.gender ? R.drawable.icon_male : R.drawable.icon_female);
						}
						convertView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								gotoTaHome(messages.get(position-1).user_from);
							}
						});
						rt = convertView;
					}
				} else {
					if(messages.size() == 0) {
						rt = initEmptyView(convertView);
						((TextView)rt).setText(fans_tip[head.cur_tab][message_loaded]);
					} else {
						ViewHolder holder = null;
						if(convertView == null) {
							holder = new ViewHolder();
							convertView = LinearLayout.inflate(mContext, R.layout.v3_inf_center_item_normal, null);
							holder.content = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_content);
							holder.icon = (EnhancedImageView) convertView.findViewById(R.id.v3_inf_center_item_normal_icon);
							holder.name = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_name);
							holder.school = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_school);
							holder.time = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_time);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						holder.content.setVisibility(View.VISIBLE);
						holder.school.setVisibility(View.GONE);
						holder.time.setVisibility(View.VISIBLE);
						holder.name.setVisibility(View.GONE);
						Message message = messages.get(position-1);
						holder.time.setText(LmzApplication.getInstance().getDate(false, message.time));
						// A missing recipient gives an empty name, so the text still builds.
						String to_name = message.user_to == null ? "" : message.user_to.name;
						// Example: with to_name "Ann" the text begins "我评论Ann的视频：", so "Ann"
						// occupies indices 3 to 6, which the second span below colors.
						String string = "我" + "评论" + to_name + "的视频：" + message.text;
						SpannableString sp = new SpannableString(string);
						ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.green));
						// Colors only the first character, the leading "我".
						sp.setSpan(span, 0, 1, 256);
						ForegroundColorSpan span2 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.green));
						// If user_to is null, the name part is empty and this span covers no
						// text.
						sp.setSpan(span2, 3, 3+to_name.length(), 256);
						holder.content.setText(sp);
						
						User user = message.user_to;
						/**
						 * user可能为空
						 */
						if(user != null) {
							if(user.uid == LmzApplication.getInstance().getUser_2().uid) {
								holder.icon.setImageSource(mImageFetcher, LmzApplication.getInstance().getUser_2().icon.middle,
										null, true, mContext.getResources().getDimensionPixelSize(user.is_event_member ? R.dimen.v3_25dp : R.dimen.v3_fans_icon_radius));
							} else {
								holder.icon.setImageSource(mImageFetcher, user.icon == null ? null : user.icon.middle,
										null, true, mContext.getResources().getDimensionPixelSize(user.is_event_member ? R.dimen.v3_25dp : R.dimen.v3_fans_icon_radius));
							}
							// Unlike the other tabs, this fallback checks the middle URL and also
							// handles a null icon object.
							if(user.icon == null || user.icon.middle == null || user.icon.middle.equals("")) {
								holder.icon.setImageResource(user.gender ? R.drawable.icon_male : R.drawable.icon_female);
							}
						}
						convertView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								gotoTaHome(messages.get(position-1).user_to);
							}
						});
						rt = convertView;
					}
				}
				break;
			case TYPE_GIFT:
				if(isMember) {
					if(gifts.size() == 0) {
						rt = initEmptyView(convertView);
						((TextView)rt).setText(princess_tip[head.cur_tab][gifts_loaded]);
					} else {
						ViewHolder holder = null;
						if(convertView == null) {
							holder = new ViewHolder();
							convertView = LinearLayout.inflate(mContext, R.layout.v3_inf_center_item_normal, null);
							holder.content = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_content);
							holder.icon = (EnhancedImageView) convertView.findViewById(R.id.v3_inf_center_item_normal_icon);
							holder.name = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_name);
							holder.school = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_school);
							holder.time = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_time);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						holder.name.setVisibility(View.GONE);
						holder.content.setVisibility(View.VISIBLE);
						holder.school.setVisibility(View.GONE);
						holder.time.setVisibility(View.VISIBLE);
						Message gift = gifts.get(position-1);
						// gift.price is shifted by 1001 to index the V3GiftAdapter arrays, so
						// price 1001 is index 0 and 1003 is index 2; the same index selects the
						// name, charm value and icon.
						String content = gift.user_from.name+"赠送的"+V3GiftAdapter.gift_name[gift.price-1001]+" 魅力值 +"+V3GiftAdapter.GIFT_CHARM[gift.price-1001];
						SpannableString sp = new SpannableString(content);
						ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.v3_rank_value));
						// Colors from " 魅力值" to the end, so the charm bonus stands out from the
						// sender and gift name.
						sp.setSpan(span, content.indexOf(" 魅力值"), content.length(), 256);
						holder.icon.setImageSource(mImageFetcher, null, null, true, 0);
						// The row icon is the local gift drawable, not a remote image.
						holder.icon.setImageDrawable(mContext.getResources().getDrawable(V3GiftAdapter.gift_icon[gift.price-1001]));
						holder.content.setText(sp);
						holder.time.setText(LmzApplication.getInstance().getDate(false, gift.time));
						convertView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								gotoTaHome(gifts.get(position-1).user_from);
							}
						});
						rt = convertView;
					}
				} else {
					if(gifts.size() == 0) {
						rt = initEmptyView(convertView);
						((TextView)rt).setText(fans_tip[head.cur_tab][gifts_loaded]);
					} else {
						ViewHolder holder = null;
						if(convertView == null) {
							holder = new ViewHolder();
							convertView = LinearLayout.inflate(mContext, R.layout.v3_inf_center_item_normal, null);
							holder.content = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_content);
							holder.icon = (EnhancedImageView) convertView.findViewById(R.id.v3_inf_center_item_normal_icon);
							holder.name = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_name);
							holder.school = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_school);
							holder.time = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_time);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						holder.name.setVisibility(View.GONE);
						holder.content.setVisibility(View.VISIBLE);
						holder.school.setVisibility(View.GONE);
						holder.time.setVisibility(View.VISIBLE);
						Message gift = gifts.get(position-1);
						// Same 1001 offset as the member branch, but the text names the recipient
						// and the price from GIFT_PRICE.
						String content = "赠送给"+gift.user_to.name+V3GiftAdapter.gift_name[gift.price-1001]+" 花费"+V3GiftAdapter.GIFT_PRICE[gift.price-1001];
						SpannableString sp = new SpannableString(content);
						ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.v3_rank_value));
						// Colors from " 花费" to the end, so the cost part stands out.
						sp.setSpan(span, content.indexOf(" 花费"), content.length(), 256);
						holder.icon.setImageSource(mImageFetcher, null, null, true, 0);
						holder.icon.setImageDrawable(mContext.getResources().getDrawable(V3GiftAdapter.gift_icon[gift.price-1001]));
						holder.content.setText(sp);
						holder.time.setText(LmzApplication.getInstance().getDate(false, gift.time));
						convertView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								gotoTaHome(gifts.get(position-1).user_to);
							}
						});
						rt = convertView;
					}
				}
				break;
			case TYPE_EVENT:
				if(isMember) {
					if(events.size() == 0) {
						rt = initEmptyView(convertView);
						((TextView)rt).setText(princess_tip[head.cur_tab][event_loaded]);
					} else {					
						ViewHolder holder = null;
						if(convertView == null) {
							holder = new ViewHolder();
							convertView = LinearLayout.inflate(mContext, R.layout.v3_inf_center_item_normal, null);
							holder.content = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_content);
							holder.icon = (EnhancedImageView) convertView.findViewById(R.id.v3_inf_center_item_normal_icon);
							holder.name = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_name);
							holder.school = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_school);
							holder.time = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_time);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						holder.school.setVisibility(View.GONE);
						holder.content.setVisibility(View.GONE);
						holder.name.setVisibility(View.VISIBLE);
						holder.time.setVisibility(View.VISIBLE);
						holder.name.setText(events.get(position-1).eventname);
						// The prefix "排名：" is 3 characters, so the span from 3 to the end colors
						// just the rank; for last_order 5 the text is "排名：5" and the span is 3 to
						// 4.
						String string = "排名：" + events.get(position-1).last_order;
						SpannableString sp = new SpannableString(string);
						ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.v3_rank_value));
						sp.setSpan(span, 3, string.length(), 256);
						holder.icon.setImageSource(mImageFetcher, events.get(position-1).banner,
								null, true, mContext.getResources().getDimensionPixelSize(R.dimen.v3_25dp));
						holder.time.setText(sp);
						// When a banner URL exists it is requested again with radius 0 after the
						// 25dp request above.
						if(events.get(position-1).banner != null) {
							holder.icon.setImageSource(mImageFetcher, events.get(position-1).banner, null, true, 0);
						}
						convertView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Clicking an event row opens match detail instead of a profile.
								gotoMatchDetail(events.get(position-1));
							}
						});
						rt = convertView;
					}					
				} else {
					if(vote_messages.size() == 0) {
						rt = initEmptyView(convertView);
						((TextView)rt).setText(fans_tip[head.cur_tab][event_loaded]);
					} else {
						ViewHolder holder = null;
						if(convertView == null) {
							holder = new ViewHolder();
							convertView = LinearLayout.inflate(mContext, R.layout.v3_inf_center_item_normal, null);
							holder.content = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_content);
							holder.icon = (EnhancedImageView) convertView.findViewById(R.id.v3_inf_center_item_normal_icon);
							holder.name = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_name);
							holder.school = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_school);
							holder.time = (TextView) convertView.findViewById(R.id.v3_inf_center_item_normal_time);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						holder.school.setVisibility(View.GONE);
						holder.content.setVisibility(View.VISIBLE);
						holder.time.setVisibility(View.VISIBLE);
						holder.name.setVisibility(View.GONE);
						Message message = vote_messages.get(position-1);
						final User user_to = message.user_to;
						/**
						 * user_to可能为空
						 */
						if(user_to != null) {
							// Falls back to a fixed event name when the recipient has no
							// event_inf, and uses an empty school name when school is null.
							String event_name = user_to.event_inf == null ? "中国校花大赛" : user_to.event_inf.event_name;
							String cour_name = "";
							if(user_to.school != null) {
								cour_name = user_to.school.school_name;
							}
							String event_and_cour = event_name + " " + cour_name;
							// The text is "我在" + event_and_cour + "活动中，为" + name + "投了一票". The
							// first span starts at 2, right after "我在". The second starts at
							// event_and_cour.length()+7, because 2 prefix characters plus 5
							// characters of "活动中，为" come before the name. Example: event_and_cour
							// of length 6 puts the name at 13.
							String string = "我" + "在"+event_and_cour+"活动中，" + "为" + user_to.name + "投了一票";
							SpannableString sp = new SpannableString(string);
							ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.green));
							sp.setSpan(span, 2, event_and_cour.length()+2, 256);
							ForegroundColorSpan span2 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.green));
							sp.setSpan(span2, event_and_cour.length()+7, event_and_cour.length()+7+user_to.name.length(), 256);
							holder.content.setText(sp);
							holder.time.setText(LmzApplication.getInstance().getDate(true, message.time));
							holder.icon.setImageSource(mImageFetcher, user_to.icon==null ? null : user_to.icon.middle
									, null, true, mContext.getResources().getDimensionPixelSize(R.dimen.v3_25dp));
						} else {
							// With no recipient only the content is cleared; the click below then
							// passes null, which gotoTaHome ignores.
							holder.content.setText("");
						}				
						convertView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								gotoTaHome(user_to);
							}
						});
						rt = convertView;
					}
				}
				break;
			}
		}
		return rt;
	}

	/**
	 * Does nothing when isFans is set, for a null user, or for the logged-in user's own uid.
	 * Otherwise it opens V3PrincessHomeActivity for event members or V3FansHomeActivity for
	 * others, passing the user under the "user" extra.
	 */
	protected void gotoTaHome(User user) {
		if(isFans) {
			
		} else {
			if(user != null) {	
				if(user.uid != LmzApplication.getInstance().getUser_2().uid) {
					Intent intent = new Intent();
					intent.setClass(mContext, user.is_event_member ? V3PrincessHomeActivity.class : V3FansHomeActivity.class);
					intent.putExtra("user", user);
					mContext.startActivity(intent);
				}
			}
		}
	}

	/**
	 * Converts a membership row into an Event holding id, name and poster, then opens
	 * V3NewMatchDetailActivity with it under the "event" extra; isFans suppresses this.
	 */
	protected void gotoMatchDetail(MemberInf memberInf) {
		if(isFans) {
			
		} else {
			Event event = new Event();
			event.event_id = memberInf.event_id;
			event.event_name = memberInf.eventname;
			event.event_posters = memberInf.banner;
			event.member_count = memberInf.event_id;
			Intent intent = new Intent();
			intent.setClass(mContext, V3NewMatchDetailActivity.class);
			intent.putExtra("event", event);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * 跳转到赛事详情界面
	 */
	private void gotoMatchDetail(Event event) {
		// Opens match detail for an existing Event under the "event" extra; like the other
		// navigation helpers, it does nothing while isFans is true.
		if(isFans) {
			
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, V3NewMatchDetailActivity.class);
			intent.putExtra("event", event);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Opens V3CommentActivity with the message under the "message" extra, unless isFans is true.
	 */
	private void gotoCommentActivity(Message message) {
		if(isFans) {
			
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, V3CommentActivity.class);
			intent.putExtra("message", message);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 设置为true时点击条目不跳转
	 */
	public void setIsFans(boolean b) {
		isFans = b;
	}

}
