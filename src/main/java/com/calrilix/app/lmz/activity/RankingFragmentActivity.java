package com.calrilix.app.lmz.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.fragments.RankListBaseFragment;
import com.calrilix.app.lmz.view.RankSubSwitchButton;

/**
 * Content of HomeActivity's rank tab: a charm/wealth switch and a day/week/month/total switch over
 * one RankListBaseFragment, replaced whenever either switch changes.
 */
public class RankingFragmentActivity extends FragmentActivity {

	private boolean rich = false;
	/**
	 * 0 day, 1 week, 2 month, 3 total, as RankSubSwitchButton numbers its tabs.
	 */
	private int period = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking_fragment_activity);
		RadioGroup type = (RadioGroup) findViewById(R.id.ranking_fragment_activity_type);
		type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				rich = (checkedId == R.id.ranking_fragment_activity_rich);
				showRank();
			}
		});
		RankSubSwitchButton sub = (RankSubSwitchButton) findViewById(R.id.ranking_fragment_activity_sub);
		sub.setOnTabSelectedListener(new RankSubSwitchButton.onTabSelectedListener() {

			@Override
			public void onSelected(int which) {
				period = which;
				showRank();
			}
		});
		showRank();
	}

	private void showRank() {
		// Modes 0-3 are charm day/week/month/overall and 4-7 the same periods for wealth.
		int mode = (rich ? RankListBaseFragment.MODE_RICH_RANK_DAY
				: RankListBaseFragment.MODE_CHARM_RANK_DAY) + period;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.ranking_fragment_activity_content,
						RankListBaseFragment.newInstance(mode)).commit();
	}
}
