package cn.com.mp.iosdialog.date;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;
import cn.com.mp.iosdialog.AbstractWheelTextAdapter;

/**
 * The text wheel of the date and range pickers: the picker wheel of cn.com.mp.iosdialog fed by a
 * string {@link WheelAdapter}, five rows high, reporting changes to this package's listeners.
 */
public class WheelView extends cn.com.mp.iosdialog.WheelView {

	private float textSizePx;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibleItems(5);
	}

	/** Shows the adapter's strings; the current index is kept, cut to the new item count. */
	public void setAdapter(final WheelAdapter wheelAdapter) {
		setViewAdapter(wheelAdapter == null ? null : new AbstractWheelTextAdapter(getContext()) {
			@Override
			public int getItemsCount() {
				return wheelAdapter.getItemsCount();
			}

			@Override
			protected CharSequence getItemText(int index) {
				return wheelAdapter.getItem(index);
			}

			@Override
			protected void configureTextView(TextView view) {
				super.configureTextView(view);
				if (textSizePx > 0) {
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
				}
			}
		});
	}

	/** Row text size in pixels (0 keeps the default); applies to rows built after the call. */
	public void setTextSizePx(float px) {
		textSizePx = px;
	}

	public void addChangingListener(final OnWheelChangedListener listener) {
		addChangingListener(new cn.com.mp.iosdialog.OnWheelChangedListener() {
			@Override
			public void onChanged(cn.com.mp.iosdialog.WheelView wheel, int oldValue, int newValue) {
				listener.onChanged(WheelView.this, oldValue, newValue);
			}
		});
	}
}
