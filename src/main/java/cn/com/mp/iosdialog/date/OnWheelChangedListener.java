/*
 * Change callback for the date package's own WheelView, passing the old and new values.
 */
package cn.com.mp.iosdialog.date;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
