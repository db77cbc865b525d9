/*
 * A LinearLayout holding a GridView field; both constructors call init, which has an empty body.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.LinearLayout;

public class RoomTab extends LinearLayout {
	private GridView mGridView;

	public RoomTab(Context context, AttributeSet atts) {
		super(context, atts);
		init(context);
	}

	public RoomTab(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

	}
}
