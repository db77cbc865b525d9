/*
 * Robolectric tests for V3 registration, the profile step after signup, and the terms and about
 * pages, using EntryTest's helpers. Robolectric records started activities but does not run them,
 * so each test builds the next screen from the intent the previous one started: login to register
 * to SetHead, then help, then home. Toasts and the server's verify code are checked after each
 * tap.
 */
package com.calrilix.app.lmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.calrilix.app.lmz.EntryTest.*;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrilix.app.lmz.activity.AgreementActivity;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.SettingActivity;
import com.calrilix.app.lmz.activity.V3HelpActivity;
import com.calrilix.app.lmz.activity.V3LoginActivity;
import com.calrilix.app.lmz.activity.V3RegistActivity;
import com.calrilix.app.lmz.activity.V3SetHeadActivity;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.util.ImageUtil;
import com.calrilix.app.lmz.net.GetFollowRequest;
import com.calrilix.app.lmz.net.GetFollowResponse;
import com.calrilix.app.lmz.net.RegistResponse;

/** Registering, setting up the profile after it, the terms and about pages. */
@RunWith(LmzTestRunner.class)
public class RegistTest {

	// ---- 3. register ----

	@Test
	public void registerPrincessFromLoginSheet() {
		// The token is cleared before the login screen is built.
		LmzApplication.getInstance().setToken("");
		V3LoginActivity login = Robolectric.buildActivity(V3LoginActivity.class).setup().get();
		click(login, R.id.v3_login_princess_regist);
		ShadowActivity.IntentForResult req = shadowOf(login).getNextStartedActivityForResult();
		// Register is started for a result; handing back RESULT_OK below finishes the login
		// screen.
		assertEquals(V3LoginActivity.LOGIN_REQUEST_REGIST, req.requestCode);
		// Built from the login sheet's intent, the screen registers a princess, titled 校花注册.
		V3RegistActivity a = Robolectric.buildActivity(V3RegistActivity.class, req.intent).setup().get();
		assertEquals("校花注册", ((TextView) a.findViewById(R.id.v3_regist_activity_title)).getText().toString());
		String phone = newPhone();
		type(a, R.id.v3_regist_activity_phone, phone);
		click(a, R.id.v3_regist_activity_getverifycode);
		toast("验证码已发送,请注意查收");
		Button get = (Button) a.findViewById(R.id.v3_regist_activity_getverifycode);
		// After a code is sent, the button counts down from 59S', and a tap during the countdown
		// gives 请稍后再试.
		TestUtil.waitFor(() -> get.getText().toString().equals("重新获取59S'"));
		click(a, R.id.v3_regist_activity_getverifycode);
		toast("请稍后再试");
		// The verify code is read from the test server for this phone.
		type(a, R.id.v3_regist_activity_verifycode, LmzTestRunner.SERVER.lastVerifyCode(phone));
		type(a, R.id.v3_regist_activity_name, "Lily");
		type(a, R.id.v3_regist_activity_psw, "pw1");
		type(a, R.id.v3_regist_activity_psw_confirm, "pw1");
		click(a, R.id.v3_regist_activity_province);
		pickSchool(1);
		assertEquals("北京", ((Button) a.findViewById(R.id.v3_regist_activity_province)).getText().toString());
		assertEquals("北京大学", ((Button) a.findViewById(R.id.v3_regist_activity_school)).getText().toString());
		click(a, R.id.v3_regist_activity_regist);
		// Registering runs asynchronously, and finishing marks success.
		TestUtil.waitFor(() -> a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(V3SetHeadActivity.class.getName(), next.getComponent().getClassName());
		// SetHead receives the suggested users as an ArrayList under "sugesst".
		assertTrue(next.getSerializableExtra("sugesst") instanceof ArrayList);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		User me = LmzApplication.getInstance().getUser_2();
		assertEquals("Lily", me.name);
		assertEquals("北京大学", me.school.school_name);
		assertTrue(LmzApplication.getInstance().getToken().length() > 0);
		shadowOf(login).receiveResult(req.intent, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerChecksEachField() {
		// is_fans registers a fan, who needs no school; the later screen without it requires one.
		Intent fan = new Intent(RuntimeEnvironment.getApplication(), V3RegistActivity.class).putExtra("is_fans", true);
		V3RegistActivity a = Robolectric.buildActivity(V3RegistActivity.class, fan).setup().get();
		String phone = newPhone();
		// Each row fills one field, taps register, and expects the toast for the next problem; for
		// example, "1234" in phone gives 手机号错误, and the last row fails only on the code 000000.
		String[][] steps = { // field to fill before tapping register, value, message shown
				{ "", "", "请输入手机号" }, { "phone", "1234", "手机号错误" }, { "phone", phone, "请输入验证码" },
				{ "code", "000000", "请输入姓名" }, { "name", "Tom", "请输入密码" }, { "psw", "a", "请确认密码" },
				{ "psw_confirm", "b", "密码不一致" }, { "psw_confirm", "a", "验证码错误" } };
		for (String[] s : steps) {
			if (!s[0].isEmpty()) {
				// The field name maps to a view id by resource name, "code" maps to verifycode,
				// and an empty name taps with nothing typed.
				type(a, a.getResources().getIdentifier("v3_regist_activity_" + (s[0].equals("code") ? "verifycode" : s[0]), "id", a.getPackageName()), s[1]);
			}
			click(a, R.id.v3_regist_activity_regist);
			toast(s[2]);
		}
		// The terms start ticked, so this click unticks them and both register and get-code are
		// refused until it is ticked again.
		click(a, R.id.v3_regist_activity_checkbox_argeement); // terms unticked
		click(a, R.id.v3_regist_activity_regist);
		toast("请接受校花驾到条款");
		ShadowToast.reset();
		click(a, R.id.v3_regist_activity_getverifycode);
		toast("请接受校花驾到条款");
		click(a, R.id.v3_regist_activity_checkbox_argeement);
		type(a, R.id.v3_regist_activity_phone, "1234");
		click(a, R.id.v3_regist_activity_getverifycode);
		toast("手机号错误");
		String taken = newPhone();
		// The phone is registered first, so asking a code for it gives 该手机号已注册.
		signUp(taken, "pw1", true, -1);
		type(a, R.id.v3_regist_activity_phone, taken);
		click(a, R.id.v3_regist_activity_getverifycode);
		toast("该手机号已注册");
		// a princess must pick a school
		V3RegistActivity p = Robolectric.buildActivity(V3RegistActivity.class).setup().get();
		type(p, R.id.v3_regist_activity_phone, phone);
		type(p, R.id.v3_regist_activity_verifycode, "000000");
		type(p, R.id.v3_regist_activity_name, "Ann");
		type(p, R.id.v3_regist_activity_psw, "a");
		type(p, R.id.v3_regist_activity_psw_confirm, "a");
		click(p, R.id.v3_regist_activity_regist);
		toast("请选择学校");
	}

	// ---- 4. set up the profile after signing up ----

	@Test
	public void setHeadPrincessPhotoThenGuideThenHome() {
		signUp(newPhone(), "pw1", false, 1);
		V3SetHeadActivity a = Robolectric.buildActivity(V3SetHeadActivity.class).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.v3_sethead_activity_defalut_container).getVisibility());
		// Uploading before any picture is chosen is refused.
		click(a, R.id.v3_sethead_upload);
		toast("请先选择头像");
		click(a, R.id.v3_sethead_camera);
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// An OK camera result with no data still leads to a crop request.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// A cancelled crop shows the failure toast.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		toast("获取照片失败");
		// the crop screen writes its square into the second temp file
		ImageUtil.compressMap(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888), LmzApplication.getInstance().getTempFile2());
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
		click(a, R.id.v3_sethead_upload);
		toast("设置成功");
		assertTrue(LmzApplication.getInstance().getUser_2().icon.small.length() > 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(V3HelpActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
		V3HelpActivity help = Robolectric.buildActivity(V3HelpActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) help.findViewById(R.id.v3_help_activity_viewpager);
		// The guide has 3 pages, and the start button is on the last one.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		TestUtil.waitFor(() -> true);
		click(help, R.id.v3_help_view_last_start);
		startedHome(help);
	}

	@Test
	public void setHeadFanDefaultHeadThenSuggestedThenHome() {
		signUp(newPhone(), "pw1", false, 2);
		RegistResponse r = signUp(newPhone(), "pw1", true, -1);
		// The suggestions come back in the signup response and are passed to SetHead as the
		// registration screen does.
		assertTrue(r.users.size() >= 1);
		V3SetHeadActivity a = Robolectric.buildActivity(V3SetHeadActivity.class,
				new Intent().putExtra("sugesst", r.users)).setup().get();
		GridView heads = (GridView) a.findViewById(R.id.v3_sethead_activity_default_icon);
		// There are 8 default heads, and choosing one lets the upload go ahead without a photo.
		assertEquals(8, heads.getAdapter().getCount());
		heads.performItemClick(null, 0, 0);
		click(a, R.id.v3_sethead_upload);
		toast("设置成功");
		// After the upload succeeds, a popup of suggested users appears.
		TestUtil.waitFor(() -> popup() != null && popup().isShowing());
		GridView grid = (GridView) popup().getContentView().findViewById(R.id.v3_sugesst_pop_gridview);
		View icon = grid.getAdapter().getView(0, null, grid).findViewById(R.id.v3_sugesst_item_icon);
		icon.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0)); // untick the first
		popup().getContentView().findViewById(R.id.v3_sugesst_pop_start).performClick();
		startedHome(a);
		// The follow list must equal the suggestions minus the unticked first user.
		GetFollowResponse f = (GetFollowResponse) call(new GetFollowRequest(1, 20), null);
		assertEquals(r.users.size() - 1, f.users.size());
		for (User u : f.users) {
			assertTrue(u.uid != r.users.get(0).uid);
		}
	}

	// ---- 7. the terms and the about page ----

	@Test
	public void readTermsFromRegisterAndAboutFromSetting() {
		V3RegistActivity r = Robolectric.buildActivity(V3RegistActivity.class).setup().get();
		click(r, R.id.v3_regist_activity_argeement);
		// The terms link opens AgreementActivity, which loads agreement.htm.
		AgreementActivity terms = Robolectric.buildActivity(AgreementActivity.class, shadowOf(r).getNextStartedActivity()).setup().get();
		assertEquals("校花驾到条款", ((TextView) terms.findViewById(R.id.agreement_activity_title)).getText().toString());
		assertTrue(shadowOf((WebView) terms.findViewById(R.id.agreement_activity_webview)).getLastLoadedUrl().endsWith("/agreement.htm"));
		click(terms, R.id.agreement_activity_back);
		assertTrue(terms.isFinishing());
		signUp(newPhone(), "pw1", true, -1);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((ListView) s.findViewById(R.id.setting_activity_system)).performItemClick(null, 0, 0);
		AgreementActivity about = Robolectric.buildActivity(AgreementActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.agreement_activity_title)).getText().toString());
		assertTrue(shadowOf((WebView) about.findViewById(R.id.agreement_activity_webview)).getLastLoadedUrl().endsWith("/about.htm"));
	}
}
