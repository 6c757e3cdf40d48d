/*
 * Shows one person's record, fetched by the id passed in the launching intent, and lets a
 * logged-in user follow or unfollow it, open an ad banner, view up to three album pictures and
 * share the entry. onCreate wires the views and starts four background tasks: the record, the
 * current follow state, the ad, and the album. Each task hands its remote call to
 * Utility.queueExecute and posts its result to handler under a distinct what code (1, 3, 4 or 7).
 * Follow and unfollow clicks report through attentionHandler instead. The callbacks and the UI
 * share id, atts, album and picturename.
 */
package com.example.mp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.InvokeResult;
import cn.com.mp.rmi.Utility;
import cn.com.mp.util.BaseActivity;
import cn.com.mp.util.CustomProgressDialog;
import cn.com.mp.util.ImageUtil;
import cn.com.mp.util.PubData;
import cn.com.mp.util.ShareUtility;
import cn.com.mp.util.StringUtil;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWXAPIEventHandler so that api.handleIntent, called in onCreate and onNewIntent, can
 * deliver share requests and responses to onReq and onResp.
 */
public class PersonalShowInfoActivity extends BaseActivity implements IWXAPIEventHandler{

	/**
	 * Passed both to WXAPIFactory.createWXAPI and to registerApp, so the two calls use the same
	 * app id.
	 */
	public static final String 	WX_APP_ID = "YOUR_WX_APP_ID";
	private final String WX_PACKAGE_NAME = "com.example.yiqiwan";
	private IWXAPI api;
	CustomProgressDialog dialog;
	/**
	 * Starts as the "id" extra from the intent and is overwritten with the record's own "id" once
	 * handler processes code 1. Later follow calls and shares send whichever value is current.
	 */
	String id;
	/**
	 * Follower count kept as a decimal string, because attentionHandler parses it, adjusts it by
	 * one and stores it back as text.
	 */
	String atts;
	String userid;
	
	/**
	 * Filled by getphoto with the pictureId of each picture it downloads, in album order. Declared
	 * as an ArrayList so the casts in the image click listeners succeed.
	 */
	private List<String> picturename = new ArrayList<String>();
	/**
	 * Runs on the main thread and receives the outcome codes of the follow calls. Code 1 is a
	 * follow that succeeded, 2 means already followed and 3 is a follow that threw. Code 4 is an
	 * unfollow that succeeded, 5 means already unfollowed and 6 is an unfollow that threw.
	 */
	private Handler attentionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// For example, atts "7" shows "关注 8" on both labels and stores "8". The labels
				// then switch so that only the followed label (attd) is visible.
				int count = Integer.parseInt(atts);
				count++;
				atts = String.valueOf(Integer.parseInt(atts) + 1);
				TextView atttx = (TextView) findViewById(R.id.atts);
				atttx.setText("关注 " + String.valueOf(count));
				TextView attedtx = (TextView) findViewById(R.id.attd);
				attedtx.setText("关注 " + String.valueOf(count));
				attedtx.setVisibility(View.VISIBLE);
				atttx.setVisibility(View.GONE);
				Toast.makeText(PersonalShowInfoActivity.this, "关注成功！", Toast.LENGTH_SHORT).show();
			}
			else if (msg.what == 2) {
				Toast.makeText(PersonalShowInfoActivity.this, "您已关注过了！", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 3) {
				Toast.makeText(PersonalShowInfoActivity.this, "系统繁忙，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 4) {
				// Mirror of code 1. Atts "8" shows "关注 7" on both labels, stores "7", and makes
				// only the unfollowed label (atts) visible again.
				int count = Integer.parseInt(atts);
				count--;
				atts = String.valueOf(Integer.parseInt(atts) - 1);
				TextView atttx = (TextView) findViewById(R.id.atts);
				atttx.setText("关注 " + String.valueOf(count));
				TextView attedtx = (TextView) findViewById(R.id.attd);
				attedtx.setText("关注 " + String.valueOf(count));
				attedtx.setVisibility(View.GONE);
				atttx.setVisibility(View.VISIBLE);
				Toast.makeText(PersonalShowInfoActivity.this, "成功取消关注！", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 5) {
				Toast.makeText(PersonalShowInfoActivity.this, "您已经取消关注了！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 6) {
				Toast.makeText(PersonalShowInfoActivity.this, "系统繁忙，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Assigned on the getphoto thread and read by handler for code 7. It stays null if the picture
	 * lookup failed; the code 7 branch then throws and its outer catch ignores the error.
	 */
	JSONArray album;

	/**
	 * Main-thread handler for the background tasks. Code 1 carries the record JSONObject, code 3
	 * the follow state "0" or "1", code 4 the ad JSONArray, and code 7 the signal that album files
	 * are in the cache. Every code looks up all its views first, so any branch can use them.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			TextView number_tx = (TextView) findViewById(R.id.number_tx);
			TextView nametx = (TextView) findViewById(R.id.nametx);
			TextView amount_tx = (TextView) findViewById(R.id.amount_tx);
			TextView sex_text = (TextView) findViewById(R.id.sextx);
			TextView agetx = (TextView) findViewById(R.id.blicense);
			TextView height_tx = (TextView) findViewById(R.id.height_tx);
			TextView cardid_tx = (TextView) findViewById(R.id.cardid_tx);
			TextView provincetx = (TextView) findViewById(R.id.birthdatetx);
			TextView addresstx = (TextView) findViewById(R.id.addresstx);
			TextView featurestx = (TextView) findViewById(R.id.featurestx);
			TextView thing_tx = (TextView) findViewById(R.id.thing_tx);
			TextView atts_tx = (TextView) findViewById(R.id.atts);
			TextView atts_ed_tx = (TextView) findViewById(R.id.attd);
			ImageView imagew_ylj = (ImageView) findViewById(R.id.image_ylj);
			ImageView imagew_wlj = (ImageView) findViewById(R.id.image_wlj);

			if (msg.what == 1) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					String amounts = "";
					// A numeric amount is shown in units of ten thousand. For example, "25000"
					// becomes 2.5 and is shown as "2.5 万元". A non-numeric value is shown
					// unchanged, and an empty one leaves only " 万元".
					if (!StringUtil.isNullOrEmpty(obj.getString("amount").toString())) {
						amounts = obj.getString("amount").toString();
						if (StringUtil.isNumeric(amounts)) {
							amounts = String.valueOf(Double.valueOf(obj
									.getString("amount").toString()) / 10000);
						}
					}

					// The status field picks one of two images. Only the exact trimmed value "1"
					// shows image_ylj; any other value shows image_wlj.
					if ("1".equals(obj.getString("status").toString().trim())) {
						imagew_ylj.setVisibility(View.VISIBLE);
					} else {
						imagew_wlj.setVisibility(View.VISIBLE);
					}

					number_tx.setText(obj.getString("number").toString());
					nametx.setText(obj.getString("name").toString());
					amount_tx.setText(amounts + " 万元");
					sex_text.setText(obj.getString("sex").toString());

					agetx.setText(obj.getString("age").toString() + " - "
							+ obj.getString("age2").toString() + " 岁");

					height_tx.setText(obj.getString("height").toString() + " - "
							+ obj.getString("height2").toString() + " CM");
					// Padding with eighteen zeros keeps subSequence(0, 10) and subSequence(14, 18)
					// in range for any certNo length. An 18-character "ABCDEFGHIJKLMNOPQR" shows
					// as "ABCDEFGHIJ****OPQR", and a short "12345" shows as "1234500000****0000".
					cardid_tx
							.setText((obj.getString("certNo").toString() + "000000000000000000")
											.subSequence(0, 10)
									+ "****"
									+ (obj.getString("certNo").toString() + "000000000000000000")
											.subSequence(14, 18));
					provincetx
							.setText(obj.getString("province").toString()
									+ obj.getString("city").toString()
									+ obj.getString("town").toString());
					addresstx.setText(obj.getString("address").toString());
					featurestx.setText(obj.getString("features").toString());
					String shownThing = obj.getString("thing").toString();
					final String fullThing = obj.getString("thing").toString();
					// Longer text is cut to 47 characters plus "...", so it fits in 50. The detail
					// screen still gets the full text through fullThing.
					if (shownThing.length() > 50) {
						shownThing = shownThing.subSequence(0, 47) + "...";
					}
					thing_tx.setText(shownThing);
					thing_tx.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(PersonalShowInfoActivity.this,
									ShowTextActivity.class);
							intent.putExtra("title", "事情经过");
							intent.putExtra("text", fullThing);
							intent.putExtra("aboutid", "1");
							startActivityForResult(intent, 0);
						}
					});
					atts_tx.setText("关注 " + obj.getString("attentionCount").toString());
					atts_ed_tx.setText("关注 "
							+ obj.getString("attentionCount").toString());
					// An empty count is stored as "0" so that attentionHandler's Integer.parseInt can add
					// or subtract from it. The labels above still show the raw value.
					if (StringUtil.isNullOrEmpty(obj.getString("attentionCount")
							.toString())) {
						atts = "0";
					} else {
						atts = obj.getString("attentionCount").toString();
					}
					// From here on, follow and unfollow calls and shares use the id from the
					// server record rather than the intent extra.
					id = obj.getString("id").toString();
					// The loading dialog closes here once every field has been read, or below when
					// one is missing.
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					showToastInHandler("系统繁忙，请稍后再试！");
				}

			} else if (msg.what == 2) {
				Bitmap obj = (Bitmap) msg.obj;
			}

			// WorkThread1 sends "1" when the user already follows the record. That shows only the
			// followed label (attd) and hides the follow label (atts), and "0" does the reverse.
			if (msg.what == 3) {
				if ("1".equals(msg.obj.toString().trim())) {
					atts_tx.setVisibility(View.GONE);
					atts_ed_tx.setVisibility(View.VISIBLE);
				} else {
					atts_tx.setVisibility(View.VISIBLE);
					atts_ed_tx.setVisibility(View.GONE);
				}
			}

			if (msg.what == 4 && msg.obj != null) {
				try {
					JSONArray adarr = new JSONArray(msg.obj.toString());
					if (adarr.length() > 0) {
						JSONObject ad = adarr.getJSONObject(0);
						final String picurl = "http://" + ad.getString("picurl");// 图片地址
						final String openurl = ad.getString("url");// 点击打开页面
						final String title = ad.getString("title");// 标题

						ImageView down_ad = (ImageView) findViewById(R.id.down_ad);
						down_ad.setVisibility(View.VISIBLE);
						// A new FinalBitmap is set up each time a code 4 message arrives. It uses
						// one loader thread and a 10 MB disk cache (10 * 1024 * 1024 bytes) in the
						// app's files directory.
						net.tsz.afinal.FinalBitmap finalBitmap = net.tsz.afinal.FinalBitmap
								.create(PersonalShowInfoActivity.this);
						finalBitmap.configBitmapLoadThreadSize(1);
						finalBitmap
								.configDiskCachePath(getApplicationContext()
										.getFilesDir().toString());
						finalBitmap.configDiskCacheSize(10 * 1024 * 1024);
						finalBitmap.display(down_ad, picurl);
						down_ad.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent i = new Intent();
								i.setClass(PersonalShowInfoActivity.this,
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

			// Sent by getphoto after its downloads, whether or not they worked. Each of up to
			// three album entries is decoded from <cache dir>/images/<pictureId> into image1,
			// image2 or image3.
			if (msg.what == 7) {
				try {
					if (msg.obj.toString().equals("View_album")) {
						if (album.length() > 0) {
							ImageView iv1 = (ImageView) findViewById(R.id.image1);
							JSONObject ab = album.getJSONObject(0);
							String fileName = ImageUtil
									.getCacheDir(PersonalShowInfoActivity.this)
									.getCanonicalPath()
									+ "/images/"
									+ ab.getString("pictureId").toString();
							// Two-pass decode. The first pass, with inJustDecodeBounds, reads only
							// the size; ImageUtil.computeSampleSize then turns it into a sample
							// size, given -1 and 1024 * 16 (16384); the second pass decodes the
							// scaled bitmap.
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(fileName, opts);
							opts.inSampleSize = ImageUtil.computeSampleSize(
									opts, -1, 1024 * 16);
							opts.inJustDecodeBounds = false;
							try {
								Bitmap bmp = BitmapFactory.decodeFile(fileName, opts);
								iv1.setVisibility(View.VISIBLE);
								// The view is made visible only when decodeFile returns without
								// error. On OutOfMemoryError the slot keeps its earlier
								// visibility.
								iv1.setImageBitmap(bmp);
							} catch (OutOfMemoryError err) {
							}
						}

						// Same decode as the first picture, for album index 1 into image2.
						if (album.length() > 1) {
							ImageView iv2 = (ImageView) findViewById(R.id.image2);
							JSONObject ab = album.getJSONObject(1);
							String fileName = ImageUtil
									.getCacheDir(PersonalShowInfoActivity.this)
									.getCanonicalPath()
									+ "/images/"
									+ ab.getString("pictureId").toString();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(fileName, opts);
							opts.inSampleSize = ImageUtil.computeSampleSize(
									opts, -1, 1024 * 16);
							opts.inJustDecodeBounds = false;
							try {
								Bitmap bmp = BitmapFactory.decodeFile(fileName, opts);
								iv2.setVisibility(View.VISIBLE);
								iv2.setImageBitmap(bmp);
							} catch (OutOfMemoryError err) {
							}
						}

						// Same decode again, for album index 2 into image3. Entries past the third
						// are never shown.
						if (album.length() > 2) {
							ImageView iv3 = (ImageView) findViewById(R.id.image3);
							JSONObject ab = album.getJSONObject(2);
							String fileName = ImageUtil
									.getCacheDir(PersonalShowInfoActivity.this)
									.getCanonicalPath()
									+ "/images/"
									+ ab.getString("pictureId").toString();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(fileName, opts);
							opts.inSampleSize = ImageUtil.computeSampleSize(
									opts, -1, 1024 * 16);
							opts.inJustDecodeBounds = false;
							try {
								Bitmap bmp = BitmapFactory.decodeFile(fileName, opts);
								iv3.setVisibility(View.VISIBLE);
								iv3.setImageBitmap(bmp);
							} catch (OutOfMemoryError err) {
							}
						}
					}
				} catch (Exception e) {
				}
			}
		};
	};
    private Animation animation;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_show_info);
		 // Loaded once and reused by both follow labels for the floating "+1" / "-1" text.
		 animation = AnimationUtils.loadAnimation(this, R.anim.nn);
		// Shown until handler finishes code 1, or until one of the error paths in WorkThread or
		// WorkThread1 dismisses it.
		dialog = new CustomProgressDialog(this, "", R.anim.loading);
		dialog.show();

		Bundle bundle = getIntent().getExtras();
		// getExtras() is read without a null check, so this activity needs to be started with an
		// intent that carries the "id" extra.
		id = bundle.getString("id");
        
		TextView headertitle = (TextView) findViewById(R.id.pub_header_title);
		headertitle.setText("详细资料");

		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		ImageView back_bt = (ImageView) findViewById(R.id.title_back);
		back_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				finish();
			}
		});

		// Hides only the flad container; nothing brings it back later in this activity.
		ImageView delx = (ImageView) findViewById(R.id.delx);
		delx.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
				findViewById(R.id.flad).setVisibility(View.GONE);
			}
		});

		TextView attstx = (TextView) findViewById(R.id.atts);
		TextView attdtx = (TextView) findViewById(R.id.attd);
		final TextView tv_one = (TextView) findViewById(R.id.tv_one);
		attstx.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// No remote call is made without a non-empty PubData.mobile; the user only sees a
				// login toast.
				if (StringUtil.isNullOrEmpty(PubData.mobile)) {
					Toast.makeText(PersonalShowInfoActivity.this, "您没有登录，请登陆后再操作！",
							Toast.LENGTH_SHORT).show();
				} else {
					tv_one.setVisibility(View.VISIBLE);
					tv_one.setText("+1");
					 tv_one.startAnimation(animation);
						// This Handler is created on the main thread, so the Runnable hides tv_one
						// there after 1000 ms, once the animation has run.
						new Handler().postDelayed(new Runnable() {  
				            public void run() {  
				                  
								tv_one.setVisibility(View.GONE);
				           
				            }  
				        }, 1000); 
					// The remote call runs off the UI thread, and its outcome reaches attentionHandler as
					// code 1, 2 or 3.
					Utility.queueExecute(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							InvokeResult ret;
							try {
								ret = Connector.getInstance().remoteInvoke(
										"AdService",
										"addAtt",
										new String[] { PubData.userid, id,
												"personarrears" });
								if (ret.getResult().toString().equals("true")) {
									Message message = new Message();
									message.what = 1;
									attentionHandler.sendMessage(message);
								} else {
									Message message = new Message();
									message.what = 2;
									attentionHandler.sendMessage(message);
								}
							} catch (Exception e) {
								Message message = new Message();
								message.what = 3;
								attentionHandler.sendMessage(message);
							}

							return true;
						}
					});
				}
			}
		});

		// Unfollow path. It follows the same steps as the follow label, but shows "-1", calls
		// delAtt, and reports codes 4, 5 and 6.
		attdtx.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (StringUtil.isNullOrEmpty(PubData.mobile)) {
					Toast.makeText(PersonalShowInfoActivity.this, "您没有登录，请登陆后再操作！",
							Toast.LENGTH_SHORT).show();
				} else {
					tv_one.setVisibility(View.VISIBLE);
					tv_one.setText("-1");
					 tv_one.startAnimation(animation);
						new Handler().postDelayed(new Runnable() {  
				            public void run() {  
				                  
								tv_one.setVisibility(View.GONE);
				           
				            }  
				        }, 1000); 
					Utility.queueExecute(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							InvokeResult ret;
							try {
								ret = Connector.getInstance().remoteInvoke(
										"AdService",
										"delAtt",
										new String[] { PubData.userid, id,
												"personarrears" });
								if (ret.getResult().toString().equals("true")) {
									Message message = new Message();
									message.what = 4;
									attentionHandler.sendMessage(message);
								} else {
									Message message = new Message();
									message.what = 5;
									attentionHandler.sendMessage(message);
								}
							} catch (Exception e) {
								Message message = new Message();
								message.what = 6;
								attentionHandler.sendMessage(message);
							}

							return true;
						}
					});
				}
			}
		});

		// 初始化微信分享代码
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		// Passes the launching intent to the SDK in case it carries a response for this handler.
		// onNewIntent does the same for later intents.
		api.handleIntent(getIntent(), this);
		// 将应用的appId注册到微信
		api.registerApp(WX_APP_ID);

		Button share_weixin_btn = (Button) findViewById(R.id.share_weixin_btn);
		Button share_timeline_btn = (Button) findViewById(R.id.share_timeline_btn);
		Drawable wdrawable = getResources().getDrawable(
				R.drawable.share_weixin_icon);
		Drawable tdrawable = getResources().getDrawable(
				R.drawable.share_timeline_icon);
		// setCompoundDrawables draws the icon within these bounds, a 60 by 60 box placed 20 px
		// from the left. Without them the drawables would have empty bounds.
		wdrawable.setBounds(20, 0, 80, 60);
		tdrawable.setBounds(20, 0, 80, 60);
		share_weixin_btn.setCompoundDrawables(wdrawable, null, null, null);
		share_timeline_btn.setCompoundDrawables(tdrawable, null, null, null);
		share_weixin_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Both share buttons pass the current id with type "p" and the same title and
				// text. They differ only in the target string, "WEIXIN" or "WEIXINTimeLine".
				ShareUtility.doShare(PersonalShowInfoActivity.this, "WEIXIN", "p", id, "千回", "是我的，千里之外也要追回！");
			}
		});
		share_timeline_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ShareUtility.doShare(PersonalShowInfoActivity.this, "WEIXINTimeLine", "p", id, "千回", "是我的，千里之外也要追回！");
			}
		});
		ImageView img1 = (ImageView) findViewById(R.id.image1);
		img1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i1 = new Intent(PersonalShowInfoActivity.this,
						UserAlbumOpenActivity.class);
				i1.putStringArrayListExtra("picturename",
						(ArrayList<String>) picturename);
				// Itemindex counts from 1 and matches the view: image1 sends 1, image2 sends 2 and
				// image3 sends 3. The list sent is picturename as filled so far.
				i1.putExtra("Itemindex", 1);
				startActivity(i1);
			}
		});

		ImageView img2 = (ImageView) findViewById(R.id.image2);
		img2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i1 = new Intent(PersonalShowInfoActivity.this,
						UserAlbumOpenActivity.class);

				i1.putStringArrayListExtra("picturename",
						(ArrayList<String>) picturename);
				i1.putExtra("Itemindex", 2);
				startActivity(i1);
			}
		});

		ImageView img3 = (ImageView) findViewById(R.id.image3);
		img3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i1 = new Intent(PersonalShowInfoActivity.this,
						UserAlbumOpenActivity.class);

				i1.putStringArrayListExtra("picturename",
						(ArrayList<String>) picturename);
				i1.putExtra("Itemindex", 3);
				startActivity(i1);
			}
		});

		// The four tasks start together and are not ordered against each other. WorkThread1 and
		// getphoto use the intent id, because they may run before handler replaces it.
		new WorkThread().start();
		new WorkThread1().start();
		new getDownAD().start();
		new getphoto().start();
	}

	/**
	 * Loads the record and then logs a read. An empty record shows a toast, finishes the activity
	 * and returns before addRead. Otherwise the record goes to handler as code 1.
	 */
	private class WorkThread extends Thread {
		@Override
		public void run() {
			Utility.queueExecute(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					try {
						InvokeResult ret = Connector.getInstance().remoteInvoke(
								"PersonalService", "getId",
								new String[] { id });

						// Only a non-null result that reports failure takes this branch; a null
						// result goes to the else branch. After this branch the addRead call below
						// still runs.
						if (ret != null && !ret.isSucceed()) {
							dialog.dismiss();
							showToastInHandler("系统繁忙，稍后重试！");
						} else {
							JSONObject record = (JSONObject) ret.getResult();
							if (record.length() < 1) {
								showToastInHandler("系统中无此记录，请重新查询！");
								finish();
								return false;
							}
							Message message = new Message();
							message.obj = record;
							message.what = 1;
							handler.sendMessage(message);
						}

						// The result of addRead is stored but never checked.
						ret = Connector.getInstance().remoteInvoke("AdService",
								"addRead",
								new String[] { id, "personarrears" });
					} catch (Exception e) {
						dialog.dismiss();
						showAlert(e);
					}
					return false;
				}
			});
		}
	}

	/**
	 * Asks whether the current user follows this record. Any trimmed result other than "0" is sent
	 * to handler as "1", meaning followed.
	 */
	private class WorkThread1 extends Thread {
		@Override
		public void run() {
			Utility.queueExecute(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					try {
						InvokeResult ret = Connector.getInstance().remoteInvoke(
								"AdService", "getAtt",
								new String[] { PubData.userid, id });

						if (ret != null && !ret.isSucceed()) {
							dialog.dismiss();
							showToastInHandler("没有更多信息！");
						} else {
							Message message = new Message();
							message.what = 3;
							if ("0".equals(ret.getResult().toString().trim())) {
								message.obj = "0";
							} else {
								message.obj = "1";
							}
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						dialog.dismiss();
						showAlert(e);
					}
					return false;
				}
			});
		}
	}

	/**
	 * Fetches ad slot "2" through getHomeAD. Only a successful, non-empty array is posted as code
	 * 4, and any failure is silently dropped, so no banner appears.
	 */
	private class getDownAD extends Thread {
		@Override
		public void run() {
			// Looper.loop() below blocks until the queued call quits it.
			Looper.prepare();
			// Captured so the queued call can quit this thread's loop from wherever it runs.
			final Looper looper = Looper.myLooper();
			Utility.queueExecute(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					try {
						InvokeResult ret = Connector.getInstance().remoteInvoke(
								"AdService", "getHomeAD", new String[] { "2" });

						if (ret != null && ret.isSucceed()) {
							JSONArray adarr = new JSONArray(ret.getResult()
									.toString());
							if (adarr.length() > 0) {

								Message message = new Message();
								message.obj = adarr;
								message.what = 4;
								handler.sendMessage(message);
							}
						}
					} catch (Exception e) {
					}
					// Reached on success or failure, because the catch above swallows errors.
					// Quitting ends Looper.loop() and so ends the thread.
					looper.quit();
					return false;
				}
			});
			Looper.loop();
		}
	}

	/**
	 * Uses the same looper pattern as getDownAD. It looks up the pictures attached to the id and
	 * downloads at most the first three to the image cache, recording each pictureId in
	 * picturename. Then it posts code 7.
	 */
	private class getphoto extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			final Looper looper = Looper.myLooper();
			Utility.queueExecute(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					try {
						InvokeResult ret = Connector.getInstance().remoteInvoke(
								"PicService", "getByObjectID",
								new String[] { id });

						// The result is cast straight to JSONArray. A failed download or parse
						// stops the remaining steps, but the code 7 message below is still sent.
						if (ret != null && ret.isSucceed()) {
							album = (JSONArray) ret.getResult();
							if (album.length() > 0) {
								JSONObject ab = album.getJSONObject(0);
								ImageUtil.downloadImageToCache(
										PersonalShowInfoActivity.this,
										ab.getString("pictureId").toString());
								String str = ab.getString("pictureId")
										.toString();
								picturename.add(str);
							}

							if (album.length() > 1) {
								JSONObject ab = album.getJSONObject(1);
								ImageUtil.downloadImageToCache(
										PersonalShowInfoActivity.this,
										ab.getString("pictureId").toString());
								String str = ab.getString("pictureId")
										.toString();
								picturename.add(str);
							}

							if (album.length() > 2) {
								JSONObject ab = album.getJSONObject(2);
								ImageUtil.downloadImageToCache(
										PersonalShowInfoActivity.this,
										ab.getString("pictureId").toString());
								String str = ab.getString("pictureId")
										.toString();
								picturename.add(str);
							}
						}
					} catch (Exception e) {
					}

					// Sent even when the lookup failed or found nothing, so handler always gets
					// one attempt to show whatever files are in the cache.
					Message message = new Message();
					message.what = 7;
					message.obj = "View_album";
					handler.sendMessage(message);
					looper.quit();

					return true;
				}
			});
			Looper.loop();
		}
	}

	/**
	 * Shares a web page link to the timeline scene. The title and URL come from the arguments; the
	 * description is fixed and the thumbnail is the launcher icon. The picUrl argument is not
	 * read. A toast is shown instead when the app is not installed or its API is not supported.
	 */
	public void shareToGroup(String title, String picUrl, String contentUrl) {

		if (!api.isWXAppInstalled()) {
			Toast.makeText(getApplicationContext(), "未安装微信", 3000).show();
		} else if (!api.isWXAppSupportAPI()) {
			Toast.makeText(getApplicationContext(), "不支持此版本微信", 3000).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = contentUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = "微信测试";
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			msg.setThumbImage(bitmap);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		}
	}
	
	
	@Override
    protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            setIntent(intent);
            api.handleIntent(intent, this);
    }
	
	@Override
	public void onReq(BaseReq req) {
	}
	
	
	@Override
	public void onResp(BaseResp resp) {
			// Every outcome shows a long toast. ERR_OK counts as success and ERR_USER_CANCEL as
			// cancelled; ERR_AUTH_DENIED and all other codes show the same failure message.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(this, "分享被取消", Toast.LENGTH_LONG).show();
				break;
			case BaseResp.ErrCode.ERR_OK:
				Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
				break;
			}
	}
	
}
