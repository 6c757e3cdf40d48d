/*
 * Callback interface that receives a wheel along with its old and new integer values.
 */
package cn.com.mp.iosdialog;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
