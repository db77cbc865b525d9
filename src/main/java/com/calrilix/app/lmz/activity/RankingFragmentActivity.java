package com.calrilix.app.lmz.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.fragments.RankListBaseFragment;
import com.calrilix.app.lmz.view.RankSubSwitchButton;

/**
 * Content of HomeActivity's rank tab: one RankListBaseFragment, replaced whenever the parent's
 * charm/wealth title switch or this screen's day/week/month/total switch changes.
 */
public class RankingFragmentActivity extends FragmentActivity implements HomeActivity.RankModeListener {

	/**
	 * Set by HomeActivity's title switch through onModeChange: false shows the charm ranking, true
	 * the wealth ranking.
	 */
	private boolean rich = false;
	/**
	 * 0 day, 1 week, 2 month, 3 total, as RankSubSwitchButton numbers its tabs.
	 */
	private int period = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking_fragment_activity);
		// Only a HomeActivity parent calls onModeChange, so with any other parent the charm
		// ranking stays.
		if (getParent() instanceof HomeActivity) {
			((HomeActivity) getParent()).setRankModeListener(this);
		}
		RankSubSwitchButton sub = (RankSubSwitchButton) findViewById(R.id.ranking_fragment_activity_sub);
		sub.setOnTabSelectedListener(new RankSubSwitchButton.onTabSelectedListener() {

			@Override
			public void onSelected(int which) {
				period = which;
				showRank();
			}
		});
		// Before either switch is touched this shows the charm day list.
		showRank();
	}

	/** HomeActivity's title switch: 0 charm, 1 wealth. */
	@Override
	public void onModeChange(int mode) {
		rich = (mode == 1);
		showRank();
	}

	/**
	 * Builds a new fragment on every call, and replace drops the old one. Wealth month, for
	 * example, is MODE_RICH_RANK_DAY + 2.
	 */
	private void showRank() {
		// Modes 0-3 are charm day/week/month/overall and 4-7 the same periods for wealth.
		int mode = (rich ? RankListBaseFragment.MODE_RICH_RANK_DAY
				: RankListBaseFragment.MODE_CHARM_RANK_DAY) + period;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.ranking_fragment_activity_content,
						RankListBaseFragment.newInstance(mode)).commit();
	}
}
