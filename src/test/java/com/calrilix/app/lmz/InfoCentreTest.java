package com.calrilix.app.lmz;

import static com.calrilix.app.lmz.HomeTest.*;
import static com.calrilix.app.lmz.TestUtil.call;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.calrilix.app.lmz.activity.*;
import com.calrilix.app.lmz.data.Event;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.*;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;

/** The info centre in V3HomeActivity's drawer (the fans tab and contest list are in SocialTest). */
@RunWith(LmzTestRunner.class)
public class InfoCentreTest {

	static final int[] TABS = { R.id.v3_infcenter_head_tab1, R.id.v3_infcenter_head_tab2, R.id.v3_infcenter_head_tab3, R.id.v3_infcenter_head_tab4 };

	/** Opens the logged-in user's V3 home and its drawer (the info centre list). */
	static V3HomeActivity drawer() {
		V3HomeActivity home = Robolectric.buildActivity(V3HomeActivity.class).setup().get();
		// The left title button opens the drawer.
		click(home.getWindow().getDecorView(), R.id.title_left_button);
		return home;
	}

	static String texts(ListView list, int position) {
		return String.join("|", TestUtil.texts(row(list, position)));
	}

	/** Clicks a row and returns the screen it starts. */
	static Intent open(android.app.Activity a, ListView list, int position, Class<?> want) {
		assertTrue(row(list, position).performClick());
		Intent i = started(a);
		assertEquals(want.getName(), i.getComponent().getClassName());
		return i;
	}

	static void comment(Message v, String text) {
		SendMessageRequest c = new SendMessageRequest();
		c.type = 17;
		c.parent_mid = v.mid;
		c.text = text;
		call(c);
	}

	static void gift(Acct to) {
		SendMessageRequest g = new SendMessageRequest();
		g.type = 15;
		g.uid_to = to.user.uid;
		g.gift_type_id = 1003;
		g.gift_count = 1;
		call(g);
	}

	@Test
	public void princessSeesMessagesAndGiftsThatOpenTheSendersHomeAndHerContestsOpenTheirRanking() {
		Acct p = register("Star", true);
		Message v = video(p, "centre clip");
		Acct fan = use(register("Giver", false));
		comment(v, "nice");
		gift(p);
		use(p);
		V3HomeActivity home = drawer();
		ListView inf = (ListView) home.findViewById(R.id.v3_home_activity_inf_listview);
		click(row(inf, 0), TABS[1]);
		TestUtil.waitFor(() -> rows(inf) == 3); // the head, then newest first
		// The gift came after the comment, so it is listed first.
		assertTrue(texts(inf, 1).startsWith("赠送了您礼物|" + fan.user.name));
		assertTrue(texts(inf, 2).startsWith("评论了您的视频|" + fan.user.name));
		// Row 2 is the comment, and it opens its sender's home.
		assertEquals(fan.user.uid, ((User) open(home, inf, 2, V3FansHomeActivity.class).getSerializableExtra("user")).uid);
		use(fan);
		call(new SendGiftRequest(p.user.uid, 101)); // a first-generation gift is not on her V3 gifts tab
		use(p);
		click(row(inf, 0), TABS[2]);
		// Only the V3 gift is listed: the head plus one row.
		TestUtil.waitFor(() -> rows(inf) == 2 && texts(inf, 1).startsWith(fan.user.name + "赠送的巧克力礼盒 魅力值 +"));
		assertEquals(fan.user.uid, ((User) open(home, inf, 1, V3FansHomeActivity.class).getSerializableExtra("user")).uid);
		click(row(inf, 0), TABS[3]);
		// Waits until the first contest row is bound.
		TestUtil.waitFor(() -> rows(inf) > 1 && row(inf, 1).findViewById(R.id.v3_inf_center_item_normal_name) != null);
		String contest = str(row(inf, 1), R.id.v3_inf_center_item_normal_name);
		Event e = (Event) open(home, inf, 1, V3NewMatchDetailActivity.class).getSerializableExtra("event");
		assertEquals(contest, e.event_name);
	}

	@Test
	public void fanSeesFollowsCommentsGiftsSentAndVotesThatOpenThePrincessHome() {
		Acct p = register("Idol", true);
		Message v = video(p, "idol clip");
		use(register("Fanny", false));
		call(new FollowRequest(p.user.uid, false));
		comment(v, "so good");
		gift(p);
		call(new SendGiftRequest(p.user.uid, 1)); // first generation: not on the V3 gifts-sent tab
		call(new VoteRequest(1, p.user.uid));
		V3HomeActivity home = drawer();
		ListView inf = (ListView) home.findViewById(R.id.v3_home_activity_inf_listview);
		// One expected text per tab, in TABS order.
		String[] want = { p.user.name, "我评论" + p.user.name + "的视频：so good", "赠送给" + p.user.name, "为" + p.user.name + "投了一票" };
		for (int t = 0; t < 4; t++) {
			click(row(inf, 0), TABS[t]);
			String w = want[t]; // her follows also hold the accounts a new user follows by default
			TestUtil.waitFor(() -> rows(inf) >= 2 && texts(inf, 1).contains(w));
			Intent i = open(home, inf, 1, V3PrincessHomeActivity.class);
			assertEquals(p.user.uid, ((User) i.getSerializableExtra("user")).uid);
		}
	}

	/** Pulls the list down past its refresh header and lets go, as a finger on its first row moves: a little, then far. */
	static void pull(ListView list) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 120, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 700, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 700, 0));
	}

	/** Taps the load-more footer. */
	static void more(ListView list) {
		// The last adapter item is the load-more footer.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	@Test
	public void tabsPageOnThroughTheFooterAndPullToRefreshReloadsPageOne() {
		Acct p = register("Popular", true);
		Message v = video(p, "popular clip");
		Acct first = null;
		// 21 fans each follow and comment, one more than a page of 20.
		for (int i = 0; i < 21; i++) {
			Acct f = use(register("f", false));
			first = first == null ? f : first;
			call(new FollowRequest(p.user.uid, false));
			comment(v, "c" + i);
		}
		use(p);
		V3HomeActivity home = drawer();
		ListView inf = (ListView) home.findViewById(R.id.v3_home_activity_inf_listview);
		TestUtil.waitFor(() -> rows(inf) == 21); // the head and a page of 20
		more(inf);
		// The head and all 21.
		TestUtil.waitFor(() -> rows(inf) == 22);
		// the messages tab, first opened after a load-more, pages on from its own page 1
		click(row(inf, 0), TABS[1]);
		TestUtil.waitFor(() -> rows(inf) == 21);
		more(inf);
		String oldest = first.user.name;
		// Newest first, so the first fan's comment is the last row and appears only on page 2.
		TestUtil.waitFor(() -> rows(inf) == 22 && texts(inf, 21).contains(oldest));
		// a new comment shows on top after a pull, and the list is back to page 1
		Acct late = use(register("late", false));
		comment(v, "late one");
		use(p);
		pull(inf);
		// Back to the head and a page of 20, with the newest comment on top.
		TestUtil.waitFor(() -> rows(inf) == 21 && texts(inf, 1).contains(late.user.name));
		// a tab with nothing yet says so
		click(row(inf, 0), TABS[2]);
		// The empty tab shows one row holding only that message.
		TestUtil.waitFor(() -> "您还没有收到礼物".equals(texts(inf, 1)));
	}
}
