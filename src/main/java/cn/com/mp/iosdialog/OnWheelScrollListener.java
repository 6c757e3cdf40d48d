/*
 * Callback pair that signals when a wheel's scrolling starts and when it finishes.
 */
package cn.com.mp.iosdialog;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
