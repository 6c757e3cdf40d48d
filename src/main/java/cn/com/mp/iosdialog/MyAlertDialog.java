package cn.com.mp.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mp.R;

/**
 * iOS style alert: a title, an optional message or custom view (a wheel picker, say) and one or
 * two buttons. Built by chained calls
 * ({@code new MyAlertDialog(ctx).builder().setTitle(..).setView(..).setNegativeButton(..)}), so it
 * holds its Dialog instead of being one. A button closes the dialog after its listener ran.
 */
public class MyAlertDialog {

	private final Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private LinearLayout dialog_Group;
	private Button btn_neg;
	private Button btn_pos;
	private View img_line;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public MyAlertDialog(Context context) {
		this.context = context;
	}

	/** Inflates the alert and makes its dialog. Must be called first. */
	public MyAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view_alertdialog, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		dialog_Group = (LinearLayout) view.findViewById(R.id.dialog_Group);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		img_line = view.findViewById(R.id.img_line);
		txt_title.setVisibility(View.GONE);
		txt_msg.setVisibility(View.GONE);
		dialog_Group.setVisibility(View.GONE);
		btn_neg.setVisibility(View.GONE);
		btn_pos.setVisibility(View.GONE);
		img_line.setVisibility(View.GONE);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
			window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return this;
	}

	/** An empty or null title shows "标题". */
	public MyAlertDialog setTitle(String title) {
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(title == null || title.length() == 0 ? "标题" : title);
		return this;
	}

	public MyAlertDialog setMsg(String msg) {
		txt_msg.setVisibility(View.VISIBLE);
		txt_msg.setText(msg == null ? "" : msg);
		return this;
	}

	/** Puts view (replacing an earlier one) between the message and the buttons. */
	public MyAlertDialog setView(View view) {
		dialog_Group.removeAllViews();
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			dialog_Group.addView(view);
			dialog_Group.setVisibility(View.VISIBLE);
		} else {
			dialog_Group.setVisibility(View.GONE);
		}
		return this;
	}

	/** Right-hand button; listener may be null. The dialog closes after it ran. */
	public MyAlertDialog setPositiveButton(String text, final OnClickListener listener) {
		showPosBtn = true;
		btn_pos.setText(text == null || text.length() == 0 ? "确定" : text);
		btn_pos.setOnClickListener(closingListener(listener));
		return this;
	}

	/** Left-hand button; listener may be null. The dialog closes after it ran. */
	public MyAlertDialog setNegativeButton(String text, final OnClickListener listener) {
		showNegBtn = true;
		btn_neg.setText(text == null || text.length() == 0 ? "取消" : text);
		btn_neg.setOnClickListener(closingListener(listener));
		return this;
	}

	/** Lays out the buttons given and shows the dialog. With no button, a "确定" one closes it. */
	public void show() {
		if (!showPosBtn && !showNegBtn) {
			setPositiveButton("确定", null);
		}
		btn_pos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
		btn_neg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
		img_line.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
		dialog.show();
	}

	private OnClickListener closingListener(final OnClickListener listener) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		};
	}
}
