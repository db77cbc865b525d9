package com.calrilix.app.lmz.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;

import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.view.EnhancedImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap and file helpers for the photo pick / crop / upload flows. A failed decode gives null,
 * and null passes through scaleToFitFrame and compressMap without harm.
 */
public class ImageUtil {

	private static final int SAMPLE_WIDTH = 640;
	private static final int SAMPLE_HEIGHT = 960;

	/**
	 * Decodes the file (e.g. the camera temp file), sampled down to about 640x960.
	 */
	public static Bitmap getSampleBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, SAMPLE_WIDTH, SAMPLE_HEIGHT);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Decodes the image picked from the gallery (data.getData()) through the ContentResolver.
	 */
	public static Bitmap getSampleBitmap(Intent data, Context context) throws IOException {
		if (data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream is = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(is, null, options);
		} finally {
			// The stream cannot be rewound after the bounds pass, so the URI is opened a second
			// time for the pixels.
			is.close();
		}
		options.inSampleSize = calculateInSampleSize(options, SAMPLE_WIDTH, SAMPLE_HEIGHT);
		options.inJustDecodeBounds = false;
		is = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			is.close();
		}
	}

	/**
	 * Largest power of two that keeps both sides at least the requested size.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// If either side is already at or under the target, the loop never doubles and the result
		// stays 1.
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			// For a 3000x4000 image (w x h) against 640x960, halving gives 1500x2000 and
			// quartering gives 750x1000, both large enough. At 1/8 the height is 500, which is
			// below 960, so the result is 4.
			while ((options.outHeight / (inSampleSize * 2)) >= reqHeight
					&& (options.outWidth / (inSampleSize * 2)) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Shrinks the bitmap to fit maxWidth x maxHeight, keeping its aspect ratio. A bitmap that
	 * already fits is returned as it is; null gives null.
	 */
	public static Bitmap scaleToFitFrame(Bitmap bitmap, float maxWidth, float maxHeight) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= maxWidth && height <= maxHeight) {
			// This returns the same instance, so callers must not recycle the source when it comes
			// back unchanged.
			return bitmap;
		}
		// For 1000x500 into 400x400, the scale is min(0.4, 0.8) = 0.4, giving 400x200.
		float scale = Math.min(maxWidth / width, maxHeight / height);
		// Math.max keeps a very thin image from rounding to 0 pixels, which createScaledBitmap
		// rejects.
		int w = Math.max(1, Math.round(width * scale));
		int h = Math.max(1, Math.round(height * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * Writes the bitmap as JPEG over the file. Does nothing for a null bitmap or file.
	 */
	public static void compressMap(Bitmap bitmap, File file) {
		if (bitmap == null || file == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the file's bytes, or null when the file is missing or cannot be read.
	 */
	public static byte[] filetobyte(File file) {
		if (file == null || !file.exists() || !file.isFile()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer is presized to the file length. The loop still reads to the end of the
			// stream.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Encodes the bitmap (a video thumbnail) as JPEG bytes; null gives null.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		return baos.toByteArray();
	}

	public static Bitmap loadBitmapFromResource(Resources res, int resId) {
		return BitmapFactory.decodeResource(res, resId);
	}

	/**
	 * Sizes the image view from msg.image.wh_ratio (width / height) so that its longer side is
	 * maxSize pixels. Without a ratio the view is a maxSize square.
	 */
	public static void wrapSize(EnhancedImageView imageView, Message msg, int maxSize) {
		if (imageView == null) {
			return;
		}
		// A missing message, image or ratio leaves ratio 0, which gives a square.
		float ratio = (msg != null && msg.image != null) ? msg.image.wh_ratio : 0;
		int width = maxSize;
		int height = maxSize;
		// With maxSize 300, ratio 1.5 gives 300x200 and ratio 0.5 gives 150x300.
		if (ratio > 1) {
			height = Math.round(maxSize / ratio);
		} else if (ratio > 0 && ratio < 1) {
			width = Math.round(maxSize * ratio);
		}
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// A view that has no layout params yet gets plain LayoutParams.
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		} else {
			params.width = width;
			params.height = height;
		}
		imageView.setLayoutParams(params);
	}
}
