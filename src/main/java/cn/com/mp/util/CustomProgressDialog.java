package cn.com.mp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mp.R;

/**
 * Small "loading" dialog: a spinning image and an optional message. show() and dismiss() may be
 * called from any thread (they run on the main thread) and dismiss() any number of times.
 */
public class CustomProgressDialog extends Dialog {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final int animRes;
	private ImageView loadingIv;
	/** Last request: true after show(), false after dismiss(); a show posted later obeys it. */
	private volatile boolean wanted = false;

	/**
	 * @param message text under the image; empty or null shows none
	 * @param animRes a tween animation (e.g. R.anim.loading, a rotate) played on the image, or an
	 *            animation-list drawable shown in it
	 */
	public CustomProgressDialog(Context context, String message, int animRes) {
		super(context);
		this.animRes = animRes;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		loadingIv = (ImageView) findViewById(R.id.loadingIv);
		TextView loadingTv = (TextView) findViewById(R.id.loadingTv);
		if (message == null || message.length() == 0) {
			loadingTv.setVisibility(View.GONE);
		} else {
			loadingTv.setText(message);
		}
	}

	@Override
	public void show() {
		wanted = true;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (wanted) {
						show();
					}
				}
			});
			return;
		}
		if (isShowing() || isOwnerGone()) {
			return;
		}
		super.show();
		startAnimation();
	}

	@Override
	public void dismiss() {
		wanted = false;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			});
			return;
		}
		if (!isShowing()) {
			return;
		}
		loadingIv.clearAnimation();
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {
			// the activity's window went away first: nothing left to close
		}
	}

	private boolean isOwnerGone() {
		Context context = getContext();
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity && ((Activity) context).isFinishing();
	}

	private void startAnimation() {
		try {
			Animation anim = AnimationUtils.loadAnimation(getContext(), animRes);
			loadingIv.startAnimation(anim);
		} catch (RuntimeException notTween) {
			// not a tween animation: try it as a frame animation drawable
			try {
				loadingIv.setImageResource(animRes);
				Drawable d = loadingIv.getDrawable();
				if (d instanceof AnimationDrawable) {
					((AnimationDrawable) d).start();
				}
			} catch (RuntimeException ignored) {
				// no animation: the image stays still
			}
		}
	}
}
