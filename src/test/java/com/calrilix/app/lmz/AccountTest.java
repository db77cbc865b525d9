/*
 * Robolectric tests of the account screens against the server held by LmzTestRunner. Each test
 * registers new users through the app's request classes, logs one in by setting user and token on
 * LmzApplication, and builds activities with Robolectric. Loads are asynchronous, so tests poll
 * with TestUtil.waitFor and read what rows and dialogs show through TestUtil.texts. Credits are
 * read back from the server before and after each action to check what it changed.
 */
package com.calrilix.app.lmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calrilix.app.lmz.activity.AccountActivity;
import com.calrilix.app.lmz.activity.ContactShareActivity;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.OrdersHistoryActivity;
import com.calrilix.app.lmz.activity.RechargeWebViewActivity;
import com.calrilix.app.lmz.activity.V3AccountActivity;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.GetUserInfoRequest;
import com.calrilix.app.lmz.net.HttpAsyncRequest;
import com.calrilix.app.lmz.net.RechargePayRequest;
import com.calrilix.app.lmz.net.RegistResponse;
import com.calrilix.app.lmz.net.SendMessageRequest;
import com.calrilix.app.lmz.view.RechargeDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** My account with its gift tabs, check-in, recharge, order history, inviting contacts, V3 account. */
@RunWith(LmzTestRunner.class)
public class AccountTest {

	/**
	 * Random mobiles keep each test's accounts new, since the server keeps state between
	 * registrations.
	 */
	private static final Random RND = new Random();

	/** A user registered through the app's request classes (princess: girl with a school); last one registered is logged in. */
	private static class Acct {
		User user;
		/**
		 * raw is the text TestUtil kept from the registration response, handed to setUser with the
		 * user.
		 */
		String raw, token;

		/**
		 * Requests act as whoever logged in last, so call this before sending as another account.
		 */
		void login() {
			LmzApplication.getInstance().setUser(user, raw);
			LmzApplication.getInstance().setToken(token);
		}
	}

	private static String mobile() {
		// "13" plus a number in 100000000..999999999, which always gives 11 digits.
		return "13" + (100000000 + RND.nextInt(900000000));
	}

	/** Runs one of the app's requests; an error answer or no data fails the test. */
	private static <T> T call(HttpAsyncRequest<T> req) {
		T t = TestUtil.call(req);
		assertNotNull(t);
		return t;
	}

	private static Acct register(boolean princess) {
		String mobile = mobile();
		// The name is "u" plus the mobile from index 5 on; the two arguments after the password
		// both follow from princess.
		RegistResponse r = TestUtil.register(mobile, "u" + mobile.substring(5), "secret1", !princess, princess ? 1 : -1);
		Acct a = new Acct();
		a.user = r.user;
		// Read straight after register so it holds that call's response.
		a.raw = TestUtil.lastRaw;
		a.token = r.access_token;
		a.login();
		return a;
	}

	/**
	 * Sends one gift from the logged-in account to to, using to's uid as the room.
	 */
	private static void gift(User to, int giftId) {
		SendMessageRequest req = new SendMessageRequest();
		req.type = 15;
		req.uid_to = to.uid;
		req.room_id = to.uid;
		req.gift_type_id = giftId;
		req.gift_count = 1;
		call(req);
	}

	private static int credits(User u) {
		// Fetched from the server each time, so it shows credit changes the cached User does not.
		return call(new GetUserInfoRequest(u.uid)).user.credits;
	}

	/** Texts of list row i (after the list's headers), as the adapter draws it. */
	private static List<String> row(ListView lv, int i) {
		// A null convertView makes the adapter build a new row; the index skips header rows.
		return TestUtil.texts(lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv));
	}

	private static int rows(ListView lv) {
		// Counts data rows only, leaving out headers and footers.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// ---- my account and its tabs ----

	@Test
	public void accountShowsBalanceSpendingAndGiftTabs() {
		// me registers last and so sends its two gifts to the fan; then the fan logs in and gifts
		// back, and me logs in again.
		Acct fan = register(false);
		Acct me = register(true);
		gift(fan.user, 101);
		gift(fan.user, 1001); // V3 gifts are not listed by gift on the old account screen
		fan.login();
		gift(me.user, 102);
		gift(me.user, 1001);
		me.login();
		// Reloaded so balance and spending match the server after the gifts.
		me.user = call(new GetUserInfoRequest(me.user.uid)).user;
		LmzApplication.getInstance().setUser(me.user);
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.account_activity_listview);
		// The sent list loads asynchronously; the fan's name in row 0 means it has arrived.
		TestUtil.waitFor(() -> row(lv, 0).toString().contains(fan.user.name));
		List<String> shown = TestUtil.texts(a.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("账户余额：" + me.user.credits + "M币"));
		assertTrue(shown.contains("已经花费：" + me.user.wealth_point + "M币"));
		assertTrue(shown.contains("我的账户"));
		// The two gifts to the fan give a single row.
		assertEquals(1, rows(lv));
		View tabs = a.findViewById(R.id.account_activity_tab);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		GridView grid = (GridView) tabs.findViewById(R.id.friends_tab_bar_gridview);
		// Clicking the button in tab item 1 switches the list; its row has three texts once
		// loaded.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.friends_tab_item_button).performClick();
		TestUtil.waitFor(() -> row(lv, 0).size() == 3);
		assertEquals(List.of("送出2礼物，花费1200M币", fan.user.name, "1"), row(lv, 0));
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.friends_tab_item_button).performClick();
		// Tab 2 first shows a loading row; waiting for it to go avoids reading the placeholder.
		TestUtil.waitFor(() -> !row(lv, 0).contains("加载中..."));
		assertEquals(1, rows(lv));
		// Received gifts show as a grid inside the one row; only one of the two gifts received
		// appears there.
		GridView got = (GridView) lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.gift_receiver_view_gridview);
		assertEquals(1, got.getAdapter().getCount());
		assertEquals(List.of("豪华跑车", "1"), TestUtil.texts(got.getAdapter().getView(0, null, got)));
	}

	@Test
	public void fanSeesOnlySentTabWithEmptyTip() {
		// A non-princess account gets no tab bar and an empty sent list.
		register(false);
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.account_activity_listview);
		assertEquals(View.GONE, a.findViewById(R.id.account_activity_tab).getVisibility());
		TestUtil.waitFor(() -> row(lv, 0).equals(List.of("您还没有赠送礼物")));
	}

	// ---- check in ----

	private static RechargeDialog openRecharge(Activity a) {
		// The title's right button opens the recharge dialog, found as the latest dialog.
		a.findViewById(R.id.title_right_button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof RechargeDialog);
		return (RechargeDialog) d;
	}

	@Test
	public void checkInShowsStreakAndBonusOncePerDay() {
		Acct me = register(false);
		int before = credits(me.user);
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		RechargeDialog d = openRecharge(a);
		// The dialog shows the current balance.
		assertTrue(TestUtil.texts(d.getWindow().getDecorView()).contains(before + ""));
		d.findViewById(R.id.recharge_dialog_checkin).performClick();
		TestUtil.waitFor(() -> toast() != null);
		assertEquals("恭喜您已经连续签到1,本次签到获取10,下次签到获取20!", toast());
		// The credit gain matches the bonus named in the toast.
		assertEquals(before + 10, credits(me.user));
		d.findViewById(R.id.recharge_dialog_checkin).performClick();
		// The first toast stays latest until the second arrives, so the wait checks the text, not
		// just non-null.
		TestUtil.waitFor(() -> toast().startsWith("今天"));
		assertEquals("今天已经签到过了，明天再来吧", toast());
		// A refused check-in leaves credits unchanged.
		assertEquals(before + 10, credits(me.user));
	}

	// ---- recharge ----

	/** Where a browser ends after opening url (the stand-in payment page), and the page text. */
	private static String[] browse(String url) throws Exception {
		// HttpURLConnection follows redirects, so after reading, getURL gives the page the browser
		// would end on.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String[] { c.getURL().toString(), new String(in.readAllBytes(), "UTF-8") };
		}
	}

	@Test
	public void rechargeMakesAnUnpaidOrderUntilTheTestPaysIt() throws Exception {
		Acct me = register(false);
		int before = credits(me.user);
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		RechargeDialog d = openRecharge(a);
		ListView packs = (ListView) d.findViewById(R.id.recharge_dialog_listview);
		// The first pack; clicking its fee must start the payment screen with package id p10.
		assertEquals(List.of("1000", "10元", "1000魅币"), TestUtil.texts(packs.getAdapter().getView(0, null, packs)));
		packs.getAdapter().getView(0, null, packs).findViewById(R.id.fee).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(RechargeWebViewActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("p10", pay.getStringExtra("recharge_package_id"));
		RechargeWebViewActivity w = Robolectric.buildActivity(RechargeWebViewActivity.class, pay).setup().get();
		WebView web = (WebView) w.findViewById(R.id.recharge_webview_activity_webview);
		TestUtil.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		// Everything after "order_id=" (9 characters) is the order id, so it must be the URL's
		// last parameter.
		String order = url.substring(url.indexOf("order_id=") + 9);
		// unpaid: the page stays on the payment page, the screen stays open, nothing is credited
		String[] page = browse(url);
		assertTrue(page[1], page[1].contains("未支付"));
		// The WebViewClient is fed the page reached, as the WebView would be, so the activity
		// reacts to that URL.
		shadowOf(web).getWebViewClient().onPageStarted(web, page[0], null);
		assertFalse(w.isFinishing());
		assertEquals(before, credits(me.user));
		// After marking the order paid the same URL leads elsewhere, and the screen reports
		// success, returns RESULT_OK, closes and credits 1000.
		LmzTestRunner.SERVER.markOrderPaid(order);
		shadowOf(web).getWebViewClient().onPageStarted(web, browse(url)[0], null);
		assertEquals("充值成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
		assertTrue(w.isFinishing());
		assertEquals(before + 1000, credits(me.user));
	}

	@Test
	public void rechargeOfUnknownPackageShowsServerErrorAndBackCloses() {
		register(false);
		// An unknown package makes the screen close with the server's message.
		Intent i = new Intent().putExtra("recharge_package_id", "nope");
		RechargeWebViewActivity w = Robolectric.buildActivity(RechargeWebViewActivity.class, i).setup().get();
		TestUtil.waitFor(w::isFinishing);
		assertEquals("充值套餐不存在", toast());
		// The same intent with a valid package is reused to check the back button.
		w = Robolectric.buildActivity(RechargeWebViewActivity.class, i.putExtra("recharge_package_id", "p10")).setup().get();
		w.findViewById(R.id.recharge_webview_activity_back).performClick();
		assertTrue(w.isFinishing());
	}

	// ---- order history ----

	@Test
	public void ordersHistoryPagesPaidOrders() {
		Acct me = register(false);
		// 21 paid orders, the first p50 and the rest p10, fill one page of 20 and one more row.
		for (int i = 0; i < 21; i++) {
			LmzTestRunner.SERVER.markOrderPaid(call(new RechargePayRequest(i == 0 ? "p50" : "p10")).order_id + "");
		}
		call(new RechargePayRequest("p100")); // unpaid: not listed
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		a.findViewById(R.id.account_activity_record).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		OrdersHistoryActivity o = Robolectric.buildActivity(OrdersHistoryActivity.class, next).setup().get();
		ListView lv = (ListView) o.findViewById(R.id.orders_history_activity_listview);
		TestUtil.waitFor(() -> rows(lv) == 20);
		assertTrue(row(lv, 0).get(0).matches(me.user.name + " 于 .* 充值 1000M币"));
		ListAdapter ad = lv.getAdapter();
		// The last adapter position is the footer; clicking it loads the next page.
		ad.getView(ad.getCount() - 1, null, lv).performClick();
		TestUtil.waitFor(() -> rows(lv) == 21);
		// The first order placed appears last, so the list runs newest first.
		assertTrue(row(lv, 20).get(0).endsWith(" 充值 5500M币"));
	}

	@Test
	public void ordersHistoryShowsEmptyAndFailureTips() {
		register(false);
		OrdersHistoryActivity o = Robolectric.buildActivity(OrdersHistoryActivity.class).setup().get();
		ListView lv = (ListView) o.findViewById(R.id.orders_history_activity_listview);
		TestUtil.waitFor(() -> row(lv, 0).equals(List.of("您还没有充值记录")));
		// A token the server does not accept makes the next load fail and show the failure tip.
		LmzApplication.getInstance().setToken("expired");
		o = Robolectric.buildActivity(OrdersHistoryActivity.class).setup().get();
		ListView lv2 = (ListView) o.findViewById(R.id.orders_history_activity_listview);
		TestUtil.waitFor(() -> row(lv2, 0).equals(List.of("加载失败，请尝试刷新")));
	}

	// ---- invite phone contacts ----

	/** The phone's contacts: id, name and numbers. */
	private static void contacts(final Object[][] people) {
		// Each people row is id, name, then any numbers. A query on Phone.CONTENT_URI returns the
		// numbers of the contact whose id equals args[0]; any other URI lists every contact's id
		// and name.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
				boolean phones = uri.equals(Phone.CONTENT_URI);
				MatrixCursor c = new MatrixCursor(phones ? new String[] { Phone.NUMBER }
						: new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
				for (Object[] man : people) {
					for (int i = 2; phones && i < man.length; i++) {
						// args[0] is taken as the contact id the app asks numbers for.
						if (man[0].toString().equals(args[0])) {
							c.addRow(new Object[] { man[i] });
						}
					}
					if (!phones) {
						c.addRow(new Object[] { man[0], man[1] });
					}
				}
				return c;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues v) {
				return null;
			}

			public int delete(Uri uri, String s, String[] a) {
				return 0;
			}

			public int update(Uri uri, ContentValues v, String s, String[] a) {
				return 0;
			}
		});
	}

	@Test
	public void inviteTickedContacts() {
		Acct me = register(false);
		String m1 = mobile(), m2 = mobile();
		// Contact 1 has m1 written with a country code and dash plus a short number; contact 2 has
		// m2 as is.
		contacts(new Object[][] { { 1, "张三", "+86" + m1.substring(0, 3) + "-" + m1.substring(3), "12345" }, { 2, "李四", m2 } });
		int before = credits(me.user);
		ContactShareActivity c = Robolectric.buildActivity(ContactShareActivity.class).setup().get();
		ListView lv = (ListView) c.findViewById(R.id.contacts_share_activity_listview);
		TestUtil.waitFor(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		// Row 0 shows contact 2 with an invite button and its number.
		assertEquals(List.of("邀请", "李四", m2), TestUtil.texts(lv.getAdapter().getView(0, null, lv)));
		// Ticking row 1 through a new view relies on the adapter keeping the tick state.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.contact_item_button).performClick();
		c.findViewById(R.id.contacts_share_activity_button).performClick();
		TestUtil.waitFor(c::isFinishing);
		assertEquals("邀请成功", toast());
		// One invite gains 100 credits.
		assertEquals(before + 100, credits(me.user));
	}

	@Test
	public void inviteWithNoneTickedIsRefused() {
		register(false);
		contacts(new Object[][] { { 1, "王五", mobile() } });
		ContactShareActivity c = Robolectric.buildActivity(ContactShareActivity.class).setup().get();
		TestUtil.waitFor(() -> ((ListView) c.findViewById(R.id.contacts_share_activity_listview)).getAdapter() != null);
		// Sending with nothing ticked is refused with a toast and the screen stays open.
		c.findViewById(R.id.contacts_share_activity_button).performClick();
		assertEquals("亲，您要邀请谁呢?", toast());
		assertFalse(c.isFinishing());
	}

	// ---- V3 account ----

	@Test
	public void v3AccountOpensOnItsLayout() {
		// The V3 screen needs no login: its content holds one LinearLayout and it stays open.
		V3AccountActivity a = Robolectric.buildActivity(V3AccountActivity.class).setup().get();
		android.view.ViewGroup content = (android.view.ViewGroup) a.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		assertTrue(content.getChildAt(0) instanceof android.widget.LinearLayout);
		assertFalse(a.isFinishing());
	}
}
