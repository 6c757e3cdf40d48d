package cn.com.mp.iosdialog.date;

import android.view.View;

/**
 * Height range picker of the missing-person and unknown-person screens: 50..220 cm as "low-high".
 * Their callers pass today's date to initDateTimePicker, which is out of range, so it opens at
 * 150-170.
 */
public class WheelW1 extends WheelW {

	public WheelW1(View view) {
		super(view);
	}
}
