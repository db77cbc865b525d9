/*
 * Drives the princess room screens under Robolectric, always through the app's own requests and
 * views. It covers registration, voting in another user's room, uploading and deleting a photo in
 * one's own room, paging the photo gallery, leaving a board message and sending gifts. The static
 * helpers share two pieces of state: N keeps each mobile number and name unique, and LOGINS maps a
 * uid to its access token so login can switch users. register logs the new user in at once, so the
 * user registered last is the one acting on every screen. After each UI action, TestUtil.waitFor
 * gives asynchronous work a point to settle before the next assertion.
 */
package com.calrilix.app.lmz;

import static com.calrilix.app.lmz.TestUtil.call;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calrilix.app.lmz.activity.LeaveMessageActivity;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.SendGiftActivity;
import com.calrilix.app.lmz.activity.NewPhotoGalleryActivity;
import com.calrilix.app.lmz.activity.PrincessRoomActivity;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.GetPhotoRequest;
import com.calrilix.app.lmz.net.GetPhotoResponse;
import com.calrilix.app.lmz.net.RegistResponse;
import com.calrilix.app.lmz.net.SendMessageRequest;
import com.calrilix.app.lmz.view.GiftReceivedView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

/** First-generation rooms. */
@RunWith(LmzTestRunner.class)
public class RoomTest {
	/**
	 * Starts somewhere in 0..99999 from the clock, so numbers differ between runs, and each
	 * incrementAndGet yields a value not handed out before in this run.
	 */
	private static final AtomicInteger N = new AtomicInteger((int) (System.nanoTime() % 100000));
	/**
	 * Keyed by uid, holding the token at index 0. Only users made by register are in it, so login
	 * of any other user gets null from the map and fails on the index.
	 */
	private static final Map<Long, String[]> LOGINS = new HashMap<>();

	/** Registers through the app's requests (a girl of school 1 is a princess) and logs in as the new user. */
	static User register(String name, boolean male) {
		// Pads the counter to eight digits, for example 4243 gives "13900004243", so every mobile
		// is 11 digits.
		String mobile = "139" + String.format("%08d", N.incrementAndGet());
		// N.get() reads the value just taken, which makes the name unique as well. The last
		// argument is -1 for male users and 1 otherwise, which puts every female user in school 1.
		RegistResponse r = TestUtil.register(mobile, name + N.get(), "secret1", male, male ? -1 : 1);
		LOGINS.put(r.user.uid, new String[] { r.access_token });
		// Because of this, a test that registers a princess and then a fan acts as the fan when it
		// opens the princess's room.
		login(r.user);
		return r.user;
	}

	/** Switches the app's stored login to a registered user. */
	static void login(User u) {
		LmzApplication.getInstance().setUser(u);
		LmzApplication.getInstance().setToken(LOGINS.get(u.uid)[0]);
	}

	/**
	 * setup() runs the activity through its creation steps. The always-true waitFor is the settle
	 * step this class uses after every screen or UI action.
	 */
	static <T extends Activity> T open(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		TestUtil.waitFor(() -> true);
		return a;
	}

	/**
	 * A bare Intent is how the tests open the logged-in user's own room, as
	 * uploadAndDeletePhotoInOwnRoom does.
	 */
	static Intent with(User u) {
		return u == null ? new Intent() : new Intent().putExtra("user", u);
	}

	static android.widget.ListAdapter adapter(ListView list) {
		// The list's adapter is a HeaderViewListAdapter because of its header views; unwrapping it
		// makes position 0 the first item of the app's adapter, not the pull header.
		return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row the list's own adapter makes at a position (below the list's pull header). */
	static View row(ListView list, int i) {
		// Passing a null convertView builds a new row from current data on every call. Clicks on
		// the result act on that fresh view, not on one drawn on screen.
		return adapter(list).getView(i, null, list);
	}

	/**
	 * Flattens every row to its texts, so assertions can compare the toString of a row, such as
	 * "[TA还没有发布照片]".
	 */
	static List<List<String>> rows(ListView list) {
		List<List<String>> out = new ArrayList<>();
		for (int i = 0; i < adapter(list).getCount(); i++) {
			out.add(TestUtil.texts(row(list, i)));
		}
		return out;
	}

	/** Waits until row i of the list shows all the texts. */
	static void waitRow(ListView list, int i, String... texts) {
		try {
			// The count is checked first so that get(i) is never reached while the list is still
			// shorter than i + 1 rows.
			TestUtil.waitFor(() -> adapter(list).getCount() > i && rows(list).get(i).containsAll(Arrays.asList(texts)));
		} catch (AssertionError e) {
			// Replaces the timeout error with the list's current rows, so a failure shows what the
			// list did hold.
			throw new AssertionError(rows(list).toString());
		}
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		TestUtil.waitFor(() -> true);
	}

	/** Taps a view by touch (EnhancedImageView takes clicks only from touch events). */
	static void tap(View root, int id) {
		View v = root.findViewById(id);
		// A down and an up at the same point and time make one tap, the only click path the doc
		// comment allows for these image views.
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		TestUtil.waitFor(() -> true);
	}

	/** Clicks a view and waits until a new toast shows; returns its text. */
	static String toastAfter(Runnable r) {
		// Counting shown toasts, rather than checking the latest text, also detects a new toast
		// whose text equals the previous one.
		int before = ShadowToast.shownToastCount();
		r.run();
		TestUtil.waitFor(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The content of the latest dialog shown. */
	static View dialog() {
		// The decor view is the dialog window's root, so findViewById reaches the dialog's
		// buttons.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Chooses "拍照" in the open PopMenu and answers the camera with a picture in the app's temp file. */
	static void takePhoto(Activity a) throws Exception {
		// The popup is read from the application's shadow, and position 0 of its menu list is the
		// camera entry clicked next.
		ListView menu = (ListView) shadowOf(LmzApplication.getInstance()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_view_listview);
		menu.performItemClick(null, 0, 0);
		// The camera request must be the next activity started; the same Intent is handed back
		// later so the result matches it.
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The result carries no data (null), so the picture must already sit in the app's temp
		// file: a 60x40 PNG is written there first.
		try (FileOutputStream out = new FileOutputStream(LmzApplication.getInstance().getTempFile())) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		TestUtil.waitFor(() -> true);
	}

	static int photoCount(User u) {
		// Asks the server directly, bypassing the UI, so the count shows what was really stored or
		// deleted.
		return ((GetPhotoResponse) call(new GetPhotoRequest(u.uid, 1, 50, true))).photos.size();
	}

	static ListView roomList(Activity a) {
		return (ListView) a.findViewById(R.id.princess_room_activity_listview);
	}

	/** Row 0 of the room list is the room header; this clicks one of its views. */
	static void header(ListView list, int id) {
		// Row 0 is rebuilt for each click, so the tab buttons act on a fresh header row.
		click(row(list, 0), id);
	}

	@Test
	public void visitPrincessRoomAndVote() {
		User princess = register("花", false);
		register("粉", true);
		PrincessRoomActivity a = open(PrincessRoomActivity.class, with(princess));
		ListView list = roomList(a);
		// A new princess starts with popularity 0, and school 1 shows as 北京大学.
		waitRow(list, 0, "当前人气：0", princess.name, "北京大学", "关注");
		waitRow(list, 1, "投票");
		assertEquals("投票成功", toastAfter(() -> header(list, R.id.room_other_header_vote)));
		// A second vote is refused on the same day, and the toast carries the server's reason
		// after "投票失败:".
		assertEquals("投票失败:今天已经为TA投过票了，明天再来吧", toastAfter(() -> header(list, R.id.room_other_header_vote)));
		header(list, R.id.room_other_header_photo);
		assertEquals("[TA还没有发布照片]", rows(list).get(1).toString());
		header(list, R.id.room_other_header_message);
		// Under the message tab, row 1 is the leave-message row and row 2 is the empty board.
		assertEquals("[留言]", rows(list).get(1).toString());
		assertEquals("[TA还没有收到留言]", rows(list).get(2).toString());
	}

	@Test
	public void uploadAndDeletePhotoInOwnRoom() throws Exception {
		User me = register("花", false);
		PrincessRoomActivity a = open(PrincessRoomActivity.class, new Intent());
		ListView list = roomList(a);
		header(list, R.id.room_self_header_photo);
		click(row(list, 1), R.id.princess_room_edit_item_updload);
		takePhoto(a);
		assertEquals("发布成功", toastAfter(() -> click(dialog(), R.id.photo_preview_dialog_ok)));
		assertEquals(1, photoCount(me));
		// Once the upload is listed, row 2 holds only images, so its texts are empty.
		TestUtil.waitFor(() -> "[]".equals(rows(list).get(2).toString()));
		View edit = row(list, 1);
		click(edit, R.id.princess_room_edit_item_done);
		tap(row(list, 2), R.id.princess_room_photo_item_photo1);
		click(row(list, 1), R.id.princess_room_edit_item_done);
		// Done, then a tap on the photo, then done again leads to a tip dialog whose cancel button
		// is the one that deletes.
		assertEquals("删除成功", toastAfter(() -> click(dialog(), R.id.simple_tip_dialog_cancel)));
		TestUtil.waitFor(() -> "[TA还没有发布照片]".equals(rows(list).get(2).toString()));
		assertEquals(0, photoCount(me));
		// the camera coming back without a picture
		shadowOf(a).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);
		// A cancelled camera result shows its failure toast synchronously, so no wait is needed
		// before reading it.
		assertEquals("获取照片失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photosOpenPagedGallery() {
		User me = register("花", false);
		for (int i = 0; i < 16; i++) {
			SendMessageRequest req = new SendMessageRequest();
			req.type = 13;
			req.room_id = me.uid;
			// Each payload begins with the PNG signature bytes, and the final byte i makes the 16
			// payloads distinct.
			req.photo_data = new byte[] { (byte) 0x89, 'P', 'N', 'G', (byte) i };
			req.photo_data_size = 5;
			assertTrue(call(req) instanceof Message);
		}
		PrincessRoomActivity a = open(PrincessRoomActivity.class, with(me));
		ListView list = roomList(a);
		header(list, R.id.room_self_header_photo);
		// The test expects 7 rows: the header and the edit row, then 15 photos at three per row in
		// rows 2 to 6, so only 15 of the 16 come with the first page.
		TestUtil.waitFor(() -> adapter(list).getCount() == 7);
		tap(row(list, 6), R.id.princess_room_photo_item_photo3);
		Intent i = shadowOf(a).getNextStartedActivity();
		// Row 6 is the fifth photo row and photo3 its third slot, so the index is 4*3+2 = 14, the
		// last of the 15 loaded photos.
		assertEquals(14, i.getIntExtra("cur_selected", -1));
		NewPhotoGalleryActivity g = open(NewPhotoGalleryActivity.class, i);
		assertEquals("15/15", ((TextView) g.findViewById(R.id.new_photo_gallery_activity_count)).getText().toString());
		ViewPager pager = (ViewPager) g.findViewById(R.id.new_photo_gallery_activity_viewpager);
		// After the gallery fetches more, it has 16 photos plus one end page, 17 pages in all.
		TestUtil.waitFor(() -> pager.getAdapter().getCount() == 17);
		pager.setCurrentItem(16);
		TestUtil.waitFor(() -> true);
		// Page 16 is that end page; its texts are the no-more label and the counter, now 16/16.
		assertEquals("[没有更多, 16/16]", TestUtil.texts(g.getWindow().getDecorView()).toString());
	}

	@Test
	public void leaveBoardMessage() {
		User princess = register("花", false);
		register("粉", true);
		PrincessRoomActivity room = open(PrincessRoomActivity.class, with(princess));
		ListView list = roomList(room);
		header(list, R.id.room_other_header_message);
		click(row(list, 1), R.id.princess_room_edit_item_updload);
		Intent i = shadowOf(room).getNextStartedActivity();
		LeaveMessageActivity leave = open(LeaveMessageActivity.class, i);
		// Submitting with the box still empty gives a prompt toast instead of sending.
		assertEquals("说点什么吧", toastAfter(() -> click(leave.getWindow().getDecorView(), R.id.title_right_button)));
		((EditText) leave.findViewById(R.id.leave_message_activity_edittext)).setText("加油");
		assertEquals("留言成功", toastAfter(() -> click(leave.getWindow().getDecorView(), R.id.title_right_button)));
		assertTrue(leave.isFinishing());
		// Robolectric does not pass results between activities by itself, so the leave screen's
		// result is handed to the room by hand.
		shadowOf(room).receiveResult(i, Activity.RESULT_OK, shadowOf(leave).getResultIntent());
		waitRow(list, 2, "加油");
		// the board as the server now gives it to a new visit
		ListView again = roomList(open(PrincessRoomActivity.class, with(princess)));
		header(again, R.id.room_other_header_message);
		waitRow(again, 2, "加油");
	}

	@Test
	public void sendGiftInAnotherRoom() {
		User princess = register("花", false);
		User fan = register("粉", true);
		ListView list = roomList(open(PrincessRoomActivity.class, with(princess)));
		// The list's context is the activity that owns it, which is needed to read that activity's
		// next started Intent.
		PrincessRoomActivity room = (PrincessRoomActivity) list.getContext();
		header(list, R.id.room_other_header_send_gift);
		SendGiftActivity a = open(SendGiftActivity.class, shadowOf(room).getNextStartedActivity());
		GridView grid = (GridView) a.findViewById(R.id.send_gift_activity_gridview);
		assertEquals("[玫瑰, 0M币, 赠送]", TestUtil.texts(grid.getAdapter().getView(0, null, grid)).toString());
		click(grid.getAdapter().getView(0, null, grid), R.id.gift_item_send);
		// Gift 0 is free and limited to one a day, so raising its count in the dialog is refused.
		assertEquals("免费礼物每天只能赠送一个", toastAfter(() -> click(dialog(), R.id.send_gift_dialog_plus)));
		click(grid.getAdapter().getView(3, null, grid), R.id.gift_item_send);
		click(dialog(), R.id.send_gift_dialog_plus);
		// Raising gift 3 once gives a count of 2 at 200 M币 in total.
		assertTrue(TestUtil.texts(dialog()).toString(), TestUtil.texts(dialog()).containsAll(Arrays.asList("2", "200M币", "名牌手袋")));
		assertEquals("送礼成功", toastAfter(() -> click(dialog(), R.id.send_gift_dialog_send)));
		click(grid.getAdapter().getView(5, null, grid), R.id.gift_item_send);
		((TextView) dialog().findViewById(R.id.send_gift_dialog_count)).setText("20");
		// The count is typed straight into the field, so the balance check and the range check run
		// on send.
		assertEquals("魅币不足，请先充值", toastAfter(() -> click(dialog(), R.id.send_gift_dialog_send)));
		((TextView) dialog().findViewById(R.id.send_gift_dialog_count)).setText("0");
		assertEquals("输入应大于1", toastAfter(() -> click(dialog(), R.id.send_gift_dialog_send)));
		// the fan contributions and gifts received tabs, as a new visit shows them
		a = open(SendGiftActivity.class, with(princess));
		ListView tabs = (ListView) a.findViewById(R.id.send_gift_activity_listview);
		GridView bar = (GridView) a.findViewById(R.id.friends_tab_bar_gridview);
		click(bar.getAdapter().getView(1, null, bar), R.id.friends_tab_item_button);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		// Only the two handbags were sent, so the fan ranks first with 2 gifts and 200 M币.
		waitRow(tabs, 0, "送出2礼物，花费200M币", fan.name, "1");
		click(bar.getAdapter().getView(2, null, bar), R.id.friends_tab_item_button);
		TestUtil.waitFor(() -> row(tabs, 0) instanceof GiftReceivedView);
		GridView got = (GridView) row(tabs, 0).findViewById(R.id.gift_receiver_view_gridview);
		// The received-gifts row is its own view type with an inner grid; its first cell shows the
		// handbag and the count 2.
		assertEquals("[名牌手袋, 2]", TestUtil.texts(got.getAdapter().getView(0, null, got)).toString());
	}
}
