/*
 * Shows the photo passed in the "photo" extra, loading its large image into a touch view and
 * scaling it to fit the screen. The loading dialog stays up from the request until the image
 * arrives. Analytics sessions follow resume and pause.
 */
package com.calrilix.app.lmz.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.example.android.bitmapfun.util.ImageNotify;
import com.umeng.analytics.MobclickAgent;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.witget.TouchImageView;

public class ImageDisplayActivity extends ImageActivity {

	private Message photo;
	private TouchImageView img;
	private int scr_h;
	private int scr_w;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_display_activity);

		photo = (Message) getIntent().getSerializableExtra("photo");
		img = (TouchImageView) findViewById(R.id.image_display_img);
		scr_h = LmzApplication.getInstance().getScrHeigh();
		scr_w = LmzApplication.getInstance().getScrWidth();
		// Balanced by loadingDone once onImageLoaded runs.
		showLoading();
		img.setImageSource(mImageFetcher, photo.image.large, new ImageNotify() {

			@Override
			public void onImageLoaded(Drawable drawable) {

				int h = drawable.getIntrinsicHeight();
				int w = drawable.getIntrinsicWidth();
				// Scaling keeps the aspect ratio; for example, a 600x800 image on a
				// 1920-pixel-high screen gives r = 2.4 and bounds of 1440x1920.
				float r = resetFrameSize(w, h);
				w = (int) (w * r);
				h = (int) (h * r);
				drawable.setBounds(0, 0, w, h);
				img.setDrawable(drawable);
				loadingDone();
			}
		}, true, getResources().getDimension(R.dimen.photo_list_radius));

		Log.d("EnhancedImageView", "imagedisplayActivity imageview = " + img);
	}

	private float resetFrameSize(int w, int h) {
		float ratio;
		// A portrait image fits the screen height; landscape and square images fit the width.
		if (w < h) {
			ratio = Float.valueOf(scr_h) / Float.valueOf(h);
		} else {
			ratio = Float.valueOf(scr_w) / Float.valueOf(w);
		}
		return ratio;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(ImageDisplayActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(ImageDisplayActivity.this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the drawable when the screen is destroyed.
		img.setImageDrawable(null);
	}
}
