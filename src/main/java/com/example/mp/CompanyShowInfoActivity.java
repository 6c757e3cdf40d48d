/*
 * Shows one company record, chosen by the "id" extra, and lets a logged-in user follow or unfollow
 * it, share it, open up to three of its pictures and open a bottom ad. onCreate wires the views
 * and then starts four loader threads, and each hands a Callable to Utility.queueExecute that
 * makes a remote call. Each result comes back as a Message to handler, whose what code picks the
 * branch: 1 for the record, 3 for the ad, 4 for the pictures and 5 for the follow state. Follow
 * and unfollow clicks report through attentionHandler with codes 1 to 6. The remote callables and
 * the handlers share the fields id, atts, album and picturename.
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
import android.view.Menu;
import android.view.MenuItem;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both Handler fields are created as the activity object is built, so their handleMessage runs on
 * the main thread and can touch views, while the callables only post Messages.
 */
public class CompanyShowInfoActivity extends BaseActivity {
	/**
	 * Set once in onCreate before any loader starts, and passed to every remote call, to the share
	 * calls and to the read counter.
	 */
	String id;
	String atts;
	private Animation animation;
	CustomProgressDialog dialog;
	/**
	 * Written by the getphoto callable and read by the what == 4 branch of handler, which the
	 * callable's own message triggers, so the array is set before that branch reads it.
	 */
	JSONArray album;
	/**
	 * Holds the pictureId of each downloaded picture, up to three, in album order, and the image
	 * clicks pass it to the album screen.
	 */
	private List<String> picturename = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_show_info);
		animation = AnimationUtils.loadAnimation(this, R.anim.nn);
		// The dialog stays up until the record arrives (handler what == 1) or a record or
		// follow-state call fails.
		dialog = new CustomProgressDialog(this, "", R.anim.loading);
		dialog.show();
		// The activity must be started with extras that hold "id", because getExtras() returns
		// null when there are none.
		Bundle bundle = this.getIntent().getExtras();
		this.id = bundle.getString("id");
		TextView headertitle = (TextView) findViewById(R.id.pub_header_title);
		headertitle.setText("公司-详细资料");
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		ImageView back_bt = (ImageView) findViewById(R.id.title_back);
		back_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});


		ImageView delx = (ImageView) findViewById(R.id.delx);
		delx.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				findViewById(R.id.flad).setVisibility(View.GONE);
			}
		});

		final TextView attstx = (TextView) findViewById(R.id.atts);
		final TextView attdtx = (TextView) findViewById(R.id.attd);
		final TextView tv_one = (TextView) findViewById(R.id.tv_one);
		attstx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty PubData.mobile counts as logged out, and then nothing is sent and the
				// badge is not shown; otherwise PubData.userid goes in the request.
				if (StringUtil.isNullOrEmpty(PubData.mobile)) {
					Toast.makeText(CompanyShowInfoActivity.this,
							"您没有登录，请登陆后再操作！", Toast.LENGTH_SHORT).show();
				} else {
					tv_one.setVisibility(View.VISIBLE);
					tv_one.setText("+1");
					tv_one.startAnimation(animation);
					// The "+1" badge hides after 1000 ms whatever the server answers. The counter
					// itself changes only in attentionHandler.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							tv_one.setVisibility(View.GONE);
						}
					}, 1000);
					Utility.queueExecute(new Callable<Boolean>() {
						public Boolean call() throws Exception {
							try {
								// The reply is posted to attentionHandler as a code: 1 when the result is
								// "true", 2 for any other result, 3 when the call throws.
								InvokeResult ret = Connector.getInstance().remoteInvoke(
										"AdService",
										"addAtt",
										new String[] { PubData.userid, id, "companyarrears" });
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
		// The mirror of the follow click: it shows "-1", calls delAtt with the same arguments, and
		// posts 4 on "true", 5 on any other result and 6 when the call throws.
		attdtx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtil.isNullOrEmpty(PubData.mobile)) {
					Toast.makeText(CompanyShowInfoActivity.this,
							"您没有登录，请登陆后再操作！", Toast.LENGTH_SHORT).show();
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
						public Boolean call() throws Exception {
							try {
								InvokeResult ret = Connector.getInstance().remoteInvoke(
										"AdService",
										"delAtt",
										new String[] { PubData.userid, id, "companyarrears" });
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

		Button share_weixin_btn = (Button) findViewById(R.id.share_weixin_btn);
		Button share_timeline_btn = (Button) findViewById(R.id.share_timeline_btn);
		Drawable wdrawable = getResources().getDrawable(
				R.drawable.share_weixin_icon);
		Drawable tdrawable = getResources().getDrawable(
				R.drawable.share_timeline_icon);
		// setCompoundDrawables draws nothing for a drawable whose bounds are unset, so each icon
		// gets a 60 by 60 box that starts 20 pixels in from the left.
		wdrawable.setBounds(20, 0, 80, 60);
		tdrawable.setBounds(20, 0, 80, 60);

		share_weixin_btn.setCompoundDrawables(wdrawable, null, null, null);
		share_timeline_btn.setCompoundDrawables(tdrawable, null, null, null); // 设置图标

		share_weixin_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Both buttons share the same record id with type "c" and fixed title and text,
				// and differ only in the target channel string.
				ShareUtility.doShare(CompanyShowInfoActivity.this, "WEIXIN",
						"c", id, "千回", "是我的，千里之外也要追回！");
			}
		});
		share_timeline_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ShareUtility.doShare(CompanyShowInfoActivity.this,
						"WEIXINTimeLine", "c", id, "千回", "是我的，千里之外也要追回！");
			}
		});
		// The three thumbnails open UserAlbumOpenActivity with the full picturename list and a
		// 1-based Itemindex, so image1 is 1, image2 is 2 and image3 is 3.
		ImageView img1 = (ImageView) findViewById(R.id.image1);
		img1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i1 = new Intent(CompanyShowInfoActivity.this,
						UserAlbumOpenActivity.class);
				i1.putStringArrayListExtra("picturename", (ArrayList<String>) picturename);
				i1.putExtra("Itemindex", 1);

				startActivity(i1);

			}
		});

		ImageView img2 = (ImageView) findViewById(R.id.image2);
		img2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {              
				Intent i1 = new Intent(CompanyShowInfoActivity.this,
						UserAlbumOpenActivity.class);				
				i1.putStringArrayListExtra("picturename", (ArrayList<String>) picturename);
				i1.putExtra("Itemindex", 2);

				startActivity(i1);

			}
		});

		ImageView img3 = (ImageView) findViewById(R.id.image3);
		img3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
				Intent i1 = new Intent(CompanyShowInfoActivity.this,
						UserAlbumOpenActivity.class);
				i1.putStringArrayListExtra("picturename", (ArrayList<String>) picturename);
				i1.putExtra("Itemindex", 3);
				startActivity(i1);

			}
		});

		// Starting these threads only queues the work, and each loader reports through its own
		// what code, so no one depends on the others finishing first.
		new WorkThread().start();
		new getatt().start();

		new getDownAD().start();// 获取底部广告
		new getphoto().start();// 获取图片
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.company_show_info, menu);
		return true;
	}

	/**
	 * A click on action_settings is consumed without any action, and every other item goes to the
	 * default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Receives the reply codes of addAtt (1 to 3) and delAtt (4 to 6). Only codes 1 and 4 change
	 * the count and swap which of the atts and attd labels is visible, and every code shows a
	 * toast.
	 */
	private Handler attentionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// atts holds a number once the what == 1 branch of handler has set it, using "0"
				// when the count is empty; it stays null if the record did not load, and the labels
				// then show no count. The new count goes on both labels, and attd (the followed
				// state) becomes the visible one.
				String count = atts == null ? "" : String.valueOf(Integer.parseInt(atts) + 1);
				if (atts != null) atts = count;
				TextView atttx = (TextView) findViewById(R.id.atts);
				atttx.setText("关注 " + count);
				TextView attedtx = (TextView) findViewById(R.id.attd);
				attedtx.setText("关注 " + count);
				attedtx.setVisibility(View.VISIBLE);
				atttx.setVisibility(View.GONE);
				Toast.makeText(CompanyShowInfoActivity.this, "关注成功！",
						Toast.LENGTH_SHORT).show();

			} else if (msg.what == 2) {
				Toast.makeText(CompanyShowInfoActivity.this, "您已关注过了！",
						Toast.LENGTH_SHORT).show();

			} else if (msg.what == 3) {
				Toast.makeText(CompanyShowInfoActivity.this, "系统繁忙，请稍后再试！",
						Toast.LENGTH_SHORT).show();

			} else if (msg.what == 4) {
				// An unfollow lowers the stored count by one, so atts "5" becomes "4" and both
				// labels show it, and then atts (the follow action) becomes the visible label
				// again.
				String count = atts == null ? "" : String.valueOf(Integer.parseInt(atts) - 1);
				if (atts != null) atts = count;
				TextView atttx = (TextView) findViewById(R.id.atts);
				atttx.setText("关注 " + count);
				TextView attedtx = (TextView) findViewById(R.id.attd);
				attedtx.setText("关注 " + count);
				attedtx.setVisibility(View.GONE);
				atttx.setVisibility(View.VISIBLE);
				Toast.makeText(CompanyShowInfoActivity.this, "成功取消关注！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 5) {
				Toast.makeText(CompanyShowInfoActivity.this, "您已经取消关注了！",
						Toast.LENGTH_SHORT).show();

			} else if (msg.what == 6) {
				Toast.makeText(CompanyShowInfoActivity.this, "系统繁忙，请稍后再试！",
						Toast.LENGTH_SHORT).show();

			}
		}
	};

	/**
	 * Loads the record through CompanyService.getId and posts it to handler as what == 1, or
	 * dismisses the dialog and shows a toast when the reply reports failure.
	 */
	private class WorkThread extends Thread {
		public void run() {
			Utility.queueExecute(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					try {
						InvokeResult ret = Connector.getInstance().remoteInvoke(
								"CompanyService", "getId", new String[] { id });
						// Only a non-null reply whose isSucceed() is false takes the failure
						// branch, and a thrown exception goes to the catch, which dismisses the
						// dialog and calls showAlert.
						if (ret != null && !ret.isSucceed()) {
							dialog.dismiss();
							showToastInHandler("没有更多信息！");
						} else {
							// The result is used as a JSONObject here, and the cast throws into
							// the catch below if the result is of another type.
							JSONObject record = (JSONObject) ret.getResult();
							Message message = new Message();
							message.obj = record;
							message.what = 1;
							handler.sendMessage(message);
						}

						// The read is recorded whichever branch ran above, but it is skipped when
						// the lookup throws, because the catch comes after it.
						Connector.getInstance().remoteInvoke(
								"AdService", "addRead", new String[] { id, "companyarrears" });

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
	 * Fetches ads from AdService.getHomeAD with the argument "3" and posts the array as what == 3
	 * only when it holds at least one entry; any failure is silently dropped.
	 */
	private class getDownAD extends Thread {
		public void run() {
			// This thread gets its own Looper. Looper.loop() then blocks it until the call below
			// quits that looper when it is done.
			Looper.prepare();
			final Looper looper = Looper.myLooper();
			Utility.queueExecute(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					try {
						InvokeResult ret = Connector.getInstance().remoteInvoke(
								"AdService", "getHomeAD", new String[] { "3" });
						if (ret != null && ret.isSucceed()) {
							JSONArray adarr = new JSONArray(
									ret.getResult().toString());
							if (adarr.length() > 0) {
								Message message = new Message();
								message.obj = adarr;
								message.what = 3;
								handler.sendMessage(message);
							}
						}
					} catch (Exception e) {
					}
					// This line is outside the try, so the looper is quit after both a successful
					// fetch and a swallowed exception, and that ends Looper.loop() and the thread.
					looper.quit();
					return false;

				}
			});
			Looper.loop();
		}
	}

	/**
	 * Asks AdService.getAtt whether this user follows this record and turns the answer into "0" or
	 * "1" for handler's what == 5 branch.
	 */
	private class getatt extends Thread {
		public void run() {
			Utility.queueExecute(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					try {
						InvokeResult ret = Connector.getInstance().remoteInvoke(
								"AdService", "getAtt", new String[] { PubData.userid, id });
						if (ret != null && !ret.isSucceed()) {
							dialog.dismiss();
							showToastInHandler("没有更多信息！");
						} else {
							Message message = new Message();
							message.what = 5;
							// Only a trimmed result of exactly "0" means not followed; any other
							// value, such as "1" or "2", posts "1".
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
	 * Looks up the record's pictures, downloads the first three to the local image cache, records
	 * their ids in picturename, and then always posts what == 4.
	 */
	private class getphoto extends Thread {
		public void run() {
			Utility.queueExecute(new Callable<Boolean>() {
				public Boolean call() throws Exception {

					// 获取图片
					try {
						InvokeResult ret = Connector.getInstance().remoteInvoke(
								"PicService", "getByObjectID", new String[] { id });
						if (ret != null && ret.isSucceed()) {
							// 获取图片地址后下载到本地缓存
							album = (JSONArray) ret.getResult();
							if (album.length() > 0) {
								// Each of the three blocks first checks that album is long enough,
								// so with two pictures only indexes 0 and 1 are downloaded and
								// listed.
								JSONObject ab = album.getJSONObject(0);
								ImageUtil.downloadImageToCache(
										CompanyShowInfoActivity.this, ab
												.getString("pictureId").toString());
								String str =ab.getString("pictureId").toString();
								picturename.add(str);
								

							}
							if (album.length() > 1) {
								JSONObject ab = album.getJSONObject(1);
								ImageUtil.downloadImageToCache(
										CompanyShowInfoActivity.this, ab
												.getString("pictureId").toString());
								String str =ab.getString("pictureId").toString();
								picturename.add(str);
								

							}
							if (album.length() > 2) {
								JSONObject ab = album.getJSONObject(2);
								ImageUtil.downloadImageToCache(
										CompanyShowInfoActivity.this, ab
												.getString("pictureId").toString());
								String str =ab.getString("pictureId").toString();
								picturename.add(str);
								

							}
						}

					} catch (Exception e) {

					}

					// The message is sent even when the lookup or a download threw, and the what
					// == 4 branch then shows whatever files it can decode, while its catch absorbs
					// the rest.
					Message message = new Message();
					message.what = 4;
					message.obj = "View_album";
					handler.sendMessage(message);

					return true;

				}
			});
		}

	}

	/**
	 * A single handler for all loader results, whose what code picks the branch. The views are
	 * looked up on every message, so the same code serves each branch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TextView numbertx = (TextView) findViewById(R.id.numbertx);
			final TextView atts_tx = (TextView) findViewById(R.id.atts);
			final TextView atts_ed_tx = (TextView) findViewById(R.id.attd);
			TextView nametx = (TextView) findViewById(R.id.nametx);
			TextView amounttx = (TextView) findViewById(R.id.weixinid);
			TextView lpname = (TextView) findViewById(R.id.sextx);
			TextView blicense = (TextView) findViewById(R.id.blicense);
			TextView addresstx = (TextView) findViewById(R.id.addresstx);
			TextView thingtx = (TextView) findViewById(R.id.thingtx);
			if (msg.what == 1) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					String amounts = "";
					// A non-empty amount is divided by 10000 before the unit suffix, so "25000"
					// shows as "2.5". An empty amount leaves amounts empty and only the suffix
					// shows.
					if (!StringUtil.isNullOrEmpty(obj.getString("amount")
							.toString())) {
						amounts = String.valueOf(Double.valueOf(
								obj.getString("amount").toString()).doubleValue() / 10000.0);
					}
					obj.getString("status").toString().trim();
					numbertx.setText(obj.getString("number").toString());
					nametx.setText(obj.getString("name").toString());
					amounttx.setText(amounts + " 万元");
					lpname.setText(obj.getString("legalPerson").toString());
					// The license is padded with eighteen '0's, cut to its first 10 characters and
					// followed by "****", so "12345" shows as "1234500000****" and a 20-character
					// value shows only its first 10.
					blicense.setText((obj.getString("business_license")
							.toString()
							+ "000000000000000000").subSequence(0, 10) + "****");
					addresstx.setText(obj.getString("address").toString());
					String shownThing = obj.getString("thing").toString();
					final String fullThing = obj.getString("thing").toString();
					// Text longer than 50 characters is cut to 47 plus "...", which is 50
					// characters in all. The click handler passes the full text in fullThing.
					if (shownThing.length() > 50) {
						shownThing = shownThing.subSequence(0, 47) + "...";
					}
					thingtx.setText(shownThing);

					// The listener captures fullThing, so ShowTextActivity always gets the full
					// text under the "text" extra, whatever the label shows.
					thingtx.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(CompanyShowInfoActivity.this,
									ShowTextActivity.class);
							intent.putExtra("title", "事情经过");
							intent.putExtra("text", fullThing);
							intent.putExtra("aboutid", "1");
							startActivityForResult(intent, 0);

						}
					});

					// The label shows the raw value, but atts stores "0" for an empty count so
					// that the later increment and decrement in attentionHandler can parse it.
					atts_tx.setText("关注 " + obj.getString("attentionCount"));
					if (StringUtil.isNullOrEmpty(obj.getString("attentionCount")
							.toString())) {
						atts = "0";
					} else {
						atts = obj.getString("attentionCount").toString();
					}

					// The dialog is dismissed only when every field above parsed; a missing key
					// throws JSONException, which is printed, and the dialog then stays up.
					dialog.dismiss();

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			if (msg.what == 2) {
				Bitmap obj = (Bitmap) msg.obj;

			} else if (msg.what == 3) {
				if (msg.obj != null) {
					try {
						// msg.obj is already a JSONArray, and it is rebuilt from its string form
						// here, of which only the first ad is used.
						JSONArray adarr = new JSONArray(msg.obj.toString());
						if (adarr.length() > 0) {
							JSONObject ad = adarr.getJSONObject(0);
							final String picurl = "http://"
									+ ad.getString("picurl");
							final String openurl = ad.getString("url");
							ad.getString("title");
							ImageView down_ad = (ImageView) findViewById(R.id.down_ad);
							down_ad.setVisibility(View.VISIBLE);
							// FinalBitmap loads the ad image with one worker thread and a disk
							// cache in the app's files directory, limited to 1024 * 1024 * 10 =
							// 10,485,760 bytes.
							FinalBitmap finalBitmap = FinalBitmap
									.create(CompanyShowInfoActivity.this);
							finalBitmap.configBitmapLoadThreadSize(1);

							finalBitmap.configDiskCachePath(CompanyShowInfoActivity.this
									.getApplicationContext().getFilesDir()
									.toString());
							finalBitmap.configDiskCacheSize(1024 * 1024 * 10);
							finalBitmap.display(down_ad, picurl);

							down_ad.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent i = new Intent();
									i.setClass(CompanyShowInfoActivity.this,
											BaseWebActivity.class);

									i.putExtra("url", "http://" + openurl);
									CompanyShowInfoActivity.this.startActivity(i);
								}
							});
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}
				}

			}

			// 设置图片
			if (msg.what == 4) {
				try {
					// Each picture is read back from the images folder of ImageUtil's cache dir
					// under its pictureId, which is the name getphoto downloaded it as.
					if (msg.obj.toString().equals("View_album")) { // 显示已缓存的图片
						if (album.length() > 0) {
							ImageView iv1 = (ImageView) findViewById(R.id.image1);
							JSONObject ab = album.getJSONObject(0);
							String fileName = ImageUtil.getCacheDir(
									CompanyShowInfoActivity.this)
									.getCanonicalPath()
									+ "/images/"
									+ ab.getString("pictureId").toString();
							final BitmapFactory.Options opts = new BitmapFactory.Options();
							// The first decode only fills opts with the image size. The sample
							// size is then computed from that size with the arguments -1 and 128 *
							// 128, and the second decode loads the scaled bitmap.
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(fileName, opts);
							opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1,
									128 * 128);
							opts.inJustDecodeBounds = false;
							// If decoding runs out of memory, the error is caught and the view
							// keeps its current state, so that one picture is skipped and the
							// others still load.
							try {
								Bitmap bmp = BitmapFactory.decodeFile(fileName,
										opts);

								iv1.setVisibility(View.VISIBLE);
								iv1.setImageBitmap(bmp);

							} catch (OutOfMemoryError err) {

							}

						}

						// The second and third blocks repeat the first for index 1 into image2 and
						// index 2 into image3, each guarded by the array length.
						if (album.length() > 1) {
							ImageView iv2 = (ImageView) findViewById(R.id.image2);
							JSONObject ab = album.getJSONObject(1);
							String fileName = ImageUtil.getCacheDir(
									CompanyShowInfoActivity.this)
									.getCanonicalPath()
									+ "/images/"
									+ ab.getString("pictureId").toString();
							final BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(fileName, opts);
							opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1,
									128 * 128);
							opts.inJustDecodeBounds = false;
							try {
								Bitmap bmp = BitmapFactory.decodeFile(fileName,
										opts);

								iv2.setVisibility(View.VISIBLE);
								iv2.setImageBitmap(bmp);

							} catch (OutOfMemoryError err) {

							}

						}
						if (album.length() > 2) {
							ImageView iv3 = (ImageView) findViewById(R.id.image3);
							JSONObject ab = album.getJSONObject(2);
							String fileName = ImageUtil.getCacheDir(
									CompanyShowInfoActivity.this)
									.getCanonicalPath()
									+ "/images/"
									+ ab.getString("pictureId").toString();
							final BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(fileName, opts);
							opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1,
									128 * 128);
							opts.inJustDecodeBounds = false;
							try {
								Bitmap bmp = BitmapFactory.decodeFile(fileName,
										opts);

								iv3.setVisibility(View.VISIBLE);
								iv3.setImageBitmap(bmp);

							} catch (OutOfMemoryError err) {

							}

						}
					}
				} catch (Exception e) {

				}
			}

			// "1" (followed) shows attd, the label that unfollows, and any other value shows atts,
			// the label that follows, so only one of the two is visible at a time.
			if (msg.what == 5) {
				if ("1".equals(msg.obj.toString().trim())) {
					atts_tx.setVisibility(View.GONE);
					atts_ed_tx.setVisibility(View.VISIBLE);

				} else {
					atts_tx.setVisibility(View.VISIBLE);
					atts_ed_tx.setVisibility(View.GONE);
				}
			}

		}
	};

}
