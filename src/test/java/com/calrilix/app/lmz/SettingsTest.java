/*
 * Drives the settings screens end to end under Robolectric, each test starting logged in as a
 * freshly registered user whose user and token are put into LmzApplication. A test clicks views,
 * finds the activity or dialog that opened through the Robolectric shadows, and builds the next
 * activity from the captured intent; results go back with receiveResult. Server state is then
 * checked with the app's own request classes run through call, so each assertion compares what the
 * screen shows with what the server holds. Outcomes shown as toasts or view states are awaited
 * with TestUtil.waitFor, which idles the main looper until they appear.
 */
package com.calrilix.app.lmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calrilix.app.lmz.activity.AuthActivity;
import com.calrilix.app.lmz.activity.HomeActivity;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.LoginActivity;
import com.calrilix.app.lmz.activity.MessagePushService;
import com.calrilix.app.lmz.activity.NewMessageActivity;
import com.calrilix.app.lmz.activity.SettingActivity;
import com.calrilix.app.lmz.activity.V3HomeActivity;
import com.calrilix.app.lmz.activity.V3LoginActivity;
import com.calrilix.app.lmz.activity.VoteForActivity;
import com.calrilix.app.lmz.common.CommonUtil;
import com.calrilix.app.lmz.data.ThirdBindInf;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetUserInfResponse;
import com.calrilix.app.lmz.net.GetUserInfoRequest;
import com.calrilix.app.lmz.net.HttpAsyncRequest;
import com.calrilix.app.lmz.net.LoginRequest;
import com.calrilix.app.lmz.net.LoginResponse;
import com.calrilix.app.lmz.net.RegistResponse;
import com.calrilix.app.lmz.view.MuteTimeDialog;
import com.calrilix.app.lmz.view.SimpleTipDialog;
import com.calrilix.app.lmz.wheelview.WheelView;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/** The settings jobs, logged in against the stand-in server. */
@RunWith(LmzTestRunner.class)
public class SettingsTest {

	/**
	 * Starts at a random value below 9000000, so different runs register different phone numbers;
	 * each test takes the next value.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger(new Random().nextInt(9000000));
	private String phone;

	/** Runs one of the app's requests and returns {data, raw} on success, or {code, message}. */
	static Object[] call(HttpAsyncRequest<?> req) {
		// A one-slot holder lets the anonymous callback fill in the result while out stays
		// effectively final; it is null until either callback has run.
		Object[][] out = new Object[1][];
		((HttpAsyncRequest<Object>) req).execute(new ApiResultCallback<Object>() {
			// Both answers use the same two slots: on success [0] is the data and [1] the raw
			// body, on error [0] is the Integer code and [1] the message, so callers tell them
			// apart by type, as changePassword does with instanceof LoginResponse and with the
			// message at [1].
			public void onSuccess(Object data, String raw) { out[0] = new Object[] { data, raw }; }
			public void onError(int code, String msg) { out[0] = new Object[] { code, msg }; }
		});
		// Blocks while pumping the main looper until either callback has run; a request that never
		// answers ends in waitFor's timeout.
		TestUtil.waitFor(() -> out[0] != null);
		return out[0];
	}

	@Before
	public void logIn() {
		// Builds an eleven-digit number: with SEQ at 42 the increment gives 43 and the phone
		// 13990000043.
		phone = "1399" + String.format("%07d", SEQ.incrementAndGet());
		// The name takes the digits from index 5 on, so 13990000043 gives set000043; true
		// registers a male user, which feedback later expects as gender male, and -1 is passed as
		// the school.
		RegistResponse reg = TestUtil.register(phone, "set" + phone.substring(5), "pw1", true, -1);
		// Puts the new account into LmzApplication directly instead of going through a login
		// screen; lastRaw still holds the registration body because register restores it after any
		// follow-up requests.
		LmzApplication.getInstance().setUser(reg.user, TestUtil.lastRaw);
		LmzApplication.getInstance().setToken(reg.access_token);
	}

	/**
	 * Asks the server again for the user by the uid of the locally held user, so assertions see
	 * server state rather than the application's stored copy.
	 */
	private User serverUser() {
		return ((GetUserInfResponse) call(new GetUserInfoRequest(LmzApplication.getInstance().getUser_2().uid))[0]).user;
	}

	/** V3Home's PopMenu account item opens Setting; log out clears the token, stops push, opens V3Login, closes home. */
	@Test
	public void logOut() {
		// setup runs the activity through create, start and resume.
		V3HomeActivity home = Robolectric.buildActivity(V3HomeActivity.class).setup().get();
		// An always-true condition makes waitFor skip its loop and idle the main looper once,
		// running whatever the start posted.
		TestUtil.waitFor(() -> true);
		home.findViewById(R.id.v3_home_inf_set).performClick();
		// The click shows a popup menu; its list is read from the latest popup window the
		// application shadow recorded.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_view_listview);
		// Position 1 is the menu item that starts SettingActivity for a result, as the next
		// assertion checks.
		menu.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(SettingActivity.class.getName(), open.intent.getComponent().getClassName());
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class, open.intent).setup().get();
		set.findViewById(R.id.setting_activity_logout).performClick();
		// Logging out leaves the stored token empty.
		assertEquals("", LmzApplication.getInstance().getToken());
		Intent login = shadowOf(set).getNextStartedActivity();
		assertEquals(V3LoginActivity.class.getName(), login.getComponent().getClassName());
		// CLEAR_TOP is tested through the mask because other flags may be set as well.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(MessagePushService.class.getName(), shadowOf(set).getNextStoppedService().getComponent().getClassName());
		assertTrue(set.isFinishing());
		// Feeds SettingActivity's result code back into the home screen under the same intent;
		// home finishing on that result completes the way back to login.
		shadowOf(home).receiveResult(open.intent, shadowOf(set).getResultCode(), null);
		assertTrue(home.isFinishing());
	}

	/**
	 * Builds SettingActivity with no intent, relying on the user set up in logIn.
	 */
	private SettingActivity openSetting() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Clicks a row of the system list by position and id, then idles the main looper once; callers
	 * that expect a later answer must wait further.
	 */
	private void clickRow(SettingActivity set, int row) {
		((ListView) set.findViewById(R.id.setting_activity_system)).performItemClick(null, row, row);
		TestUtil.waitFor(() -> true);
	}

	/** ResetPswDialog (old, new, again): the new password logs in; its checks show their messages. */
	@Test
	public void changePassword() {
		SettingActivity set = openSetting();
		set.findViewById(R.id.setting_activity_reset_psw).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Each row holds the old, new and confirm text plus the toast expected; every row passes
		// one more check than the one before, and only the last changes the password, so after it
		// pw1 no longer works.
		String[][] cases = { { "", "", "", "请输入原密码" }, { "pw1", "", "", "请输入新密码" }, { "pw1", "pw2", "", "请确认密码" },
				{ "pw1", "pw2", "pw3", "密码不一致" }, { "bad", "pw2", "pw2", "原密码错误" }, { "pw1", "pw2", "pw2", "设置成功" } };
		for (String[] c : cases) {
			((EditText) d.findViewById(R.id.reset_psw_dialog_edittext)).setText(c[0]);
			((EditText) d.findViewById(R.id.reset_psw_dialog_edittext2)).setText(c[1]);
			((EditText) d.findViewById(R.id.reset_psw_dialog_edittext3)).setText(c[2]);
			// Clears the latest toast so the wait below sees only the toast of this click, not one
			// left by the previous row.
			ShadowToast.reset();
			d.findViewById(R.id.reset_psw_dialog_ok).performClick();
			TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// After the successful change the dialog is expected to be closed.
		assertFalse(d.isShowing());
		// The new password logs in: slot 0 holds a LoginResponse only on success.
		assertTrue(call(new LoginRequest(phone, "pw2"))[0] instanceof LoginResponse);
		// The old password is refused; on error slot 1 holds the server's message.
		assertEquals("密码错误", call(new LoginRequest(phone, "pw1"))[1]);
	}

	/** The push switch in Setting turns notification_switch off on the server (a refused request leaves it); NewMessage's button turns it on. */
	@Test
	public void pushSwitch() {
		// A new account starts with notifications on at the server, and the switch mirrors that by
		// being selected.
		assertTrue(serverUser().notification_switch);
		SettingActivity set = openSetting();
		Button sw = (Button) set.findViewById(R.id.setactivity_msg_push_witch);
		assertTrue(sw.isSelected());
		String token = LmzApplication.getInstance().getToken();
		// An unknown token makes the toggle request fail with the login prompt; the real token is
		// put back before the second click.
		LmzApplication.getInstance().setToken("expired");
		sw.performClick();
		TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		LmzApplication.getInstance().setToken(token);
		sw.performClick();
		// Waits until the switch shows off, then the server is checked to hold false as well.
		TestUtil.waitFor(() -> !sw.isSelected());
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertFalse(serverUser().notification_switch);
		// NewMessageActivity reads the same setting: its button label reflects the off state, and
		// one click turns it back on at the server.
		NewMessageActivity msg = Robolectric.buildActivity(NewMessageActivity.class).setup().get();
		Button push = (Button) msg.findViewById(R.id.new_message_activity_button);
		assertEquals("打开", push.getText().toString());
		push.performClick();
		TestUtil.waitFor(() -> push.getText().toString().equals("关闭"));
		assertTrue(serverUser().notification_switch);
	}

	/** AuthActivity plays the browser's part: it loads the authorize page, whose redirect reaches its WebViewClient. */
	private void authorize(AuthActivity auth) throws Exception {
		WebView web = (WebView) auth.findViewById(R.id.auth_activity_webview);
		TestUtil.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// Requests the page the WebView was told to load, outside the WebView, with redirects off
		// so the Location header carries the redirect target instead of it being followed.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		String back = c.getHeaderField("Location");
		// Hands that target to the activity's WebViewClient as if the WebView had started loading
		// it; the wait below ends once AuthActivity finishes.
		shadowOf(web).getWebViewClient().onPageStarted(web, back, null);
		TestUtil.waitFor(auth::isFinishing);
	}

	/**
	 * Binding state for third party 1 on the server's copy of the user; expiredSinaAuthorization
	 * checks that the stored Sina binding has third_party 1.
	 */
	private boolean serverSina() {
		return CommonUtil.getBindState(1, serverUser());
	}

	/** The Sina switch binds through AuthActivity in bind mode and unbinds with UnBindThirdRequest. */
	@Test
	public void bindAndUnbindSina() throws Exception {
		SettingActivity set = openSetting();
		Button sina = (Button) set.findViewById(R.id.setactivity_sina_witch);
		assertFalse(sina.isSelected());
		sina.performClick();
		ShadowActivity.IntentForResult bind = shadowOf(set).getNextStartedActivityForResult();
		// The switch starts AuthActivity for a result with request code 9 and the is_bind extra
		// set.
		assertEquals(9, bind.requestCode);
		assertTrue(bind.intent.getBooleanExtra("is_bind", false));
		AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, bind.intent).setup().get();
		authorize(auth);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(serverSina());
		// Delivers AuthActivity's result code and intent to SettingActivity, which then shows the
		// switch as on.
		shadowOf(set).receiveResult(bind.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		assertTrue(sina.isSelected());
		sina.performClick();
		TestUtil.waitFor(() -> !sina.isSelected());
		assertFalse(serverSina());
		// Unbinding updates the locally stored user as well as the server.
		assertFalse(CommonUtil.getBindState(1, LmzApplication.getInstance().getUser_2()));
	}

	/** When the server no longer holds the Sina binding: unbinding shows its error, and a Sina share (-201) offers to bind again. */
	@Test
	public void expiredSinaAuthorization() {
		// The first stored binding is taken to be Sina, as the assertion below confirms.
		ThirdBindInf sina = LmzApplication.getInstance().getUser_2().bindings.get(0);
		assertEquals(1, sina.third_party);
		sina.status = 1; // the app still holds the binding the server has dropped
		SettingActivity set = openSetting();
		set.findViewById(R.id.setactivity_sina_witch).performClick();
		TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("尚未绑定该账号", ShadowToast.getTextOfLatestToast());
		// The extra carries the server's copy of the user, not the locally changed one.
		Intent i = new Intent().putExtra("user", serverUser());
		VoteForActivity vote = Robolectric.buildActivity(VoteForActivity.class, i).setup().get();
		vote.findViewById(R.id.title_right_button).performClick();
		// Polls until the latest dialog is a SimpleTipDialog, the app's answer to the refused
		// share.
		TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SimpleTipDialog);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("您的授权信息已过期，是否重新绑定?", ((TextView) tip.findViewById(R.id.simple_tip_dialog_tip)).getText().toString());
		tip.findViewById(R.id.simple_tip_dialog_ok).performClick();
		ShadowActivity.IntentForResult bind = shadowOf(vote).getNextStartedActivityForResult();
		assertEquals(AuthActivity.class.getName(), bind.intent.getComponent().getClassName());
		assertTrue(bind.intent.getBooleanExtra("is_bind", false));
	}

	/** Feedback opens the Umeng feedback screen with the user's name, uid and gender. */
	@Test
	public void feedback() {
		SettingActivity set = openSetting();
		// Row 2 of the system list opens feedback.
		clickRow(set, 2);
		User me = LmzApplication.getInstance().getUser_2();
		UserInfo info = FeedbackAgent.lastStarted.getUserInfo();
		assertEquals(me.name, info.getRemark().get("name"));
		assertEquals("" + me.uid, info.getRemark().get("uid"));
		// logIn registered the user as male.
		assertEquals("male", info.getGender());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** By hand: "no update" gives the toast, an update its dialog. */
	@Test
	public void checkForUpdates() {
		SettingActivity set = openSetting();
		// Row 3 checks for updates by hand; with no pending response the agent reports none and
		// the app shows a toast.
		clickRow(set, 3);
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
		// A pending response makes the next check report an update; the finally block clears it so
		// later tests see none.
		UmengUpdateAgent.setPendingResponse(new UpdateResponse());
		try {
			clickRow(set, 3);
			assertEquals("发现新版本", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		} finally {
			UmengUpdateAgent.setPendingResponse(null);
		}
	}

	/** At the start of V3Login, V3Home, Login and Home the update dialog shows when there is one. */
	@Test
	public void updateCheckOnStart() {
		UmengUpdateAgent.setPendingResponse(new UpdateResponse());
		try {
			for (Class<? extends Activity> c : Arrays.asList(V3LoginActivity.class, V3HomeActivity.class, LoginActivity.class,
					HomeActivity.class)) {
				// Reset for each activity so the dialog checked is the one this activity showed,
				// not the previous one's.
				ShadowDialog.reset();
				Robolectric.buildActivity(c).setup();
				TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
				assertEquals("发现新版本", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
			}
		} finally {
			UmengUpdateAgent.setPendingResponse(null);
		}
	}

	/**
	 * Searches depth first, so wheels come in layout order; a WheelView's own children are not
	 * searched.
	 */
	private static void collectWheels(View v, List<WheelView> out) {
		if (v instanceof WheelView) {
			out.add((WheelView) v);
		} else if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				collectWheels(((ViewGroup) v).getChildAt(k), out);
			}
		}
	}

	/** MuteTimeDialog: dragging the start-hour wheel changes it; OK reports the start and end it shows. */
	@Test
	public void muteTime() {
		// Built on a fresh SettingActivity and shown directly, not opened through the settings
		// screen.
		MuteTimeDialog d = new MuteTimeDialog(openSetting());
		String[] got = new String[2];
		d.setOnActionListener((ok, start, end) -> { got[0] = start; got[1] = end; });
		d.show();
		List<WheelView> w = new ArrayList<WheelView>();
		collectWheels(d.getWindow().getDecorView(), w);
		// Four wheels are expected; the test reads wheel 0 as the start hour, 1 as the start
		// minute and 3 as the end minute.
		assertEquals(4, w.size());
		int hour = w.get(0).getCurrentItem();
		long t = SystemClock.uptimeMillis();
		// A drag of 45 pixels downward at x 10, every event stamped with the same time t.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 145 }, { MotionEvent.ACTION_UP, 145 } }) {
			w.get(0).dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
		// That drag moves the hour wheel back one item, wrapping within 24: with hour 0 the
		// expected item is (0 + 23) % 24 = 23, with hour 9 it is 8.
		assertEquals((hour + 23) % 24, w.get(0).getCurrentItem());
		d.findViewById(R.id.mute_time_set_ok).performClick();
		// The start is formatted from the two start wheels as HH:mm, so hour 8 and minute 5 give
		// 08:05.
		assertEquals(String.format("%02d:%02d", w.get(0).getCurrentItem(), w.get(1).getCurrentItem()), got[0]);
		// The end is expected to carry the hour read before the drag, together with the fourth
		// wheel's minute.
		assertEquals(String.format("%02d:%02d", hour, w.get(3).getCurrentItem()), got[1]);
		assertFalse(d.isShowing());
	}
}
