/*
 * Popup window with three buttons that shows an inflated photo_popup_window layout across the full
 * width. All three buttons share the caller's single click listener, so the caller must tell them
 * apart by view id. A touch released above the pop_layout area dismisses the popup.
 */
package cn.com.mp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.example.mp.R;

public class SelectPicPopupWindow extends PopupWindow {
	private Button btn_take_photo, btn_pick_cancel, btn_take_camera;
	private View mMenuView;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so layout parameters on the root view are not applied.
		mMenuView = inflater.inflate(R.layout.photo_popup_window, null);
		btn_pick_cancel = (Button) mMenuView.findViewById(R.id.btn_pick_cancel);
		btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		btn_take_camera = (Button) mMenuView.findViewById(R.id.btn_take_camera);
		// 取消按钮
		btn_pick_cancel.setOnClickListener(itemsOnClick);
		// 设置按钮监听
		btn_take_photo.setOnClickListener(itemsOnClick);
		// The same listener is set on every button, so the listener must switch on the clicked
		// view's id.
		btn_take_camera.setOnClickListener(itemsOnClick);
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xD0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Position, in mMenuView coordinates, of the top of the part holding the buttons.
				// Touches above it count as outside.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch is consumed, including those inside the button area that reach this
				// view.
				return true;
			}
		});

	}
}
