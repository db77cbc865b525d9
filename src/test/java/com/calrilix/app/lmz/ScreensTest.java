/*
 * Opens screens directly from Intents under Robolectric and checks the views, adapters, fragments
 * and dialogs they host. These are the main pager with its school list and login sheet, the match
 * detail ranking and votes, the image zoom and pan view, and user settings. It also covers the
 * gift dialog with several adapters, the resized video player and ListViewPro's stretching header.
 * register chains a verification-code request into a registration request and stores the user and
 * token in LmzApplication, so every screen opened afterwards acts as the most recently registered
 * user. Server work is asynchronous, and the tests poll with TestUtil.waitFor until a callback's
 * result or a toast appears.
 */
package com.calrilix.app.lmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.graphics.Matrix;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.animation.RotateAnimation;
import android.widget.VideoView;
import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calrilix.app.lmz.activity.ImageCropActivity;
import com.calrilix.app.lmz.adapter.ChatRoomHostAdapter;
import com.calrilix.app.lmz.adapter.V3MatchDetailAdapter;
import com.calrilix.app.lmz.adapter.FansListViewAdapter;
import com.calrilix.app.lmz.adapter.HomePhotoAdapter;
import com.calrilix.app.lmz.adapter.MyGiftListAdapter;
import com.calrilix.app.lmz.adapter.MyHomeMenuAdapter;
import com.calrilix.app.lmz.activity.ImageDisplayActivity;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.activity.MainActivity;
import com.calrilix.app.lmz.activity.UserInfSettingActivity;
import com.calrilix.app.lmz.activity.V3MatchDetailActivity;
import com.calrilix.app.lmz.data.Event;
import com.calrilix.app.lmz.data.ImageIcon;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.fragments.LoadingFragment;
import com.calrilix.app.lmz.fragments.PrincessFt;
import com.calrilix.app.lmz.fragments.PrincessObSchoolFt;
import com.calrilix.app.lmz.fragments.SchoolSearchFt;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.GetEventsRequest;
import com.calrilix.app.lmz.net.GetEventsResponse;
import com.calrilix.app.lmz.net.GetVeryCodeRequest;
import com.calrilix.app.lmz.net.RegistRequest;
import com.calrilix.app.lmz.net.RegistResponse;
import com.calrilix.app.lmz.net.SendMessageRequest;
import com.calrilix.app.lmz.view.DirectionalViewPager;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.ExpandSectionListView;
import com.calrilix.app.lmz.view.GiftListDialog;
import com.calrilix.app.lmz.videocapture.TestResizedVideoView;
import com.calrilix.app.lmz.view.ListViewPro;
import com.calrilix.app.lmz.view.SwipePage;
import com.calrilix.app.lmz.witget.TouchImageView;

/** The screens nothing starts, each opened by its Intent, and the parts only they host. */
@RunWith(LmzTestRunner.class)
public class ScreensTest {

	/**
	 * Shared by all tests for phone numbers; numbers are not tracked, so uniqueness rests on the
	 * random range alone.
	 */
	private static final Random RANDOM = new Random();

	/** Registers a fresh user (gender 1 fan, 0 princess) and stores it the way V3RegistActivity does. */
	static User register(int gender, int school) {
		// 10000000 plus a value in 0..89999998 always has eight digits, for example 12345678,
		// giving "13912345678".
		final String phone = "139" + (10000000 + RANDOM.nextInt(89999999));
		// Holds either the registered User or an error message string, so the wait below ends on
		// success and on failure alike.
		final Object[] out = new Object[1];
		new GetVeryCodeRequest(phone, true).execute(new ApiResultCallback<EmptyResponse>() {
			public void onSuccess(EmptyResponse data, String result) {
				// Registration can start only after the code request succeeds. The code is the one
				// the runner's server last issued for this phone, and the name uses the last six
				// digits, e.g. "u345678".
				new RegistRequest(phone, LmzTestRunner.SERVER.lastVerifyCode(phone), "u" + phone.substring(5), "secret1",
						gender, null, school).execute(new ApiResultCallback<RegistResponse>() {
							public void onSuccess(RegistResponse data, String result) {
								// Stores the raw response text along with the user, matching the
								// doc comment's account of V3RegistActivity.
								LmzApplication.getInstance().setUser(data.user, result);
								LmzApplication.getInstance().setToken(data.access_token);
								out[0] = data.user;
							}

							public void onError(int code, String message) {
								out[0] = message;
							}
						});
			}

			public void onError(int code, String message) {
				out[0] = message;
			}
		});
		TestUtil.waitFor(() -> out[0] != null);
		// When an error message was stored, this cast throws and stops the test.
		return (User) out[0];
	}

	static MotionEvent touch(int action, float x, float y) {
		// Down time 0 and the current uptime as event time, with no meta keys, so each call makes
		// one single-finger event.
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
	}

	@Test
	public void mainActivityPagesSchoolListAndSwipeSheet() {
		register(1, 1);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		DirectionalViewPager pager = (DirectionalViewPager) activity.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		// The fragments are added asynchronously, so the wait ends once at least the school page
		// and the search page exist.
		TestUtil.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() >= 2);
		Fragment school = activity.getSupportFragmentManager().getFragments().get(0);
		assertTrue(school instanceof PrincessObSchoolFt);
		DirectionalViewPager vertical = (DirectionalViewPager) school.getView().findViewById(R.id.princess_fts_pager);
		assertEquals(1, vertical.getAdapter().getCount());
		// the school list: provinces in the order of assets/schools.xml, one open at a time
		Fragment search = activity.getSupportFragmentManager().getFragments().get(1);
		assertTrue(search instanceof SchoolSearchFt);
		ExpandSectionListView list = (ExpandSectionListView) search.getView().findViewById(R.id.school_search_ft_list);
		TestUtil.waitFor(() -> list.getExpandableListAdapter() != null);
		assertEquals(4, list.getExpandableListAdapter().getGroupCount());
		assertEquals("北京", list.getExpandableListAdapter().getGroup(0));
		assertEquals("清华大学", list.getExpandableListAdapter().getChild(0, 1).toString());
		list.expandGroup(0);
		list.expandGroup(1);
		// Opening group 1 closed group 0, so only one province is open at a time.
		assertFalse(list.isGroupExpanded(0));
		assertTrue(list.isGroupExpanded(1));
		// the pinned header over the open province's rows: tapped, it closes the province
		list.expandGroup(0);
		// Position 1 is the first school under the open province, so it is the first visible row
		// under the pinned header.
		list.setSelection(1);
		TestUtil.waitFor(() -> list.getFirstVisiblePosition() == 1);
		assertEquals("北京大学", TestUtil.texts(list).get(0));
		// A tap at y = 5 lands on the pinned header drawn at the top, which closes its province.
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 5));
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 5));
		assertFalse(list.isGroupExpanded(0));
		// the login sheet: swiped away, then any key brings it back
		SwipePage sheet = (SwipePage) activity.findViewById(R.id.swipe_page);
		View swiper = sheet.findViewById(R.id.swiper);
		// An upward drag of 900 pixels on the swiper dismisses the sheet.
		swiper.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 1000));
		swiper.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 100));
		swiper.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 100));
		assertFalse(sheet.isShowing());
		// The key event is consumed, and the sheet comes back without the activity finishing.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(sheet.isShowing());
		assertFalse(activity.isFinishing());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The page of the vertical pager that shows the event banner. */
	static View header(ViewGroup pager) {
		for (int i = 0;; i++) {
			if (pager.getChildAt(i).findViewById(R.id.princess_order3_banner) != null) {
				return pager.getChildAt(i);
			}
		}
	}

	@Test
	public void matchDetailPagesTheRankAndVotes() {
		register(0, 1);
		register(0, 1);
		register(0, 1);
		Object[] events = new Object[1];
		new GetEventsRequest(register(1, 1).uid).execute(new ApiResultCallback<GetEventsResponse>() {
			public void onSuccess(GetEventsResponse data, String result) {
				events[0] = data.events.get(0);
			}

			public void onError(int code, String message) {
			}
		});
		TestUtil.waitFor(() -> events[0] != null);
		V3MatchDetailActivity activity = Robolectric.buildActivity(V3MatchDetailActivity.class,
				new Intent().putExtra("event", (Event) events[0])).setup().get();
		DirectionalViewPager pager = (DirectionalViewPager) activity.findViewById(R.id.v3_match_detail_activity_viewpager);
		TestUtil.waitFor(() -> pager.getAdapter().getCount() >= 3);
		assertEquals("北大校花评选", ((TextView) activity.findViewById(R.id.v3_match_detail_title)).getText().toString());
		assertTrue(TestUtil.texts(header(pager)).contains("北大校花评选 北京大学"));
		String name = text(header(pager), R.id.princess_order3_name1), votes = text(header(pager), R.id.princess_order_votes1);
		header(pager).findViewById(R.id.princess_order_vote1).performClick();
		TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("给" + name + "投了一票", ShadowToast.getTextOfLatestToast());
		// The votes label has a five-character prefix, so substring(5) leaves the number: "当前票数：7"
		// gives 7, and the label must then read 8.
		assertEquals("当前票数：" + (Integer.parseInt(votes.substring(5)) + 1), text(header(pager), R.id.princess_order_votes1));
		header(pager).findViewById(R.id.princess_order_vote1).performClick();
		// A second vote on the same day is refused, and the toast carries the refusal text.
		TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("今天已经为TA投过票了"));
		pager.setCurrentItem(1);
		TestUtil.waitFor(() -> true);
		// Page 1 starts the ranks below the header page, so rank 3 appears there.
		assertTrue(TestUtil.texts(pager).contains("3"));
		// 13 contestants: the header page, pages of 5 for ranks 3-7, 8-12 and 13, the loading page
		ArrayList<User> thirteen = new ArrayList<User>();
		for (int i = 0; i < 13; i++) {
			thirteen.add(new User());
		}
		// Thirteen contestants make five pages: the header page, three pages for ranks 3-7, 8-12
		// and 13, and a loading page.
		assertEquals(5, new V3MatchDetailAdapter(activity, thirteen, (Event) events[0], null).getCount());
	}

	/** Two fingers at (x1, y) and (x2, y). */
	static MotionEvent pinch(int action, float x1, float x2) {
		// Pointer ids 0 and 1 with both fingers at y = 100, so only the horizontal spread changes
		// between events.
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		props[1].id = 1;
		coords[0].x = x1;
		coords[1].x = x2;
		coords[0].y = coords[1].y = 100;
		// Pointer count 2 with default meta state, button state, device, edge flags, source and
		// flags, and precision 1 on both axes.
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void imageDisplayLoadsZoomsAndPansThePhoto_imageCropOpens() {
		Message photo = new Message();
		photo.image = new ImageIcon();
		photo.image.large = LmzTestRunner.SERVER.baseUri() + "/files/poster_1.png";
		ImageDisplayActivity activity = Robolectric.buildActivity(ImageDisplayActivity.class,
				new Intent().putExtra("photo", photo)).setup().get();
		TouchImageView img = (TouchImageView) activity.findViewById(R.id.image_display_img);
		TestUtil.waitFor(() -> img.getScaleType() == ImageView.ScaleType.MATRIX);
		assertFalse(activity.mLoadingDialog.isShowing());
		float[] fitted = new float[9], zoomed = new float[9], panned = new float[9];
		img.getImageMatrix().getValues(fitted);
		img.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// Pointer index 1 goes down 10 pixels from the first finger; the moves widen the gap to
		// 200, then 300, which must enlarge the scale.
		img.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 110));
		img.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 60, 260));
		img.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 10, 310));
		img.getImageMatrix().getValues(zoomed);
		assertTrue(zoomed[Matrix.MSCALE_X] > fitted[Matrix.MSCALE_X]);
		img.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 310));
		// After the second finger lifts, the remaining finger moves from x = 10 to x = 40, so the
		// image must shift right by 30 pixels.
		img.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 100));
		img.getImageMatrix().getValues(panned);
		assertEquals(zoomed[Matrix.MTRANS_X] + 30, panned[Matrix.MTRANS_X], 0.5f);
		ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class).setup().get();
		// The crop screen opens with no extras and stays open.
		assertFalse(crop.isFinishing());
	}

	@Test
	public void userInfSettingSetsGenderAndHomeBackground() throws Exception {
		// A fan registers, so gender reads 男 at first, and saving the other choice turns the
		// stored gender to false and the row to 女.
		register(1, 1);
		UserInfSettingActivity activity = Robolectric.buildActivity(UserInfSettingActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.user_inf_setting_activity_listview);
		assertTrue(TestUtil.texts(list).containsAll(java.util.Arrays.asList("性别：", "男")));
		// gender: the radio group starts on the stored gender; picking the other one saves it
		list.performItemClick(list.getChildAt(3), 3, 3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("[性别, 确认, 取消]", TestUtil.texts(dialog.getWindow().getDecorView()).subList(0, 3).toString());
		dialog.findViewById(R.id.radiogroup_first_layout).performClick();
		dialog.findViewById(R.id.simple_message_dialog_ok).performClick();
		TestUtil.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(LmzApplication.getInstance().getUser_2().gender);
		TestUtil.waitFor(() -> TestUtil.texts(list).contains("女"));
		// background: picked from the gallery, shown, confirmed, uploaded
		list.performItemClick(list.getChildAt(1), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_dialog_photo).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The background comes from the system picker; a cancelled pick gives a failure toast at
		// once.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("获取照片失败", ShadowToast.getTextOfLatestToast());
		File png = File.createTempFile("pick", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// An 800x600 PNG in a temp file stands in for the picked image and is returned as a
			// file Uri.
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Dialog show = ShadowDialog.getLatestDialog();
		assertEquals("主页背景", text(show.getWindow().getDecorView(), R.id.dialog_title));
		show.findViewById(R.id.photo_show_dialog_confirm).performClick();
		TestUtil.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// After confirming, the stored background URL points at the server's uploaded files.
		assertTrue(LmzApplication.getInstance().getUser_2().home_bg.small.startsWith(LmzTestRunner.SERVER.baseUri() + "/files/"));
	}

	@Test
	public void giftListDialogSendsAGift_unusedAdaptersAndFragmentsShowIt() {
		// The princess registers first and the fan second, so the fan, who is logged in, is the
		// sender.
		User princess = register(0, 1), fan = register(1, 1);
		// The gift dialog's grid depends on the app's gift list, which loads asynchronously after
		// login.
		TestUtil.waitFor(() -> LmzApplication.getInstance().getGiftList() != null);
		// ImageCropActivity serves only as a host activity for the dialog, the adapters and the
		// fragments.
		ImageCropActivity host = Robolectric.buildActivity(ImageCropActivity.class).setup().get();
		ImageFetcher fetcher = LmzApplication.getInstance().initImageFetcher(host);
		GiftListDialog gifts = new GiftListDialog(host, princess, fetcher);
		gifts.show();
		gifts.findViewById(R.id.giftlist_ok).performClick();
		// Confirming before choosing a gift gives a prompt toast instead of sending.
		assertEquals("亲，您想送什么呢？", ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) gifts.findViewById(R.id.giftlist_gridview);
		TestUtil.waitFor(() -> grid.getChildCount() > 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Choosing gift 0 fills in the price and charm tip before it is sent.
		assertEquals("送TA玫瑰,花费0魅币,TA可获得1魅力", text(gifts.getWindow().getDecorView(), R.id.giftlist_pay_tip));
		gifts.findViewById(R.id.giftlist_ok).performClick();
		TestUtil.waitFor(() -> "送礼成功".equals(ShadowToast.getTextOfLatestToast()));
		// the gift as the princess's room and gift grid would show it
		Message[] sent = new Message[1];
		SendMessageRequest req = new SendMessageRequest();
		// Sends a gift message straight through the request, without the dialog, so the adapters
		// below have a real gift Message to show.
		req.type = 15;
		req.uid_to = req.room_id = princess.uid;
		req.gift_type_id = 2;
		req.execute(new ApiResultCallback<Message>() {
			public void onSuccess(Message data, String result) {
				sent[0] = data;
			}

			public void onError(int code, String message) {
			}
		});
		TestUtil.waitFor(() -> sent[0] != null);
		ListView list = new ListView(host);
		List<Message> none = new ArrayList<Message>(), one = java.util.Arrays.asList(sent[0]);
		// An empty message list still yields a row at position 0, the placeholder row.
		assertEquals("[TA还木有发布消息]", TestUtil.texts(new ChatRoomHostAdapter(host, none, false).getView(0, null, list)).toString());
		assertEquals(1, new ChatRoomHostAdapter(host, one, false).getCount());
		assertTrue(new ChatRoomHostAdapter(host, one, false).getView(0, null, list).findViewById(R.id.chatroom_hostitem_detail) != null);
		View gift = new MyGiftListAdapter(host, one, fetcher).getView(0, null, grid);
		assertTrue(gift.findViewById(R.id.photo_item_photo) instanceof EnhancedImageView);
		assertEquals("[您还没有好友，赶紧去添加吧~]", TestUtil.texts(new FansListViewAdapter(host, new ArrayList<User>(), fetcher).getView(0, null, list)).toString());
		FansListViewAdapter fans = new FansListViewAdapter(host, java.util.Arrays.asList(princess, fan, princess, fan), fetcher);
		// Four users make two rows in this adapter, and the second slot of row 1 is hidden.
		assertEquals(2, fans.getCount());
		assertEquals(View.GONE, fans.getView(1, null, list).findViewById(R.id.fanslist_second).getVisibility());
		View more = new HomePhotoAdapter(host, none, true, false).getView(0, null, grid);
		assertEquals(View.GONE, more.findViewById(R.id.photo_item_like).getVisibility());
		// The two-argument form builds the menu for the user's own home; the form with true builds
		// it for another user's home.
		MyHomeMenuAdapter mine = new MyHomeMenuAdapter(host, fan), theirs = new MyHomeMenuAdapter(host, princess, true);
		assertEquals("[我的粉丝, 0]", TestUtil.texts(mine.getView(0, null, grid)).toString());
		assertEquals("[取消关注, 0粉丝]", TestUtil.texts(theirs.getView(0, null, grid)).toString());
		assertEquals("[拉黑]", TestUtil.texts(theirs.getView(2, null, grid)).toString());
		// the fragments, added to a screen
		LoadingFragment loading = LoadingFragment.getInstance(0, princess);
		PrincessFt page = PrincessFt.newInstance(new ArrayList<Integer>());
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, loading).add(android.R.id.content, page).commit();
		TestUtil.waitFor(() -> page.getView() != null);
		TestUtil.waitFor(() -> "没有更多".equals(text(loading.getView(), R.id.loading_fragment_text)));
		assertTrue(page.getView().findViewById(R.id.princess_order_container1) != null);
	}

	@Test
	public void testResizedVideoViewPlaysThePathOnceReady() {
		// External storage must read as mounted before the screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestResizedVideoView activity = Robolectric.buildActivity(TestResizedVideoView.class,
				new Intent().putExtra("path", "/sdcard/in.mp4")).setup().get();
		VideoView video = (VideoView) activity.findViewById(R.id.resized_videoview_vv);
		View play = activity.findViewById(R.id.resized_videoview_play);
		assertEquals("/sdcard/in.mp4", shadowOf(video).getVideoPath());
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels,
				activity.findViewById(R.id.resized_videoview_container).getLayoutParams().height);
		assertEquals(View.GONE, play.getVisibility());
		// The play button stays hidden until the player is prepared; preparing it also hides the
		// loading view.
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals(View.GONE, activity.findViewById(R.id.resized_videoview_loading).getVisibility());
		play.performClick();
		assertTrue(video.isPlaying());
		assertEquals(View.GONE, play.getVisibility());
		// Completion shows the play button again so playback can restart.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, play.getVisibility());
	}

	@Test
	public void listViewProStretchesItsHeaderAndStartsTheSpinner() {
		ImageCropActivity host = Robolectric.buildActivity(ImageCropActivity.class).setup().get();
		// setEnable(true) turns on the stretching, and setting the list as content view gives it a
		// layout and a header with a bottom edge.
		ListViewPro list = new ListViewPro(host, null);
		list.setEnable(true);
		list.setAdapter(new android.widget.ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		host.setContentView(list);
		TestUtil.waitFor(() -> list.getHeader().getBottom() > 0);
		View bg = list.getHeader().findViewById(R.id.normal_user_header_iconbg);
		int bottom = bg.getBottom();
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 100));
		// A downward drag of 700 pixels is expected to add exactly 280 pixels to the background's
		// height.
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 800));
		assertEquals(bottom + 280, bg.getLayoutParams().height);
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 800));
		// Releasing the drag starts a rotate animation on the refresh icon.
		assertTrue(list.getHeader().findViewById(R.id.normal_user_header_fresh).getAnimation() instanceof RotateAnimation);
	}
}
