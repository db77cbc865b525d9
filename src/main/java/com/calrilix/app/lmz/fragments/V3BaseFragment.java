/*
 * Base for fragments with refreshable, pageable lists. mAction holds REFRESH, LOADMOE or NOTHING
 * for request callbacks, beside shared load state and a change hook that subclasses implement.
 */
package com.calrilix.app.lmz.fragments;

import android.support.v4.app.Fragment;

import com.example.android.bitmapfun.util.ImageFetcher;

public abstract class V3BaseFragment extends Fragment {

	protected static final int REFRESH = 0;
	protected static final int LOADMOE = 1;
	protected static final int NOTHING = 2;
	protected ImageFetcher mImageFetcher;
	protected int mAction = NOTHING;
	protected String fresh_time = null;
	protected boolean isLoading = false;
	
	public abstract void notifyDataSetChanged(Object change);

}
