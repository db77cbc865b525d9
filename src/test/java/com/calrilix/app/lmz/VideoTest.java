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
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.V3HomeActivity;
import com.calrilix.app.lmz.activity.V3VideoPreviewActivity;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.GetVeryCodeRequest;
import com.calrilix.app.lmz.net.RegistRequest;
import com.calrilix.app.lmz.net.RegistResponse;
import com.calrilix.app.lmz.videocapture.CameraActivity;
import com.calrilix.app.lmz.videocapture.VideoInf;

/** Issue 8: recording, keeping and publishing a video, logged in as a princess. */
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
		android.widget.ProgressBar bar = (android.widget.ProgressBar) cam.findViewById(R.id.mProgressBar);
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
	}
}
