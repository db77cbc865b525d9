/*
 * Robolectric tests of the background push path, from the test server through MessagePushService
 * to the local message store, the "news" broadcast, notifications and the server's read flag. A
 * test registers two users, one sends a message to the other with board (which leaves the sender's
 * token set), then login switches to the receiver. goOffline then makes the app look backgrounded,
 * captures the online=0 service start, and runs that service by hand. Every service controller is
 * kept in services so tearDown can destroy them, and pushThread reaches the first one's thread by
 * reflection.
 */
package com.calrilix.app.lmz;

import static com.calrilix.app.lmz.TestUtil.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calrilix.app.lmz.activity.HomeActivity;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.MessagePushService;
import com.calrilix.app.lmz.activity.NewMessageActivity;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.db.LmzSQLiteHelper;
import com.calrilix.app.lmz.net.BuyIdPhotoRequest;
import com.calrilix.app.lmz.net.RegistResponse;
import com.calrilix.app.lmz.net.SendMessageRequest;
import com.calrilix.app.lmz.net.UpdateUserInfRequest;
import com.calrilix.app.lmz.receiver.ScreenStateReceiver;
import com.calrilix.app.lmz.net.V3GetPushMsgRequest;

/** Push messages reach the local store, the "news" broadcast and a notification. */
@RunWith(LmzTestRunner.class)
public class PushTest {

	/**
	 * These are filled by goOffline in start order and destroyed in tearDown; pushThread reads
	 * index 0.
	 */
	private final List<ServiceController<MessagePushService>> services = new ArrayList<ServiceController<MessagePushService>>();
	private LmzApplication app;

	@Before
	public void setUp() {
		app = LmzApplication.getInstance();
		// This sets the test server's push hold to 300 ms for every test here.
		LmzTestRunner.SERVER.setPushHoldMillis(300);
	}

	@After
	public void tearDown() {
		for (ServiceController<MessagePushService> s : services) {
			s.destroy();
		}
	}

	static RegistResponse register(String name) {
		// nextInt(89999999) gives 0..89999998, so the number runs from 13910000000 to 13999999998,
		// 11 digits starting with 139.
		return TestUtil.register("139" + (10000000 + new Random().nextInt(89999999)), name, "secret1", true, -1);
	}

	private void login(RegistResponse r) {
		// The stored user JSON carries only the uid.
		app.setUser(r.user, "{\"data\":{\"user\":{\"uid\":" + r.user.uid + "}}}");
		app.setToken(r.access_token);
	}

	private Message board(RegistResponse from, RegistResponse to, String text) {
		// The sender's token stays set afterwards, so callers must log the receiver in again.
		app.setToken(from.access_token);
		SendMessageRequest req = new SendMessageRequest();
		req.type = 1;
		// room_id and uid_to both take the receiver's uid.
		req.room_id = to.user.uid;
		req.uid_to = to.user.uid;
		req.text = text;
		return call(req);
	}

	/** The app leaves the foreground: its screen stops, and AppStateActivity reports offline. */
	private void goOffline() {
		// A started NewMessageActivity is needed so that stopping it triggers the app-state check.
		ActivityController<NewMessageActivity> screen = Robolectric.buildActivity(NewMessageActivity.class).setup();
		RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		// The ActivityManager shadow reports the process as background, so the stop reads as
		// leaving the foreground.
		process.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
		screen.pause().stop();
		TestUtil.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent started = shadowOf(app).getNextStartedService();
		// The default of 1 makes a missing "online" extra fail this check.
		assertEquals(0, started.getIntExtra("online", 1));
		// Robolectric only records started services, so the service is built from the captured
		// intent and started here.
		services.add(Robolectric.buildService(MessagePushService.class, started).create().startCommand(0, 1));
	}

	/** The first started service's push thread. */
	private Thread pushThread() throws Exception {
		// The private field backgroundThread is read by name, so renaming it breaks these tests.
		java.lang.reflect.Field f = MessagePushService.class.getDeclaredField("backgroundThread");
		f.setAccessible(true);
		return (Thread) f.get(services.get(0).get());
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void boardMessageIsStoredAcknowledgedBroadcastAndNotified() {
		RegistResponse host = register("小美");
		RegistResponse fan = register("阿强");
		final Message sent = board(fan, host, "加油！");
		login(host);
		goOffline();

		TestUtil.waitFor(() -> Message.hasMsg(app, sent.mid) && !notifications().isEmpty());
		// The last broadcast must be "news" and carry the pushed message.
		Intent news = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("news", news.getAction());
		assertEquals(sent.mid, ((Message) news.getSerializableExtra("message")).mid);
		assertEquals(1, Message.getNewMessageCount(app));
		// The server marks the message readed once the service acknowledges it.
		TestUtil.waitFor(() -> call(new V3GetPushMsgRequest(1, 10)).messages.get(0).readed);

		// Tapping the notification opens HomeActivity, which starts NewMessageActivity in turn.
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
		assertEquals(NewMessageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedMessageIsOnlyAcknowledged() {
		RegistResponse host = register("小丽");
		RegistResponse fan = register("阿明");
		Message sent = board(fan, host, "又来了");
		login(host);
		// Once the message is saved in advance, the pushed copy is a duplicate that is
		// acknowledged but not broadcast or notified.
		Message.saveMessage(app, sent);
		int broadcasts = shadowOf(app).getBroadcastIntents().size();
		goOffline();

		TestUtil.waitFor(() -> call(new V3GetPushMsgRequest(1, 10)).messages.get(0).readed);
		assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void nothingIsPushedWhileNotificationsAreOff() throws Exception {
		RegistResponse host = register("小芳");
		RegistResponse fan = register("阿伟");
		login(host);
		UpdateUserInfRequest off = new UpdateUserInfRequest();
		// Notifications are switched off on the server for the host before the fan sends anything.
		off.notification_switch = false;
		call(off);
		Message sent = board(fan, host, "在吗");
		login(host);
		goOffline();

		// One second is well past the 300 ms hold, and still nothing is stored or acknowledged.
		Thread.sleep(1000);
		TestUtil.waitFor(() -> true);
		assertFalse(Message.hasMsg(app, sent.mid));
		assertFalse(call(new V3GetPushMsgRequest(1, 10)).messages.get(0).readed);
	}

	@Test
	public void soldIdPhotoEndsThePushThread() throws Exception {
		RegistResponse host = register("小雪");
		RegistResponse buyer = register("阿杰");
		app.setToken(host.access_token);
		SendMessageRequest photo = new SendMessageRequest();
		photo.type = 13;
		// These are the first four bytes of the PNG signature, and photo_data_size matches their
		// count.
		photo.photo_data = new byte[] { (byte) 0x89, 'P', 'N', 'G' };
		photo.photo_data_size = 4;
		Message shown = call(photo);
		login(host);
		goOffline();
		// The buyer buys the photo, and the host's push thread must then end within 5 s.
		app.setToken(buyer.access_token);
		call(new BuyIdPhotoRequest(false, shown.mid));
		login(host);

		Thread thread = pushThread();
		thread.join(5000);
		assertFalse(thread.isAlive());
		Message later = board(buyer, host, "照片不错");
		login(host);
		Thread.sleep(800);
		// With the thread gone, a later message is never stored.
		assertFalse(Message.hasMsg(app, later.mid));
	}

	@Test
	public void aStartAfterTheNetworkWasDownOpensThePushAgain() throws Exception {
		RegistResponse host = register("小月");
		Message sent = board(register("阿亮"), host, "网络好了");
		login(host);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		// Without an active network, the service's thread ends without fetching anything.
		shadowOf(cm).setActiveNetworkInfo(null);
		goOffline();
		pushThread().join(5000);
		assertFalse(Message.hasMsg(app, sent.mid));

		shadowOf(cm).setActiveNetworkInfo(up);
		// After the network is restored, another start on the same service, with startId 2,
		// fetches the message.
		services.get(0).startCommand(0, 2);
		TestUtil.waitFor(() -> Message.hasMsg(app, sent.mid));
	}

	@Test
	public void aDatabaseFromVersionSevenIsUpgradedAndStoresPushedMessages() {
		RegistResponse host = register("小云");
		Message sent = board(register("阿东"), host, "升级了");
		login(host);
		app.deleteDatabase(LmzSQLiteHelper.DATABASE_NAME);
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(LmzSQLiteHelper.DATABASE_NAME), null);
		// This builds the message table at version 7, so the helper must upgrade it on open before
		// pushed messages can be saved.
		old.execSQL("CREATE TABLE message (_id integer primary key autoincrement, mid big integer, uid_from big integer,"
				+ "uid_to big integer,room_id big integer,type integer,time big integer,text text,description text, uid_with big integer,"
				+ "image_small text,image_middle text,image_large text,image_original text,cur_uid big integer)");
		old.setVersion(7);
		old.close();
		goOffline();

		TestUtil.waitFor(() -> Message.hasMsg(app, sent.mid));
	}

	@Test
	public void screenOnReportsOnlineOnlyAfterScreenOff() {
		login(register("小新"));
		ScreenStateReceiver screen = new ScreenStateReceiver(app);
		screen.registReceiver();
		// Screen-on without an earlier screen-off starts no service.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		TestUtil.waitFor(() -> true);
		assertEquals(null, shadowOf(app).getNextStartedService());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		TestUtil.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		// Screen-off reports online=0 and the next screen-on reports online=1.
		assertEquals(0, shadowOf(app).getNextStartedService().getIntExtra("online", 1));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		TestUtil.waitFor(() -> true);
		assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("online", 0));
	}
}
