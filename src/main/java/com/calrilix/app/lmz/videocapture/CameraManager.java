/*
 * Finds the device's front and back camera ids, picks a camcorder profile for a camera, chooses a
 * preview size that suits that profile, and computes the display rotation for a camera preview. A
 * single shared instance is built only when the package manager reports a camera feature.
 * getOptimalCamcorderProfile stores its result in a field that getOptimalCameraParameters reads,
 * so the profile must be chosen before the preview size. Private helpers build timestamped image
 * or video paths under the public Pictures directory.
 */
package com.calrilix.app.lmz.videocapture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraManager {

	/**
	 * Created by the first getInstance call on a device with a camera; later calls return it and
	 * ignore their context.
	 */
	private static CameraManager instance = null;

	private CamcorderProfile optimal_profile;

	/**
	 * Stays -1 when no camera of that facing exists; if several share a facing, the highest index
	 * wins.
	 */
	public int front_camera_id = -1;
	public int back_camera_id = -1;

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	public CameraManager(Context context) {
		getCameraIds();
	}

	public static CameraManager getInstance(Context context) {
		// Returns null without creating an instance when the camera feature is absent, so callers
		// must check for null.
		if (!checkCameraHardware(context)) {
			return null;
		}
		if (null == instance) {
			instance = new CameraManager(context);
		}
		return instance;
	}

	@SuppressLint("NewApi")
	public CamcorderProfile getOptimalCamcorderProfile(int cameraid) {
		boolean have_hd = false;
		// Tries 480P, then 720P, then CIF, and the first one the camera has wins; below API 11, or
		// when none exist, QUALITY_HIGH is used.
		if (Build.VERSION.SDK_INT >= 11) {
			if (CamcorderProfile.hasProfile(cameraid,
					CamcorderProfile.QUALITY_480P)) {
				have_hd = true;
				optimal_profile = CamcorderProfile.get(cameraid,
						CamcorderProfile.QUALITY_480P);
			} else if (CamcorderProfile.hasProfile(cameraid,
					CamcorderProfile.QUALITY_720P)) {
				have_hd = true;
				optimal_profile = CamcorderProfile.get(cameraid,
						CamcorderProfile.QUALITY_720P);
			} else if (CamcorderProfile.hasProfile(cameraid,
					CamcorderProfile.QUALITY_CIF)) {
				have_hd = true;
				optimal_profile = CamcorderProfile.get(cameraid,
						CamcorderProfile.QUALITY_CIF);
			}
		}
		if (!have_hd) {
			optimal_profile = CamcorderProfile.get(cameraid,
					CamcorderProfile.QUALITY_HIGH);
		}
		return optimal_profile;
	}

	// 获得相机的最合适的分辨率
	public Size getOptimalCameraParameters(Camera mCamera) {
		if (mCamera == null) {
			return null;
		}

		Camera.Parameters cp = mCamera.getParameters();
		List<Size> supportedPreviewSizes = cp.getSupportedPreviewSizes();

		if (supportedPreviewSizes != null) {
			Size optimalSize = null;
			final double EPSILON = 0.1;
			double minDiff = Double.MAX_VALUE;

			// optimal_profile must already be set by getOptimalCamcorderProfile, or this field
			// access throws a NullPointerException.
			int targetWidth = optimal_profile.videoFrameWidth;
			int targetHeight = optimal_profile.videoFrameHeight;
			double targetRatio = (double) targetWidth / targetHeight;

			// 宽高比折中
			for (Size size : supportedPreviewSizes) {
				double ratio = (double) size.width / size.height;
				if (Math.abs(ratio - targetRatio) > EPSILON)
					continue;
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}

			// Cannot find size matching aspect ratio, ignore aspect ratio
			if (optimalSize == null) {
				double max_min = Double.MAX_VALUE;
				double min_max = Double.MAX_VALUE;
				// Fallback: the first size is taken as is; later sizes count only if they reach
				// the target width and height, and the one with the smallest smaller scale factor
				// wins, ties going to the smaller larger factor.
				for (Size size : supportedPreviewSizes) {
					if (optimalSize != null
							&& (size.width < targetWidth || size.height < targetHeight))
						continue;
					if (optimalSize == null) {
						optimalSize = size;
					} else {
						double min = Math.min(
								(double) size.width / targetWidth,
								(double) size.height / targetHeight);
						double max = Math.max(
								(double) size.width / targetWidth,
								(double) size.height / targetHeight);
						if (min > max_min || min == max_min && max > min_max)
							continue;

						optimalSize = size;
						max_min = min;
						min_max = max;
					}
				}
			}
			return optimalSize;
		}
		return null;
	}

	// 获取显示的方向
	public int getOrientationDegree(int camera_id, Activity activity) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(camera_id, info);
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degree = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 0;
			break;
		case Surface.ROTATION_90:
			degree = 90;
			break;
		case Surface.ROTATION_180:
			degree = 180;
			break;
		case Surface.ROTATION_270:
			degree = 270;
			break;
		}
		// The front camera is mirrored, so sensor and display angles add and the sum is negated; a
		// back camera subtracts the display angle. Example: front sensor 270 at display 0 gives
		// 270, then 90; back sensor 90 at display 90 gives 0.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// 镜像图像
			degree = (info.orientation + degree) % 360;
			degree = (360 - degree) % 360;
		} else {
			degree = (info.orientation - degree + 360) % 360;
		}
		return degree;
	}

	/**
	 * 获取前后置摄像头的id
	 */
	private void getCameraIds() {
		int camera_count = android.hardware.Camera.getNumberOfCameras();
		for (int i = 0; i < camera_count; i++) {
			android.hardware.Camera.CameraInfo cc = new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(i, cc);
			if (cc.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
				back_camera_id = i;
			}
			if (cc.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
				front_camera_id = i;
			}
		}
	}

	/** 判断有没有摄像头 */
	private static boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}

	private static Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/** Create a File for saving an image or video */
	@SuppressWarnings("unused")
	private static File getOutputMediaFile(int type) {
		// Returns null when the directory is missing and cannot be created, and for any type other
		// than the two MEDIA_TYPE constants.
		File media_stroage_dir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"MyCameraApp");

		if (!media_stroage_dir.exists()) {
			if (!media_stroage_dir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		// Uses the default locale and time zone at one-second resolution, so two calls in the same
		// second for the same type yield the same path.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File media_file = null;
		if (type == MEDIA_TYPE_IMAGE) {
			media_file = new File(media_stroage_dir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			media_file = new File(media_stroage_dir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}
		return media_file;
	}
}
