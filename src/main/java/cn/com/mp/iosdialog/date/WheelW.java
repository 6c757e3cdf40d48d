package cn.com.mp.iosdialog.date;

import android.view.View;

/**
 * Height range picker over an inflated hawheel layout: heights 50..220 cm, given by getTime() as
 * "low-high". Start values outside that range show 150 and 170.
 */
public class WheelW extends WheelA {

	public WheelW(View view) {
		super(view, 50, 220, 150, 170, "cm");
	}
}
