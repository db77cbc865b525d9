/*
 * Inflates the bottom_divider layout into this bar and sizes its TextView to fill the full width
 * at the divider height that HomeBottomBar reports.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.app.lmz.R;

public class BottomDivider extends LinearLayout {

	public BottomDivider(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BottomDivider(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LinearLayout v=(LinearLayout) LinearLayout.inflate(context, R.layout.bottom_divider, this);
		TextView tx=(TextView) v.findViewById(R.id.bottom_divider);
		// The height comes from a static HomeBottomBar call, so this divider matches that value;
		// requestLayout below makes the changed params take effect.
		tx.getLayoutParams().height=HomeBottomBar.getDividerHeight();
		tx.getLayoutParams().width=LayoutParams.MATCH_PARENT;
		tx.requestLayout();
	}

}
