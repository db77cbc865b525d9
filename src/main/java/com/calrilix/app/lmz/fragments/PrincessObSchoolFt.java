/*
 * Hosts a vertically paged view whose pages come from a match-detail adapter built with an empty
 * user list, a new Event and a null fourth argument. newInstance stores a list of integers on the
 * fragment. Each onCreateView builds a fresh local adapter, inflates the layout, finds the pager,
 * sets its orientation and attaches that adapter.
 */
package com.calrilix.app.lmz.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.V3MatchDetailAdapter;
import com.calrilix.app.lmz.data.Event;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.view.DirectionalViewPager;

import java.util.ArrayList;

public class PrincessObSchoolFt extends Fragment {
	
	private DirectionalViewPager mViewPager;
	private ArrayList<Integer> princesses;
	private V3MatchDetailAdapter adapter;

	/**
	 * The list is assigned to the field directly rather than through an arguments bundle, so it
	 * does not survive recreation by the system.
	 */
	public static PrincessObSchoolFt newInstance(ArrayList<Integer> princesses) {
		PrincessObSchoolFt ft = new PrincessObSchoolFt();
		ft.princesses = princesses;
		return ft;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The adapter is built with an empty list and event; the pager content comes only from what
		// this adapter supplies.
		V3MatchDetailAdapter adapter = new V3MatchDetailAdapter(getActivity(), new ArrayList<User>(), new Event(), null);
		// Inflated with a null parent, so the XML root's layout params are not resolved against
		// any container.
		View view = inflater.inflate(R.layout.princess_fts, null);
		mViewPager = (DirectionalViewPager) view.findViewById(R.id.princess_fts_pager);
		// vertical paging
		mViewPager.setOrientation(1);
		mViewPager.setAdapter(adapter);
		return view;
	}
	
}
