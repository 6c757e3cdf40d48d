package cn.com.mp.iosdialog.date;

import android.view.View;

import com.example.mp.R;

/**
 * Age range picker over an inflated hawheel layout: a low wheel (id hour) and a high wheel (id min)
 * of ages 0..100; {@link #getTime()} gives "low-high". The other range pickers (WheelA1, WheelW,
 * WheelW1) are this class with their own range.
 */
public class WheelA {

	/** Screen height in pixels, set before initDateTimePicker; sizes the wheel text. */
	public int screenheight;

	private final View view;
	private final int min;
	private final int max;
	private final int defaultLow;
	private final int defaultHigh;
	private final String unit;
	private WheelView wv_low;
	private WheelView wv_high;

	public WheelA(View view) {
		this(view, 0, 100, 20, 30, "岁");
	}

	/** A range picker of min..max; the defaults stand in for start values outside the range. */
	protected WheelA(View view, int min, int max, int defaultLow, int defaultHigh, String unit) {
		this.view = view;
		this.min = min;
		this.max = max;
		this.defaultLow = defaultLow;
		this.defaultHigh = defaultHigh;
		this.unit = unit;
	}

	/**
	 * Shows low and high as the start values (each outside the range gives way to its default; high
	 * is raised to low if below it). The third argument is not used.
	 */
	public void initDateTimePicker(int low, int high, int unused) {
		wv_low = WheelMain.setUp(view, R.id.hour, new WheelMain.Numbers(min, max, unit), screenheight);
		wv_high = WheelMain.setUp(view, R.id.min, new WheelMain.Numbers(min, max, unit), screenheight);
		low = low >= min && low <= max ? low : defaultLow;
		high = high >= min && high <= max ? high : defaultHigh;
		wv_low.setCurrentItem(low - min);
		wv_high.setCurrentItem(Math.max(low, high) - min);
	}

	/** The chosen range as "low-high", the smaller value first. */
	public String getTime() {
		int a = min + wv_low.getCurrentItem();
		int b = min + wv_high.getCurrentItem();
		return Math.min(a, b) + "-" + Math.max(a, b);
	}
}
