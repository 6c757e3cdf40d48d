/*
 * Collects person-search criteria (name, age, ID card, the birthdate-field text, address,
 * features, height and sex), returns them to the caller as Intent extras through setResult, then
 * finishes. Height and age are picked with wheel views inside a MyAlertDialog. The other fields
 * are typed in. A background getDownAD thread asks the remote AdService for an ad and posts the
 * JSON array to mHandler with what 3, which shows the image and opens a web page when it is
 * tapped. The same handler hides the footer rlfoot when the root layout gets shorter and shows it
 * when it gets taller.
 */
package com.example.mp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mp.iosdialog.MyAlertDialog;
import cn.com.mp.iosdialog.date.ScreenInfo;
import cn.com.mp.iosdialog.date.WheelA;
import cn.com.mp.iosdialog.date.WheelW;
import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.InvokeResult;
import cn.com.mp.rmi.Utility;
import cn.com.mp.util.MyRelativeLayout;

import java.util.concurrent.Callable;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSearchActivity extends Activity {

	/**
	 * Recreated on every height or age tap, so each positive button reads the picker of the dialog
	 * it belongs to.
	 */
	WheelW wheelW;
	WheelA wheelA;
	RadioGroup sexselect;

	/**
	 * Result code passed to setResult on submit, so the caller receives resultCode 1 with the
	 * extras.
	 */
	public static final int RESULT_CODE = 1;
	private Handler mHandler;

	private static final int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_search);
		final EditText nametx = (EditText) this.findViewById(R.id.nametx);
		final TextView agetx = (TextView) this.findViewById(R.id.agetx);
		final EditText cardidtx = (EditText) this.findViewById(R.id.cardidtx);
		// The birthdatetx view is bound here and its text is sent under the "provincetx" extra.
		final EditText provincetx = (EditText) this.findViewById(R.id.birthdatetx);
		final EditText addresstx = (EditText) this.findViewById(R.id.addresstx);
		final EditText featurestx = (EditText) this
				.findViewById(R.id.featurestx);
		final TextView heighttx = (TextView) this.findViewById(R.id.heighttx);
		((TextView) this.findViewById(R.id.pub_header_title)).setText("个人-查询");
		this.findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		ImageView back_bt = (ImageView) this.findViewById(R.id.title_back);
		back_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalSearchActivity.this.finish();
			}
		});
		ImageView delx = (ImageView) this.findViewById(R.id.delx);
		delx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalSearchActivity.this.findViewById(R.id.rlfoot)
						.setVisibility(View.GONE);
			}
		});
		// Built in onCreate on the main thread, so handleMessage runs on the UI thread for
		// messages from both the resize listener and the ad thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 1 hides the footer and what 2 shows it; these come from the resize listener
				// below.
				if (msg.what == 1) {
					PersonalSearchActivity.this.findViewById(R.id.rlfoot)
							.setVisibility(View.GONE);
				} else if (msg.what == 2) {
					PersonalSearchActivity.this.findViewById(R.id.rlfoot)
							.setVisibility(View.VISIBLE);
				}
				// 广告
				if (msg.what == 3) {
					if (msg.obj != null) {
						JSONArray adarr;
						try {
							// msg.obj is the JSONArray sent by getDownAD; it is turned back into
							// text and parsed again, and only the first entry is used.
							adarr = new JSONArray(msg.obj.toString());
							if (adarr.length() > 0) {
								JSONObject ad = adarr.getJSONObject(0);
								String picurl = "http://"
										+ ad.getString("picurl");
								final String openurl = ad.getString("url");
								@SuppressWarnings("unused")
								String title = ad.getString("title");
								ImageView down_ad = (ImageView) PersonalSearchActivity.this
										.findViewById(R.id.down_ad);
								down_ad.setVisibility(View.VISIBLE);
								// 打开图片
								FinalBitmap finalBitmap = FinalBitmap
										.create(PersonalSearchActivity.this);
								// One loader thread, a disk cache in the app's files directory,
								// and a cache size of 10 * 1024 * 1024 = 10485760 bytes.
								finalBitmap.configBitmapLoadThreadSize(1);
								finalBitmap
										.configDiskCachePath(PersonalSearchActivity.this
												.getApplicationContext()
												.getFilesDir().toString()); // 设置缓存目录
								finalBitmap
										.configDiskCacheSize(10 * 1024 * 1024); // 设置缓存大小
								finalBitmap.display(down_ad, picurl); // 加载异步图片
								down_ad.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										Intent i = new Intent();
										i.setClass(PersonalSearchActivity.this,
												BaseWebActivity.class);
										i.putExtra("url", "http://" + openurl);
										startActivity(i);
									}
								});
							}
						} catch (JSONException e) {
							// A missing key or malformed array is only logged; if it fails before
							// the visibility change, the ad view stays as it was.
							e.printStackTrace();
						}
					}
				}
			}

		};
		MyRelativeLayout layout = (MyRelativeLayout) this
				.findViewById(R.id.rerl);
		// A shrinking height (for example 1200 to 800) sends what 1 to hide the footer; a growing
		// or equal height sends what 2 to show it.
		layout.setOnResizeListener(new MyRelativeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				Message message = new Message();
				if (h < oldh) {
					message.what = 1;
				} else {
					message.what = 2;
				}
				mHandler.sendMessage(message);
			}
		});
		// 提交 查询 数据
		Button psok = (Button) this.findViewById(R.id.psok_button);
		psok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioGroup sexselect = (RadioGroup) PersonalSearchActivity.this
						.findViewById(R.id.sexselect);
				// Needs one button in sexselect to be checked, since the checked id is looked up
				// directly.
				RadioButton selected = (RadioButton) PersonalSearchActivity.this
						.findViewById(sexselect.getCheckedRadioButtonId());
				String sextext = selected.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("nametx", nametx.getText().toString().trim());
				// Defaults to an empty string and is overwritten below only when a real sex was
				// chosen.
				intent.putExtra("sextx", "");
				intent.putExtra("agetx", agetx.getText().toString().trim());
				intent.putExtra("cardidtx", cardidtx.getText().toString()
						.trim());
				intent.putExtra("provincetx", provincetx.getText().toString()
						.trim());
				intent.putExtra("addresstx", addresstx.getText().toString()
						.trim());
				intent.putExtra("featurestx", featurestx.getText().toString()
						.trim());
				intent.putExtra("heighttx", heighttx.getText().toString().trim());
				// "不选" means no selection, so sextx then stays as the empty string.
				if (!"不选".equals(sextext))
					intent.putExtra("sextx", sextext);
				// All text extras are trimmed before being returned under the result code 1.
				PersonalSearchActivity.this.setResult(RESULT_CODE, intent);
				PersonalSearchActivity.this.finish();
			}
		});
		// 选择 身高
		RelativeLayout select_height = (RelativeLayout) this
				.findViewById(R.id.select_height);
		select_height.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap inflates a fresh hawheel view, so no picker state is kept between
				// openings.
				final View timepickerview1 = LayoutInflater.from(
						PersonalSearchActivity.this).inflate(
						R.layout.hawheel, null);
				ScreenInfo screenInfo1 = new ScreenInfo(
						PersonalSearchActivity.this);
				wheelW = new WheelW(timepickerview1);
				// The screen height is set before initDateTimePicker so the wheel can be sized
				// from it.
				wheelW.screenheight = screenInfo1.getHeight();

				wheelW.initDateTimePicker(0, 0, 0);
				final MyAlertDialog dialog = new MyAlertDialog(
						PersonalSearchActivity.this)
						.builder()
						.setTitle("选择身高")
						.setView(timepickerview1)
						.setNegativeButton("取消",
								new OnClickListener() {
									@Override
									public void onClick(
											View v) {
									}
								});
				// The cancel button does nothing; confirm shows the picked value in a toast and
				// copies it into heighttx.
				dialog.setPositiveButton(
						"确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								Toast.makeText(
										getApplicationContext(),
										wheelW
												.getTime(),
										Toast.LENGTH_LONG)
										.show();
								heighttx
										.setText(wheelW
												.getTime()
												.toString());

							}
						});
				dialog.show();
			}
		});
		// 选择 年龄
		RelativeLayout select_age = (RelativeLayout) this
				.findViewById(R.id.select_age);
		select_age.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the height picker, but uses WheelA and writes the value into agetx.
				final View timepickerview1 = LayoutInflater.from(
						PersonalSearchActivity.this).inflate(
						R.layout.hawheel, null);
				ScreenInfo screenInfo1 = new ScreenInfo(
						PersonalSearchActivity.this);
				wheelA = new WheelA(timepickerview1);
				wheelA.screenheight = screenInfo1.getHeight();

				wheelA.initDateTimePicker(0, 0, 0);
				final MyAlertDialog dialog = new MyAlertDialog(
						PersonalSearchActivity.this)
						.builder()
						.setTitle("选择年龄")
						.setView(timepickerview1)
						.setNegativeButton("取消",
								new OnClickListener() {
									@Override
									public void onClick(
											View v) {
									}
								});
				dialog.setPositiveButton(
						"确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								Toast.makeText(
										getApplicationContext(),
										wheelA
												.getTime(),
										Toast.LENGTH_LONG)
										.show();
								agetx.setText(wheelA
										.getTime()
										.toString());
							}
						});
				dialog.show();
			}
		});
		// Started last, after mHandler exists, because the thread posts its result to it.
		new getDownAD().start();
	}

	// 加载底部广告
	private class getDownAD extends Thread {

		@Override
		public void run() {
			// Gives this thread a Looper, which the queued request quits when it is done.
			Looper.prepare();
			// Kept so the queued callable can stop this thread's loop once the request finishes.
			final Looper looper = Looper.myLooper();
			Utility.queueExecute(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					try {
						InvokeResult ret = Connector.getInstance()
								.remoteInvoke(
										"AdService",
										"getHomeAD",
										new String[] { "2" });
						// Only a non-null failed result is skipped; any exception while parsing is
						// swallowed below, and no message is sent then.
						if (ret != null && !ret.isSucceed()) {
						} else {
							JSONArray adarr = new JSONArray(ret.getResult()
									.toString());
							if (adarr.length() > 0) {
								Message message = new Message();
								message.obj = adarr;
								// what 3 tells the handler to show the ad.
								message.what = 3;
								mHandler.sendMessage(message);
							}
						}
					} catch (Exception e) {
					}
					// Runs after the try/catch, so the loop ends whether the request succeeded or
					// failed.
					looper.quit();
					return false;
				}
			});
			// Blocks this thread until looper.quit() is called from the callable.
			Looper.loop();
		}
	}
}
