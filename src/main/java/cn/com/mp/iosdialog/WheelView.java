package cn.com.mp.iosdialog;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A simple picker wheel: shows a few rows of a {@link WheelViewAdapter} with the current item in the
 * middle. A vertical drag moves the selection by one item per row height, a fling by several, and a
 * tap on a row selects it. Every change of the current item is reported to the changing listeners as
 * (wheel, old, new).
 */
public class WheelView extends LinearLayout {

	private static final int DEFAULT_VISIBLE_ITEMS = 3;

	private WheelViewAdapter adapter;
	private int currentItem;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint linePaint = new Paint();
	private GestureDetector gestureDetector;
	private float lastY;
	private float dragged;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			clampCurrent();
			rebuild();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(2);
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						int row = (int) (e.getY() / getItemHeight());
						int delta = row - visibleItems / 2;
						if (delta != 0) {
							setCurrentItem(currentItem + delta);
						}
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// About a quarter of a second worth of travel, in whole items.
						int steps = Math.round(-velocityY / 4 / getItemHeight());
						if (steps != 0) {
							setCurrentItem(currentItem + steps);
						}
						return true;
					}
				});
	}

	/** Sets how many rows are shown; 0 or less keeps the default of three. */
	public void setVisibleItems(int count) {
		visibleItems = count > 0 ? count : DEFAULT_VISIBLE_ITEMS;
		rebuild();
	}

	/** Shows the items of the adapter; the current index is kept, cut to the new item count. */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = viewAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		clampCurrent();
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** The selected index; 0 while there is no adapter. */
	public int getCurrentItem() {
		return adapter == null ? 0 : currentItem;
	}

	/**
	 * Selects index (cut to the adapter's range). When the selection changes, the changing listeners
	 * hear (this, old, new) after the new index is in place.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuild();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private void clampCurrent() {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
	}

	/** Lays out the visible rows around the current item; rows outside the list are empty items. */
	private void rebuild() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		int first = currentItem - visibleItems / 2;
		for (int i = 0; i < visibleItems; i++) {
			int index = first + i;
			View row = index >= 0 && index < count ? adapter.getItem(index, null, this)
					: adapter.getEmptyItem(null, this);
			if (row == null) {
				row = new View(getContext());
			}
			row.setAlpha(index == currentItem ? 1f : 0.4f);
			addView(row);
		}
	}

	private int getItemHeight() {
		int height = getHeight() / Math.max(1, visibleItems);
		return height > 0 ? height : (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = 0;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			dragged += event.getY() - lastY;
			lastY = event.getY();
			int height = getItemHeight();
			// Dragging down brings earlier items into the middle.
			while (dragged >= height) {
				dragged -= height;
				setCurrentItem(currentItem - 1);
			}
			while (dragged <= -height) {
				dragged += height;
				setCurrentItem(currentItem + 1);
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View middle = getChildAt(visibleItems / 2);
		if (middle != null) {
			canvas.drawLine(0, middle.getTop(), getWidth(), middle.getTop(), linePaint);
			canvas.drawLine(0, middle.getBottom(), getWidth(), middle.getBottom(), linePaint);
		}
	}
}
