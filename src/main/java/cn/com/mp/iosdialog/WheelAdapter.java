/*
 * Supplies a wheel's items as strings by index, along with the item count and maximum length.
 */
package cn.com.mp.iosdialog;

public interface WheelAdapter {
	public int getItemsCount();
	public String getItem(int index);
	public int getMaximumLength();
}
