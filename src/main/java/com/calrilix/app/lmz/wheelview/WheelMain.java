package com.calrilix.app.lmz.wheelview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.app.lmz.R;

/**
 * Start and end time wheels (hour : minute) of the mute period dialog. The wheels are built in
 * code and put into the dialog's layout just above the block that holds the OK button.
 */
public class WheelMain {

	private View view;
	private WheelView wv_start_hour;
	private WheelView wv_start_mins;
	private WheelView wv_end_hour;
	private WheelView wv_end_mins;

	public WheelMain(View view) {
		super();
		this.view = view;
	}

	/**
	 * Both periods open at hour:minute; the date is not part of a mute period. Returns the
	 * dialog's view with the wheels in it.
	 */
	public View initDateTimePicker(int year, int month, int day, int hour, int minute) {
		LinearLayout row = new LinearLayout(view.getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		// The end wheels open at the same hour:minute as the start wheels. year, month and day are
		// not used.
		wv_start_hour = addWheel(row, 23, hour);
		addLabel(row, ":");
		wv_start_mins = addWheel(row, 59, minute);
		addLabel(row, "  至  ");
		wv_end_hour = addWheel(row, 23, hour);
		addLabel(row, ":");
		wv_end_mins = addWheel(row, 59, minute);

		// view must be a ViewGroup, or this cast throws.
		ViewGroup root = (ViewGroup) view;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View anchor = view.findViewById(R.id.mute_time_set_ok);
		// Climb from the OK button to the child of root that holds it, so the row goes just above
		// that block. If no such button exists under root, the row is appended at the end.
		while (anchor != null && anchor.getParent() != root) {
			ViewParent parent = anchor.getParent();
			anchor = parent instanceof View ? (View) parent : null;
		}
		if (anchor != null) {
			root.addView(row, root.indexOfChild(anchor), params);
		} else {
			root.addView(row, params);
		}
		return view;
	}

	private WheelView addWheel(LinearLayout row, int max, int current) {
		WheelView wheel = new WheelView(view.getContext());
		wheel.setAdapter(new NumericWheelAdapter(0, max, "%02d"));
		// Cyclic is set before the current item, so an out-of-range value wraps (25 becomes 1)
		// instead of being clamped to the last item.
		wheel.setCyclic(true);
		wheel.setCurrentItem(current);
		row.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return wheel;
	}

	private void addLabel(LinearLayout row, String text) {
		TextView label = new TextView(view.getContext());
		label.setText(text);
		label.setTextSize(20);
		row.addView(label);
	}

	/** "hh:mm" of the start wheels. */
	public String getStartTime() {
		// The index is the value here because every adapter starts at 0.
		return String.format("%02d:%02d", wv_start_hour.getCurrentItem(), wv_start_mins.getCurrentItem());
	}

	/** "hh:mm" of the end wheels. */
	public String getEndTime() {
		return String.format("%02d:%02d", wv_end_hour.getCurrentItem(), wv_end_mins.getCurrentItem());
	}
}
