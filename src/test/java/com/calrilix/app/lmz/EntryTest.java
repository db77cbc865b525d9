/*
 * Robolectric tests that drive the login screen, the password reset screen and the OAuth web
 * sign-in against the test runner's server, and check which screen starts next, which toast
 * appears and what LmzApplication stores. The helper call runs any HttpAsyncRequest through its
 * callback and blocks until a result arrives. signUp chains a verification-code request and a
 * registration to create a fresh account that is already logged in. Each test sets the stored user
 * and token before it builds V3LoginActivity, because that screen decides where to go as soon as
 * setup runs. Waiting is done with TestUtil.waitFor on toasts, popups and started activities.
 */
package com.calrilix.app.lmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrilix.app.lmz.activity.AuthActivity;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.ResetPswActivity;
import com.calrilix.app.lmz.activity.V3HomeActivity;
import com.calrilix.app.lmz.activity.V3LoginActivity;
import com.calrilix.app.lmz.activity.V3RegistActivity;
import com.calrilix.app.lmz.activity.V3SetHeadActivity;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetVeryCodeRequest;
import com.calrilix.app.lmz.net.HttpAsyncRequest;
import com.calrilix.app.lmz.net.LoginRequest;
import com.calrilix.app.lmz.net.LoginResponse;
import com.calrilix.app.lmz.net.RegistRequest;
import com.calrilix.app.lmz.net.RegistResponse;

/** Opening the app, logging in (phone and password, Sina), forgot password. Helpers shared with RegistTest. */
@RunWith(LmzTestRunner.class)
public class EntryTest {

	/**
	 * One shared generator, so every test gets its own numbers and accounts without reseeding.
	 */
	static final Random RND = new Random();

	static String newPhone() {
		// nextInt(900000000) plus 100000000 always has nine digits, so the number is always 11
		// digits starting with 13; for example, a draw of 0 gives 13100000000.
		return "13" + (100000000 + RND.nextInt(900000000));
	}

	/** Sends a request the app's way and waits: the response, or the error message as a String. */
	static Object call(HttpAsyncRequest<?> req, String[] raw) {
		// A one-slot array lets the anonymous callback write a result that the waiting lambda and
		// the return can read.
		Object[] out = new Object[1];
		((HttpAsyncRequest<Object>) req).execute(new ApiResultCallback<Object>() {
			public void onSuccess(Object data, String result) {
				// A null payload is stored as "" so the wait below still ends when a request
				// succeeds with no data.
				out[0] = data == null ? "" : data;
				// The raw result string goes back through the caller's array only when one is
				// passed; signUp needs it to store the user as the app does.
				if (raw != null) raw[0] = result;
			}
			public void onError(int code, String msg) {
				// On failure the slot holds the error message, so callers tell the two outcomes
				// apart by type: a response object or a String.
				out[0] = msg;
			}
		});
		// Blocks until either callback has filled the slot.
		TestUtil.waitFor(() -> out[0] != null);
		return out[0];
	}

	/** Signs up through GetVeryCode + Regist (fan or princess) and stores the login like V3RegistActivity. */
	static RegistResponse signUp(String phone, String psw, boolean fan, int school) {
		// The code must be requested first; the registration below reads it back from the test
		// server with lastVerifyCode.
		call(new GetVeryCodeRequest(phone, true), null);
		String[] raw = new String[1];
		// The name is "u" plus the last four digits of the phone, for example u4567 for
		// 13100004567; fan maps to 1 and anything else to 0, and the tests pass school -1 for an
		// account without a school.
		RegistResponse r = (RegistResponse) call(new RegistRequest(phone, LmzTestRunner.SERVER.lastVerifyCode(phone),
				"u" + phone.substring(7), psw, fan ? 1 : 0, null, school), raw);
		// The raw response string and the token are stored on the application object, so
		// activities built afterwards start as this logged-in user.
		LmzApplication.getInstance().setUser(r.user, raw[0]);
		LmzApplication.getInstance().setToken(r.access_token);
		return r;
	}

	static PopupWindow popup() {
		// The popup most recently shown anywhere in the application, or null if none has been
		// shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static TextView popText(int id) {
		return (TextView) popup().getContentView().findViewById(id);
	}

	/** Picks province `prov` then the first school in the shown school popup. */
	static void pickSchool(int prov) {
		// The first click replaces the province list with that province's schools; the wait on the
		// title makes sure the second click lands on a school row and not on a province.
		ListView lv = (ListView) popup().getContentView().findViewById(R.id.v3_school_popupwindow_listview);
		lv.performItemClick(null, prov, 0);
		TestUtil.waitFor(() -> "选取学校".equals(popText(R.id.v3_school_pop_title).getText().toString()));
		lv.performItemClick(null, 0, 0);
	}

	static void startedHome(Activity a) {
		String home = V3HomeActivity.class.getName(); // the latest started screen
		// Waits until the next queued started activity is the home screen, and does not pop
		// anything before that point.
		TestUtil.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null
				&& home.equals(shadowOf(a).peekNextStartedActivity().getComponent().getClassName()));
		// Pops the home Intent so that later checks on started activities see only what comes
		// after it.
		shadowOf(a).getNextStartedActivity();
	}

	static void toast(String text) {
		// Only compares with the latest toast, so a text equal to the one already showing matches
		// at once; forgotPasswordChecks resets the toasts before it reuses one.
		TestUtil.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	// ---- 1. open the app ----

	@Test
	public void openWithoutTokenShowsContestsForGuests() {
		// No token is stored at this point, so the login screen stays on the guest view and starts
		// nothing.
		V3LoginActivity a = Robolectric.buildActivity(V3LoginActivity.class).setup().get();
		ListView contests = (ListView) a.findViewById(R.id.school_match_ft_listview);
		// The list has a header, so the count is taken from the wrapped adapter; the test server
		// supplies two contests.
		TestUtil.waitFor(() -> ((android.widget.HeaderViewListAdapter) contests.getAdapter()).getWrappedAdapter().getCount() == 2);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(((com.calrilix.app.lmz.view.SwipePage) a.findViewById(R.id.v3_login_activity_swipe_page)).isShowing());
	}

	@Test
	public void openWithTokenAndNoSchoolAsksForSchoolThenGoesHome() {
		// A fan registered with school -1 has a token but no school, which is the case that makes
		// the login screen ask for one.
		signUp(newPhone(), "pw1", true, -1);
		V3LoginActivity a = Robolectric.buildActivity(V3LoginActivity.class).setup().get();
		TestUtil.waitFor(() -> popup() != null && popup().isShowing());
		assertEquals("完善学校信息", popText(R.id.v3_school_pop_title).getText().toString());
		pickSchool(1); // 北京
		// The toast confirms that the school was saved on the server before the home screen opens.
		toast("更新成功");
		startedHome(a);
		assertTrue(a.isFinishing());
		assertEquals("北京大学", LmzApplication.getInstance().getUser_2().school.school_name);
	}

	/**
	 * Covers two paths: a princess with school 3 goes straight home, and a fan without a school
	 * picks a province that has no schools and then uses the skip button.
	 */
	@Test
	public void openWithTokenRoutes() {
		// a user with a school goes straight home
		signUp(newPhone(), "pw1", false, 3);
		V3LoginActivity a = Robolectric.buildActivity(V3LoginActivity.class).setup().get();
		startedHome(a);
		// a fan without one may skip the school prompt; a province without schools says so
		signUp(newPhone(), "pw1", true, -1);
		a = Robolectric.buildActivity(V3LoginActivity.class).setup().get();
		TestUtil.waitFor(() -> popup() != null && popup().isShowing());
		((ListView) popup().getContentView().findViewById(R.id.v3_school_popupwindow_listview)).performItemClick(null, 0, 0);
		toast("抱歉，没有该省市学校信息");
		assertEquals(View.VISIBLE, popText(R.id.v3_school_pop_jump).getVisibility());
		popText(R.id.v3_school_pop_jump).performClick();
		startedHome(a);
		// Skipping leaves the stored user without a school.
		assertNull(LmzApplication.getInstance().getUser_2().school);
	}

	// ---- 2. log in with phone and password ----

	@Test
	public void logInWithPhoneAndPassword() {
		String phone = newPhone();
		long uid = signUp(phone, "pw1", false, 1).user.uid;
		// Clearing the token keeps the login screen on its form instead of routing a logged-in
		// user.
		LmzApplication.getInstance().setToken("");
		V3LoginActivity a = Robolectric.buildActivity(V3LoginActivity.class).setup().get();
		type(a, R.id.v3_login_activity_phone, phone);
		type(a, R.id.v3_login_activity_psw, "pw1");
		click(a, R.id.v3_login_activity_login);
		// The screen finishes only after the login request succeeds, so the stored uid and token
		// are read after that.
		TestUtil.waitFor(() -> a.isFinishing());
		startedHome(a);
		assertEquals(uid, LmzApplication.getInstance().getUser_2().uid);
		assertTrue(LmzApplication.getInstance().getToken().length() > 0);
	}

	@Test
	public void logInErrors() {
		// Covers the login checks in the order the screen applies them: phone format, unknown
		// number, wrong password. A correct password for a fan without a school then leads to the
		// school prompt.
		String fan = newPhone();
		signUp(fan, "pw1", true, -1);
		LmzApplication.getInstance().setToken("");
		V3LoginActivity a = Robolectric.buildActivity(V3LoginActivity.class).setup().get();
		// Seven digits fails the format check before any request is sent; the password field is
		// still empty at this point.
		type(a, R.id.v3_login_activity_phone, "1234567");
		click(a, R.id.v3_login_activity_login);
		toast("手机号错误");
		type(a, R.id.v3_login_activity_phone, newPhone());
		click(a, R.id.v3_login_activity_login);
		toast("该手机号未注册");
		type(a, R.id.v3_login_activity_phone, fan);
		type(a, R.id.v3_login_activity_psw, "nope");
		click(a, R.id.v3_login_activity_login);
		toast("密码错误");
		// the right password, but no school yet: the school prompt comes first
		type(a, R.id.v3_login_activity_psw, "pw1");
		click(a, R.id.v3_login_activity_login);
		TestUtil.waitFor(() -> popup() != null && popup().isShowing());
		assertEquals("完善学校信息", popText(R.id.v3_school_pop_title).getText().toString());
		// While the school prompt is open, no screen has been started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	// ---- 5. forgot password ----

	@Test
	public void forgotPasswordResetsAndLogsIn() {
		String phone = newPhone();
		long uid = signUp(phone, "old", true, -1).user.uid;
		LmzApplication.getInstance().setToken("");
		V3LoginActivity login = Robolectric.buildActivity(V3LoginActivity.class).setup().get();
		click(login, R.id.v3_login_forget_psw);
		// The forgot-password link starts ResetPswActivity for a result; its Intent and request
		// code are reused to build that screen and later to answer the login screen.
		ShadowActivity.IntentForResult req = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(V3LoginActivity.LOGIN_REQUEST_FOGET, req.requestCode);
		ResetPswActivity a = Robolectric.buildActivity(ResetPswActivity.class, req.intent).setup().get();
		type(a, R.id.reset_psw_activity_phone, phone);
		click(a, R.id.reset_psw_activity_getverifycode);
		toast("验证码已发送,请注意查收");
		// The code is read back from the test server, so the reset request carries the code that
		// the server issued.
		type(a, R.id.reset_psw_activity_verifycode, LmzTestRunner.SERVER.lastVerifyCode(phone));
		type(a, R.id.reset_psw_activity_psw, "new");
		type(a, R.id.reset_psw_activity_psw_confirm, "new");
		// the request line that the app prints carries neither the new password nor the code
		PrintStream out = System.out;
		// System.out is swapped so the request line the app prints can be searched; the finally
		// block puts the old stream back even if the wait fails.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			click(a, R.id.reset_psw_activity_reset);
			startedHome(a);
		} finally {
			System.setOut(out);
		}
		// Each assertion passes the captured output as its message, so a failure shows what was
		// printed.
		assertTrue(printed.toString(), printed.toString().contains("/user/password/reset"));
		assertFalse(printed.toString(), printed.toString().contains("password=new"));
		assertFalse(printed.toString(), printed.toString().contains("verify_code="));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(uid, LmzApplication.getInstance().getUser_2().uid);
		assertTrue(LmzApplication.getInstance().getToken().length() > 0);
		// The new password now logs in and the old one gets the server's wrong-password message,
		// which proves the reset reached the server.
		assertTrue(call(new LoginRequest(phone, "new"), null) instanceof LoginResponse);
		assertEquals("密码错误", call(new LoginRequest(phone, "old"), null));
		// Handing RESULT_OK back to the login screen makes it finish, because the user is already
		// logged in at that point.
		shadowOf(login).receiveResult(req.intent, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void forgotPasswordChecks() {
		ResetPswActivity a = Robolectric.buildActivity(ResetPswActivity.class).setup().get();
		// Each row names the field to fill, with the id built as reset_psw_activity_ plus the
		// name, the value to type, and the toast expected after tapping reset. Fields keep their
		// values between rows, so each row adds one more valid input.
		String[][] steps = { // field to fill before tapping reset, value, message shown
				{ "", "", "请输入手机号" }, { "phone", "1234", "手机号错误" }, { "phone", newPhone(), "请输入验证码" },
				{ "verifycode", "000000", "请输入密码" }, { "psw", "a", "请确认密码" }, { "psw_confirm", "b", "密码不一致" },
				{ "psw_confirm", "a", "该手机号未注册" } };
		for (String[] s : steps) {
			if (!s[0].isEmpty()) {
				// getIdentifier turns the field name into the view id; rows with an empty name
				// only tap reset.
				type(a, a.getResources().getIdentifier("reset_psw_activity_" + s[0], "id", a.getPackageName()), s[1]);
			}
			click(a, R.id.reset_psw_activity_reset);
			toast(s[2]);
		}
		// The last row's toast has the same text as the next expected one, so the toasts are
		// cleared to make the next wait see a new toast.
		ShadowToast.reset();
		// The phone field still holds the unregistered number from the table, so the code request
		// is refused.
		click(a, R.id.reset_psw_activity_getverifycode); // the unregistered phone
		toast("该手机号未注册");
		type(a, R.id.reset_psw_activity_phone, "1234");
		click(a, R.id.reset_psw_activity_getverifycode);
		toast("手机号错误");
		String phone = newPhone();
		signUp(phone, "old", true, -1);
		type(a, R.id.reset_psw_activity_phone, phone);
		click(a, R.id.reset_psw_activity_getverifycode);
		toast("验证码已发送,请注意查收");
		click(a, R.id.reset_psw_activity_getverifycode);
		// A second code request right after one has been sent is refused with a wait-and-retry
		// message.
		toast("请稍后再试");
		click(a, R.id.reset_psw_activity_reset); // code 000000
		toast("验证码错误");
		click(a, R.id.reset_psw_activity_back);
		assertTrue(a.isFinishing());
		// Leaving with the back button gives RESULT_CANCELED, which the login screen does not
		// treat as a login.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	// ---- 6. log in with Sina ----

	/** Opens AuthActivity from the login sheet and lets the stand-in's sign-in page answer for `account`. */
	static AuthActivity sinaLogin(String account) throws Exception {
		// The token is cleared first so the login screen shows its sign-in buttons instead of
		// routing.
		LmzApplication.getInstance().setToken("");
		V3LoginActivity login = Robolectric.buildActivity(V3LoginActivity.class).setup().get();
		click(login, R.id.v3_login_sina);
		ShadowActivity.IntentForResult req = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(V3LoginActivity.LOGIN_REQUEST_AUTH, req.requestCode);
		AuthActivity a = Robolectric.buildActivity(AuthActivity.class, req.intent).setup().get();
		assertEquals("新浪微博", ((TextView) a.findViewById(R.id.auth_activity_title)).getText().toString());
		WebView web = (WebView) a.findViewById(R.id.auth_activity_webview);
		TestUtil.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The page the WebView loaded is fetched directly with the account appended, and redirects
		// are off so the 302 and its Location header can be read.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&account=" + account).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		// Handing the redirect target to the WebViewClient makes the activity see the callback URL
		// as if the WebView had navigated there.
		shadowOf(web).getWebViewClient().onPageStarted(web, c.getHeaderField("Location"), null);
		TestUtil.waitFor(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return a;
	}

	@Test
	public void sinaLoginNewUserSetsHeadKnownUserGoesHome() throws Exception {
		// A random account makes the first sign-in a new user; signing in again with the same
		// account is then a known user.
		String account = "wb" + RND.nextInt(1000000);
		// A new account is sent to V3SetHeadActivity rather than home, and it is already stored
		// with a token.
		Intent next = shadowOf(sinaLogin(account)).getNextStartedActivity();
		assertEquals(V3SetHeadActivity.class.getName(), next.getComponent().getClassName());
		long uid = LmzApplication.getInstance().getUser_2().uid;
		assertTrue(LmzApplication.getInstance().getToken().length() > 0);
		startedHome(sinaLogin(account));
		// The second sign-in maps to the same user as the first.
		assertEquals(uid, LmzApplication.getInstance().getUser_2().uid);
	}

	@Test
	public void sinaCallbackRefusedShowsMessage() {
		AuthActivity a = Robolectric.buildActivity(AuthActivity.class).setup().get();
		WebView web = (WebView) a.findViewById(R.id.auth_activity_webview);
		TestUtil.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// A callback with a code the server does not accept shows an expiry toast, finishes the
		// screen and starts nothing.
		shadowOf(web).getWebViewClient().onPageStarted(web, LmzTestRunner.SERVER.baseUri() + "/oauth/return?code=stale&uid=x", null);
		toast("授权已失效，请重新授权");
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	static void click(Activity a, int id) {
		// Clicks through performClick, so only the view's click listener runs and no touch events
		// are sent.
		a.findViewById(id).performClick();
	}
}
