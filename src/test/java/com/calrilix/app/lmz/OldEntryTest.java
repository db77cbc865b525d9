/*
 * Exercises the first-generation entry screens in Robolectric: splash routing, the welcome drag,
 * phone login with its error toasts, and the two-step registration through WelcomeRegistActivity
 * and RegistActivity. Accounts come from OldHomeTest's newUser and phone helpers. The code the
 * server last issued is read back from the runner's SERVER. The helpers act on an activity's views
 * by id, and next consumes the next started Intent, so each check reads it once. Failures are
 * checked through the latest toast text, waited for when the check needs a server round trip.
 */
package com.calrilix.app.lmz;

import static com.calrilix.app.lmz.TestUtil.call;
import static com.calrilix.app.lmz.OldHomeTest.newUser;
import static com.calrilix.app.lmz.OldHomeTest.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.calrilix.app.lmz.activity.HomeActivity;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.LoadingActivity;
import com.calrilix.app.lmz.activity.LoginActivity;
import com.calrilix.app.lmz.activity.ResetPswActivity;
import com.calrilix.app.lmz.activity.RegistActivity;
import com.calrilix.app.lmz.activity.WelcomeActivity;
import com.calrilix.app.lmz.activity.WelcomeRegistActivity;
import com.calrilix.app.lmz.net.LoginRequest;
import com.calrilix.app.lmz.net.LoginResponse;
import com.calrilix.app.lmz.net.RegistResponse;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/** The first generation: splash, welcome drag, login, and the old registration. */
@RunWith(LmzTestRunner.class)
public class OldEntryTest {

	/**
	 * getNextStartedActivity removes the Intent it returns, so a second call yields the following
	 * one or null.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Presses without waiting; checks that depend on the server wait for their own toast.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void splashShowsVersionThenRoutesByToken() {
		LoadingActivity guest = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertTrue(((TextView) guest.findViewById(R.id.loading_appversion)).getText().toString().startsWith("版本号："));
		// peek leaves the Intent in place for next to take below.
		TestUtil.waitFor(() -> shadowOf(guest).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), next(guest).getComponent().getClassName());
		// The splash finishes itself once it hands off.
		assertTrue(guest.isFinishing());

		// With a user and token stored, the splash routes to HomeActivity instead of
		// LoginActivity.
		RegistResponse u = newUser(phone(), true, -1);
		LmzApplication.getInstance().setUser(u.user, null);
		LmzApplication.getInstance().setToken(u.access_token);
		LoadingActivity member = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		TestUtil.waitFor(() -> shadowOf(member).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), next(member).getComponent().getClassName());
	}

	@Test
	public void welcomeDragPastHalfOpensHomeShortDragSpringsBack() {
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class, new Intent().putExtra("update", true))
				.setup().get();
		View pic = a.findViewById(R.id.iv_welcome_view);
		// Half the screen height is the threshold: a quarter-screen drag springs back, while one
		// five pixels past half opens home.
		int half = LmzApplication.getInstance().getScrHeigh() / 2;
		drag(pic, half / 2);
		// Idling the main looper for a second lets the spring-back or opening step run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(next(a));
		drag(pic, half + 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent home = next(a);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The update extra given to WelcomeActivity is passed on to HomeActivity.
		assertTrue(home.getBooleanExtra("update", false));
	}

	private static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// Down at y 0, one move to dy, then up at dy, all at the same time, so the drag covers
		// exactly dy pixels.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, dy, 0));
	}

	@Test
	public void loginWithPhoneAndPasswordOpensHome() {
		String mobile = phone();
		RegistResponse u = newUser(mobile, false, 1);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Switching to princess mode changes the title and button texts before login.
		click(a, R.id.login_princess);
		assertEquals("欢迎您，校花", ((TextView) a.findViewById(R.id.login_text_title)).getText().toString());
		assertEquals("用户登录", ((TextView) a.findViewById(R.id.login_princess_button)).getText().toString());
		type(a, R.id.login_phone, mobile);
		type(a, R.id.login_psw, OldHomeTest.PW);
		click(a, R.id.login_loginbutton);
		// Login goes through the server, so the test waits until the activity finishes.
		TestUtil.waitFor(() -> a.isFinishing());
		assertEquals(HomeActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals(u.user.uid, LmzApplication.getInstance().getUser_2().uid);
		assertFalse(LmzApplication.getInstance().getToken().isEmpty());
	}

	@Test
	public void loginWrongInputAndGuest() {
		String mobile = phone();
		newUser(mobile, true, -1);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A five-digit number fails local validation, so its toast is there without waiting.
		type(a, R.id.login_phone, "12345");
		click(a, R.id.login_loginbutton);
		assertEquals("手机号错误", ShadowToast.getTextOfLatestToast());
		type(a, R.id.login_phone, mobile);
		// A registered number with the wrong password gets the server's password error.
		type(a, R.id.login_psw, "wrong");
		click(a, R.id.login_loginbutton);
		TestUtil.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A fresh, unregistered number gets the not-registered toast, and the screen stays open.
		type(a, R.id.login_phone, phone());
		click(a, R.id.login_loginbutton);
		TestUtil.waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		click(a, R.id.login_forget);
		assertEquals(ResetPswActivity.class.getName(), next(a).getComponent().getClassName());
		// The tourist button sets a guest user with uid -1 and closes the login screen.
		click(a, R.id.login_tourist);
		assertEquals(-1L, LmzApplication.getInstance().getUser_2().uid);
		assertTrue(a.isFinishing());
	}

	@Test
	public void registerThroughWelcomeRegistAndRegist() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_regist);
		Intent toWelcome = next(login);
		assertEquals(WelcomeRegistActivity.class.getName(), toWelcome.getComponent().getClassName());
		WelcomeRegistActivity w = Robolectric.buildActivity(WelcomeRegistActivity.class, toWelcome).setup().get();
		String mobile = phone();
		type(w, R.id.welcome_regist_phone, mobile);
		click(w, R.id.welcome_regist_auth_button);
		TestUtil.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The code the server last issued for this number is typed back in.
		type(w, R.id.welcome_auth_code, LmzTestRunner.SERVER.lastVerifyCode(mobile));
		// The invite code is left empty, and next must still go on to RegistActivity.
		type(w, R.id.welcome_regist_inivte_code, "");
		click(w, R.id.welcome_regist_next);
		Intent toRegist = next(w);
		assertEquals(RegistActivity.class.getName(), toRegist.getComponent().getClassName());

		RegistActivity r = Robolectric.buildActivity(RegistActivity.class, toRegist).setup().get();
		// The nickname uses the number's tail from index 7, so it differs between runs.
		type(r, R.id.regist_activity_nick, "老用户" + mobile.substring(7));
		click(r, R.id.regist_activity_male);
		type(r, R.id.regist_activity_psw, "secret1");
		type(r, R.id.regist_activity_psw_confirm, "secret1");
		click(r, R.id.regist_activity_regist);
		TestUtil.waitFor(() -> r.isFinishing());
		assertEquals(HomeActivity.class.getName(), next(r).getComponent().getClassName());
		// Logging in again with the chosen password proves the account was created with it and is
		// the one now stored.
		LoginResponse again = call(new LoginRequest(mobile, "secret1"));
		assertEquals(again.user.uid, LmzApplication.getInstance().getUser_2().uid);
		assertEquals("老用户" + mobile.substring(7), again.user.name);
	}

	@Test
	public void welcomeRegistChecksPhoneCodeAndTerms() {
		WelcomeRegistActivity w = Robolectric.buildActivity(WelcomeRegistActivity.class).setup().get();
		// Each press of next with something missing gives one toast, checked in order: phone,
		// format, code, then terms.
		click(w, R.id.welcome_regist_next);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(w, R.id.welcome_regist_phone, "1234");
		click(w, R.id.welcome_regist_next);
		assertEquals("手机号错误", ShadowToast.getTextOfLatestToast());
		String mobile = phone();
		newUser(mobile, true, -1);
		type(w, R.id.welcome_regist_phone, mobile);
		click(w, R.id.welcome_regist_next);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// Asking for a code for an already registered number is refused by the server.
		click(w, R.id.welcome_regist_auth_button);
		TestUtil.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		type(w, R.id.welcome_auth_code, "123456");
		// After the agreement image is clicked, next asks for the terms to be accepted.
		click(w, R.id.welcome_regist_agreement_img);
		click(w, R.id.welcome_regist_next);
		assertEquals("请接受校花驾到条款", ShadowToast.getTextOfLatestToast());
		// None of the refused presses started a screen.
		assertNull(next(w));
	}

	@Test
	public void registChecksNamePasswordsAndCode() {
		// The Intent carries a RegistUserInfo under regist_user_inf with the code 000000, which
		// the final step expects to be refused.
		com.calrilix.app.lmz.data.RegistUserInfo rui = new com.calrilix.app.lmz.data.RegistUserInfo();
		rui.phone = phone();
		rui.auth_code = "000000";
		RegistActivity r = Robolectric.buildActivity(RegistActivity.class,
				new Intent().putExtra("regist_user_inf", rui)).setup().get();
		// Each step fills one more field and expects the toast for the first field still wrong:
		// empty name, empty password, empty confirmation, then a mismatch.
		String[][] steps = { { "", "", "", "请输入昵称" }, { "小明", "", "", "请输入密码" }, { "小明", "a1", "", "请确认密码" },
				{ "小明", "a1", "a2", "密码不一致" } };
		for (String[] s : steps) {
			type(r, R.id.regist_activity_nick, s[0]);
			type(r, R.id.regist_activity_psw, s[1]);
			type(r, R.id.regist_activity_psw_confirm, s[2]);
			click(r, R.id.regist_activity_regist);
			assertEquals(s[3], ShadowToast.getTextOfLatestToast());
		}
		// With the confirmation matched and a gender picked, the form passes its local checks, the
		// server refuses the code, and the screen stays open.
		type(r, R.id.regist_activity_psw_confirm, "a1");
		click(r, R.id.regist_activity_male);
		click(r, R.id.regist_activity_regist);
		TestUtil.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(r.isFinishing());
	}
}
