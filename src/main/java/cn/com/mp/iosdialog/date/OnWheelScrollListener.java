/*
 * Scroll start and finish callbacks that take the date package's WheelView type.
 */
package cn.com.mp.iosdialog.date;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
