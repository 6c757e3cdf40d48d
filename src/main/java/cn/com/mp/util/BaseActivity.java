/*
 * Base activity for the app's screens. It registers each instance in Utility.activities from
 * onCreate to onDestroy, makes it Config's current context and locks it to portrait. It shows
 * alert dialogs one at a time: a call from another thread is re-posted, a request that arrives
 * while a dialog is up is queued, and pressing OK shows the next queued alert or, once the queue
 * is empty, runs the runAfterAlert task. The exit result codes travel back down the activity stack
 * through onActivityResult. It also lazily loads two font typefaces and keeps them in static
 * fields.
 */
package cn.com.mp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.com.mp.rmi.Config;
import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.Constants;
import cn.com.mp.rmi.LoginResult;
import cn.com.mp.rmi.Utility;

import com.example.mp.LoginActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BaseActivity extends Activity {

	/**
	 * Static, so the first successful load is shared by every instance. A field stays null after a
	 * failed load, and the next getter call tries again.
	 */
	private static Typeface msyhFontTypeface = null;
	private static Typeface msyhBoldFontTypeface = null;

	/**
	 * Static, so a dialog showing in any activity makes alerts from every activity queue behind
	 * it. onResume, onResumeWithoutCheckLogin and the exit-code path set it back to false.
	 */
	protected static boolean showingAlert = false;
	protected static AlertDialog showingDialog = null;
	/**
	 * Queue of {title, msg} pairs waiting behind the showing dialog, served first in, first out.
	 * It is null while no dialog is showing and is created on the first queued alert.
	 */
	protected List<String[]> alerts;
	/**
	 * Title and message of the dialog now on screen. An identical request that arrives while it
	 * shows is dropped instead of queued.
	 */
	private String currentAlertTitle;
	private String currentAlertMsg;
	/**
	 * Runs each time OK empties the queue. It is never cleared, so it runs again after later
	 * alerts too.
	 */
	private Runnable runnable;
	protected int requestedOrientation = -1;

	protected BaseActivity() {
		// Runs when the object is constructed, before onCreate.
		Utility.initHandler();
	}
	

	@Override
	protected void onDestroy()
	{
		Utility.activities.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utility.activities.add(this);
		Config.getInstance().setCurrentContext(this);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	@Override
	protected void onResume() {
		showingAlert = false;
		super.onResume();
	}

	/**
	 * Calls Activity.onResume directly, so BaseActivity.onResume is skipped. Unlike onResume, it
	 * also makes this the current context again.
	 */
	protected void onResumeWithoutCheckLogin() {
		showingAlert = false;
		super.onResume();
		Config.getInstance().setCurrentContext(this);
	}

	/**
	 * Runs the login call on the calling thread. Any result other than ALREADY or OFFLINE finishes
	 * this screen with CODE_EXIT_RESTART, except on LoginActivity. IO and JSON failures show the
	 * generic network alert.
	 */
	protected void checkLoginStatus() {
		try {
			LoginResult result = Connector.getInstance().login();
			if (result != LoginResult.ALREADY
					&& result != LoginResult.OFFLINE
					&& !(this instanceof LoginActivity)) {
				// The caller's onActivityResult sees this code and finishes as well, so the
				// restart unwinds the stack.
				setResult(Constants.CODE_EXIT_RESTART);
				finish();
			}
		} catch (IOException e) {
			showAlert(e);
		} catch (JSONException e) {
			showAlert(e);
		}
	}

	/**
	 * A Handler built with no arguments is bound to the Looper of the thread that creates the
	 * activity. The message object must be a Bundle holding the text under "msg".
	 */
	private Handler toastHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				String text = ((Bundle) msg.obj).getString("msg");
				Toast.makeText(BaseActivity.this, text, Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	private Handler alertHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				Bundle bundle = (Bundle) msg.obj;
				String title = bundle.getString("title");
				String text = bundle.getString("msg");
				showAlert(title, text);
			}
		}
	};

	/**
	 * Can be called from any thread: the toast is built in toastHandler.
	 */
	public void showToastInHandler(String msg) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("msg", msg);
		message.obj = bundle;
		toastHandler.sendMessage(message);
	}

	/** Copies the picture that a gallery hands back by URI to path, unless the gallery wrote path itself. */
	protected void copyPickedPicture(Intent data, String path) {
		if (data == null || data.getData() == null || path.equals(data.getData().getPath()))
			return;
		try (InputStream in = getContentResolver().openInputStream(data.getData());
				FileOutputStream out = new FileOutputStream(path)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void showAlertInHandler(Exception e) {
		// Shows e.getMessage() as the text and calls showAlert directly, which moves itself onto
		// the main thread when needed.
		Log.e("Smartbi", e.getMessage(), e);
		showAlert("Error", e.getMessage());
	}

	public void showAlertInHandler(String title, String msg) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("msg", msg);
		message.obj = bundle;
		// The title and message reach showAlert(String, String) through alertHandler.
		alertHandler.sendMessage(message);
	}

	public void showAlert(Exception e) {
		Log.e("Smartbi", e.getMessage(), e);
		// The exception is only logged. The user always sees the same fixed network-error text,
		// whatever the cause.
		showAlert("Error", "不能连接到网络，请检查网络，或稍后重试！");
	}

	public void showAlert(final String title, final String msg) {
		// Thread ids are compared to detect a call from off the main thread. Such a call is handed
		// to Utility.post, which runs the same call again.
		if (Thread.currentThread().getId() != Looper.getMainLooper()
				.getThread().getId()) {
			Utility.post(new Runnable() {
				@Override
				public void run() {
					showAlert(title, msg);
				}
			});
		} else if (getWindow().isActive()) {
			// If the window is not active, nothing after this point runs and the alert is dropped.
			synchronized (this) {
				if (showingAlert) {
					if (alerts == null) {
						alerts = new ArrayList<String[]>();
					}
					// Only the dialog now showing is checked, not the queue. Example: with
					// ("Error","A") on screen, a second ("Error","A") is dropped, but two
					// ("Error","B") requests are both queued.
					if (title.equals(currentAlertTitle)
							&& msg.equals(currentAlertMsg)) {
						return;
					}
					alerts.add(new String[] { title, msg });
					return;
				} else {
					alerts = null;
				}
			}
			// Set outside the lock. The listener below reads and clears it under the lock.
			showingAlert = true;
			currentAlertTitle = title;
			currentAlertMsg = msg;
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info).setTitle(title)
					.setMessage(msg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Pressing OK either ends the chain (clears the flag, runs
									// runnable) or pops the oldest queued pair. That pair is shown
									// with this same listener, so the chain continues.
									synchronized (BaseActivity.this) {
										if (alerts == null || alerts.isEmpty()) {
											showingAlert = false;
											if (runnable != null) {
												runnable.run();
											}
										} else {
											String[] next = alerts.remove(0);
											currentAlertTitle = next[0];
											currentAlertMsg = next[1];
											// When the window is no longer active, the popped pair
											// is not shown and showingAlert stays true until one
											// of the reset points.
											if (BaseActivity.this.getWindow()
													.isActive()) {
												AlertDialog.Builder builder = new AlertDialog.Builder(
														BaseActivity.this)
														.setIcon(
																android.R.drawable.ic_dialog_info)
														.setTitle(next[0])
														.setMessage(next[1])
														.setPositiveButton(
																"确定", this);
												try {
													showingDialog = builder
															.create();
													showingDialog.show();
												} catch (Throwable t) {
													Log.e("Smartbi",
															"showAlert fail", t);
													showingAlert = false;
												}
											}
										}
									}
								}
							});
			try {
				showingDialog = builder.create();
				showingDialog.show();
			} catch (Throwable t) {
				Log.e("Smartbi", "showAlert fail", t);
				showingAlert = false;
			}
		}
	}

	/**
	 * Replaces any earlier task. Only one task is kept at a time.
	 */
	protected void runAfterAlert(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes are ignored and super is not called. For the two exit codes, this
		// screen drops its alert state and passes the same code to its own caller.
		if (resultCode == Constants.CODE_EXIT_APP
				|| resultCode == Constants.CODE_EXIT_RESTART) {
			showingAlert = false;
			alerts = null;
			setResult(resultCode);
			finish();
		}
	}

	public Typeface getMSYHFontTypeface() // 微软雅黑字体
	{
		// The asset is decoded only while the field is null. Exceptions are swallowed, so the
		// method can return null.
		if (msyhFontTypeface == null) {
			try {
				msyhFontTypeface = Typeface.createFromAsset(
						this.getAssets(), "fonts/MSYH.ttf");
			}
			catch (Exception e) {
			}
		}
		return msyhFontTypeface;
	}

	public Typeface getMSYHBoldFontTypeface() // 微软雅黑 Bold字体
	{
		if (msyhBoldFontTypeface == null) {
			try {
				msyhBoldFontTypeface = Typeface.createFromAsset(
						getAssets(), "fonts/MSYH-BOLD.ttf");
			}
			catch (Exception e) {
			}
		}
		return msyhBoldFontTypeface;
	}
}
