package cn.com.mp.iosdialog.date;

import java.util.Calendar;
import java.util.Locale;

import android.view.View;

import com.example.mp.R;

/**
 * Date picker over an inflated timepicker layout: year, month and day wheels (ids year, month,
 * day). The day wheel follows the length of the chosen month; {@link #getTime()} gives yyyy-MM-dd.
 */
public class WheelMain {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	/** Screen height in pixels, set before initDateTimePicker; sizes the wheel text. */
	public int screenheight;

	private final View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;

	public WheelMain(View view) {
		this.view = view;
	}

	/** Shows the given date; month is 0-based as in Calendar.MONTH, day 1-based. */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year = setUp(view, R.id.year, new Numbers(START_YEAR, END_YEAR, "年"), screenheight);
		wv_month = setUp(view, R.id.month, new Numbers(1, 12, "月"), screenheight);
		wv_day = setUp(view, R.id.day, null, screenheight);
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setCurrentItem(month);
		updateDays();
		wv_day.setCurrentItem(day - 1);
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);
	}

	/** Gives the day wheel as many days as the chosen month has (the day is cut if needed). */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		wv_day.setAdapter(new Numbers(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
	}

	/** The chosen date as yyyy-MM-dd. */
	public String getTime() {
		return String.format(Locale.US, "%04d-%02d-%02d", START_YEAR + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
	}

	/** Finds the wheel id in root, sizes its text from the screen height and sets its adapter. */
	static WheelView setUp(View root, int id, WheelAdapter adapter, int screenheight) {
		WheelView wheel = (WheelView) root.findViewById(id);
		if (screenheight > 0) {
			wheel.setTextSizePx(screenheight * 3 / 100f);
		}
		wheel.setAdapter(adapter);
		return wheel;
	}

	/** The whole numbers min..max, each shown with a unit after it. */
	static class Numbers implements WheelAdapter {
		private final int min;
		private final int max;
		private final String unit;

		Numbers(int min, int max, String unit) {
			this.min = min;
			this.max = max;
			this.unit = unit;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return index >= 0 && index < getItemsCount() ? (min + index) + unit : null;
		}

		@Override
		public int getMaximumLength() {
			return String.valueOf(max).length() + unit.length();
		}
	}
}
