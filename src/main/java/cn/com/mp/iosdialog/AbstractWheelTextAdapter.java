package cn.com.mp.iosdialog;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the wheel adapters whose rows show a text: a row is either a plain TextView made here or a
 * layout inflated from itemResourceId, whose TextView (itemTextResourceId, or the row itself) gets
 * {@link #getItemText(int)}.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Item resource meaning "a plain TextView made by the adapter". */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** No resource: the row itself is the TextView. */
	public static final int NO_RESOURCE = 0;

	private static final int DEFAULT_TEXT_COLOR = 0xFF333333;
	private static final int DEFAULT_TEXT_SIZE = 18;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	private int textSize = DEFAULT_TEXT_SIZE;
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	/** The text of the item at index. */
	protected abstract CharSequence getItemText(int index);

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** Text size in sp of the plain TextView rows. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = convertView != null ? convertView : makeView(parent);
		TextView textView = findTextView(view);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				configureTextView(textView);
			}
		}
		return view;
	}

	/** An item row with no text, so empty rows are as high as the others. */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : makeView(parent);
		TextView textView = findTextView(view);
		if (textView != null) {
			textView.setText("");
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				configureTextView(textView);
			}
		}
		return view;
	}

	/** Styles a plain TextView row. */
	protected void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(textSize);
		view.setSingleLine(true);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, pad, 0, pad);
	}

	private View makeView(ViewGroup parent) {
		if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
			return new TextView(context);
		}
		if (itemResourceId == NO_RESOURCE) {
			return null;
		}
		return inflater.inflate(itemResourceId, parent, false);
	}

	private TextView findTextView(View view) {
		if (view == null) {
			return null;
		}
		if (itemTextResourceId == NO_RESOURCE) {
			return view instanceof TextView ? (TextView) view : null;
		}
		return (TextView) view.findViewById(itemTextResourceId);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
