/*
 * A two-button confirmation dialog that shows a tip and reports the choice through the listener l
 * from its superclass: true for ok, false for cancel, both with null extra arguments. Either
 * button then dismisses the dialog. The setters write to views bound in onCreate, so calling them
 * before onCreate has run hits null fields and throws NullPointerException.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrilix.app.lmz.R;

public class SimpleTipDialog extends MyDialog
{
	private TextView text;
	private Button ok, cancel;

	public SimpleTipDialog(Context context)
	{
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tip_dialog);

		ok = (Button) findViewById(R.id.simple_tip_dialog_ok);
		cancel = (Button) findViewById(R.id.simple_tip_dialog_cancel);
		text = (TextView) findViewById(R.id.simple_tip_dialog_tip);

		ok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Dismisses whether or not a listener is set.
				if (l != null)
					l.onAction(true, null, null);
				dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (l != null)
					l.onAction(false, null, null);
				dismiss();
			}
		});

	}

	public void setText(String t)
	{
		text.setText(t);
	}

	public void setOkText(String t)
	{
		ok.setText(t);
	}

	public void setCancelText(String t)
	{
		cancel.setText(t);
	}
}
