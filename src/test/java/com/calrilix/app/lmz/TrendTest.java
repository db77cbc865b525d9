/*
 * Drives the first-generation trend screens: posting from a princess's own room, commenting,
 * replying and deleting, canvassing votes, and opening a trend from a stored message. The helpers
 * statically imported from RoomTest register and log in users, build activities from intents,
 * click or tap views, await toasts and read list rows, while feed here asks the server for a
 * user's posts. Each test acts on a screen, passes the captured intent to the next activity and
 * sends results back with receiveResult, then confirms the outcome on screen and in the server
 * feed.
 */
package com.calrilix.app.lmz;

import static com.calrilix.app.lmz.RoomTest.*;
import static com.calrilix.app.lmz.TestUtil.call;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.calrilix.app.lmz.activity.AddNewFeedActivity;
import com.calrilix.app.lmz.activity.AuthActivity;
import com.calrilix.app.lmz.activity.FeedDetailActivity;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.NewMessageActivity;
import com.calrilix.app.lmz.activity.NormalUserRoomActivity;
import com.calrilix.app.lmz.activity.PrincessRoomActivity;
import com.calrilix.app.lmz.activity.VoteForActivity;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.GetFeedRequest;
import com.calrilix.app.lmz.net.RoomHostMessageResponse;
import com.calrilix.app.lmz.net.SendMessageRequest;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/** Trends of the first generation. */
@RunWith(LmzTestRunner.class)
public class TrendTest {

	/**
	 * The server's copy of a user's feed, used to check what a screen's action stored.
	 */
	static RoomHostMessageResponse feed(User u) {
		return (RoomHostMessageResponse) call(new GetFeedRequest(1, 20, true, u.uid, null));
	}

	/**
	 * The decor view, so click and tap search the whole window.
	 */
	static View screen(Activity a) {
		return a.getWindow().getDecorView();
	}

	@Test
	public void postTrendFromOwnRoom() throws Exception {
		User me = register("花", false);
		PrincessRoomActivity room = open(PrincessRoomActivity.class, new Intent());
		click(screen(room), R.id.title_left_button);
		Intent i = shadowOf(room).getNextStartedActivity();
		AddNewFeedActivity a = open(AddNewFeedActivity.class, i);
		// Publishing with nothing entered gives a prompt toast instead of a post.
		assertEquals("您要发布什么内容？", toastAfter(() -> click(screen(a), R.id.title_right_button)));
		EditText content = (EditText) a.findViewById(R.id.add_new_feed_activity_content);
		// Builds 139 copies of one character by replacing every zero char of a 139-long array.
		String long139 = new String(new char[139]).replace('\0', '字');
		content.setText(long139);
		content.setSelection(139);
		// Inserting five more characters at the end keeps only the first, so the content stops at
		// 140 and the counter shows 0 left.
		content.getText().insert(139, "再写几个字");
		assertEquals(long139 + "再", content.getText().toString());
		assertEquals("0", ((TextView) a.findViewById(R.id.add_new_feed_activity_content_count)).getText().toString());
		content.setText("今天好开心");
		click(screen(a), R.id.add_new_feed_activity_camera);
		takePhoto(a);
		// Confirming the photo preview attaches the image, shown by the image view turning
		// visible.
		click(dialog(), R.id.photo_preview_dialog_ok);
		assertEquals(View.VISIBLE, a.findViewById(R.id.add_new_feed_activity_img).getVisibility());
		assertEquals("发布成功", toastAfter(() -> click(screen(a), R.id.title_right_button)));
		// Returns the new post's result to the room, whose trend list then shows it at row 1.
		shadowOf(room).receiveResult(i, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		ListView list = roomList(room);
		header(list, R.id.room_self_header_trend);
		waitRow(list, 1, "今天好开心", me.name);
		Message m = feed(me).messages.get(0);
		assertEquals("今天好开心", m.text);
		// The server stored both the text and an image.
		assertNotNull(m.image);
	}

	@Test
	public void commentReplyAndDeleteTrend() {
		User princess = register("花", false);
		// Posts a type 3 message directly as the last registered user, the princess.
		SendMessageRequest post = new SendMessageRequest();
		post.type = 3;
		post.text = "新照片";
		Message trend = (Message) call(post);
		User fan = register("粉", true);
		// The detail screen is given both the message and its author.
		FeedDetailActivity d = open(FeedDetailActivity.class, new Intent().putExtra("message", trend).putExtra("user", princess));
		ListView list = (ListView) d.findViewById(R.id.feed_detail_activity_listview);
		waitRow(list, 0, "新照片", princess.name);
		EditText text = (EditText) d.findViewById(R.id.chatroom_bar_chatmessage);
		text.setText("好美");
		assertEquals("评论成功", toastAfter(() -> click(screen(d), R.id.chatroom_bar_sendbutton)));
		// The comment shows at row 2 as the commenter's name, a full-width colon and the text.
		waitRow(list, 2, fan.name + "：好美");
		// Clicking a comment at position 3 with id 2 sets the reply target shown above the bar.
		list.performItemClick(null, 3, 2);
		assertEquals("回复" + fan.name + "：", ((TextView) d.findViewById(R.id.feed_detail_activity_comment_to)).getText().toString());
		text.setText("再来一张");
		assertEquals("评论成功", toastAfter(() -> click(screen(d), R.id.chatroom_bar_sendbutton)));
		// A reply carries the @name prefix before its text and also appears at row 2.
		waitRow(list, 2, fan.name + "：@" + fan.name + "：再来一张");
		// the owner opens it from her room, deletes a comment, then the trend
		login(princess);
		PrincessRoomActivity room = open(PrincessRoomActivity.class, new Intent());
		ListView trends = roomList(room);
		header(trends, R.id.room_self_header_trend);
		waitRow(trends, 1, "新照片");
		row(trends, 1).performClick();
		Intent i = shadowOf(room).getNextStartedActivity();
		FeedDetailActivity own = open(FeedDetailActivity.class, i);
		ListView list2 = (ListView) own.findViewById(R.id.feed_detail_activity_listview);
		// Row 1 holds the comment count, two after the comment and the reply.
		waitRow(list2, 1, "2条评论");
		// A long click on a comment offers deletion; the toast comes after the tip dialog's
		// cancel-id button is clicked.
		list2.getOnItemLongClickListener().onItemLongClick(list2, null, 3, 2);
		click(dialog(), R.id.delete_dialog_button);
		assertEquals("删除成功", toastAfter(() -> click(dialog(), R.id.simple_tip_dialog_cancel)));
		// rows returns each row's texts, so this reads the first text of row 1.
		assertEquals("1条评论", rows(list2).get(1).get(0));
		// The trend's own delete button is in row 0; after confirming, the detail screen finishes
		// and its result goes back to the room.
		click(row(list2, 0), R.id.school_princess_trend_item_delete);
		assertEquals("操作成功", toastAfter(() -> click(dialog(), R.id.simple_tip_dialog_cancel)));
		assertTrue(own.isFinishing());
		shadowOf(room).receiveResult(i, Activity.RESULT_OK, shadowOf(own).getResultIntent());
		assertFalse(rows(trends).toString().contains("新照片"));
		assertEquals(0, feed(princess).messages.size());
	}

	@Test
	public void canvassVotesForPrincess() {
		User princess = register("花", false);
		User fan = register("粉", true);
		// with(princess) makes the intent for her room; the fan is the current user, so the header
		// for another user's room, with its vote button, is shown.
		ListView list = roomList(open(PrincessRoomActivity.class, with(princess)));
		header(list, R.id.room_other_header_vote_for);
		VoteForActivity a = open(VoteForActivity.class, shadowOf((Activity) list.getContext()).getNextStartedActivity());
		EditText content = (EditText) a.findViewById(R.id.vote_for_activity_edittext);
		String text = content.getText().toString();
		// The content is prefilled with a canvass text naming the princess.
		assertTrue(text, text.startsWith("来看看校花" + princess.name + "的房间哦"));
		// Sina is not bound: its switch starts binding
		tap(screen(a), R.id.vote_for_activity_sina);
		Intent bind = shadowOf(a).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), bind.getComponent().getClassName());
		// Tapping xhds turns that target off; with no target chosen, sending asks where to share,
		// and the second tap turns it back on.
		tap(screen(a), R.id.vote_for_activity_xhds);
		assertEquals("您要分享到哪里?", toastAfter(() -> click(screen(a), R.id.title_right_button)));
		tap(screen(a), R.id.vote_for_activity_xhds);
		content.setText("");
		// Empty content is refused with its own toast.
		assertEquals("说点什么吧", toastAfter(() -> click(screen(a), R.id.title_right_button)));
		content.setText(text);
		assertEquals("拉票成功", toastAfter(() -> click(screen(a), R.id.title_right_button)));
		assertTrue(a.isFinishing());
		// The canvass text is stored as the first item of the fan's feed.
		assertEquals(text, feed(fan).messages.get(0).text);
	}

	@Test
	public void readMessagesOpenTrendAndSenderRoom() {
		User princess = register("花", false);
		SendMessageRequest post = new SendMessageRequest();
		post.type = 3;
		post.text = "周末去哪";
		Message trend = (Message) call(post);
		User fan = register("粉", true);
		SendMessageRequest comment = new SendMessageRequest();
		// Type 12 with parent_mid and room_id makes a comment on the trend, and the server returns
		// it as the message stored below.
		comment.type = 12;
		comment.text = "去爬山";
		comment.parent_mid = trend.mid;
		comment.room_id = princess.uid;
		Message pushed = (Message) call(comment);
		login(princess);
		// as MessagePushService stores a pushed message
		Message.saveMessage(LmzApplication.getInstance(), pushed);
		// One stored message counts as new.
		assertEquals(1, Message.getNewMessageCount(LmzApplication.getInstance()));
		NewMessageActivity a = open(NewMessageActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.new_message_activity_listview);
		waitRow(list, 0, "查看");
		click(row(list, 0), R.id.new_message_item_button);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(FeedDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(trend.mid, detail.getLongExtra("mid", -1));
		// Opening the message marks it read, taking the count to 0.
		assertEquals(0, Message.getNewMessageCount(LmzApplication.getInstance()));
		FeedDetailActivity d = open(FeedDetailActivity.class, detail);
		waitRow((ListView) d.findViewById(R.id.feed_detail_activity_listview), 2, fan.name + "：去爬山");
		tap(row(list, 0), R.id.new_message_item_icon);
		// Waits until the icon tap has started an activity before taking it.
		TestUtil.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent room = shadowOf(a).getNextStartedActivity();
		assertEquals(NormalUserRoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(fan.uid, ((User) room.getSerializableExtra("user")).uid);
	}
}
