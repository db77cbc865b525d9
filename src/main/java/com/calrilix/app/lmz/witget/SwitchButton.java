/*
 * A two-option toggle: it inflates a layout holding two buttons and starts with the first one
 * selected with white text. Each click marks only the clicked button selected, recolors both
 * buttons, and then passes the clicked index (0 or 1) to the registered listener.
 */
package com.calrilix.app.lmz.witget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calrilix.app.lmz.R;

public class SwitchButton extends LinearLayout {
	private Context mContext;
	private Button switch_first, switch_second;
	/**
	 * Array order sets the positions: index 0 is the first button and 1 the second, which are the
	 * values that changeselected and onSwitched receive.
	 */
	private Button[] switchers;

	/**
	 * 该构造器，用于该类直接在xml文件中使用
	 */
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setOnSwitchListener(onSwitchListener listener) {
		this.listener = listener;
	}

	/**
	 * 这个构造器，用于在代码中new这个类的具体实例
	 * 
	 */
	public SwitchButton(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Both button ids must exist in the inflated layout, because the buttons are used right after
	 * lookup.
	 */
	private void init(Context context) {
		mContext = context;
		View view = inflate(context, R.layout.switch_button, this);
		switch_first = (Button) view.findViewById(R.id.switch_button_switcher_first);
		switch_second = (Button) view.findViewById(R.id.switch_button_switcher_second);
		switchers = new Button[] { switch_first, switch_second };
		switch_first.setTextColor(getResources().getColor(R.color.white));
		switch_first.setSelected(true);
		switch_first.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeselected(0);
			}
		});
		switch_second.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeselected(1);
			}
		});
	}

	/**
	 * The loop bound 2 matches the length of switchers. A cur outside 0..1 deselects both buttons
	 * but still notifies the listener. Clicking the already selected button fires the listener
	 * again.
	 */
	protected void changeselected(int cur) {
		for (int i = 0; i < 2; i++) {
			switchers[i].setSelected(i == cur);
			switchers[i].setTextColor(getResources().getColor(i == cur ? R.color.white : R.color.school_princess_button_text));
		}
		if (listener != null) {
			listener.onSwitched(cur);
		}
	}

	public interface onSwitchListener {
		public abstract void onSwitched(int position);
	}

	/**
	 * Stays null until setOnSwitchListener is called; until then a switch only updates the
	 * buttons.
	 */
	private onSwitchListener listener;
}
