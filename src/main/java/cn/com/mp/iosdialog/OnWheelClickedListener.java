/*
 * Callback interface that receives a wheel and the index of the item that was clicked.
 */
package cn.com.mp.iosdialog;

public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
