/*
 * Shows one of four fixed layouts, picked at random, and carries the picked index and a list of
 * integers across instance-state saves. newInstance draws the index once. onCreateView restores
 * both values from the saved bundle when one exists, then inflates the layout at that index. A
 * fragment recreated from saved state therefore shows the same layout it showed before.
 */
package com.calrilix.app.lmz.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrilix.app.lmz.R;

import java.util.ArrayList;
import java.util.Random;

public class PrincessFt extends Fragment {
	
	/**
	 * Bundle keys for the list and the layout index. Both are written in onSaveInstanceState and
	 * read back in onCreateView.
	 */
	private static final String KEY_PRINCESS = "PrincessOrderBySchoolFt:princess";
	private static final String KEY_RANDOM_INT = "PrincessOrderBySchoolFt:random_int";
	
	/**
	 * Candidate layouts. random_int indexes into this array, so it must stay in 0 to length-1.
	 */
	private static final int[] layouts = new int[]{R.layout.princess_order3, R.layout.princess_order4,R.layout.princess_order5,R.layout.princess_order6};
	private ArrayList<Integer> princess;
	private int random_int;
	
	public static PrincessFt newInstance(ArrayList<Integer> princess) {
		PrincessFt ft = new PrincessFt();
		ft.princess = princess;
		// nextInt(4) yields 0 to 3, one value per layout; for example, 2 selects princess_order5.
		// These fields are set directly rather than through arguments, so after system recreation
		// they come only from the saved state.
		ft.random_int = new Random().nextInt(layouts.length);
		return ft;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The containsKey check skips bundles that lack this fragment's keys. Without such a
		// bundle, random_int keeps the value newInstance set, or 0 for an instance built by the
		// default constructor.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PRINCESS)) {
			// Sets the bundle's class loader before the serializable list is read out of it.
			savedInstanceState.setClassLoader(getClass().getClassLoader());
			princess = (ArrayList<Integer>) savedInstanceState.getSerializable(KEY_PRINCESS);
			random_int = savedInstanceState.getInt(KEY_RANDOM_INT);
		}
		View view = inflater.inflate(layouts[random_int], container, false);
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_PRINCESS, princess);
		outState.putInt(KEY_RANDOM_INT, random_int);
	}
	
	
	
}
