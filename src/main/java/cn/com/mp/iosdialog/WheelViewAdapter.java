/*
 * Supplies item views by index, a view for empty items, and the item count, and lets data-set
 * observers register and unregister.
 */
package cn.com.mp.iosdialog;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	public int getItemsCount();
	public View getItem(int index, View convertView, ViewGroup parent);
	View getEmptyItem(View convertView, ViewGroup parent);
	/**
	 * Observers added here are detached through unregisterDataSetObserver.
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	public void unregisterDataSetObserver(DataSetObserver observer);
}
