/*
 * Shows a search form for companies and hands the trimmed name the user typed back to the calling
 * screen as an activity result. A main-thread Handler drives the rest of the UI from message
 * codes. Code 1 hides the footer when the root layout shrinks in height. Code 3 shows the first
 * banner ad, which a background thread fetches once from the remote "AdService" in onCreate.
 * Tapping that banner opens its link in BaseWebActivity.
 */
package com.example.mp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.InvokeResult;
import cn.com.mp.rmi.Utility;
import cn.com.mp.util.MyRelativeLayout;

import java.util.concurrent.Callable;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanySearchActivity extends Activity {
	private Handler mHandler;
	/**
	 * Passed to setResult when the OK button is pressed, so the caller should match this value
	 * rather than Activity.RESULT_OK.
	 */
	public static final int RESULT_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_search);
		final EditText nametx = (EditText) findViewById(R.id.nametx);
		TextView headertitle = (TextView) findViewById(R.id.pub_header_title);
		headertitle.setText("公司-查询");
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);

		ImageView back_bt = (ImageView) findViewById(R.id.title_back);
		back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		Button okbtn = (Button) findViewById(R.id.psok_button);
		okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The extra key "nametx" is what the caller reads back, and the text is trimmed so
				// leading or trailing spaces never reach the query.
				intent.putExtra("nametx", nametx.getText().toString().trim());
				setResult(CompanySearchActivity.RESULT_CODE, intent);
				finish();
			}
		});
		ImageView delx = (ImageView) findViewById(R.id.delx);
		delx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the footer block holding the banner ad, which stays hidden for the rest of
				// this activity's life.
				findViewById(R.id.rlfoot).setVisibility(View.GONE);
			}
		});

		// Built in onCreate on the main thread, so it is bound to the main Looper. Messages sent
		// from the ad thread and from the resize listener are therefore handled on the UI thread,
		// where views can be touched.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int key = msg.what;
				// Code 1 comes from the resize listener when the layout got shorter. Code 2, a
				// layout that kept or grew its height, is received but does nothing.
				if (key == 1) {
					findViewById(R.id.rlfoot).setVisibility(View.GONE);
				} else if (key == 2) {
				} else if (key == 3) {
					if (msg.obj != null) {
						try {
							// The worker stores a JSONArray in msg.obj, and toString followed by a
							// new JSONArray turns it back into an equal array; a parse failure is
							// only printed.
							JSONArray adarr = new JSONArray(msg.obj.toString());
							if (adarr.length() > 0) {
								// Only the first ad in the array is used; any others are ignored.
								final JSONObject ad = adarr.getJSONObject(0);
								String picurl = "http://"
										+ ad.getString("picurl");
								final String openurl = ad.getString("url");
								ad.getString("title");

								ImageView down_ad = (ImageView) findViewById(R.id.down_ad);
								down_ad.setVisibility(View.VISIBLE);
								// 图片展示
								 FinalBitmap finalBitmap =
								 FinalBitmap.create(CompanySearchActivity.this);
								 // One loader thread is used, with a disk cache in the app's
								 // private files directory capped at 10 * 1024 * 1024 = 10485760
								 // bytes.
								 finalBitmap.configBitmapLoadThreadSize(1);
								 finalBitmap.configDiskCachePath(CompanySearchActivity.this.getApplicationContext().getFilesDir().toString());
								 finalBitmap.configDiskCacheSize(10 * 1024 *
								 1024);
								 finalBitmap.display(down_ad, picurl);
								down_ad.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										Intent i = new Intent();
										i.setClass(CompanySearchActivity.this,
												BaseWebActivity.class);
										i.putExtra("url", "http://" + openurl);
										startActivity(i);
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.rerl);
		layout.setOnResizeListener(new MyRelativeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				Message message = new Message();
				// A smaller new height than the old one sends code 1, which hides the footer. An
				// equal or larger height sends code 2.
				if (h < oldh) {
					message.what = 1;
				} else {
					message.what = 2;
				}
				mHandler.sendMessage(message);
			}
		});
		// Fetches the banner ad once per onCreate; the result arrives later as a code 3 message.
		new getDownAD().start();
	}

	/**
	 * Thread that gives itself a Looper, queues the ad request, and keeps looping until the queued
	 * task quits that Looper, so the thread ends after exactly one request.
	 */
	private class getDownAD extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			final Looper looper = Looper.myLooper();
			Utility.queueExecute(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					try {
						InvokeResult ret = Connector.getInstance()
								.remoteInvoke("AdService", "getHomeAD",
										new String[] { "3" });
						// A null result, a failed call or an empty array sends no message, so the
						// banner stays hidden. Any exception is swallowed for the same outcome.
						if (ret != null && ret.isSucceed()) {
							JSONArray adarr = new JSONArray(ret.getResult()
									.toString());
							if (adarr.length() > 0) {
								Message message = new Message();
								message.obj = adarr;
								message.what = 3;
								mHandler.sendMessage(message);
							}
						}
					} catch (Exception e) {
					}
					// Quitting here lets Looper.loop() below return and the thread finish. It runs
					// on every path, because the catch above swallows any exception.
					looper.quit();
					return false;
				}
			});
			Looper.loop();
		};
	}

}
