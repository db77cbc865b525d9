/*
 * Two-option selector built from an inflated layout, with the first option at index 0 (FEMALE) and
 * the second at index 1 (MALE). It marks the chosen option by swapping the icon background
 * drawables. Both taps and setCurSelected go through changeselected, which clears last_selected
 * and marks cur_selected. last_selected is updated only afterwards, so the next change knows which
 * icon to clear.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.app.lmz.R;

public class RadioGroup extends LinearLayout {

	private TextView[] txs;
	private ImageView[] images;
	/**
	 * These values double as indices into txs and images, so they must stay 0 and 1.
	 */
	public static int MALE = 1,FEMALE = 0;
	/**
	 * Defaults to MALE, but init applies no drawable, so no icon looks selected until a tap or a
	 * setCurSelected call.
	 */
	private int cur_selected = MALE;
	private int last_selected = MALE;
	private Context mContext;

	public RadioGroup(Context context) {
		super(context);
		init(context);
	}

	public RadioGroup(Context context,AttributeSet attrs){
		super(context,attrs);
		init(context);
	}
	
	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.radiogroup, this);
		LinearLayout first = (LinearLayout) view
				.findViewById(R.id.radiogroup_first_layout);
		mContext = context;
		first.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cur_selected = FEMALE;
				changeselected();
				last_selected = FEMALE;
			}

		});
		LinearLayout second = (LinearLayout) view
				.findViewById(R.id.radiogroup_second_layout);
		second.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cur_selected = MALE;
				changeselected();
				last_selected = MALE;
			}

		});
		txs = new TextView[] {
				(TextView) view.findViewById(R.id.radiogroup_first_text),
				(TextView) view.findViewById(R.id.radiogroup_second_text) };
		images = new ImageView[] {
				(ImageView) view.findViewById(R.id.radiogroup_first_icon),
				(ImageView) view.findViewById(R.id.radiogroup_second_icon) };
	}

	/**
	 * Clearing comes before marking, so choosing the already-selected option leaves it shown as
	 * selected.
	 */
	private void changeselected() {
		images[last_selected].setBackgroundDrawable(mContext.getResources()
				.getDrawable(R.drawable.sex_unselected));
		images[cur_selected].setBackgroundDrawable(mContext.getResources()
				.getDrawable(R.drawable.sex_selected));
	}
	
	/**
	 * which must be 0 or 1, since any other value falls outside the two-element arrays.
	 */
	public void setCurSelected(int which){
		cur_selected = which;
		changeselected();
		last_selected = which;
	}
	
	public int getCurSelected(){
		return cur_selected;
	}
	
	/**
	 * texts needs at least two entries; entry 0 labels the first option and entry 1 the second.
	 */
	public void setTexts(String[] texts){
		for (int i = 0; i < txs.length; i++) {
			txs[i].setText(texts[i]);
		}
	}
}
