/*
 * Builds a dialog for choosing a mute period from a wheel-based date/time picker, then reports the
 * chosen start and end through the listener inherited from MyDialog. onCreate inflates the layout,
 * wires the title and buttons, seeds the picker with the current time and installs the picker's
 * view as content. onClick then either dismisses, or passes the picker's start and end times to
 * the listener before dismissing.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.wheelview.WheelMain;

import java.util.Calendar;

public class MuteTimeDialog extends MyDialog implements View.OnClickListener{
	  private Button ok;
	  private TextView title;
	  private TextView title_cancel;
      private WheelMain wheel; 
      
	
	public MuteTimeDialog(Context context) {
		super(context);
	}
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
        // The inflated view goes to WheelMain and is searched for the title and buttons, but the
        // dialog content is the view returned by initDateTimePicker below.
        View contentview = LayoutInflater.from(mContext).inflate(R.layout.mute_time_set, null);
        wheel = new WheelMain(contentview); 
        title = (TextView)contentview.findViewById(R.id.dialog_title);
        title_cancel = (TextView)contentview.findViewById(R.id.dialog_cancel);
        ok = (Button)contentview.findViewById(R.id.mute_time_set_ok);
        ok.setOnClickListener(this);
        title_cancel.setOnClickListener(this);
        title.setText("静音时段");
        
		// Calendar.MONTH is zero-based, with January as 0, and is passed to the picker in that
		// form.
		Calendar c = Calendar.getInstance();  
	    int year = c.get(Calendar.YEAR);  
	    int month = c.get(Calendar.MONTH);  
	    int day = c.get(Calendar.DAY_OF_MONTH);
	    int hour = c.get(Calendar.HOUR_OF_DAY);
	    int minute = c.get(Calendar.MINUTE);  
	    // The picker starts at the moment onCreate runs, and its returned view becomes the whole
	    // dialog content.
	    View datepick = wheel.initDateTimePicker(year,month,day,hour,minute); 
	    setContentView(datepick);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel closes without calling the listener, so no times are reported.
		case R.id.dialog_cancel:
			this.dismiss();
			break;
        case R.id.mute_time_set_ok:
        	    // Confirm always passes true, with both times read from the picker as strings, and
        	    // the dialog closes whether or not a listener is set.
        	    if(l != null) l.onAction(true, wheel.getStartTime(), wheel.getEndTime());
        	    this.dismiss();
			break;
		default:
			break;
		}
	}
}
