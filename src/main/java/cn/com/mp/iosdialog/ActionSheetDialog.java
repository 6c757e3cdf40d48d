package cn.com.mp.iosdialog;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.mp.R;

/**
 * iOS style action sheet: a list of choices sliding in at the bottom of the screen, with a
 * cancel row below them. Built by chained calls
 * ({@code new ActionSheetDialog(ctx).builder().setCancelable(true).addSheetItem(..).show()}),
 * so it holds its Dialog instead of being one. Any row closes the sheet after its listener ran.
 */
public class ActionSheetDialog {

	/** Text colour of a row. */
	public enum SheetItemColor {
		Blue(R.color.actionsheet_blue), Red(R.color.actionsheet_red);

		private final int colorRes;

		SheetItemColor(int colorRes) {
			this.colorRes = colorRes;
		}

		public int getColorRes() {
			return colorRes;
		}
	}

	/**
	 * Called when a row is tapped: which is the row's place counted from 1 (top row is 1), name and
	 * value are the two strings given to addSheetItem.
	 */
	public interface OnSheetItemClickListener {
		void onClick(int which, String name, String value);
	}

	/** Rows with more than this many entries scroll inside half the screen height. */
	private static final int MAX_ROWS_UNSCROLLED = 7;

	private final Context context;
	private Dialog dialog;
	private ScrollView sLayout_content;
	private LinearLayout lLayout_content;
	private final List<SheetItem> sheetItems = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/** Inflates the sheet and makes its dialog. Must be called first. */
	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view_actionsheet, null);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		view.setMinimumWidth(dm.widthPixels);
		sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			window.setWindowAnimations(android.R.style.Animation_InputMethod);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.x = 0;
			lp.y = 0;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		}
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * Adds a row showing name. Its listener (may be null) gets the row number, name and value.
	 * A null color means blue.
	 */
	public ActionSheetDialog addSheetItem(String name, String value, SheetItemColor color,
			OnSheetItemClickListener listener) {
		sheetItems.add(new SheetItem(name, value, color == null ? SheetItemColor.Blue : color, listener));
		return this;
	}

	/** Fills the rows and shows the sheet. */
	public void show() {
		fillItems();
		dialog.show();
	}

	private void fillItems() {
		lLayout_content.removeAllViews();
		if (sheetItems.size() > MAX_ROWS_UNSCROLLED) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sLayout_content.getLayoutParams();
			params.height = context.getResources().getDisplayMetrics().heightPixels / 2;
			sLayout_content.setLayoutParams(params);
		}
		int rowHeight = dp(45);
		for (int i = 0; i < sheetItems.size(); i++) {
			final int which = i + 1;
			final SheetItem item = sheetItems.get(i);
			TextView row = new TextView(context);
			row.setText(item.name);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			row.setGravity(Gravity.CENTER);
			row.setBackgroundColor(Color.WHITE);
			row.setTextColor(context.getResources().getColor(item.color.getColorRes()));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
			if (i > 0) {
				lp.topMargin = 1; // the container's grey shows through as a separator line
			}
			row.setLayoutParams(lp);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.listener != null) {
						item.listener.onClick(which, item.name, item.value);
					}
					dialog.dismiss();
				}
			});
			lLayout_content.addView(row);
		}
	}

	private int dp(int value) {
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static class SheetItem {
		final String name;
		final String value;
		final SheetItemColor color;
		final OnSheetItemClickListener listener;

		SheetItem(String name, String value, SheetItemColor color, OnSheetItemClickListener listener) {
			this.name = name;
			this.value = value;
			this.color = color;
			this.listener = listener;
		}
	}
}
