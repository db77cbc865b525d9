/*
 * Four-tab switcher for day, week, month and total, where each tab button has a matching indicator
 * view at the same index. Tapping a different tab notifies the onTabSelectedListener first and
 * then slides the current indicator toward that tab over 100 ms. When the animation ends, the text
 * colours and indicator visibility swap and cur_selected changes, so the stored selection lags the
 * tap by the animation length.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calrilix.app.lmz.R;

public class RankSubSwitchButton extends LinearLayout {

	private Resources res;
	/**
	 * Tab 0 (day) starts selected; init colours its text but leaves the indicators as the layout
	 * defines them.
	 */
	private int cur_selected = 0;
	private Button day,week,month,total;
	private Button[] buttons;
	private Button switcher_day,switcher_week,switcher_month,switcher_total;
	private Button[] switchers;
	private Context mContext;
	private onTabSelectedListener l;
	
	public RankSubSwitchButton(Context context,AttributeSet attr){
		super(context,attr);
		init(context);
	}
	
	public RankSubSwitchButton(Context context){
		super(context);
		init(context);
	}
	
	public void setOnTabSelectedListener(onTabSelectedListener l){
		this.l = l;
	}
	
	private void init(Context context){
		mContext = context;
		res =mContext.getResources();
		View view = LinearLayout.inflate(context, R.layout.rank_sub_switchbutton, this);
		day = (Button)view.findViewById(R.id.rank_sub_switchbutton_day);
		week = (Button)view.findViewById(R.id.rank_sub_switchbutton_week);
		month = (Button)view.findViewById(R.id.rank_sub_switchbutton_month);
		total = (Button)view.findViewById(R.id.rank_sub_switchbutton_total);
		switcher_day = (Button)view.findViewById(R.id.rank_sub_switchbutton_switcher_day);
		switcher_week = (Button)view.findViewById(R.id.rank_sub_switchbutton_switcher_week);
		switcher_month = (Button)view.findViewById(R.id.rank_sub_switchbutton_switcher_month);
		switcher_total = (Button)view.findViewById(R.id.rank_sub_switchbutton_switcher_total);
		buttons = new Button[]{day,week,month,total};
		switchers = new Button[]{switcher_day,switcher_week,switcher_month,switcher_total};
		
		buttons[cur_selected].setTextColor(res.getColor(R.color.rank_sub_tab_selected));
		for(int i = 0 ; i < buttons.length ; i++){
			final int which = i;
			buttons[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps do nothing while no listener is set, so tapping cannot change the tab
					// until setOnTabSelectedListener is called.
					if(cur_selected != which && l != null){
						l.onSelected(which);
						setCurSelected(which);
					}
				}
			});
		}
	}
	
	 public void setCurSelected(int which){
		 // cur_selected changes only at animation end, so a second call within 100 ms animates
		 // again from the old tab.
		 if(cur_selected != which){
			 startAnimation(cur_selected,which);
		 }
	 }
	 
	 private void startAnimation(int from,int to){
		 final int from_index = from;
		 final int to_index = to;
		 // The slide distance is the gap between the two buttons' left edges; for example, from a
		 // left of 0 to 240 the indicator moves 240 px. Before layout both edges are 0, so nothing
		 // moves, although the swap at the end still happens.
		 TranslateAnimation mTranslateAnimation 
		 	= new TranslateAnimation(0,buttons[to_index].getLeft() 
				 - buttons[from_index].getLeft(),0,0);
		 mTranslateAnimation.setDuration(100);
		 mTranslateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// No fill-after is set, so the moved indicator snaps back when the animation ends;
				// it is hidden here while the target's own indicator is shown in place.
				cur_selected = to_index;
				buttons[to_index].setTextColor(res.getColor(R.color.rank_sub_tab_selected));
				switchers[to_index].setVisibility(View.VISIBLE);
				buttons[from_index].setTextColor(res.getColor(R.color.rank_sub_tab_unselected));
				switchers[from_index].setVisibility(View.INVISIBLE);
			}
		});
		 // cur_selected still equals from at this point, so the animated indicator is the one
		 // currently visible.
		 switchers[cur_selected].startAnimation(mTranslateAnimation);
	 }
	 
	 /**
	  * Receives the tapped tab's index 0-3 before the indicator animation starts.
	  */
	 public static interface onTabSelectedListener{
		 void onSelected(int which);
	 }
}
