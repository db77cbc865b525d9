package com.calrilix.app.lmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.V3HomeActivity;
import com.calrilix.app.lmz.activity.V3LoginActivity;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.GetVeryCodeRequest;
import com.calrilix.app.lmz.net.HttpAsyncRequest;
import com.calrilix.app.lmz.net.LoginRequest;
import com.calrilix.app.lmz.net.LoginResponse;
import com.calrilix.app.lmz.net.RegistRequest;
import com.calrilix.app.lmz.net.RegistResponse;

/** Issue 6: opening the app, logging in, registering, the profile set-up after it, forgot password. */
@RunWith(LmzTestRunner.class)
public class EntryTest {

	static final Random RND = new Random();

	static String newPhone() {
		return "13" + (100000000 + RND.nextInt(900000000));
	}

	/** Sends a request the app's way and waits: the response, or the error message as a String. */
	static Object call(HttpAsyncRequest<?> req, String[] raw) {
		Object[] out = new Object[1];
		((HttpAsyncRequest<Object>) req).execute(new ApiResultCallback<Object>() {
			public void onSuccess(Object data, String result) {
				out[0] = data == null ? "" : data;
				if (raw != null) raw[0] = result;
			}
			public void onError(int code, String msg) {
				out[0] = msg;
			}
		});
		TestUtil.waitFor(() -> out[0] != null);
		return out[0];
	}

	/** Signs up through GetVeryCode + Regist (fan or princess) and stores the login like V3RegistActivity. */
	static RegistResponse signUp(String phone, String psw, boolean fan, int school) {
		call(new GetVeryCodeRequest(phone, true), null);
		String[] raw = new String[1];
		RegistResponse r = (RegistResponse) call(new RegistRequest(phone, LmzTestRunner.SERVER.lastVerifyCode(phone),
				"u" + phone.substring(7), psw, fan ? 1 : 0, null, school), raw);
		LmzApplication.getInstance().setUser(r.user, raw[0]);
		LmzApplication.getInstance().setToken(r.access_token);
		return r;
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static TextView popText(int id) {
		return (TextView) popup().getContentView().findViewById(id);
	}

	/** Picks province `prov` then the first school in the shown school popup. */
	static void pickSchool(int prov) {
		ListView lv = (ListView) popup().getContentView().findViewById(R.id.v3_school_popupwindow_listview);
		lv.performItemClick(null, prov, 0);
		TestUtil.waitFor(() -> "选取学校".equals(popText(R.id.v3_school_pop_title).getText().toString()));
		lv.performItemClick(null, 0, 0);
	}

	static void startedHome(Activity a) {
		TestUtil.waitFor(() -> true);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(V3HomeActivity.class.getName(), next.getComponent().getClassName());
	}

	static void toast(String text) {
		TestUtil.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	// ---- 1. open the app ----

	@Test
	public void openWithoutTokenShowsContestsForGuests() {
		V3LoginActivity a = Robolectric.buildActivity(V3LoginActivity.class).setup().get();
		ListView contests = (ListView) a.findViewById(R.id.school_match_ft_listview);
		TestUtil.waitFor(() -> ((android.widget.HeaderViewListAdapter) contests.getAdapter()).getWrappedAdapter().getCount() == 2);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(((com.calrilix.app.lmz.view.SwipePage) a.findViewById(R.id.v3_login_activity_swipe_page)).isShowing());
	}

	@Test
	public void openWithTokenAndNoSchoolAsksForSchoolThenGoesHome() {
		signUp(newPhone(), "pw1", true, -1);
		V3LoginActivity a = Robolectric.buildActivity(V3LoginActivity.class).setup().get();
		TestUtil.waitFor(() -> popup() != null && popup().isShowing());
		assertEquals("完善学校信息", popText(R.id.v3_school_pop_title).getText().toString());
		pickSchool(1); // 北京
		toast("更新成功");
		startedHome(a);
		assertTrue(a.isFinishing());
		assertEquals("北京大学", LmzApplication.getInstance().getUser_2().school.school_name);
	}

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
		assertNull(LmzApplication.getInstance().getUser_2().school);
	}

	// ---- 2. log in with phone and password ----

	@Test
	public void logInWithPhoneAndPassword() {
		String phone = newPhone();
		long uid = signUp(phone, "pw1", false, 1).user.uid;
		LmzApplication.getInstance().setToken("");
		V3LoginActivity a = Robolectric.buildActivity(V3LoginActivity.class).setup().get();
		type(a, R.id.v3_login_activity_phone, phone);
		type(a, R.id.v3_login_activity_psw, "pw1");
		click(a, R.id.v3_login_activity_login);
		TestUtil.waitFor(() -> a.isFinishing());
		startedHome(a);
		assertEquals(uid, LmzApplication.getInstance().getUser_2().uid);
		assertTrue(LmzApplication.getInstance().getToken().length() > 0);
	}

	@Test
	public void logInErrors() {
		String fan = newPhone();
		signUp(fan, "pw1", true, -1);
		LmzApplication.getInstance().setToken("");
		V3LoginActivity a = Robolectric.buildActivity(V3LoginActivity.class).setup().get();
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
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}
}
