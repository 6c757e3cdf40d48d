/*
 * Collects search criteria for a person in a form and returns them to the caller, while also
 * showing an optional advertisement banner. The OK button puts each trimmed field into an Intent
 * under fixed keys and finishes with result code 1. A resize listener and a background thread both
 * post to one main-thread handler: codes 1 and 2 hide or show the rlfoot footer, and code 3
 * carries the ad list that the handler turns into a clickable image.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class FPSearchActivity extends Activity {
	
	/**
	 * Result code sent with the search Intent; the value 1 equals Activity.RESULT_FIRST_USER.
	 */
	public static final int RESULT_CODE = 1;
	RadioGroup sexselect;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fp_search);
		final EditText nametx = (EditText)findViewById(R.id.nametx);
		final EditText agetx  = (EditText)findViewById(R.id.blicense);
		final EditText cardidtx = (EditText)findViewById(R.id.cardidtx);
		final EditText provincetx = (EditText)findViewById(R.id.birthdatetx);
		final EditText addresstx = (EditText)findViewById(R.id.addresstx);
		final EditText featurestx = (EditText)findViewById(R.id.featurestx);
		
		TextView textView = (TextView) findViewById(R.id.pub_header_title);
		textView.setText("寻人-查询");

		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		ImageView back_bt = (ImageView) findViewById(R.id.title_back);
		back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		Button okbtn = (Button)findViewById(R.id.psok_button);
		okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				RadioGroup rg = (RadioGroup) findViewById(R.id.sexselect);  
				RadioButton rb = (RadioButton) findViewById(rg.getCheckedRadioButtonId());  
				String sextext = rb.getText().toString();
				
				Intent intent = new Intent();
				intent.putExtra("nametx", nametx.getText().toString().trim());
				// Defaults to empty; it is replaced below with the checked button's text unless
				// that text is 不选.
				intent.putExtra("sextx", "");
				intent.putExtra("agetx", agetx.getText().toString().trim());
				intent.putExtra("cardidtx", cardidtx.getText().toString().trim());
				intent.putExtra("provincetx", provincetx.getText().toString().trim());
				intent.putExtra("addresstx", addresstx.getText().toString().trim());
				intent.putExtra("featurestx", featurestx.getText().toString().trim());
				
				if (!"不选".equals(sextext)) 
					intent.putExtra("sextx", sextext);
				
				setResult(RESULT_CODE, intent);
				finish();
			}
		});
		ImageView delx = (ImageView)findViewById(R.id.delx);
		delx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				findViewById(R.id.rlfoot).setVisibility(View.GONE);
			}
		});
		
		// Created on the UI thread in onCreate, so messages sent from the ad thread are handled
		// here and may update views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					findViewById(R.id.rlfoot).setVisibility(View.GONE);

				} else if (msg.what == 2) {
					findViewById(R.id.rlfoot).setVisibility(View.VISIBLE);

				} else if (msg.what == 3) {
					if(msg.obj!=null){
					 try {
						// msg.obj is the JSONArray built in getDownAD; toString gives its JSON
						// text, which is parsed again here.
						JSONArray  adarr = new JSONArray(msg.obj.toString());
						if(adarr.length()>0){
							JSONObject ad = adarr.getJSONObject(0);
							String picurl = "http://" + ad.getString("picurl");
							final String openurl = ad.getString("url");
							String title = ad.getString("title");
							 ImageView down_ad = (ImageView) findViewById(R.id.down_ad);
							down_ad.setVisibility(View.VISIBLE);
							FinalBitmap finalBitmap = FinalBitmap.create(FPSearchActivity.this);
							// One loader thread, with a disk cache in the app's files directory
							// capped at 1024*1024*10 = 10485760 bytes.
							finalBitmap.configBitmapLoadThreadSize(1);
							finalBitmap.configDiskCachePath(getApplicationContext().getFilesDir().toString());
							finalBitmap.configDiskCacheSize(1024*1024*10); // 缓存文件最大大小为10M
							finalBitmap.display(down_ad, picurl);
							
							down_ad.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent();
									i.setClass(FPSearchActivity.this, BaseWebActivity.class);
									i.putExtra("url", "http://"+openurl);
									FPSearchActivity.this.startActivity(i);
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
				// A smaller new height sends 1 and hides the footer, e.g. 1200 to 700; an equal or
				// larger height sends 2 and shows it.
				if (h < oldh) {
					message.what = 1;
				} else {
					message.what = 2;
				}
				mHandler.sendMessage(message);

			}
		});
		
		// Runs the ad request off the UI thread; the banner appears only if the handler later
		// receives code 3.
		new getDownAD().start();
	}
	
	private class getDownAD extends Thread{
		@Override
		public void run() {
			// Gives this thread its own looper; Looper.loop below blocks until the call quits it.
			Looper.prepare();
			final Looper looper = Looper.myLooper();

			Utility.queueExecute(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					try {
						InvokeResult ret = Connector.getInstance().remoteInvoke("AdService",
								"getHomeAD", new String[]{ "4"});
						// Code 3 is posted only for a successful call whose result parses to a
						// non-empty array; in every other case no banner is shown.
						if (null != ret && ret.isSucceed()) {
							JSONArray  adarr = new JSONArray(ret.getResult().toString());
							if(adarr.length()>0){
								Message message = new Message();
								message.obj = adarr;
								message.what = 3;
								mHandler.sendMessage(message);
							}
						}
					} catch (Exception e) {

					}
					// Runs after the try/catch, so it is reached whether or not an ad was found;
					// it lets Looper.loop return and the thread end.
					looper.quit();
					return false;
				}
			});
			Looper.loop();
		}
	}
}
