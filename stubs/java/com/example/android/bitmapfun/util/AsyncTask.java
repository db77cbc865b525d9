// Stand-in for the customised BitmapFun sample (com.example.android.bitmapfun.util) the original app bundled.
package com.example.android.bitmapfun.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Only the executor part of the sample's AsyncTask backport: ImageFetcher runs its loads on the
 * default executor.
 */
public class AsyncTask {

	public static final Executor SIX_THREAD_EXECUTOR = Executors.newFixedThreadPool(6);

	static volatile Executor sDefaultExecutor = SIX_THREAD_EXECUTOR;

	public static void setDefaultExecutor(Executor exec) {
		sDefaultExecutor = exec;
	}
}
