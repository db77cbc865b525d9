/*
 * Robolectric tests for the first-generation screens: the HomeActivity tab bar, the ranking tab,
 * the school tab with its banner, princess and trend lists, tag search, and the friends tab. Each
 * test registers fresh accounts through TestUtil.register and switches the acting account by
 * writing its user and token into LmzApplication, so later TestUtil.call requests and any screens
 * built afterwards act as that account. Tab screens are built separately with tabScreen and linked
 * to their HomeActivity. List rows are made by asking the unwrapped adapter for a new view.
 * Intents read through OldEntryTest.next are used to build the next screen or are checked for
 * their extras.
 */
package com.calrilix.app.lmz;

import static com.calrilix.app.lmz.TestUtil.call;
import static com.calrilix.app.lmz.OldEntryTest.click;
import static com.calrilix.app.lmz.OldEntryTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import com.calrilix.app.lmz.activity.AgreementActivity;
import com.calrilix.app.lmz.activity.FriendsSearchResultActivity;
import com.calrilix.app.lmz.activity.TagSearchActivity;
import com.calrilix.app.lmz.activity.TagSearchResultActivity;
import com.calrilix.app.lmz.activity.VoteForActivity;
import com.calrilix.app.lmz.adapter.SchoolPrincessAdapter;
import com.calrilix.app.lmz.adapter.TagSearchResultAdapter;
import com.calrilix.app.lmz.net.FollowRequest;
import com.calrilix.app.lmz.net.GetFollowRequest;
import com.calrilix.app.lmz.net.GetPrincessRequest;
import com.calrilix.app.lmz.view.IndexListView;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import org.robolectric.shadows.ShadowDialog;
import com.calrilix.app.lmz.activity.HomeActivity;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.LoginActivity;
import com.calrilix.app.lmz.activity.NewFriendsActivity;
import com.calrilix.app.lmz.activity.NormalUserRoomActivity;
import com.calrilix.app.lmz.activity.PrincessRoomActivity;
import com.calrilix.app.lmz.activity.RankingFragmentActivity;
import com.calrilix.app.lmz.activity.SchoolPrincessActivity;
import com.calrilix.app.lmz.activity.SettingActivity;
import com.calrilix.app.lmz.adapter.RankListAdapter;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.RegistResponse;
import com.calrilix.app.lmz.net.SendMessageRequest;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** The first generation: the old home tabs, school tab, tag search and friends. */
@RunWith(LmzTestRunner.class)
public class OldHomeTest {
	static final String PW = "pw123456";

	static String phone() {
		// %09d pads the draw to nine digits, so the result is always 11 digits; a draw of 42 gives
		// 13000000042.
		return "13" + String.format("%09d", new Random().nextInt(1000000000));
	}

	/** Registers through the app's requests; a woman with a school is a princess. */
	static RegistResponse newUser(String mobile, boolean male, int school) {
		// The display name is the prefix plus the last five digits of the phone, so names differ
		// along with the numbers.
		return TestUtil.register(mobile, "用户" + mobile.substring(6), PW, male, school);
	}

	static RegistResponse login(RegistResponse u) {
		// Switching accounts only rewrites the stored user and token; no login request is sent,
		// and the raw response string is left null.
		LmzApplication.getInstance().setUser(u.user, null);
		LmzApplication.getInstance().setToken(u.access_token);
		return u;
	}

	static Message send(int type, User to, String text, Integer gift, int count) {
		SendMessageRequest m = new SendMessageRequest();
		m.type = type;
		m.uid_to = to.uid;
		// The room id is set to the recipient's uid, so the message goes into that user's room.
		m.room_id = to.uid;
		m.text = text;
		m.gift_type_id = gift;
		m.gift_count = count;
		// Returns the Message the server sends back, typed by TestUtil.call.
		return call(m);
	}

	static HomeActivity home() {
		// Every home screen in these tests is built with the update extra set to true.
		return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("update", true)).setup().get();
	}

	/** The Intent of the current tab (Robolectric's TabHost records it but starts no tab activity). */
	static Intent tab(HomeActivity h) {
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(h.tabHost).getCurrentTabSpec())).getContentAsIntent();
	}

	/** Starts a tab's screen from its Intent, joined to HomeActivity as the TabHost would. */
	static <T extends android.app.Activity> T tabScreen(HomeActivity h, Class<T> c) {
		// The controller is built first so the parent can be set before setup runs the lifecycle,
		// which means the tab screen sees HomeActivity as its parent from onCreate on.
		org.robolectric.android.controller.ActivityController<T> ctl = Robolectric.buildActivity(c, tab(h));
		shadowOf(ctl.get()).setParent(h);
		return ctl.setup().get();
	}

	static BaseAdapter adapter(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Unwrapping the header adapter makes positions count data rows only, not header views.
		return (BaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	static View row(ListView lv, int position) {
		// Passes no convertView, so each call inflates a new row; it is not the row on screen, but
		// its click handlers come from the adapter and act the same.
		return adapter(lv).getView(position, null, lv);
	}

	/** Clicks the shown TextView with this text under root. */
	static boolean clickText(View root, String text) {
		// Matches on the exact full text. The result is performClick's, so it is true only when a
		// click listener handled the click.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root.performClick();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				// Depth-first search that stops at the first match that handled the click; a match
				// that returned false lets the search go on to later children.
				if (clickText(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A press and release: EnhancedImageView reports clicks from its touch events only. */
	static void tap(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		// Down and up share one timestamp and point (1,1), which is enough for a view that treats
		// a down followed by an up as a click.
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static TextView text(android.app.Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	static TextView text(View v, int id) {
		return (TextView) v.findViewById(id);
	}

	static User userExtra(android.app.Activity a) {
		// Reads the user extra from the Intent of the next started screen.
		return (User) next(a).getSerializableExtra("user");
	}

	@Test
	public void homeTabsOpenTheirScreensAndBadgeCountsNewMessages() {
		// A fan sends a message to a princess so her badge can be checked. The princess is logged
		// in last, so she is the account the home screen runs as.
		RegistResponse fan = newUser(phone(), true, -1);
		RegistResponse me = login(newUser(phone(), false, 1));
		HomeActivity h = home();
		assertEquals(HomeActivity.SCHOOL_QUEEN_INDEX, h.tabHost.getCurrentTab());
		assertEquals("校花驾到", text(h, R.id.title_text).getText().toString());
		assertEquals(SchoolPrincessActivity.class.getName(), tab(h).getComponent().getClassName());
		// The tab ids are paired by index with the screens below.
		int[] bar = { R.id.home_bottom_bar_first, R.id.home_bottom_bar_second, R.id.home_bottom_bar_fourth,
				R.id.home_bottom_bar_fifth };
		Class<?>[] screens = { RankingFragmentActivity.class, NewFriendsActivity.class, PrincessRoomActivity.class,
				SettingActivity.class };
		for (int i = 0; i < bar.length; i++) {
			click(h, bar[i]);
			assertEquals(screens[i].getName(), tab(h).getComponent().getClassName());
		}
		// The title shows the name of the last tab opened, the settings tab.
		assertEquals("设置", text(h, R.id.title_text).getText().toString());
		click(h, R.id.home_bottom_bar_first);
		// The first tab hides the title text and shows the switch buttons in its place.
		assertEquals(View.GONE, h.findViewById(R.id.title_text).getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(R.id.title_switch_buttobs).getVisibility());

		// The message is sent as the fan, and then the stored account switches back to the
		// princess before the badge is checked.
		login(fan);
		Message board = send(1, me.user, "你好", null, 0);
		login(me);
		click(h, R.id.home_bottom_bar_fourth);
		assertEquals(View.GONE, h.findViewById(R.id.title_news_count).getVisibility());
		// The message is saved locally before the news broadcast, and the badge then counts one
		// new message.
		Message.saveMessage(h, board);
		h.sendBroadcast(new Intent("news").putExtra("message", board));
		TestUtil.waitFor(() -> h.findViewById(R.id.title_news_count).getVisibility() == View.VISIBLE);
		assertEquals("1", text(h, R.id.title_news_count).getText().toString());
	}

	@Test
	public void homeOpenedWithAMessageShowsTheRankTab() {
		login(newUser(phone(), true, -1));
		// A message extra makes the home screen open on the rank tab instead of the school tab.
		Intent i = new Intent().putExtra("update", true).putExtra("message", new Message());
		HomeActivity h = Robolectric.buildActivity(HomeActivity.class, i).setup().get();
		assertEquals(HomeActivity.RANK_INDEX, h.tabHost.getCurrentTab());
		assertEquals(View.VISIBLE, h.findViewById(R.id.title_switch_buttobs).getVisibility());
		assertEquals(View.INVISIBLE, h.findViewById(R.id.title_right_button).getVisibility());
	}

	@Test
	public void fanGetsNormalRoomAndGuestIsSentToLogin() {
		User guest = new User();
		// uid -1 marks a guest; the test does not set a token.
		guest.uid = -1L;
		LmzApplication.getInstance().setUser(guest, null);
		HomeActivity g = home();
		click(g, R.id.home_bottom_bar_second);
		// The friends tab refuses guests with a toast, opens LoginActivity and finishes the home
		// screen.
		assertEquals("请登录后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(g).getComponent().getClassName());
		assertTrue(g.isFinishing());

		login(newUser(phone(), true, -1));
		HomeActivity h = home();
		click(h, R.id.home_bottom_bar_fourth);
		// For a fan, the fourth tab is the normal user room instead of the princess room that a
		// princess gets.
		assertEquals(NormalUserRoomActivity.class.getName(), tab(h).getComponent().getClassName());
	}

	@Test
	public void rankTabShowsCharmAndWealthByPeriod() {
		RegistResponse princess = newUser(phone(), false, 1);
		RegistResponse rich = login(newUser(phone(), true, -1));
		// The fan sends a gift to the princess, which puts her first by charm and the fan first by
		// wealth.
		send(15, princess.user, null, 103, 12);
		HomeActivity h = home();
		click(h, R.id.home_bottom_bar_first);
		RankingFragmentActivity r = tabScreen(h, RankingFragmentActivity.class);
		assertEquals(princess.user.uid, top(r));
		// the charm/wealth switch in HomeActivity's title turns the tab's ranking
		assertEquals(View.VISIBLE, h.findViewById(R.id.title_switch_buttobs).getVisibility());
		// The title switch belongs to HomeActivity but changes the ranking shown in the tab
		// screen, which works because tabScreen set HomeActivity as that screen's parent.
		click(h, R.id.switch_button_switcher_second);
		assertEquals(rich.user.uid, top(r));
		// The week, month and total buttons all keep the sender first, since the gift falls inside
		// every period.
		for (int id : new int[] { R.id.rank_sub_switchbutton_week, R.id.rank_sub_switchbutton_month,
				R.id.rank_sub_switchbutton_total }) {
			click(r, id);
			assertEquals(rich.user.uid, top(r));
		}
		click(h, R.id.switch_button_switcher_first);
		assertEquals(princess.user.uid, top(r));
	}

	/** Waits for the shown ranking and taps the first place on the podium; returns whose room opens. */
	private static long top(RankingFragmentActivity r) {
		TestUtil.waitFor(() -> true);
		ListView list = (ListView) r.findViewById(R.id.rank_list);
		// A new adapter can be installed when the ranking changes, so the adapter is looked up
		// again on each call.
		RankListAdapter a = (RankListAdapter) adapter(list);
		TestUtil.waitFor(() -> a.loaded == 1);
		// Tapped with touch events instead of performClick; the first podium spot sits in row 0.
		tap(row(list, 0).findViewById(R.id.rank_list_special_item_first));
		Intent room = next(r);
		// The uid comes from the user extra of the room screen the tap opened.
		return ((User) room.getSerializableExtra("user")).uid;
	}

	@Test
	public void schoolTabShowsBannersPrincessesAndTrends() {
		RegistResponse p = login(newUser(phone(), false, 1));
		// The princess posts a trend so it can be found in the trend list later.
		send(3, p.user, "新鲜事" + p.user.uid, null, 0);
		login(newUser(phone(), true, -1));
		HomeActivity h = home();
		SchoolPrincessActivity s = tabScreen(h, SchoolPrincessActivity.class);
		ListView list = ((IndexListView) s.findViewById(R.id.school_princess_activity_listview)).mListView;
		SchoolPrincessAdapter a = (SchoolPrincessAdapter) adapter(list);
		// Waits until the princess adapter has loaded its users.
		TestUtil.waitFor(() -> a.u_loaded == 1);
		View pager = row(list, 0).findViewById(R.id.home_banner_viewpager);
		// The condition clicks on every check, so it keeps retrying until a click is handled and a
		// screen has started, which covers banners that load after the list.
		TestUtil.waitFor(() -> pager.performClick() && shadowOf(s).peekNextStartedActivity() != null);
		Intent web = next(s);
		assertEquals(AgreementActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/files/banner_1.png"));

		// The first princess the server returns, fetched with the same paging as the list, fills
		// row 2, after the banner row and the search row.
		User first = call(new GetPrincessRequest(1, 50, null)).users.get(0);
		View princess = row(list, 2);
		assertEquals(first.name, text(princess, R.id.school_princess_item_name).getText().toString());
		princess.findViewById(R.id.school_princess_item_for_vote).performClick();
		assertEquals(VoteForActivity.class.getName(), next(s).getComponent().getClassName());
		princess.findViewById(R.id.school_princess_item_vote).performClick();
		assertEquals(first.uid, userExtra(s).uid);

		// The title's right button switches the list to trends and installs a different adapter.
		h.findViewById(R.id.title_right_button).performClick();
		BaseAdapter t = adapter(list);
		// t is read once, right after the click; the wait needs it to differ from the princess
		// adapter and to have more than one row.
		TestUtil.waitFor(() -> t.getCount() > 1 && t != a);
		View trend = row(list, 1);
		assertEquals("新鲜事" + p.user.uid, text(trend, R.id.school_princess_trend_item_detail).getText().toString());
		trend.findViewById(R.id.school_princess_trend_item_like).performClick();
		TestUtil.waitFor(() -> "赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// The row is built again, so it shows the like count after the server has accepted the
		// like.
		assertEquals("1", text(row(list, 1), R.id.school_princess_trend_item_like).getText().toString());
	}

	@Test
	public void schoolTabSendsGuestsToLogin() {
		User guest = new User();
		guest.uid = -1L;
		LmzApplication.getInstance().setUser(guest, null);
		SchoolPrincessActivity s = Robolectric.buildActivity(SchoolPrincessActivity.class).setup().get();
		ListView list = ((IndexListView) s.findViewById(R.id.school_princess_activity_listview)).mListView;
		// For a guest, the search button in row 1 shows a login toast, opens LoginActivity and
		// finishes the school screen.
		row(list, 1).findViewById(R.id.school_princess_search_button).performClick();
		assertEquals("请登陆后尝试", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(s).getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	@Test
	public void tagSearchFindsPrincessesWhoseRowsVoteCanvassAndOpenRooms() {
		// The princess is registered with school 2, so a school search for it should return
		// search_id 2.
		RegistResponse p = newUser(phone(), false, 2);
		login(newUser(phone(), true, -1));
		SchoolPrincessActivity s = Robolectric.buildActivity(SchoolPrincessActivity.class).setup().get();
		ListView list = ((IndexListView) s.findViewById(R.id.school_princess_activity_listview)).mListView;
		row(list, 1).findViewById(R.id.school_princess_search_button).performClick();
		TagSearchActivity t = Robolectric.buildActivity(TagSearchActivity.class, next(s)).setup().get();
		ViewPager pager = (ViewPager) t.findViewById(R.id.tag_search_activity_viewpager);
		TestUtil.waitFor(() -> pager.getAdapter().getCount() > 0);
		// clickText returns true only when a handler took the click, which is what the assertion
		// checks.
		assertTrue(clickText(t.findViewById(R.id.tag_search_activity_tab), "学校"));
		// Retried until the pager's pages contain a tab with the princess's school name.
		TestUtil.waitFor(() -> clickText(pager, p.user.school.school_name));
		Intent found = next(t);
		// The school search passes the school id as search_id and 1 as search_type.
		assertEquals(2, found.getIntExtra("search_id", 0));
		assertEquals(1, found.getIntExtra("search_type", 0));

		TagSearchResultActivity r = Robolectric.buildActivity(TagSearchResultActivity.class, found).setup().get();
		ListView rl = ((IndexListView) r.findViewById(R.id.tag_search_result_activity_listview)).mListView;
		TagSearchResultAdapter ra = (TagSearchResultAdapter) adapter(rl);
		TestUtil.waitFor(() -> ra.loaded == 1);
		View row = null;
		// The loop keeps the last row whose name matches, because other princesses from earlier
		// tests can share the results.
		for (int i = 0; i < ra.getCount(); i++) {
			if (p.user.name.equals(text(row(rl, i), R.id.school_princess_item_name).getText().toString())) {
				row = row(rl, i);
			}
		}
		row.findViewById(R.id.school_princess_item_vote).performClick();
		TestUtil.waitFor(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
		row.findViewById(R.id.school_princess_item_vote).performClick();
		// A second vote on the same day is refused with a once-per-day message.
		TestUtil.waitFor(() -> "投票失败:今天已经为TA投过票了，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));
		row.findViewById(R.id.school_princess_item_for_vote).performClick();
		assertEquals(VoteForActivity.class.getName(), next(r).getComponent().getClassName());
		// Clicking the row itself opens the princess room with her user in the extras.
		row.performClick();
		Intent room = next(r);
		assertEquals(PrincessRoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(p.user.uid, ((User) room.getSerializableExtra("user")).uid);

		// A search with no matches gives a single TextView row with a no-results message instead
		// of princess rows.
		TagSearchResultActivity none = Robolectric.buildActivity(TagSearchResultActivity.class,
				new Intent().putExtra("search_id", 5).putExtra("search_type", 2)).setup().get();
		ListView nl = ((IndexListView) none.findViewById(R.id.tag_search_result_activity_listview)).mListView;
		TestUtil.waitFor(() -> ((TagSearchResultAdapter) adapter(nl)).loaded == 1);
		assertEquals("很抱歉，没有搜索到相关校花", ((TextView) row(nl, 0)).getText().toString());
	}

	@Test
	public void friendsTabListsFollowsFansAndSearchFlipsFollow() throws InterruptedException {
		// The logged-in account follows the other princess, and a fan follows the logged-in
		// account, so each of the first two lists holds exactly one user.
		RegistResponse fan = newUser(phone(), true, -1), idol = newUser(phone(), false, 1);
		RegistResponse me = login(newUser(phone(), true, -1));
		call(new FollowRequest(idol.user.uid, false));
		login(fan);
		call(new FollowRequest(me.user.uid, false));
		login(me);
		HomeActivity h = home();
		click(h, R.id.home_bottom_bar_second);
		NewFriendsActivity n = tabScreen(h, NewFriendsActivity.class);
		ListView list = (ListView) n.findViewById(R.id.new_friends_activity_listview);
		// Placeholder rows are plain TextViews, so a ViewGroup row means real data has loaded.
		TestUtil.waitFor(() -> adapter(list).getCount() == 1 && row(list, 0) instanceof ViewGroup);
		assertEquals(idol.user.name, text(row(list, 0), R.id.new_freinds_activity_item_name).getText().toString());
		assertTrue(clickText(n.findViewById(R.id.new_friends_activity_tab), "我的粉丝"));
		TestUtil.waitFor(() -> row(list, 0) instanceof ViewGroup);
		assertEquals(fan.user.name, text(row(list, 0), R.id.new_freinds_activity_item_name).getText().toString());
		assertTrue(clickText(n.findViewById(R.id.new_friends_activity_tab), "推荐好友"));
		// The recommend tab opens a dialog; dismissing it shows a message that no account is
		// linked.
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "忽略"));
		assertEquals("您还没有绑定新浪微博", ((TextView) row(list, 0)).getText().toString());

		n.findViewById(R.id.new_friends_activity_search).performClick();
		// An empty search box is refused with a toast, and no search screen starts.
		assertEquals("请输入您要搜索的用户名", ShadowToast.getTextOfLatestToast());
		((EditText) n.findViewById(R.id.new_freinds_activity_search_content)).setText(fan.user.name);
		n.findViewById(R.id.new_friends_activity_search).performClick();
		Intent search = next(n);
		assertEquals(fan.user.name, search.getStringExtra("name"));
		FriendsSearchResultActivity f = Robolectric.buildActivity(FriendsSearchResultActivity.class, search).setup().get();
		ListView fl = (ListView) f.findViewById(R.id.friends_search_result_activity_listview);
		TestUtil.waitFor(() -> row(fl, 0) instanceof ViewGroup);
		row(fl, 0).findViewById(R.id.new_friends_activity_item_relation).performClick();
		TestUtil.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the follow, the relation button's background changes to the unfollow drawable.
		assertEquals(R.drawable.friends_unfollow_bg, shadowOf(row(fl, 0).findViewById(
				R.id.new_friends_activity_item_relation).getBackground()).getCreatedFromResId());
		// Following the fan brings the follow list to two: the princess and the fan.
		assertEquals(2, call(new GetFollowRequest(1, 50)).users.size());
		row(fl, 0).findViewById(R.id.new_friends_activity_item_relation).performClick();
		// Clicking again unfollows; the wait polls the server until the list is back to one.
		TestUtil.waitFor(() -> call(new GetFollowRequest(1, 50)).users.size() == 1);
		// back from the search, the lists are loaded anew, each user once
		shadowOf(n).receiveResult(search, android.app.Activity.RESULT_OK, null);
		// Lets the reloads that follow the result finish before the lists are counted.
		TestUtil.settle();
		assertTrue(clickText(n.findViewById(R.id.new_friends_activity_tab), "我关注的"));
		// After the reload, each list still counts one user, so the entries were replaced and not
		// added a second time.
		assertEquals(1, adapter(list).getCount());
		assertTrue(clickText(n.findViewById(R.id.new_friends_activity_tab), "我的粉丝"));
		assertEquals(1, adapter(list).getCount());
	}

	@Test
	public void constellationSearchFindsThePrincessesBornUnderIt() {
		login(newUser(phone(), true, -1));
		TagSearchActivity t = Robolectric.buildActivity(TagSearchActivity.class).setup().get();
		assertTrue(clickText(t.findViewById(R.id.tag_search_activity_tab), "星座"));
		// Retried until the constellation page has loaded its labels and one of them takes the
		// click.
		TestUtil.waitFor(() -> clickText(t.findViewById(R.id.tag_search_activity_viewpager), "白羊座"));
		TagSearchResultActivity r = Robolectric.buildActivity(TagSearchResultActivity.class, next(t)).setup().get();
		ListView rl = ((IndexListView) r.findViewById(R.id.tag_search_result_activity_listview)).mListView;
		TestUtil.waitFor(() -> ((TagSearchResultAdapter) adapter(rl)).loaded == 1);
		// The seed data has exactly one princess under this sign.
		assertEquals(1, adapter(rl).getCount());
		View row = row(rl, 0);
		assertTrue(TestUtil.texts(row).toString(), TestUtil.texts(row).contains("林晓雨")); // seed.json: born 1995-04-02
		row.performClick();
		// zodiac_sign is 1-based, so 1 maps to the first entry of CONSTELLATION.
		assertEquals("白羊座", com.calrilix.app.lmz.net.ConstantValue.CONSTELLATION[userExtra(r).zodiac_sign - 1]);
	}
}
