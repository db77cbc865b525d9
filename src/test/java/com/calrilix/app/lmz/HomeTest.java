/*
 * Drives the V3 home screens end to end under Robolectric, against the server the runner starts.
 * Accounts are registered through the app's own requests and logged in by writing them into
 * LmzApplication. Each gets videos, follows, comments, gifts or votes before a screen is built.
 * Each test waits with TestUtil.waitFor until a list holds the expected rows, builds fresh rows
 * with row, and presses their views with click. It then follows the Intent each press starts into
 * the next activity. InfoCentreTest imports the static helpers, and use must come before any
 * request or screen meant to act as that account.
 */
package com.calrilix.app.lmz;

import static com.calrilix.app.lmz.TestUtil.call;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.calrilix.app.lmz.activity.*;
import com.calrilix.app.lmz.adapter.V3TotalRankAdapter;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/** The V3 home, its tabs, contests, search and homes. Also holds the helpers SocialTest uses. */
@RunWith(LmzTestRunner.class)
public class HomeTest {

	/**
	 * Gives each account a different phone number and name suffix, since the runner's server
	 * outlives every single test and each register call needs values not used before.
	 */
	static final Random RND = new Random();

	/** A registered account: the app's user, token and raw register answer. */
	static class Acct {
		User user;
		/**
		 * raw is the register answer as TestUtil recorded it; use hands it to setUser together
		 * with user.
		 */
		String token, raw;
	}

	/** Registers through the app's requests; a princess is a girl of school 1. */
	static Acct register(String name, boolean princess) {
		// Gives "139" followed by eight digits: nextInt(89999999) yields 0 to 89999998, so the
		// tail runs from 10000000 to 99999998.
		String mobile = "139" + (10000000 + RND.nextInt(89999999));
		// Appends up to five random digits to the name; the last two arguments carry the princess
		// choice, once inverted as a flag and once as school 1 versus -1.
		RegistResponse r = TestUtil.register(mobile, name + RND.nextInt(100000), "pw1234", !princess, princess ? 1 : -1);
		Acct a = new Acct();
		a.user = r.user;
		a.token = r.access_token;
		// Copied straight after register, so the value kept is the one this call left in
		// TestUtil.lastRaw.
		a.raw = TestUtil.lastRaw;
		return a;
	}

	/** Logs in the way the app stores a login. */
	static Acct use(Acct a) {
		LmzApplication.getInstance().setUser(a.user, a.raw);
		LmzApplication.getInstance().setToken(a.token);
		return a;
	}

	/** Posts a video (type 16) as a. */
	static Message video(Acct a, String text) {
		// Logs in as a first, so the server records the message as posted by that account.
		use(a);
		SendMessageRequest s = new SendMessageRequest();
		s.type = 16;
		s.text = text;
		// The video body is just the text's bytes, and its size field is taken from the same array
		// so the two agree.
		s.sound_data = ("video of " + text).getBytes();
		s.sound_data_size = s.sound_data.length;
		s.sound_length = 5;
		return call(s);
	}

	/** A fresh row of a list (position counted after the headers), bound with its listeners. */
	static View row(ListView list, int position) {
		// Header views come first in the wrapped adapter, so position 0 is the first data row; a
		// null convertView forces a new view instead of reusing one on screen.
		return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
	}

	/**
	 * Counts data rows only: an adapter of 22 items with one header and one footer gives 20.
	 */
	static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static void click(View root, int id) {
		View v = root.findViewById(id);
		if (!v.performClick()) { // EnhancedImageView reports its clicks from touch events
			assertTrue(v instanceof com.calrilix.app.lmz.view.EnhancedImageView);
			// A single ACTION_UP event is enough for that view to report the click.
			v.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		}
		// A condition that is already true makes this a settle step, so the click's queued work
		// gets a chance to run before the caller checks anything.
		TestUtil.waitFor(() -> true);
	}

	@Test
	public void rankBoardLoadsPagesAndPlaysTheTopVideo() throws Exception {
		Acct p = register("rank", true);
		// 21 videos are one more than the first page of 20, so a second page exists for the footer
		// to load.
		for (int i = 0; i < 21; i++) {
			video(p, "clip" + i);
		}
		use(register("fan", false));
		V3HomeActivity home = Robolectric.buildActivity(V3HomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.v3_home_activity_viewpager);
		// The pager opens on index 1, the page holding the rank board list.
		assertEquals(1, pager.getCurrentItem());
		ListView list = (ListView) home.findViewById(R.id.total_rank_listview);
		TestUtil.waitFor(() -> rows(list) == 20);
		// the footer loads page 2
		ListAdapter a = list.getAdapter();
		// The footer is the adapter's last item, after every data row.
		a.getView(a.getCount() - 1, null, list).performClick();
		TestUtil.waitFor(() -> rows(list) > 20);
		// the first card downloads its video from the server and plays it
		View card = row(list, 0);
		click(card, R.id.textureview_img);
		Intent play = null;
		// Polls up to 200 times, 20 ms apart, because the play screen is only started once the
		// download has finished.
		for (int i = 0; i < 200 && play == null; i++) {
			TestUtil.waitFor(() -> true);
			play = shadowOf(home).getNextStartedActivity();
			Thread.sleep(20);
		}
		assertEquals(V3PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		// The path extra must name a file with bytes in it, which shows the download was written.
		assertTrue(new java.io.File(play.getStringExtra("path")).length() > 0);
		// above the first card, the list's header shows only its search box until the user pulls
		View header = list.getChildAt(0);
		// The header is exactly as tall as its second child, the search box, so the pull part
		// above it is collapsed.
		assertEquals(((android.view.ViewGroup) header).getChildAt(1).getHeight(), header.getHeight());
		// dragged up until a card's top meets the list's top and let go, that card plays
		int distance = list.getChildAt(1).getBottom() + list.getDividerHeight() - list.getChildAt(0).getTop();
		// The down event sits five pixels above the bottom; the touch slop is subtracted in
		// advance so that, once the list starts scrolling, it moves by exactly distance.
		int y = list.getHeight() - 5 - android.view.ViewConfiguration.get(home).getScaledTouchSlop();
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, list.getHeight() - 5, 0));
		for (int step; distance > 0; distance -= step) { // a list scrolls less than its height per move
			// With a distance of 250 the moves are 100, 100 and 50.
			step = Math.min(distance, 100);
			y -= step;
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t += 50, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		assertEquals(0, list.getChildAt(0).getTop());
		int onTop = list.getFirstVisiblePosition();
		// A move to the same point a second later holds the finger still, so the up event carries
		// no fling speed.
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t += 1000, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, y, 0));
		// getCurplay holds a data index, so the first visible adapter position minus the header
		// count is the card that should be playing.
		assertEquals(onTop - list.getHeaderViewsCount(),
				((V3TotalRankAdapter) ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter()).getCurplay());
	}

	/** Waits for the activity to start another screen and returns its Intent. */
	static Intent started(android.app.Activity a) {
		Intent[] out = new Intent[1];
		// The lambda writes into a one-element array because it cannot assign a local;
		// getNextStartedActivity removes the Intent it returns, so it is kept on the first
		// non-null read.
		TestUtil.waitFor(() -> (out[0] = shadowOf(a).getNextStartedActivity()) != null);
		return out[0];
	}

	static View text(View root, int id) {
		return root.findViewById(id);
	}

	static String str(View root, int id) {
		View v = root.findViewById(id);
		// An absent view gives an empty string, so waits can compare safely before a row is bound.
		return v == null ? "" : ((android.widget.TextView) v).getText().toString();
	}

	@Test
	public void feedTabShowsFollowedVideosOrMyOwnAndOpensComments() {
		Acct p = register("feed", true);
		Message v = video(p, "my dance " + RND.nextInt());
		Acct fan = use(register("fan", false));
		// The fan follows the princess so that her video reaches the follow feed.
		call(new FollowRequest(p.user.uid, false));
		V3HomeActivity home = Robolectric.buildActivity(V3HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.v3_myfollows_feed_ft_listview);
		TestUtil.waitFor(() -> rows(list) == 1 && str(row(list, 0), R.id.v3_total_rank_item_text).equals(v.text));
		click(row(list, 0), R.id.v3_total_rank_item_comment_container);
		Intent i = started(home);
		assertEquals(V3CommentActivity.class.getName(), i.getComponent().getClassName());
		// The comment screen gets the whole Message as a serializable extra, and mid identifies
		// the video.
		assertEquals(v.mid, ((Message) i.getSerializableExtra("message")).mid);
		// the princess sees her own progress, two videos a row, under her header
		use(p);
		V3HomeActivity mine = Robolectric.buildActivity(V3HomeActivity.class).setup().get();
		ListView own = (ListView) mine.findViewById(R.id.my_home_listview);
		// Row 0 is her header and row 1 the first pair of videos.
		TestUtil.waitFor(() -> rows(own) == 2 && row(own, 1).findViewById(R.id.my_home_feed_image1) != null);
		click(row(own, 1), R.id.my_home_feed_image1);
		assertEquals(v.mid, ((Message) started(mine).getSerializableExtra("message")).mid);
	}

	@Test
	public void contestTabOpensRankingWhereAVoteCountsOnce() {
		register("star", true);
		use(register("voter", false));
		V3HomeActivity home = Robolectric.buildActivity(V3HomeActivity.class).setup().get();
		ListView events = (ListView) home.findViewById(R.id.school_match_ft_listview);
		// The contest list should hold two rows, the first with a join button.
		TestUtil.waitFor(() -> rows(events) == 2 && row(events, 0).findViewById(R.id.school_match_item_joinin) != null);
		click(row(events, 0), R.id.school_match_item_joinin);
		Intent i = started(home);
		assertEquals(V3NewMatchDetailActivity.class.getName(), i.getComponent().getClassName());
		V3NewMatchDetailActivity detail = Robolectric.buildActivity(V3NewMatchDetailActivity.class, i).setup().get();
		ListView rank = (ListView) detail.findViewById(R.id.v3_new_match_detail_activity_listview);
		// Row 0 of the ranking is not a voting row; row 1 is the first entry with a vote button.
		TestUtil.waitFor(() -> rows(rank) > 1 && row(rank, 1).findViewById(R.id.v3_new_match_detail_item_vote) != null);
		View top = row(rank, 1);
		String name = str(top, R.id.v3_new_match_detail_item_name);
		// Strips the label prefix to leave the count, so a label ending in 12 gives 12.
		int score = Integer.parseInt(str(top, R.id.v3_new_match_detail_item_vote_count).replace("当前票数", ""));
		click(top, R.id.v3_new_match_detail_item_vote);
		TestUtil.waitFor(() -> ShadowToast.getLatestToast() != null);
		View toast = ShadowToast.getLatestToast().getView();
		// The vote toast is the app's own V3VoteTost view, which carries the voted name.
		assertTrue(toast instanceof com.calrilix.app.lmz.view.V3VoteTost);
		assertEquals(name, str(toast, R.id.v3_vote_toast_name));
		// A freshly built row 1 shows the adapter's data now holds the count raised by one.
		assertEquals("当前票数" + (score + 1), str(row(rank, 1), R.id.v3_new_match_detail_item_vote_count));
		// a second vote today is refused by the server
		click(row(rank, 1), R.id.v3_new_match_detail_item_vote);
		TestUtil.waitFor(() -> "今天已经为TA投过票了，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void guestContestAsksToLogIn() {
		V3LoginActivity login = Robolectric.buildActivity(V3LoginActivity.class).setup().get();
		ListView events = (ListView) login.findViewById(R.id.school_match_ft_listview);
		TestUtil.waitFor(() -> rows(events) == 2 && row(events, 0).findViewById(R.id.school_match_item_joinin) != null);
		// A guest tapping join on the login screen's contest list gets a toast rather than the
		// ranking.
		click(row(events, 0), R.id.school_match_item_joinin);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	/** Types into the search box an XListView shows in its header, under the pull part, and presses its button. */
	static void search(ListView list, String words) {
		// Adapter item 0 is the header; its child 1 is the search box, whose child 0 is the text
		// field and child 1 the button.
		android.view.ViewGroup box = (android.view.ViewGroup) ((android.view.ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1);
		((android.widget.EditText) box.getChildAt(0)).setText(words);
		box.getChildAt(1).performClick();
	}

	static Intent open(Class<?> c, String key, java.io.Serializable value) {
		// Extras go in as Serializable, the form in which the activities read them back.
		return new Intent(LmzApplication.getInstance(), c).putExtra(key, value);
	}

	@Test
	public void searchFindsAPrincessWhoseHomeListsHerVideosAndFollows() {
		Acct p = register("Seek", true);
		Message v = video(p, "home clip " + RND.nextInt());
		Acct fan = use(register("fan", false));
		V3HomeActivity home = Robolectric.buildActivity(V3HomeActivity.class).setup().get();
		search((ListView) home.findViewById(R.id.total_rank_listview), p.user.name);
		Intent i = started(home);
		// The search screen receives the typed words under the key_words extra.
		assertEquals(p.user.name, i.getStringExtra("key_words"));
		V3SearchActivity found = Robolectric.buildActivity(V3SearchActivity.class, i).setup().get();
		ListView list = (ListView) found.findViewById(R.id.v3_search_activity_listview);
		TestUtil.waitFor(() -> rows(list) == 1 && row(list, 0).findViewById(R.id.v3_search_result_item_name) != null);
		assertEquals(p.user.name, str(row(list, 0), R.id.v3_search_result_item_name));
		// The whole result row is clickable, not just a view inside it.
		assertTrue(row(list, 0).performClick());
		i = started(found);
		assertEquals(V3PrincessHomeActivity.class.getName(), i.getComponent().getClassName());
		V3PrincessHomeActivity ph = Robolectric.buildActivity(V3PrincessHomeActivity.class, i).setup().get();
		ListView feed = (ListView) ph.findViewById(R.id.v3_princess_home_activity_listview);
		// Row 0 is the princess header and row 1 her video.
		TestUtil.waitFor(() -> rows(feed) == 2 && row(feed, 1).findViewById(R.id.v3_princess_room_item_text) != null);
		assertEquals(v.text, str(row(feed, 1), R.id.v3_princess_room_item_text));
		// the header's follow button flips, and the server counts her new fan
		View head = row(feed, 0);
		assertEquals("关注", str(head, R.id.v3_princess_room_header_follow));
		click(head, R.id.v3_princess_room_header_follow);
		TestUtil.waitFor(() -> "取消关注".equals(str(head, R.id.v3_princess_room_header_follow)));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// fans asks the server, not the screen, so this checks the follow really reached it.
		assertEquals(1, fans(p));
		click(head, R.id.v3_princess_room_header_follow);
		TestUtil.waitFor(() -> "关注".equals(str(head, R.id.v3_princess_room_header_follow)));
		assertEquals(0, fans(p));
	}

	static int fans(Acct a) {
		// uid is boxed to Long before it is handed to GetUserInfoRequest.
		return call(new GetUserInfoRequest((Long) a.user.uid)).user.fans_count;
	}

	@Test
	public void fanProfileShowsHerFollowsCommentsGiftsAndVotes() {
		Acct p = register("Idol", true);
		Message v = video(p, "idol clip");
		Acct fan = use(register("Fanny", false));
		// The fan follows, comments with type 17 on the video's mid, sends one gift of type 15 and
		// votes, leaving one record for each profile tab.
		call(new FollowRequest(p.user.uid, false));
		SendMessageRequest c = new SendMessageRequest();
		c.type = 17;
		c.parent_mid = v.mid;
		c.text = "so good";
		call(c);
		SendMessageRequest g = new SendMessageRequest();
		g.type = 15;
		g.uid_to = p.user.uid;
		g.gift_type_id = 1003;
		g.gift_count = 1;
		call(g);
		call(new VoteRequest(1, p.user.uid));
		// A third account opens the fan's profile, so the screen shows another user's home.
		use(register("other", false));
		V3FansHomeActivity fh = Robolectric.buildActivity(V3FansHomeActivity.class, open(V3FansHomeActivity.class, "user", fan.user)).setup().get();
		ListView list = (ListView) fh.findViewById(R.id.v3_fans_home_activity_listview);
		// Tab 0 is where the list starts, so it is never clicked and its zero entry is not used.
		int[] tabs = { 0, R.id.v3_infcenter_head_tab2, R.id.v3_infcenter_head_tab3, R.id.v3_infcenter_head_tab4 };
		String[] want = { p.user.name, "我评论" + p.user.name + "的视频：so good", "赠送给" + p.user.name, p.user.name };
		for (int t = 0; t < 4; t++) {
			if (t > 0) {
				click(row(list, 0), tabs[t]);
			}
			String w = want[t];
			// Each tab should show one data row whose texts, joined with "|", contain the expected
			// piece.
			TestUtil.waitFor(() -> rows(list) == 2 && String.join("|", TestUtil.texts(row(list, 1))).contains(w));
		}
	}
}
