/*
 * Progress dialog with its own layout. onCreate binds a bar, a percentage label and a message
 * view, and the setters push values into them. A back key press goes to the listener given to
 * setButton when one is set.
 */
package com.calrilix.app.lmz.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrilix.app.lmz.R;

public class MyProgressDialog extends ProgressDialog {
	private ProgressBar mProgressBar;
	private TextView text,progress;
	private View.OnClickListener l;

	public MyProgressDialog(Context context) {
		super(context);
    }
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_progress_dialog); 
		// Touches outside do not close this dialog.
		setCanceledOnTouchOutside(false);
		progress = (TextView) findViewById(R.id.my_progress_dialog_pregress);
		mProgressBar = (ProgressBar) findViewById(R.id.my_progress_dialog_pb);
		
		text  = (TextView)findViewById(R.id.my_progress_text);
	}
	
	/**
	 * Left empty, so titles passed here are not shown.
	 */
	public void setTitle(CharSequence title) {
	}
	public void setMessage(CharSequence message) {
		if(text != null) {
			text.setText(message);
		}
	}
	/**
	 * The label is the raw value plus a percent sign, whatever max is; for example, 40 shows
	 * "40%". Call this only after onCreate has bound the views.
	 */
	public void setProgress(int cur) {
		mProgressBar.setProgress(cur);
		progress.setText(cur+"%");
	}
	public void setMax(int max) {
		mProgressBar.setMax(max);
	}
	/**
	 * Only the listener is kept; the text argument is not used.
	 */
	public void setButton(CharSequence text,View.OnClickListener l) {
		this.l = l;
	}
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    boolean flag=false;  
	    // With a listener, back is consumed and the listener receives the progress label as its
	    // view; otherwise the default key handling applies.
	    if(keyCode==KeyEvent.KEYCODE_BACK && l != null){  
	       l.onClick(progress); 
	       flag=true;  
	    }else{  
	       flag=super.onKeyDown(keyCode, event);  
	    }  
	    return flag;  
	}
}
