// Stand-in for the customised BitmapFun sample (com.example.android.bitmapfun.util) the original app bundled.
package com.example.android.bitmapfun.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Unlike BitmapFun's RecyclingImageView, this stub never tells its drawables when they are shown
 * or detached.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
