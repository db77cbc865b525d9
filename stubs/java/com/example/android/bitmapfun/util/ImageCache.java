// Stand-in for the customised BitmapFun sample (com.example.android.bitmapfun.util) the original app bundled.
package com.example.android.bitmapfun.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Memory cache of loaded drawables, sized in KB from ImageCacheParams. No disk cache here.
 */
public class ImageCache {

	private final LruCache<String, BitmapDrawable> mMemoryCache;

	public ImageCache(ImageCacheParams params) {
		mMemoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				int size = value.getBitmap().getByteCount() / 1024;
				return size == 0 ? 1 : size;
			}
		};
	}

	public BitmapDrawable getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void addBitmapToCache(String key, BitmapDrawable value) {
		mMemoryCache.put(key, value);
	}

	public static class ImageCacheParams {
		public int memCacheSize = 1024 * 5;
		public int diskCacheSize = 1024 * 1024 * 10;
		public boolean diskCacheEnabled = true;
		public String uniqueName;

		public ImageCacheParams(Context context, String uniqueName) {
			this.uniqueName = uniqueName;
		}

		/** percent is a fraction of the heap (0.05 to 0.8), as in the sample; memCacheSize is in KB. */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
