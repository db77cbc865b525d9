/*
 * Compound view that inflates the vote toast layout into itself and exposes a null-guarded setter
 * for its name text.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.app.lmz.R;

public class V3VoteTost extends LinearLayout {
	private Context mContext;
	private TextView name;

	public V3VoteTost(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public V3VoteTost(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		bindViews();
	}

	private void bindViews() {
		// Inflating with this as the root attaches the layout as a child of this view, and the
		// name TextView is then looked up inside that inflated tree.
		name = (TextView) LinearLayout.inflate(mContext,
				R.layout.v3_vote_toast, this).findViewById(
				R.id.v3_vote_toast_name);
	}

	public void setName(String text) {
		if (name != null)
			name.setText(text);
	}

}
