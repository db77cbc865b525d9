/*
 * Shows the crop layout on top of ImageActivity's fetcher and loading-dialog setup, adding no
 * behavior of its own.
 */
package com.calrilix.app.lmz.activity;

import android.os.Bundle;

import com.calrilix.app.lmz.R;

public class ImageCropActivity extends ImageActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagecrop_activity);

	}
}
