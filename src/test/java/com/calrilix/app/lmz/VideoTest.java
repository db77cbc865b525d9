package com.calrilix.app.lmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.calrilix.app.lmz.activity.AuthActivity;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.V3HomeActivity;
import com.calrilix.app.lmz.activity.V3PlayVideoActivity;
import com.calrilix.app.lmz.activity.V3PrincessHomeActivity;
import com.calrilix.app.lmz.activity.V3PublishActivity;
import com.calrilix.app.lmz.activity.V3VideoDraftActivity;
import com.calrilix.app.lmz.activity.V3VideoPreviewActivity;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.data.VideoDraft;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.GetVeryCodeRequest;
import com.calrilix.app.lmz.net.RegistRequest;
import com.calrilix.app.lmz.net.RegistResponse;
import com.calrilix.app.lmz.videocapture.CameraActivity;
import com.calrilix.app.lmz.videocapture.VideoInf;
import com.calrilix.app.lmz.view.SimpleTipDialog;

/** Recording, keeping and publishing a video, logged in as a princess. */
@RunWith(LmzTestRunner.class)
public class VideoTest {
	private static final Random RND = new Random();

	/** The device: a back (90°) and a front (270°) camera with 480p profiles, and a mounted SD card. */
	@Before
	public void device() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = id == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(id, info);
			ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_480P,
					ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 2));
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		princess();
	}

	/** Registers a new princess (school 1, so she is a contest member) and stores her login as the app does. */
	private static void princess() {
		String mobile = "137" + (10000000 + RND.nextInt(89999999));
		boolean[] done = new boolean[1];
		new GetVeryCodeRequest(mobile, true).execute(new ApiResultCallback<EmptyResponse>() {
			public void onSuccess(EmptyResponse data, String raw) { done[0] = true; }
			public void onError(int code, String msg) { throw new AssertionError(msg); }
		});
		TestUtil.waitFor(() -> done[0]);
		done[0] = false;
		new RegistRequest(mobile, LmzTestRunner.SERVER.lastVerifyCode(mobile), "p" + mobile, "123456", 0, null, 1)
				.execute(new ApiResultCallback<RegistResponse>() {
					public void onSuccess(RegistResponse data, String raw) {
						LmzApplication.getInstance().setUser(data.user, raw);
						LmzApplication.getInstance().setToken(data.access_token);
						done[0] = true;
					}
					public void onError(int code, String msg) { throw new AssertionError(msg); }
				});
		TestUtil.waitFor(() -> done[0]);
	}

	/** Runs a command (ffmpeg / ffprobe) and returns its output. */
	private static String run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		StringBuilder out = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String l; (l = r.readLine()) != null;) out.append(l).append('\n');
		}
		assertEquals(out.toString(), 0, p.waitFor());
		return out.toString();
	}

	/** A clip with sound where a device would record one. */
	private static String clip(String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=640x480:rate=15", "-f", "lavfi", "-i", "sine", "-t", "3", "-shortest", path);
		return path;
	}

	/** What the device's decoder reports for the clip, for ThumbnailUtils (Robolectric decodes no video). */
	private static void thumbnail(String path) {
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		ShadowMediaMetadataRetriever.addFrame(path, 1500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
	}

	private static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	private static CameraActivity camera() {
		V3HomeActivity home = Robolectric.buildActivity(V3HomeActivity.class).setup().get();
		home.findViewById(R.id.title_right_button).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), i.getComponent().getClassName());
		CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, i).setup().get();
		View tip = cam.findViewById(R.id.v3_video_capture_tip);
		TestUtil.waitFor(() -> tip.getVisibility() == View.VISIBLE);
		return cam;
	}

	@Test
	public void recordTwoClipsThenMergeTo480Square() throws Exception {
		CameraActivity cam = camera();
		View preview = cam.findViewById(R.id.preview), next = cam.findViewById(R.id.v3_video_capture_next);
		ProgressBar bar = (ProgressBar) cam.findViewById(R.id.mProgressBar);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		touch(preview, MotionEvent.ACTION_DOWN);
		clip(VideoInf.BASE_PATH + "in0.mp4");
		TestUtil.waitFor(() -> next.getVisibility() == View.VISIBLE);
		touch(preview, MotionEvent.ACTION_UP);
		TestUtil.waitFor(() -> true);
		View sw = cam.findViewById(R.id.button_switch_camera_container);
		sw.performClick();
		TestUtil.waitFor(() -> sw.isClickable());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		touch(preview, MotionEvent.ACTION_DOWN);
		clip(VideoInf.BASE_PATH + "in1.mp4");
		TestUtil.waitFor(() -> bar.getProgress() > 5500);
		TestUtil.waitFor(() -> bar.getProgress() == bar.getMax()); // the 8 s cap stops the second clip
		cam.findViewById(R.id.v3_video_capture_grid_container).performClick();
		assertEquals(View.VISIBLE, cam.findViewById(R.id.v3_video_capture_grid_front).getVisibility());
		next.performClick();
		Intent[] started = new Intent[1];
		TestUtil.waitFor(() -> (started[0] = shadowOf(cam).getNextStartedActivity()) != null);
		assertEquals(V3VideoPreviewActivity.class.getName(), started[0].getComponent().getClassName());
		String out = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,width,height:format=duration", "-of", "compact", started[0].getStringExtra("path"));
		assertTrue(out, out.contains("codec_name=mpeg4|width=480|height=480") && out.contains("codec_name=aac"));
		assertTrue(out, Double.parseDouble(out.replaceAll("(?s).*duration=([0-9.]+).*", "$1")) > 5.5);
		shadowOf(cam).receiveResult(started[0], Activity.RESULT_OK, null); // published: the capture screen closes
		assertTrue(cam.isFinishing());
	}

	private static Dialog dialog(String title) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) d.findViewById(R.id.v3_video_dialog_title)).getText().toString());
		return d;
	}

	@Test
	public void shortClipDeleteAndBackAsksBeforeDiscarding() throws Exception {
		CameraActivity cam = camera();
		View preview = cam.findViewById(R.id.preview), next = cam.findViewById(R.id.v3_video_capture_next);
		ProgressBar bar = (ProgressBar) cam.findViewById(R.id.mProgressBar);
		for (int i = 0; i < 2; i++) {
			touch(preview, MotionEvent.ACTION_DOWN);
			File f = new File(clip(VideoInf.BASE_PATH + "in0.mp4"));
			TestUtil.waitFor(() -> bar.getProgress() > 300);
			touch(preview, MotionEvent.ACTION_UP);
			TestUtil.waitFor(() -> true);
			assertEquals(View.GONE, next.getVisibility()); // under 3 s: no "next"
			if (i == 0) {
				cam.findViewById(R.id.v3_video_capture_delete_container).performClick();
				assertEquals(0, bar.getProgress());
				assertTrue(!f.exists());
			}
		}
		cam.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		dialog("确定放弃该视频?").findViewById(R.id.v3_video_dialog_cancel).performClick();
		assertTrue(!cam.isFinishing());
		cam.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		dialog("确定放弃该视频?").findViewById(R.id.v3_video_dialog_ok).performClick();
		assertTrue(cam.isFinishing());
	}

	@Test
	public void cameraWithoutClipsCameraOrSdCard() {
		CameraActivity cam = camera();
		cam.onKeyDown(KeyEvent.KEYCODE_BACK, null); // nothing recorded: closes without asking
		assertTrue(cam.isFinishing());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		assertTrue(Robolectric.buildActivity(CameraActivity.class).setup().get().isFinishing());
		assertEquals("您的设备不支持录像", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertTrue(Robolectric.buildActivity(CameraActivity.class).create().get().isFinishing());
		assertEquals("请插入sd卡", ShadowToast.getTextOfLatestToast());
	}

	/** The preview plays the merged video and keeps it as a draft; the drafts screen deletes after asking or publishes. */
	@Test
	public void previewSavesDraftAndDraftsListDeletesOrPublishes() throws Exception {
		String path = clip(VideoInf.BASE_PATH + "d" + RND.nextInt(1000000) + ".mp4");
		V3VideoPreviewActivity pre = Robolectric.buildActivity(V3VideoPreviewActivity.class, new Intent().putExtra("path", path)).setup().get();
		VideoView vv = (VideoView) pre.findViewById(R.id.v3_video_preview_activity_vv);
		assertEquals(path, shadowOf(vv).getVideoPath());
		pre.findViewById(R.id.v3_video_preview_activity_start).performClick();
		assertEquals(ShadowVideoView.START, shadowOf(vv).getCurrentVideoState());
		pre.findViewById(R.id.v3_video_preview_activity_title).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.v3_video_dialog_ok).performClick();
		assertEquals("视频已存至草稿", ShadowToast.getTextOfLatestToast());

		CameraActivity cam = Robolectric.buildActivity(CameraActivity.class).setup().get();
		cam.findViewById(R.id.v3_video_capture_draft_container).performClick();
		Intent i = shadowOf(cam).getNextStartedActivity();
		V3VideoDraftActivity drafts = Robolectric.buildActivity(V3VideoDraftActivity.class, i).setup().get();
		ListView list = (ListView) drafts.findViewById(R.id.v3_video_draft_activity_listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(TestUtil.texts(row).contains("刚刚"));
		row.performClick();
		i = shadowOf(drafts).getNextStartedActivity();
		assertEquals(V3PublishActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(path, i.getStringExtra("path"));
		for (int id : new int[] { R.id.v3_video_dialog_cancel, R.id.v3_video_dialog_ok }) {
			row.findViewById(R.id.v3_video_draft_item_button).performClick();
			dialog("确认删除?").findViewById(id).performClick();
		}
		assertEquals("草稿已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(!new File(path).exists());
		assertEquals(0, VideoDraft.collectDrafts(drafts).size());
	}

	/** Publish from the preview; the upload shows progress, drops the draft, closes the capture screens; the video is on her home. */
	@Test
	public void publishUploadsVideoAndShowsOnHome() throws Exception {
		String path = clip(VideoInf.BASE_PATH + "p" + RND.nextInt(1000000) + ".mp4");
		thumbnail(path);
		V3VideoPreviewActivity pre = Robolectric.buildActivity(V3VideoPreviewActivity.class, new Intent().putExtra("path", path)).setup().get();
		pre.findViewById(R.id.v3_video_preview_activity_title).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.v3_video_dialog_ok).performClick();
		pre.findViewById(R.id.v3_video_preview_activity_next).performClick();
		Intent i = shadowOf(pre).getNextStartedActivity();
		V3PublishActivity pub = Robolectric.buildActivity(V3PublishActivity.class, i).setup().get();
		pub.findViewById(R.id.v3_publish_activity_ok).performClick();
		assertEquals("说点什么吧！", ShadowToast.getTextOfLatestToast());
		String text = "my video " + RND.nextInt(100000);
		((EditText) pub.findViewById(R.id.v3_publish_activity_edittext)).setText(text);
		pub.findViewById(R.id.v3_publish_activity_ok).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestUtil.waitFor(() -> pub.isFinishing());
		assertEquals("100%", ((TextView) progress.findViewById(R.id.my_progress_dialog_pregress)).getText().toString());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.my_progress_dialog_pb)).getProgress());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(pub).getResultCode());
		assertTrue(!new File(path).exists());
		assertEquals(0, VideoDraft.collectDrafts(pub).size());
		shadowOf(pre).receiveResult(i, Activity.RESULT_OK, null);
		assertTrue(pre.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pre).getResultCode());

		User me = LmzApplication.getInstance().getUser_2();
		V3PrincessHomeActivity home = Robolectric.buildActivity(V3PrincessHomeActivity.class, new Intent().putExtra("user", me)).setup().get();
		ListView feed = (ListView) home.findViewById(R.id.v3_princess_home_activity_listview);
		ListAdapter a = ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter();
		TestUtil.waitFor(() -> TestUtil.texts(a.getView(1, null, feed)).contains(text));
	}

	@Test
	public void screensWithoutPathCloseAndFailedUploadSaysSo() throws Exception {
		assertTrue(Robolectric.buildActivity(V3VideoPreviewActivity.class).create().get().isFinishing()); // finish() in onCreate: no onResume
		assertEquals("路径错误", ShadowToast.getTextOfLatestToast());
		assertTrue(Robolectric.buildActivity(V3PublishActivity.class).create().get().isFinishing());
		assertEquals("视频路径错误", ShadowToast.getTextOfLatestToast());
		assertTrue(Robolectric.buildActivity(V3PlayVideoActivity.class).create().get().isFinishing());
		assertEquals("该视频无法播放", ShadowToast.getTextOfLatestToast());
		String path = clip(VideoInf.BASE_PATH + "f" + RND.nextInt(1000000) + ".mp4");
		thumbnail(path);
		V3PublishActivity pub = Robolectric.buildActivity(V3PublishActivity.class, new Intent().putExtra("path", path)).setup().get();
		LmzApplication.getInstance().setToken("expired");
		((EditText) pub.findViewById(R.id.v3_publish_activity_edittext)).setText("hi");
		pub.findViewById(R.id.v3_publish_activity_ok).performClick();
		TestUtil.waitFor(() -> "上传失败请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!pub.isFinishing() && new File(path).exists());
	}

	/** A Sina share the server no longer authorizes (-201) offers to bind again instead of failing. */
	@Test
	public void expiredSinaShareOffersToBindAgain() throws Exception {
		String path = clip(VideoInf.BASE_PATH + "s" + RND.nextInt(1000000) + ".mp4");
		thumbnail(path);
		LmzApplication.getInstance().getUser_2().bindings.get(0).status = 1; // the app still holds the binding
		V3PublishActivity pub = Robolectric.buildActivity(V3PublishActivity.class, new Intent().putExtra("path", path)).setup().get();
		assertTrue(pub.findViewById(R.id.v3_publish_activity_share_sina).isSelected());
		((EditText) pub.findViewById(R.id.v3_publish_activity_edittext)).setText("share");
		pub.findViewById(R.id.v3_publish_activity_ok).performClick();
		TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SimpleTipDialog);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("您的授权信息已过期，是否重新绑定?", ((TextView) tip.findViewById(R.id.simple_tip_dialog_tip)).getText().toString());
		tip.findViewById(R.id.simple_tip_dialog_ok).performClick();
		Intent bind = shadowOf(pub).getNextStartedActivityForResult().intent;
		assertEquals(AuthActivity.class.getName(), bind.getComponent().getClassName());
		assertTrue(!pub.isFinishing() && new File(path).exists());
	}

	/** The publish screen's preview button plays the video full screen. */
	@Test
	public void playVideoFullScreen() throws Exception {
		String path = clip(VideoInf.BASE_PATH + "v" + RND.nextInt(1000000) + ".mp4");
		thumbnail(path);
		V3PublishActivity pub = Robolectric.buildActivity(V3PublishActivity.class, new Intent().putExtra("path", path)).setup().get();
		pub.findViewById(R.id.v3_publish_activity_start).performClick();
		V3PlayVideoActivity play = Robolectric.buildActivity(V3PlayVideoActivity.class, shadowOf(pub).getNextStartedActivity()).setup().get();
		VideoView vv = (VideoView) play.findViewById(R.id.v3_play_video_activity);
		assertEquals(path, shadowOf(vv).getVideoPath());
		shadowOf(vv).getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, shadowOf(vv).getCurrentVideoState());
	}
}
