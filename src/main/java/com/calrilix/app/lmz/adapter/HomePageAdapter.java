/*
 * Supplies the four home-screen pages by position: 0 PrincessObSchoolFt, 1 SchoolSearchFt, 2
 * MyHomeFt, and any other position TotalRankFt. getCount fixes the pager at four pages.
 */
package com.calrilix.app.lmz.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calrilix.app.lmz.fragments.MyHomeFt;
import com.calrilix.app.lmz.fragments.PrincessObSchoolFt;
import com.calrilix.app.lmz.fragments.SchoolSearchFt;
import com.calrilix.app.lmz.fragments.TotalRankFt;

public class HomePageAdapter extends FragmentPagerAdapter {

	public HomePageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment instance is built on each call; position 3 reaches TotalRankFt through
		// the final fallback.
		return position == 0 ? PrincessObSchoolFt.newInstance(null) : position == 1 ? SchoolSearchFt
				.newInstance() : position == 2 ? MyHomeFt.newInstance()
				: TotalRankFt.newInstance();
	}

	@Override
	public int getCount() {
		return 4;
	}
}
