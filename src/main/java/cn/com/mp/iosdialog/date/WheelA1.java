package cn.com.mp.iosdialog.date;

import android.view.View;

/**
 * Age range picker of the missing-person and unknown-person screens: ages 0..100 as "low-high".
 */
public class WheelA1 extends WheelA {

	public WheelA1(View view) {
		super(view);
	}
}
