/*
 * Builds the launcher login activity as a guest and checks its structure. The swipe sheet must
 * exist and the login view must be visible. The pager behind them must hold two fragments with
 * TotalRankFt first. It then prints the screen's texts for inspection.
 */
package com.calrilix.app.lmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.calrilix.app.lmz.activity.V3LoginActivity;
import com.calrilix.app.lmz.fragments.TotalRankFt;
import com.calrilix.app.lmz.view.SwipePage;

import android.support.v4.view.ViewPager;
import android.view.View;

/** The launcher starts and shows the guest pages under its login sheet. */
@RunWith(LmzTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherShowsLoginSheetAndGuestPages() {
		V3LoginActivity activity = Robolectric.buildActivity(V3LoginActivity.class).setup().get();
		// Lets the activity's startup work settle before any view is read.
		TestUtil.waitFor(() -> true);
		SwipePage sheet = (SwipePage) activity.findViewById(R.id.v3_login_activity_swipe_page);
		assertNotNull(sheet);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.v3_login_activity_login).getVisibility());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.v3_login_activity_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof TotalRankFt);
		System.out.println("Screen of " + activity.getClass().getSimpleName() + ": "
				+ TestUtil.texts(activity.getWindow().getDecorView()));
	}
}
