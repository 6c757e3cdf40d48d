/*
 * String item adapter for the date package: item count, item by index and maximum length.
 */
package cn.com.mp.iosdialog.date;

public interface WheelAdapter {
	public int getItemsCount();
	public String getItem(int index);
	public int getMaximumLength();
}
