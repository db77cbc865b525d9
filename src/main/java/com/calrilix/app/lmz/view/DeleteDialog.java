/*
 * Dialog showing the delete_dialog layout; its button reports onAction(true, null, null) to the
 * listener l inherited from MyDialog, then closes the dialog.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calrilix.app.lmz.R;

public class DeleteDialog extends MyDialog {

	public DeleteDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_dialog);
		Button button = (Button) findViewById(R.id.delete_dialog_button);
		button.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While no listener is set, the button neither reports nor dismisses.
				if (l != null) {
					l.onAction(true, null, null);
					dismiss();
				}
			}
		});
	}
}
