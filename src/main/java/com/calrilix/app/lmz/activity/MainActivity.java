/*
 * Hosts a pager filled from the home page adapter and a swipe page that any key press opens while
 * it is not showing.
 */
package com.calrilix.app.lmz.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.HomePageAdapter;
import com.calrilix.app.lmz.view.DirectionalViewPager;
import com.calrilix.app.lmz.view.SwipePage;

public class MainActivity extends FragmentActivity {

	private DirectionalViewPager mDirectionalViewPager;
	private SwipePage mSwipePage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		mDirectionalViewPager = (DirectionalViewPager) findViewById(R.id.pager);
		mDirectionalViewPager.setAdapter(new HomePageAdapter(getSupportFragmentManager()));
		mDirectionalViewPager.setOrientation(0);
		
		mSwipePage = (SwipePage) findViewById(R.id.swipe_page);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the swipe page is hidden, any key, including back, opens it and is consumed; once
		// it is showing, keys get the default handling.
		if (!mSwipePage.isShowing()) {

			mSwipePage.openSwipePage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
