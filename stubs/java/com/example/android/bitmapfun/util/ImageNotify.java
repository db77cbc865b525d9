// Stand-in for the customised BitmapFun sample (com.example.android.bitmapfun.util) the original app bundled.
package com.example.android.bitmapfun.util;

import android.graphics.drawable.Drawable;

public interface ImageNotify {
	void onImageLoaded(Drawable d);
}
