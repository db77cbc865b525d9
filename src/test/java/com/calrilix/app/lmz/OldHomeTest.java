package com.calrilix.app.lmz;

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
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetVeryCodeRequest;
import com.calrilix.app.lmz.net.HttpAsyncRequest;
import com.calrilix.app.lmz.net.RegistRequest;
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

/** Issue 14, jobs 3-6 and JOBS.md 32-34: the old home tabs, school tab, tag search and friends. */
@RunWith(LmzTestRunner.class)
public class OldHomeTest {
	static final String PW = "pw123456";

	static String phone() {
		return "13" + String.format("%09d", new Random().nextInt(1000000000));
	}

	/** Runs one of the app's requests and waits for its answer; an error fails the test. */
	@SuppressWarnings("unchecked")
	static <T> T call(HttpAsyncRequest<T> req) {
		Object[] box = new Object[2];
		req.execute(new ApiResultCallback<T>() {
			public void onSuccess(T data, String raw) {
				box[0] = data;
				box[1] = "ok";
			}

			public void onError(int code, String msg) {
				box[1] = "error " + msg;
			}
		});
		TestUtil.waitFor(() -> box[1] != null);
		assertEquals("ok", box[1]);
		return (T) box[0];
	}

	/** Registers through GetVeryCodeRequest + RegistRequest; a woman with a school is a princess. */
	static RegistResponse newUser(String mobile, boolean male, int school) {
		call(new GetVeryCodeRequest(mobile, true));
		return call(new RegistRequest(mobile, LmzTestRunner.SERVER.lastVerifyCode(mobile),
				"用户" + mobile.substring(6), PW, male ? 1 : 0, null, school));
	}

	static RegistResponse login(RegistResponse u) {
		LmzApplication.getInstance().setUser(u.user, null);
		LmzApplication.getInstance().setToken(u.access_token);
		return u;
	}

	static Message send(int type, User to, String text, Integer gift, int count) {
		SendMessageRequest m = new SendMessageRequest();
		m.type = type;
		m.uid_to = to.uid;
		m.room_id = to.uid;
		m.text = text;
		m.gift_type_id = gift;
		m.gift_count = count;
		return call(m);
	}

	static HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("update", true)).setup().get();
	}

	/** The Intent of the current tab (Robolectric's TabHost records it but starts no tab activity). */
	static Intent tab(HomeActivity h) {
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(h.tabHost).getCurrentTabSpec())).getContentAsIntent();
	}

	/** Starts a tab's screen from its Intent, joined to HomeActivity as the TabHost would. */
	static <T extends android.app.Activity> T tabScreen(HomeActivity h, Class<T> c) {
		org.robolectric.android.controller.ActivityController<T> ctl = Robolectric.buildActivity(c, tab(h));
		shadowOf(ctl.get()).setParent(h);
		return ctl.setup().get();
	}

	static BaseAdapter adapter(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return (BaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	static View row(ListView lv, int position) {
		return adapter(lv).getView(position, null, lv);
	}

	/** Clicks the shown TextView with this text under root. */
	static boolean clickText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root.performClick();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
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
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static TextView text(android.app.Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	@Test
	public void homeTabsOpenTheirScreensAndBadgeCountsNewMessages() {
		RegistResponse fan = newUser(phone(), true, -1);
		RegistResponse me = login(newUser(phone(), false, 1));
		HomeActivity h = home();
		assertEquals(HomeActivity.SCHOOL_QUEEN_INDEX, h.tabHost.getCurrentTab());
		assertEquals("校花驾到", text(h, R.id.title_text).getText().toString());
		assertEquals(SchoolPrincessActivity.class.getName(), tab(h).getComponent().getClassName());
		int[] bar = { R.id.home_bottom_bar_first, R.id.home_bottom_bar_second, R.id.home_bottom_bar_fourth,
				R.id.home_bottom_bar_fifth };
		Class<?>[] screens = { RankingFragmentActivity.class, NewFriendsActivity.class, PrincessRoomActivity.class,
				SettingActivity.class };
		for (int i = 0; i < bar.length; i++) {
			click(h, bar[i]);
			assertEquals(screens[i].getName(), tab(h).getComponent().getClassName());
		}
		assertEquals("设置", text(h, R.id.title_text).getText().toString());
		click(h, R.id.home_bottom_bar_first);
		assertEquals(View.GONE, h.findViewById(R.id.title_text).getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(R.id.title_switch_buttobs).getVisibility());

		login(fan);
		Message board = send(1, me.user, "你好", null, 0);
		login(me);
		click(h, R.id.home_bottom_bar_fourth);
		assertEquals(View.GONE, h.findViewById(R.id.title_news_count).getVisibility());
		Message.saveMessage(h, board);
		h.sendBroadcast(new Intent("news").putExtra("message", board));
		TestUtil.waitFor(() -> h.findViewById(R.id.title_news_count).getVisibility() == View.VISIBLE);
		assertEquals("1", text(h, R.id.title_news_count).getText().toString());
	}

	@Test
	public void fanGetsNormalRoomAndGuestIsSentToLogin() {
		User guest = new User();
		guest.uid = -1L;
		LmzApplication.getInstance().setUser(guest, null);
		HomeActivity g = home();
		click(g, R.id.home_bottom_bar_second);
		assertEquals("请登录后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(g).getComponent().getClassName());
		assertTrue(g.isFinishing());

		login(newUser(phone(), true, -1));
		HomeActivity h = home();
		click(h, R.id.home_bottom_bar_fourth);
		assertEquals(NormalUserRoomActivity.class.getName(), tab(h).getComponent().getClassName());
	}

	@Test
	public void rankTabShowsCharmAndWealthByPeriod() {
		RegistResponse princess = newUser(phone(), false, 1);
		RegistResponse rich = login(newUser(phone(), true, -1));
		send(15, princess.user, null, 103, 12);
		HomeActivity h = home();
		click(h, R.id.home_bottom_bar_first);
		RankingFragmentActivity r = tabScreen(h, RankingFragmentActivity.class);
		assertEquals(princess.user.uid, top(r));
		click(r, R.id.ranking_fragment_activity_rich);
		assertEquals(rich.user.uid, top(r));
		for (int id : new int[] { R.id.rank_sub_switchbutton_week, R.id.rank_sub_switchbutton_month,
				R.id.rank_sub_switchbutton_total }) {
			click(r, id);
			assertEquals(rich.user.uid, top(r));
		}
		click(r, R.id.ranking_fragment_activity_charm);
		assertEquals(princess.user.uid, top(r));
	}

	/** Waits for the shown ranking and taps the first place on the podium; returns whose room opens. */
	private static long top(RankingFragmentActivity r) {
		TestUtil.waitFor(() -> true);
		ListView list = (ListView) r.findViewById(R.id.rank_list);
		RankListAdapter a = (RankListAdapter) adapter(list);
		TestUtil.waitFor(() -> a.loaded == 1);
		tap(row(list, 0).findViewById(R.id.rank_list_special_item_first));
		Intent room = next(r);
		return ((User) room.getSerializableExtra("user")).uid;
	}
}
