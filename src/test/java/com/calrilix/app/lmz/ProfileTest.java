/*
 * Robolectric tests for changing the avatar from the V3 home and for editing name, bio and avatar
 * on UserInfSet, checked against the test server and the app's cached user. Each test registers
 * and builds an activity, opens a popup menu, and then plays the outside apps by hand. pick taps a
 * menu row and returns the request that was started, answer feeds a result back and returns the
 * next request, and crop checks the crop request and writes its output file. newIcon runs last,
 * after the upload, so the steps must follow that order: menu, source, crop, then upload.
 */
package com.calrilix.app.lmz;

import static com.calrilix.app.lmz.HomeTest.*;
import static com.calrilix.app.lmz.TestUtil.call;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.calrilix.app.lmz.activity.*;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

/** Change the avatar from the V3 home; edit name, bio and avatar on UserInfSet. */
@RunWith(LmzTestRunner.class)
public class ProfileTest {

	/** Writes a w x h JPEG to f, as a camera, gallery or crop app would, and returns its Uri. */
	static Uri jpeg(File f, int w, int h) throws IOException {
		// try-with-resources closes the stream before the Uri is returned, so the app never reads
		// a half-written file.
		try (FileOutputStream o = new FileOutputStream(f)) {
			// Only a valid JPEG of the given size matters here, not what the pixels show.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		return Uri.fromFile(f);
	}

	/** Taps row `which` of the shown popup menu; returns what the activity then started for a result. */
	static IntentForResult pick(Activity a, int which) {
		// The menu is looked up on the application shadow's latest popup, so a menu must be
		// showing or this line throws.
		ListView menu = (ListView) shadowOf(LmzApplication.getInstance()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_view_listview);
		// Row indexes follow menu order: on the settings menu, row 0 is 修改头像 and row 1 is 修改账户.
		menu.performItemClick(menu.getAdapter().getView(which, null, menu), which, which);
		// This returns null when the tap starts nothing for a result, as when 修改头像 only swaps in
		// the photo menu.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** Hands a result back for the request r. */
	static IntentForResult answer(Activity a, IntentForResult r, int code, Intent data) {
		// The result is routed by r's request code, so the same helper serves gallery, camera,
		// crop and the settings screen.
		shadowOf(a).receiveResult(r.intent, code, data);
		TestUtil.waitFor(() -> true);
		// A gallery or camera answer yields the crop request, and a crop answer should yield null.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** The system crop: checks the request and writes a 480x480 JPEG to its output. */
	static void crop(Activity a, IntentForResult c, Uri source) throws IOException {
		assertEquals("com.android.camera.action.CROP", c.intent.getAction());
		// The crop uses request code 2; the gallery pick in the tests uses 1.
		assertEquals(2, c.requestCode);
		assertEquals(source, c.intent.getData());
		// The app reads the cropped square back from the file named by the "output" extra, so
		// writing there plays the crop app's part.
		jpeg(new File(((Uri) c.intent.getParcelableExtra("output")).getPath()), 480, 480);
		assertNull(answer(a, c, Activity.RESULT_OK, new Intent()));
	}

	/** Waits for the toast and checks the server and the app both hold a new JPEG icon. */
	static void newIcon(String before) throws IOException {
		TestUtil.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server's view of the current token's user, compared next with the app's cached copy.
		String icon = call(new GetUserInfoRequest(null)).user.icon.small;
		assertNotEquals(before, icon);
		assertTrue(icon.endsWith(".jpg"));
		assertEquals(icon, LmzApplication.getInstance().getUser_2().icon.small);
		// A JPEG file starts with the byte 0xFF, so this confirms the served icon is JPEG data.
		assertEquals(0xff, new java.net.URL(icon).openStream().read());
	}

	/**
	 * This registers a user named "face" as a princess or not, makes it current, and builds the
	 * home through setup().
	 */
	static V3HomeActivity home(boolean princess) {
		use(register("face", princess));
		return Robolectric.buildActivity(V3HomeActivity.class).setup().get();
	}

	@Test
	public void drawerHeadIconChangesTheAvatarFromTheGallery() throws IOException {
		V3HomeActivity home = home(true);
		String before = LmzApplication.getInstance().getUser_2().icon.small;
		// The title's left button opens the info list, whose row 0 holds the head icon.
		click(home.getWindow().getDecorView(), R.id.title_left_button);
		ListView inf = (ListView) home.findViewById(R.id.v3_home_activity_inf_listview);
		click(row(inf, 0), R.id.v3_infcenter_head_icon);
		IntentForResult g = pick(home, 1); // 从图库选择
		assertEquals(Intent.ACTION_PICK, g.intent.getAction());
		assertEquals(1, g.requestCode);
		Uri photo = jpeg(new File(home.getCacheDir(), "gallery.jpg"), 900, 1200);
		// The gallery answer must carry the photo Uri, which the crop request is then expected to
		// echo as its data.
		crop(home, answer(home, g, Activity.RESULT_OK, new Intent().setData(photo)), photo);
		newIcon(before);
	}

	@Test
	public void settingsMenuChangesTheAvatarWithTheCamera() throws IOException {
		// This time a non-princess user takes the path through the settings menu.
		V3HomeActivity home = home(false);
		String before = LmzApplication.getInstance().getUser_2().icon.small;
		click(home.getWindow().getDecorView(), R.id.v3_home_inf_set);
		assertNull(pick(home, 0)); // 修改头像 turns the menu into the photo menu
		IntentForResult cam = pick(home, 0); // 拍照
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// The camera returns no data, so the app must keep and reuse the EXTRA_OUTPUT file it
		// asked for, which this step fills with a 1200x900 picture.
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(new File(out.getPath()), 1200, 900);
		crop(home, answer(home, cam, Activity.RESULT_OK, null), out);
		newIcon(before);
	}

	/** The settings menu's 修改头像 then 从图库选择: the gallery request. */
	static IntentForResult gallery(V3HomeActivity home) {
		// Each call opens the settings menu, turns it into the photo menu with row 0, then takes
		// row 1.
		click(home.getWindow().getDecorView(), R.id.v3_home_inf_set);
		pick(home, 0);
		return pick(home, 1);
	}

	@Test
	public void homePhotoErrors() throws IOException {
		V3HomeActivity home = home(true);
		// a cancelled pick
		assertNull(answer(home, gallery(home), Activity.RESULT_CANCELED, null));
		assertEquals("获取照片失败", ShadowToast.getTextOfLatestToast());
		// a crop that wrote no picture
		Intent photo = new Intent().setData(Uri.parse("content://x/1"));
		IntentForResult c = answer(home, gallery(home), Activity.RESULT_OK, photo);
		ShadowToast.reset();
		// The home's crop writes to getTempFile2, so deleting it makes the OK crop result find no
		// picture.
		LmzApplication.getInstance().getTempFile2().delete();
		assertNull(answer(home, c, Activity.RESULT_OK, new Intent()));
		assertEquals("获取照片失败", ShadowToast.getTextOfLatestToast());
		// the settings screen (修改账户) coming back cancelled says nothing
		ShadowToast.reset();
		click(home.getWindow().getDecorView(), R.id.v3_home_inf_set);
		// Row 1 (修改账户) opens the settings screen for REQUEST_CODE_SETTING.
		IntentForResult set = pick(home, 1);
		assertEquals(V3HomeActivity.REQUEST_CODE_SETTING, set.requestCode);
		answer(home, set, Activity.RESULT_CANCELED, null);
		assertNull(ShadowToast.getTextOfLatestToast());
		// an upload the server refuses shows its message
		LmzApplication.getInstance().setToken("expired");
		c = answer(home, gallery(home), Activity.RESULT_OK, photo);
		// This writes the crop output straight into the temp file the home reads.
		jpeg(LmzApplication.getInstance().getTempFile2(), 480, 480);
		answer(home, c, Activity.RESULT_OK, new Intent());
		TestUtil.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void userInfSetSavesNameBioAndAvatar() throws IOException {
		use(register("old", false));
		User me = LmzApplication.getInstance().getUser_2();
		UserInfSetActivity set = Robolectric.buildActivity(UserInfSetActivity.class).setup().get();
		EditText name = (EditText) set.findViewById(R.id.user_inf_set_name);
		assertEquals(me.name, name.getText().toString());
		assertEquals("个性签名", str(set.getWindow().getDecorView(), R.id.user_inf_set_bio_title));
		name.setText("");
		name.append("新名字");
		((EditText) set.findViewById(R.id.user_inf_set_bio)).setText("hello all");
		// The title's right button saves the name and bio together.
		click(set.getWindow().getDecorView(), R.id.title_right_button);
		TestUtil.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		User u = call(new GetUserInfoRequest(null)).user;
		assertEquals("新名字", u.name);
		assertEquals("hello all", u.bio);
		assertEquals("新名字", LmzApplication.getInstance().getUser_2().name);
		// the avatar: icon -> photo menu -> gallery -> crop -> preview -> upload
		ShadowToast.reset();
		// Here the icon opens the photo menu directly, so row 1 is the gallery with request code
		// 1.
		click(set.getWindow().getDecorView(), R.id.user_inf_set_icon);
		IntentForResult g = pick(set, 1);
		assertEquals(1, g.requestCode);
		Uri photo = jpeg(new File(set.getCacheDir(), "gallery.jpg"), 900, 1200);
		crop(set, answer(set, g, Activity.RESULT_OK, new Intent().setData(photo)), photo);
		// After the crop, a preview dialog holds the upload until OK is tapped.
		android.app.Dialog preview = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		preview.findViewById(R.id.photo_preview_dialog_ok).performClick();
		newIcon(u.icon.small);
	}

	@Test
	public void userInfSetChecks() throws IOException {
		// a stored name longer than the editor takes is cut to 4 wide characters when it opens
		use(register("校花驾到了", false));
		UserInfSetActivity set = Robolectric.buildActivity(UserInfSetActivity.class).setup().get();
		EditText name = (EditText) set.findViewById(R.id.user_inf_set_name);
		// "校花驾到了" has 5 characters, and the editor keeps the first 4.
		assertEquals("校花驾到", name.getText().toString());
		// typing stops at 4 wide characters
		name.setText("");
		// Typed one character at a time, the fifth is refused.
		for (char ch : "校花驾到了".toCharArray()) {
			name.append(String.valueOf(ch));
		}
		assertEquals("校花驾到", name.getText().toString());
		EditText bio = (EditText) set.findViewById(R.id.user_inf_set_bio);
		for (char ch : "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz".toCharArray()) {
			bio.append(String.valueOf(ch));
		}
		// 52 letters are typed and the bio keeps 40.
		assertEquals(40, bio.getText().length());
		// an empty name
		name.setText("");
		// An empty name is refused with a toast.
		click(set.getWindow().getDecorView(), R.id.title_right_button);
		TestUtil.waitFor(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// the delete button clears the bio
		click(set.getWindow().getDecorView(), R.id.user_inf_set_bio_delete);
		assertEquals("", bio.getText().toString());
		// a cancelled pick, and a crop that wrote no picture
		ShadowToast.reset();
		click(set.getWindow().getDecorView(), R.id.user_inf_set_icon);
		assertNull(answer(set, pick(set, 1), Activity.RESULT_CANCELED, null));
		assertEquals("获取照片失败", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(set.getWindow().getDecorView(), R.id.user_inf_set_icon);
		IntentForResult c = answer(set, pick(set, 1), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
		// UserInfSet crops into getTempFile, not getTempFile2 as the home does.
		LmzApplication.getInstance().getTempFile().delete();
		assertNull(answer(set, c, Activity.RESULT_OK, new Intent()));
		assertEquals("获取照片失败", ShadowToast.getTextOfLatestToast());
		// cancel in the preview uploads nothing
		ShadowToast.reset();
		click(set.getWindow().getDecorView(), R.id.user_inf_set_icon);
		Uri photo = jpeg(new File(set.getCacheDir(), "gallery.jpg"), 900, 1200);
		crop(set, answer(set, pick(set, 1), Activity.RESULT_OK, new Intent().setData(photo)), photo);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.photo_preview_dialog_cancel).performClick();
		// This gives any upload 500 ms to show a toast before asserting that none came.
		long t = System.currentTimeMillis() + 500;
		TestUtil.waitFor(() -> System.currentTimeMillis() > t);
		assertNull(ShadowToast.getTextOfLatestToast());
		// A new user's icon.small is empty on the server, so it is still empty when nothing was
		// uploaded.
		assertEquals("", call(new GetUserInfoRequest(null)).user.icon.small);
	}

	@Test
	public void userInfSetShowsAPrincessHerSummaryAndSavesOnlyTheBio() {
		User me = use(register("lady", true)).user;
		UserInfSetActivity set = Robolectric.buildActivity(UserInfSetActivity.class).setup().get();
		assertEquals("美丽宣言", str(set.getWindow().getDecorView(), R.id.user_inf_set_bio_title));
		assertEquals(me.name, str(set.getWindow().getDecorView(), R.id.user_inf_princess_name));
		// A princess sees her name as text and the normal items are hidden, so only the bio can be
		// edited.
		assertEquals(android.view.View.GONE, set.findViewById(R.id.user_inf_set_normal_item).getVisibility());
		((EditText) set.findViewById(R.id.user_inf_set_bio)).setText("vote me");
		click(set.getWindow().getDecorView(), R.id.title_right_button);
		TestUtil.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		User u = call(new GetUserInfoRequest(null)).user;
		assertEquals("vote me", u.bio);
		assertEquals(me.name, u.name);
	}
}
