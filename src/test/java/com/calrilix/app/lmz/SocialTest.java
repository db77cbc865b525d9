/*
 * Drives the social screens under Robolectric against the server, using the account, navigation
 * and view-reading helpers from HomeTest. Most tests register a princess who posts a video, switch
 * to a fan account with use, then act on screens built from captured intents and check the result
 * both on screen and through requests run by TestUtil.call. Lists are read by position; in most of
 * them position 0 holds a header and content starts at position 1, so waits check the row count
 * and that the expected view has been bound before anything is clicked.
 */
package com.calrilix.app.lmz;

import static com.calrilix.app.lmz.HomeTest.*;
import static com.calrilix.app.lmz.TestUtil.call;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calrilix.app.lmz.activity.*;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.net.*;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

/** Likes, follows, comments, gifts, delete/report, the info centre and recommended apps. */
@RunWith(LmzTestRunner.class)
public class SocialTest {

	/** Opens the comment screen of v (the message as the server sends it) and waits for its header. */
	static ListView comments(Message v) {
		// Fetches the detail from the server so the screen opens with the current message, not the
		// copy returned when it was posted.
		Message m = call(new GetPhotoDetailRequest(v.mid));
		V3CommentActivity c = Robolectric.buildActivity(V3CommentActivity.class, open(V3CommentActivity.class, "message", m)).setup().get();
		ListView list = (ListView) c.findViewById(R.id.v3_comment_activity_listview);
		// Waits until the header row is bound, not only until rows exist, so clicks on its views
		// find them.
		TestUtil.waitFor(() -> rows(list) >= 2 && row(list, 0).findViewById(R.id.v3_comment_header_text) != null);
		return list;
	}

	@Test
	public void likeThenUnlikeMovesTheCountByOne() {
		Acct p = register("liked", true);
		video(p, "like me");
		use(register("fan", false));
		V3PrincessHomeActivity ph = Robolectric.buildActivity(V3PrincessHomeActivity.class, open(V3PrincessHomeActivity.class, "user", p.user)).setup().get();
		ListView feed = (ListView) ph.findViewById(R.id.v3_princess_home_activity_listview);
		// Two rows, the header and the one video card, whose like count must be bound before
		// clicking.
		TestUtil.waitFor(() -> rows(feed) == 2 && row(feed, 1).findViewById(R.id.v3_princess_room_item_mlike_count) != null);
		click(row(feed, 1), R.id.v3_princess_room_item_like_container);
		// Each click on the like container toggles: the count goes from 0 to 1 with one toast and
		// back to 0 with another.
		TestUtil.waitFor(() -> "1".equals(str(row(feed, 1), R.id.v3_princess_room_item_mlike_count)));
		assertEquals("赞成功", ShadowToast.getTextOfLatestToast());
		click(row(feed, 1), R.id.v3_princess_room_item_like_container);
		TestUtil.waitFor(() -> "0".equals(str(row(feed, 1), R.id.v3_princess_room_item_mlike_count)));
		assertEquals("取消赞成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followThenUnfollowFromTheVideoHeader() {
		Acct p = register("followed", true);
		Message v = video(p, "follow me");
		use(register("fan", false));
		ListView list = comments(v);
		click(row(list, 0), R.id.v3_comment_header_corner_follow);
		TestUtil.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// fans reads the princess's follower count at the server: one after following, zero after
		// unfollowing.
		assertEquals(1, fans(p));
		click(row(list, 0), R.id.v3_comment_header_corner_follow);
		TestUtil.waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, fans(p));
	}

	@Test
	public void commentWithAnExpressionGoesOnTopAndCountsButAnEmptyOneIsNotSent() {
		Acct p = register("talked", true);
		Message v = video(p, "talk to me");
		use(register("fan", false));
		ListView list = comments(v);
		View bar = ((android.app.Activity) list.getContext()).findViewById(R.id.v3_comment_activity_bottom_bar);
		// With an empty field the send button sends nothing, which the server's comment total of 0
		// confirms.
		click(bar, R.id.chatroom_bar_sendbutton); // empty: nothing is sent
		assertEquals(0, call(new GetPhotoCommentRequest(v.mid, 1, 20)).total);
		((android.widget.EditText) bar.findViewById(R.id.chatroom_bar_chatmessage)).setText("pretty [微笑]");
		click(bar, R.id.chatroom_bar_sendbutton);
		// The new comment appears at row 1 under the header, its bracketed expression compared as
		// typed.
		TestUtil.waitFor(() -> rows(list) == 2 && "pretty [微笑]".equals(str(row(list, 1), R.id.v3_comment_item_text)));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", str(row(list, 0), R.id.v3_comment_header_mcomment_count));
		// the header's comment button opens CommentPopWindow
		click(row(list, 0), R.id.v3_comment_header_comment_container);
		// The header's comment button opens a popup window whose bar uses the same ids as the
		// bottom bar.
		View pop = org.robolectric.Shadows.shadowOf(LmzApplication.getInstance()).getLatestPopupWindow().getContentView();
		((android.widget.EditText) pop.findViewById(R.id.chatroom_bar_chatmessage)).setText("again");
		click(pop, R.id.chatroom_bar_sendbutton);
		// The newer comment takes row 1 and the earlier one moves down, giving three rows with the
		// header.
		TestUtil.waitFor(() -> rows(list) == 3 && "again".equals(str(row(list, 1), R.id.v3_comment_item_text)));
		assertEquals("2", str(row(list, 0), R.id.v3_comment_header_mcomment_count));
		assertEquals(2, call(new GetPhotoCommentRequest(v.mid, 1, 20)).total);
	}

	@Test
	public void giftFromTheVideoHeaderRaisesTheReceiversGiftCount() {
		Acct p = register("gifted", true);
		Message v = video(p, "gift me");
		use(register("fan", false));
		ListView list = comments(v);
		click(row(list, 0), R.id.v3_comment_header_gift_container);
		// The gift click starts V3GiftActivity, which is built from the captured intent.
		Intent i = started((android.app.Activity) list.getContext());
		V3GiftActivity g = Robolectric.buildActivity(V3GiftActivity.class, i).setup().get();
		GridView grid = (GridView) g.findViewById(R.id.v3_gift_activity_gridview);
		// Picking the first gift opens a confirm dialog whose OK sends it.
		grid.performItemClick(null, 0, 0);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		click(d.getWindow().getDecorView(), R.id.v3_send_gift_dialog_ok);
		TestUtil.waitFor(() -> "送礼成功".equals(ShadowToast.getTextOfLatestToast()));
		// The receiver's gift_count at the server is 1 after the one gift.
		assertEquals(1, call(new GetUserInfoRequest((Long) p.user.uid)).user.gift_count);
	}

	@Test
	public void deleteMyVideoRemovesTheCardAndReportingAnotherIsConfirmed() {
		Acct p = register("owner", true);
		Message v = video(p, "delete me");
		V3PrincessHomeActivity ph = Robolectric.buildActivity(V3PrincessHomeActivity.class, open(V3PrincessHomeActivity.class, "user", p.user)).setup().get();
		ListView feed = (ListView) ph.findViewById(R.id.v3_princess_home_activity_listview);
		TestUtil.waitFor(() -> rows(feed) == 2 && row(feed, 1).findViewById(R.id.v3_princess_room_item_more_container) != null);
		// On the owner's own card the more button opens a dialog whose button deletes the video.
		click(row(feed, 1), R.id.v3_princess_room_item_more_container);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.delete_dialog_button);
		TestUtil.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// After deletion the list still has two rows, but row 1 is now the empty tip, which lacks
		// the card's text view.
		assertEquals(2, rows(feed)); // header + the empty tip
		assertNull(row(feed, 1).findViewById(R.id.v3_princess_room_item_text));
		// someone else's video offers a report
		Message other = video(register("other", true), "report me");
		use(register("fan", false));
		ListView list = comments(other);
		click(row(list, 0), R.id.v3_comment_header_more_container);
		// For another user's video the same dialog button reports instead of deleting, as its
		// toast shows.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.delete_dialog_button);
		TestUtil.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void recommendedAppsOpenTheirLinks() {
		use(register("fan", false));
		V3HomeActivity home = Robolectric.buildActivity(V3HomeActivity.class).setup().get();
		click(home.getWindow().getDecorView(), R.id.v3_home_inf_set);
		ListView menu = (ListView) org.robolectric.Shadows.shadowOf(LmzApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_view_listview);
		// Menu position 2 opens the recommended apps screen.
		menu.performItemClick(null, 2, 0);
		Intent i = started(home);
		assertEquals(V3AppRecommandActivity.class.getName(), i.getComponent().getClassName());
		V3AppRecommandActivity apps = Robolectric.buildActivity(V3AppRecommandActivity.class, i).setup().get();
		ListView list = (ListView) apps.findViewById(R.id.v3_apprecommand_activity_listview);
		// Two rows, with the first app already at position 0, unlike the lists that start with a
		// header.
		TestUtil.waitFor(() -> rows(list) == 2 && row(list, 0).findViewById(R.id.v3_recommandapp_item_name) != null);
		assertEquals("校园日历", str(row(list, 0), R.id.v3_recommandapp_item_name));
		click(row(list, 0), R.id.v3_recommandapp_item_download);
		i = started(apps);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The download button opens the app's link with ACTION_VIEW; only the end of its path is
		// checked.
		assertTrue(i.getDataString().endsWith("/files/app_1.png"));
	}

	@Test
	public void infoCentreDrawerListsMyFansAndOpensTheirHomes() {
		Acct p = register("centre", true);
		Acct fan = use(register("Fond", false));
		// The fan follows the princess, then the test switches back to her account.
		call(new FollowRequest(p.user.uid, false));
		use(p);
		V3HomeActivity home = Robolectric.buildActivity(V3HomeActivity.class).setup().get();
		// The title's left button opens the info-centre drawer.
		click(home.getWindow().getDecorView(), R.id.title_left_button);
		ListView inf = (ListView) home.findViewById(R.id.v3_home_activity_inf_listview);
		// Row 0 is the centre's header and row 1 the one fan, waited for by name.
		TestUtil.waitFor(() -> rows(inf) == 2 && str(row(inf, 1), R.id.v3_inf_center_item_normal_name).equals(fan.user.name));
		assertTrue(row(inf, 1).performClick());
		Intent i = started(home);
		assertEquals(V3FansHomeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(fan.user.uid, ((com.calrilix.app.lmz.data.User) i.getSerializableExtra("user")).uid);
		// the contests tab lists the contests she is in
		click(row(inf, 0), R.id.v3_infcenter_head_tab4);
		TestUtil.waitFor(() -> rows(inf) == 3);
	}
}
