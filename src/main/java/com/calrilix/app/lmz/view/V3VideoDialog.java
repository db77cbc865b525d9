/*
 * Confirmation dialog with a title and two text buttons. OK calls onAction on the inherited l with
 * true and Cancel calls it with false, only when l is set, and both buttons then dismiss the
 * dialog.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrilix.app.lmz.R;

public class V3VideoDialog extends MyDialog implements View.OnClickListener {
	private TextView title;
	private TextView ok;
	private TextView cancel;

	public V3VideoDialog(Context context, int theme) {
		super(context, theme);
	}

	public V3VideoDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_video_dialog);
		title=(TextView) this.findViewById(R.id.v3_video_dialog_title);
		ok=(TextView) this.findViewById(R.id.v3_video_dialog_ok);
		cancel=(TextView) this.findViewById(R.id.v3_video_dialog_cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/**
	 * Clicks from any other view id fall through and leave the dialog open.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.v3_video_dialog_ok:
				if (l != null) {
					l.onAction(true, null, null);
				}
				dismiss();
				break;
			case R.id.v3_video_dialog_cancel:
				if (l != null) {
					l.onAction(false, null, null);
				}
				dismiss();
				break;
		}
	}
	
	/**
	 * Works only after onCreate has bound the views; before that, title, ok and cancel are null.
	 */
	public void setTitle(String text){
		title.setText(text);
	}
	public void setPositiveText(String text){
		ok.setText(text);
	}
	public void setNegativeText(String text){
		cancel.setText(text);
	}
}
