/*
 * The adapter hands the given arrays to a pager, where position i shows fragments[i] under the tab
 * title titles[i]. The page count comes from fragments alone, so titles must be at least as long.
 */
package com.calrilix.app.lmz.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager of fixed fragments with their tab titles.
 */
public class V3HomePagerAdapter extends FragmentPagerAdapter {

	private Fragment[] fragments;
	private String[] titles;

	public V3HomePagerAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
