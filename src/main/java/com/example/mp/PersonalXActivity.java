/*
 * Edits one existing personal record, keyed by the "id" extra, and sends it back in a single
 * remote update call. On start, three threads fetch the record, its pictures (up to three) and one
 * advertisement. They post the results to two handlers that fill the form. Region, age range and
 * height range are picked in wheel dialogs, and each choice writes both a label and a matching
 * string field. A new picture comes from the camera (then cropped) or the gallery into a temp
 * file. It is shown in the first free slot, recompressed into the cache and uploaded. The returned
 * id fills the first empty pictureId entry. Long-pressing a slot clears it. The confirm button
 * validates the fields and sends every field plus the three picture ids.
 */
package com.example.mp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mp.iosdialog.AbstractWheelTextAdapter;
import cn.com.mp.iosdialog.ActionSheetDialog;
import cn.com.mp.iosdialog.AddressData;
import cn.com.mp.iosdialog.ArrayWheelAdapter;
import cn.com.mp.iosdialog.MyAlertDialog;
import cn.com.mp.iosdialog.OnWheelChangedListener;
import cn.com.mp.iosdialog.WheelView;
import cn.com.mp.iosdialog.date.ScreenInfo;
import cn.com.mp.iosdialog.date.WheelA;
import cn.com.mp.iosdialog.date.WheelW;
import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.InvokeResult;
import cn.com.mp.rmi.Utility;
import cn.com.mp.util.BaseActivity;
import cn.com.mp.util.CustomProgressDialog;
import cn.com.mp.util.IDCard;
import cn.com.mp.util.ImageUtil;
import cn.com.mp.util.MyRelativeLayout;
import cn.com.mp.util.SelectPicPopupWindow;
import cn.com.mp.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalXActivity extends BaseActivity {
	SelectPicPopupWindow menuWindow;
	/**
	 * Picture records filled by getphoto and read by the what 7 branch of handler; each entry's
	 * "pictureId" names a file under the cache's images directory.
	 */
	JSONArray album;
	private Handler mHandler;
	/**
	 * File the camera writes to in doTakePhoto; it is handed to the cropper once the camera
	 * returns RESULT_OK.
	 */
	private File mCurrentPhotoFile;
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Request codes for onActivityResult; a cropped camera picture also returns under
	 * PHOTO_PICKED_WITH_DATA, so both sources share one result path.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	private List<String> picturename = new ArrayList<String>();
	RadioButton tab_rb_a;
	RadioButton tab_rb_b;
	/**
	 * Form values mirrored from the views; age and height hold "low-high" strings that the submit
	 * splits at the first '-', and fileName is the recompressed picture waiting for upload,
	 * cleared after a successful upload.
	 */
	private String name = "", amount = "", sex = "", age = "", height = "", province = "", city0 = "", town = "",
			certno = "", address = "", features = "", thing = "", fileName = "";
	/**
	 * The record key taken from the intent extras and passed to the record, picture and update
	 * calls.
	 */
	String id, userid, atts;
	WheelA wheelA;
	WheelW wheelW;
	CustomProgressDialog dialog;
	/**
	 * Runs on the main thread: what 1 fills the form from the record JSON and what 7 shows the
	 * cached pictures, so the worker threads never touch views themselves.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				JSONObject obj = (JSONObject) msg.obj;
				EditText nametx = (EditText) findViewById(R.id.nametx);
				EditText amounttx = (EditText) findViewById(R.id.amounttx);
				EditText cardidtx = (EditText) findViewById(R.id.cardidtx);
				EditText addresstx = (EditText) findViewById(R.id.addresstx);
				EditText thingtx = (EditText) findViewById(R.id.thingtx);
				TextView agetv = (TextView) findViewById(R.id.agetv);
				TextView heighttv = (TextView) findViewById(R.id.heighttv);
				TextView regiontv = (TextView) findViewById(R.id.regiontv);
				RadioButton manrb = (RadioButton) findViewById(R.id.man);
				RadioButton womanrb = (RadioButton) findViewById(R.id.woman);
				// getString throws when a key is absent, which ends filling at that key and leaves
				// every later field as it was.
				try {
					nametx.setText(obj.getString("name").toString());
					amounttx.setText(obj.getString("amount").toString());
					cardidtx.setText(obj.getString("certNo").toString());
					addresstx.setText(obj.getString("address").toString());
					thingtx.setText(obj.getString("thing").toString());
					// Two values 20 and 30 become "20-30", both in the label and in age, the form
					// the submit splits back into age1 and age2.
					agetv.setText(obj.getString("age").toString() + "-" + obj.getString("age2").toString());
					age = obj.getString("age").toString() + "-" + obj.getString("age2").toString();
					heighttv.setText(obj.getString("height").toString() + "-" + obj.getString("height2").toString());
					height = obj.getString("height").toString() + "-" + obj.getString("height2").toString();
					regiontv.setText(obj.getString("province").toString() + " " + obj.getString("city").toString() + " "
							+ obj.getString("town").toString());
					province = obj.getString("province").toString();
					city0 = obj.getString("city").toString();
					town = obj.getString("town").toString();
					// Only a sex value equal to this literal checks the woman button; any other
					// value, empty included, checks the man button.
					if ("女".equals(obj.getString("sex").toString())) {
						womanrb.setChecked(true);
					} else {
						manrb.setChecked(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// getphoto sends this after its fetch whether it succeeded or not, so album may still
			// be null here.
			if (msg.what == 7) {
				try {
					if (msg.obj.toString().equals("View_album")) {
						// Each picture is decoded twice: first with inJustDecodeBounds to read
						// only its size, then at a sample size ImageUtil computes from that size
						// and a 128*128 = 16384 pixel limit.
						if (album.length() > 0) {
							ImageView iv1 = (ImageView) findViewById(R.id.add_pic_button2);
							JSONObject ab = album.getJSONObject(0);
							String fileName = ImageUtil.getCacheDir(PersonalXActivity.this).getCanonicalPath()
									+ "/images/" + ab.getString("pictureId").toString();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(fileName, opts);
							opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1, 128 * 128);
							opts.inJustDecodeBounds = false;
							try {
								Bitmap bmp = BitmapFactory.decodeFile(fileName, opts);
								iv1.setVisibility(View.VISIBLE);
								iv1.setImageBitmap(bmp);
								// "1" marks the slot occupied; onActivityResult looks for "0" to
								// find a free slot.
								iv1.setContentDescription("1");
							} catch (OutOfMemoryError e) {
							}
						}
						if (album.length() > 1) {
							ImageView iv2 = (ImageView) findViewById(R.id.add_pic_button3);
							JSONObject ab = album.getJSONObject(1);
							String fileName = ImageUtil.getCacheDir(PersonalXActivity.this).getCanonicalPath()
									+ "/images/" + ab.getString("pictureId").toString();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(fileName, opts);
							opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1, 128 * 128);
							opts.inJustDecodeBounds = false;
							try {
								Bitmap bmp = BitmapFactory.decodeFile(fileName, opts);
								iv2.setVisibility(View.VISIBLE);
								iv2.setImageBitmap(bmp);
								iv2.setContentDescription("1");
							} catch (OutOfMemoryError e) {
							}
						}
						if (album.length() > 2) {
							ImageView iv3 = (ImageView) findViewById(R.id.add_pic_button4);
							JSONObject ab = album.getJSONObject(2);
							String fileName = ImageUtil.getCacheDir(PersonalXActivity.this).getCanonicalPath()
									+ "/images/" + ab.getString("pictureId").toString();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(fileName, opts);
							opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1, 128 * 128);
							opts.inJustDecodeBounds = false;
							try {
								Bitmap bmp = BitmapFactory.decodeFile(fileName, opts);
								iv3.setVisibility(View.VISIBLE);
								iv3.setImageBitmap(bmp);
								iv3.setContentDescription("1");
							} catch (OutOfMemoryError e) {
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	};
	private ActionSheetDialog.OnSheetItemClickListener selage = new ActionSheetDialog.OnSheetItemClickListener() {
		@Override
		public void onClick(int which, String item, String value) {
			// Shows the chosen value with an age suffix as a short toast.
			Toast.makeText(PersonalXActivity.this, value + "岁",
					Toast.LENGTH_SHORT).show();
		}
	};
	private ActionSheetDialog.OnSheetItemClickListener selheight = new ActionSheetDialog.OnSheetItemClickListener() {
		@Override
		public void onClick(int which, String item, String value) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_release_fragment);
		TextView pub_header_title = (TextView) findViewById(R.id.pub_header_title);
		pub_header_title.setText("个人-发布");
		Bundle mybundle = getIntent().getExtras();
		// getExtras must carry "id"; every remote call in this class uses it.
		id = mybundle.getString("id");
		ImageView add_pic_button = (ImageView) findViewById(R.id.add_pic_button);
		add_pic_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three non-empty ids mean all slots hold a picture, so adding is refused until
				// one is deleted by long press.
				if (!pictureId[0].equals("") && !pictureId[1].equals("") && !pictureId[2].equals("")) {
					showToastInHandler("目前只能上传3张图片，请长按图片先删除其中的图片再操作！");
				} else {
					new ActionSheetDialog(PersonalXActivity.this).builder().setCancelable(true)
							.setCanceledOnTouchOutside(true)
							.addSheetItem("用相机拍图", "", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which, String item, String value) {
									doTakePhoto();
								}
							})
							.addSheetItem("去相册选图", "", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which, String item, String value) {
									doPickPhotoFromGallery();
								}
							}).show();
				}
			}
		});
		View backView = findViewById(R.id.title_back);
		backView.setVisibility(View.VISIBLE);
		ImageView back_bt = (ImageView) findViewById(R.id.title_back);
		back_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Each of the three picture slots opens the delete confirmation on long press.
		ImageView iv = (ImageView) findViewById(R.id.add_pic_button2);
        iv.setOnLongClickListener(new longClickListener());
        ImageView iv4 = (ImageView) findViewById(R.id.add_pic_button3);
        iv4.setOnLongClickListener(new longClickListener());
        ImageView iv5 = (ImageView) findViewById(R.id.add_pic_button4);
        iv5.setOnLongClickListener(new longClickListener());
		Button re_ok_btn = (Button) findViewById(R.id.re_ok_btn);
		re_ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is copied into the fields right before validation, so the queued update
				// sees these values and not later edits.
				TextView tv = (TextView) findViewById(R.id.nametx);
				name = tv.getText().toString();
				TextView tv1 = (TextView) findViewById(R.id.amounttx);
				amount = tv1.getText().toString();
				TextView tv2 = (TextView) findViewById(R.id.cardidtx);
				certno = tv2.getText().toString();
				TextView tv3 = (TextView) findViewById(R.id.addresstx);
				address = tv3.getText().toString();
				TextView tv4 = (TextView) findViewById(R.id.thingtx);
				thing = tv4.getText().toString();
				RadioGroup rg = (RadioGroup) findViewById(R.id.sexselect);
				// Sex is the label of whichever radio button in the group is checked.
				RadioButton rb = (RadioButton) findViewById(rg.getCheckedRadioButtonId());
				sex = rb.getText().toString();
				// The ID number is optional; only a non-empty one is validated, and a non-empty
				// return from IDCardValidate is shown as the error and stops the submit.
				if (!certno.equals("")) {
					TextView et_idCardNum = (TextView) findViewById(R.id.cardidtx);
					String idCardError = "";
					try {
						idCardError = IDCard.IDCardValidate(et_idCardNum.getText().toString().trim());
					} catch (ParseException e) {
						// A ParseException leaves idCardError empty, so the number is treated as
						// valid.
						e.printStackTrace();
					}
					if (!"".equals(idCardError)) {
						showToastInHandler(idCardError);
						return;
					}
				}
				// Amount, then name, then age are required, and only the first empty one is
				// reported; height, region, address and thing may stay empty.
				if (amount.equals("")) {
					showToastInHandler("金额不能为空！");
				} else if (name.equals("")) {
					showToastInHandler("姓名不能为空！");
				} else if (age.equals("")) {
					showToastInHandler("年龄不能为空！");
				} else {
					// The progress dialog is dismissed in every branch of the queued call:
					// success, rejection and exception.
					dialog = new CustomProgressDialog(PersonalXActivity.this, "", R.anim.loading);
					dialog.show();
					Utility.queueExecute(new Callable<Boolean>() {
						public Boolean call() throws Exception {
							try {
								String age1 = "", age2 = "", height1 = "", height2 = "";
								// For age "20-30", age1 is "20" and age2 is "30"; an empty age or
								// height sends two empty strings.
								if (!StringUtil.isNullOrEmpty(age)) {
									age1 = age.substring(0, age.indexOf("-"));
									age2 = age.substring(age.indexOf("-") + 1);
								}
								if (!StringUtil.isNullOrEmpty(height)) {
									height1 = height.substring(0, height.indexOf("-"));
									height2 = height.substring(height.indexOf("-") + 1);
								}
								// The values travel as a positional String array, so adding or
								// moving a field means changing this array in step with
								// updatePersonal; free slots send an empty id.
								InvokeResult ret = Connector.getInstance().remoteInvoke("PersonalService",
										"updatePersonal", new String[] { id, certno, name, amount, sex, age1, age2,
												height1, height2, province, city0, town, address, thing,
												pictureId[0], pictureId[1], pictureId[2] });
								// Success means the result's string form is exactly "true"; any
								// other result shows the busy toast and keeps the activity open.
								if (ret.getResult().toString().equals("true")) {
									showToastInHandler("修改成功！");
									finish();
									dialog.dismiss();
								} else {
									showToastInHandler("网络繁忙，请稍后重试！");
									dialog.dismiss();
								}
							} catch (Exception ex) {
								showToastInHandler("异常，操作失败！");
								dialog.dismiss();
							}
							// Returns true on every path; the outcome is reported only through the
							// toasts.
							return true;
						}
					});
				}
			}
		});
		ImageView delx = (ImageView) findViewById(R.id.delx);
		delx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the footer; a later keyboard-close resize (what 2) shows it again.
				findViewById(R.id.rlfoot).setVisibility(View.GONE);
			}
		});
		// Here what=1 and what=2 hide or show the footer as the soft keyboard opens or closes,
		// what=3 shows the first advertisement, and what=4 frees the view of a failed upload (slot
		// in arg1).
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					// 软键盘弹出
					findViewById(R.id.rlfoot).setVisibility(View.GONE);
				} else if (msg.what == 2) {
					// 软键盘收起
					findViewById(R.id.rlfoot).setVisibility(View.VISIBLE);
				} else if (msg.what == 4 && msg.arg1 >= 0) {
					// The view that showed the picture is free and hidden again.
					View iv = findViewById(new int[] { R.id.add_pic_button2, R.id.add_pic_button3, R.id.add_pic_button4 }[msg.arg1]);
					iv.setContentDescription("0");
					iv.setVisibility(View.GONE);
				}
				// getDownAD sends the array only when it has at least one entry; it is parsed
				// again from its string form.
				if (msg.what == 3) {
					if (msg.obj != null) {
						try {
							JSONArray adarr = new JSONArray(msg.obj.toString());
							if (adarr.length() > 0) {
								JSONObject ad = adarr.getJSONObject(0);
								String picurl = "http://" + ad.getString("picurl");
								final String openurl = ad.getString("url");
								String title = ad.getString("title");
								ImageView down_ad = (ImageView) findViewById(R.id.down_ad);
								down_ad.setVisibility(View.VISIBLE);
								// Loads the ad picture asynchronously with one loader thread and a
								// disk cache of 1024*1024*10 = 10485760 bytes in the app's files
								// directory.
								FinalBitmap finalBitmap = FinalBitmap.create(PersonalXActivity.this);
								finalBitmap.configBitmapLoadThreadSize(1);
								finalBitmap.configDiskCachePath(getApplicationContext().getFilesDir().toString());
								finalBitmap.configDiskCacheSize(1024 * 1024 * 10);
								finalBitmap.display(down_ad, picurl);
								// Tapping the ad opens BaseWebActivity with the link under the
								// "url" extra.
								down_ad.setOnClickListener(new View.OnClickListener() {
									public void onClick(View arg0) {
										Intent i = new Intent();
										i.setClass(PersonalXActivity.this, BaseWebActivity.class);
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
				// A shrinking height is taken as the keyboard opening (what 1) and any other
				// change as closing (what 2); for example 1800 to 1000 sends what 1 and 1000 to
				// 1800 sends what 2.
				Message message = new Message();
				if (h < oldh) {
					message.what = 1;
				} else {
					message.what = 2;
				}
				mHandler.sendMessage(message);
			}
		});
		RelativeLayout select_pro = (RelativeLayout) findViewById(R.id.select_pro);
		select_pro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new picker is built on every click, while cityTxt keeps the text left by the
				// last wheel change.
				View view = regionPicker();
				MyAlertDialog dialog = new MyAlertDialog(PersonalXActivity.this).builder().setTitle("选择地区").setView(view)
						.setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				dialog.setPositiveButton("确定", new View.OnClickListener()

				{
					@Override
					public void onClick(View v) {
						// cityTxt reads "province | city | county"; with the bars and the
						// placeholder entry removed, a toast appears only if any text remains.
						if (cityTxt.replace("|", "").replace("未设定", "").trim().length() > 0) {
							Toast.makeText(getApplicationContext(),
									cityTxt.replace("|", "").replace("未设定", ""),
									Toast.LENGTH_LONG).show();
						}
						TextView regiontv = (TextView) findViewById(R.id.regiontv);
						regiontv.setText(cityTxt.replace("|", "").replace("未设定", ""));
						if (!StringUtil.isNullOrEmpty(cityTxt)) {
							// split takes a regex, so the bar is escaped; "A | B | C" yields "A",
							// "B" and "C" once spaces and the placeholder entry are stripped.
							province = cityTxt.split("\\|")[0].replace("未设定", "").replace(" ", "");
							city0 = cityTxt.split("\\|")[1].replace("未设定", "").replace(" ", "");
							town = cityTxt.split("\\|")[2].replace("未设定", "").replace(" ", "");
						} else {
							province = "";
							city0 = "";
							town = "";
						}
					}
				});
				dialog.show();
			}
		});
		RelativeLayout select_age = (RelativeLayout) findViewById(R.id.select_age);
		select_age.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh WheelA is built on each click, so wheelA always refers to the dialog
				// being shown.
				LayoutInflater inflater = LayoutInflater.from(PersonalXActivity.this);
				View timepickerview = inflater.inflate(R.layout.hawheel, null);
				ScreenInfo screenInfo = new ScreenInfo(PersonalXActivity.this);
				wheelA = new WheelA(timepickerview);
				wheelA.screenheight = screenInfo.getHeight();
				wheelA.initDateTimePicker(0, 0, 0);
				MyAlertDialog dialog = new MyAlertDialog(PersonalXActivity.this).builder().setTitle("选择年龄")
						.setView(timepickerview).setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				dialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(getApplicationContext(), wheelA.getTime(), Toast.LENGTH_LONG).show();
						// age takes whatever string WheelA returns, and the submit later splits it
						// at the first '-'.
						age = wheelA.getTime();
						TextView tv = (TextView) findViewById(R.id.agetv);
						tv.setText(age);
					}
				});
				dialog.show();
			}
		});
		RelativeLayout select_height = (RelativeLayout) findViewById(R.id.select_height);
		select_height.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(PersonalXActivity.this);
				View timepickerview = inflater.inflate(R.layout.hawheel, null);
				ScreenInfo screenInfo = new ScreenInfo(PersonalXActivity.this);
				wheelW = new WheelW(timepickerview);
				wheelW.screenheight = screenInfo.getHeight();
				wheelW.initDateTimePicker(0, 0, 0);
				MyAlertDialog dialog = new MyAlertDialog(PersonalXActivity.this).builder().setTitle("选择身高")
						.setView(timepickerview).setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				dialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(getApplicationContext(), wheelW.getTime(), Toast.LENGTH_LONG).show();
						// height takes whatever string WheelW returns, and the submit later splits
						// it at the first '-'.
						height = wheelW.getTime();
						TextView tv = (TextView) findViewById(R.id.heighttv);
						tv.setText(height);
					}
				});
				dialog.show();
			}
		});
		// The threads start last, after both handlers and every view exist, because their messages
		// go to handler and mHandler.
		new WorkThread().start();
		new getphoto().start();
		new getDownAD().start();
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			Intent intent = new Intent();
			switch (v.getId()) {
			}
		}
	};

	/**
	 * Builds three linked wheels over AddressData, with the province index i, city index j and
	 * county index k reading PROVINCES[i], CITIES[i][j] and COUNTIES[i][j][k]. Moving the province
	 * reloads cities and counties, moving the city reloads counties, and every change rebuilds
	 * cityTxt.
	 */
	private View regionPicker() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.wheelcity_cities_layout, null);
		WheelView country = (WheelView) contentView.findViewById(R.id.wheelcity_country);
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryAdapter(this));
		final String cities[][] = AddressData.CITIES;
		final String ccities[][][] = AddressData.COUNTIES;
		final WheelView city = (WheelView) contentView.findViewById(R.id.wheelcity_city);
		city.setVisibleItems(0);
		final WheelView ccity = (WheelView) contentView.findViewById(R.id.wheelcity_ccity);
		ccity.setVisibleItems(0);// 设置显示行数
		country.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities(city, cities, newValue);
				// The city wheel's listener rebuilds the counties only when the city changes, so
				// they are rebuilt here too (the city may already sit at its first entry).
				updatecCities(ccity, ccities, newValue, city.getCurrentItem());
				// With province index 2, city 0 and county 0 this gives PROVINCES[2] + " | " +
				// CITIES[2][0] + " | " + COUNTIES[2][0][0].
				cityTxt = AddressData.PROVINCES[country.getCurrentItem()] + " | "
						+ AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()] + " | "
						+ AddressData.COUNTIES[country.getCurrentItem()][city.getCurrentItem()][ccity
								.getCurrentItem()];
			}
		});
		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updatecCities(ccity, ccities, country.getCurrentItem(), newValue);
				cityTxt = AddressData.PROVINCES[country.getCurrentItem()] + " | "
						+ AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()] + " | "
						+ AddressData.COUNTIES[country.getCurrentItem()][city.getCurrentItem()][ccity
								.getCurrentItem()];
			}
		});
		ccity.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				cityTxt = AddressData.PROVINCES[country.getCurrentItem()] + " | "
						+ AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()] + " | "
						+ AddressData.COUNTIES[country.getCurrentItem()][city.getCurrentItem()][ccity
								.getCurrentItem()];
			}
		});
		// All three wheels start at their second entry.
		country.setCurrentItem(1);
		city.setCurrentItem(1);
		ccity.setCurrentItem(1);
		return contentView;
	}

	/**
	 * Server ids of the three picture slots, with "" marking an empty slot. getphoto, the upload
	 * callback and the delete dialog write it; the add button and the submit read it.
	 */
	private String[] pictureId = { "", "", "" };
	/**
	 * The region text built by the wheel listeners and read when the region dialog is confirmed.
	 */
	private String cityTxt;

	/**
	 * Replaces the city wheel's adapter with the cities of province index at text size 18 and
	 * moves the wheel back to its first city.
	 */
	private void updateCities(WheelView city, String cities[][], int index) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(PersonalXActivity.this, cities[index]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
	}

	/**
	 * Replaces the county wheel's adapter with the counties of province index and city index2,
	 * then moves it back to its first entry.
	 */
	private void updatecCities(WheelView city, String ccities[][][], int index, int index2) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(PersonalXActivity.this,
				ccities[index][index2]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
	}

	/**
	 * Feeds the province wheel from AddressData.PROVINCES, drawing each row with the
	 * wheelcity_country_layout row and its name text view.
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		private String countries[] = AddressData.PROVINCES;

		protected CountryAdapter(Context context) {
			super(context, R.layout.wheelcity_country_layout, NO_RESOURCE);
			setItemTextResource(R.id.wheelcity_country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return countries.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return countries[index];
		}
	}

	/**
	 * Gives this thread a Looper and loops until the queued callable calls quit, so the thread
	 * stays alive until the picture fetch ends.
	 */
	private class getphoto extends Thread {
		public void run() {
			Looper.prepare();
			final Looper looper = Looper.myLooper();
			Utility.queueExecute(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					try {
						// Only the first three records are used; each is downloaded into the cache
						// under its pictureId, where the what 7 branch looks for it.
						InvokeResult ret = Connector.getInstance().remoteInvoke("PicService", "getByObjectID",
								new String[] { id });
						if (ret != null && ret.isSucceed()) {
							album = (JSONArray) ret.getResult();
							if (album.length() > 0) {
								JSONObject ab = album.getJSONObject(0);
								ImageUtil.downloadImageToCache(PersonalXActivity.this, ab.getString("pictureId").toString());
								String str = ab.getString("pictureId").toString();
								picturename.add(str);
								pictureId[0] = str;
							}
							if (album.length() > 1) {
								JSONObject ab = album.getJSONObject(1);
								ImageUtil.downloadImageToCache(PersonalXActivity.this, ab.getString("pictureId").toString());
								String str = ab.getString("pictureId").toString();
								picturename.add(str);
								pictureId[1] = str;
							}
							if (album.length() > 2) {
								JSONObject ab = album.getJSONObject(2);
								ImageUtil.downloadImageToCache(PersonalXActivity.this, ab.getString("pictureId").toString());
								String str = ab.getString("pictureId").toString();
								picturename.add(str);
								pictureId[2] = str;
							}
						}
					} catch (Exception e) {
					}
					// what 7 is sent even when the call failed, so the display step always runs.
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
	 * Same Looper pattern as getphoto: asks AdService.getHomeAD for the advertisement and posts
	 * what 3 to mHandler only for a non-empty array.
	 */
	private class getDownAD extends Thread {
		public void run() {
			Looper.prepare();
			final Looper looper = Looper.myLooper();
			Utility.queueExecute(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					try {
						InvokeResult ret = Connector.getInstance().remoteInvoke("AdService", "getHomeAD",
								new String[] { "2" });
						if (ret != null && ret.isSucceed()) {
							JSONArray adarr = new JSONArray(ret.getResult().toString());
							if (adarr.length() > 0) {
								Message message = new Message();
								message.obj = adarr;
								message.what = 3;
								mHandler.sendMessage(message);
							}
						}
					} catch (Exception e) {
					}
					looper.quit();
					return false;
				}
			});
			Looper.loop();
		}
	}

	/**
	 * Queues the record fetch and posts the JSONObject to handler as what 1; a call that returns
	 * but reports failure shows a busy toast instead.
	 */
	private class WorkThread extends Thread {
		public void run() {
			Utility.queueExecute(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					try {
						InvokeResult ret = Connector.getInstance().remoteInvoke("PersonalService", "getId",
								new String[] { id });
						if (ret != null && !ret.isSucceed()) {
							if (dialog != null) dialog.dismiss();
							showToastInHandler("系统繁忙，稍后重试！");
						} else {
							JSONObject record = (JSONObject) ret.getResult();
							Message message = new Message();
							message.obj = record;
							message.what = 1;
							handler.sendMessage(message);
						}
						// addRead is called after either branch, with the record id and a fixed
						// tag; its result is not used.
						ret = Connector.getInstance().remoteInvoke("AdService", "addRead",
								new String[] { id, "personarrears" });
					} catch (Exception e) {
						if (dialog != null) dialog.dismiss();
						showAlert(e);
					}
					return false;
				}
			});
		}
	}

	/**
	 * Uses the external cache when external storage is mounted or not removable, otherwise the
	 * internal cache; onActivityResult builds the upload file path under it.
	 */
	public static File getCacheDir(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable() ? context.getExternalCacheDir() : context.getCacheDir();
	}

	/**
	 * Creates the camera directory, names the file from the current time and asks the camera to
	 * write to it; an absent camera app only shows a toast.
	 */
	protected void doTakePhoto() {
		try {
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "未发现文件", Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// The pattern yyyyMMdd_HHmmss gives one name per second, so two shots in the same second
		// get the same file name.
		return dateFormat.format(date) + ".jpg";
	}

	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "未发现文件", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks for any image with crop extras and a fixed output file, the same temp file the crop
	 * intent writes, which onActivityResult reads back by path.
	 */
	public static Intent getPhotoPickIntent() {
		String IMAGE_FILE_LOCATION = "file:///sdcard/albumtemp.jpg";// temp
																			// file
		Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("output", imageUri);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// A camera result goes to the cropper first; the cropped picture then comes back under
		// PHOTO_PICKED_WITH_DATA, so every picture passes through the temp file.
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			if (resultCode == RESULT_OK) {
				doCropPhoto(mCurrentPhotoFile);
			}
			break;
		case PHOTO_PICKED_WITH_DATA:
			if (resultCode == RESULT_OK) {
				final String myJpgPath = "/sdcard/albumtemp.jpg";
				{
					// inSampleSize 2 halves width and height, so a 1000x800 image decodes as
					// 500x400 for the preview.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2; // 宽高缩为原来的二分之一
					Bitmap bm = BitmapFactory.decodeFile(myJpgPath, options);
					// Slots are tried in order add_pic_button2, 3, then 4, and the picture goes to
					// the first one still marked "0".
					ImageView iv = (ImageView) findViewById(R.id.add_pic_button2);
					if (iv.getContentDescription().toString().equals("0")) {
						iv.setImageBitmap(bm);
						iv.setVisibility(View.VISIBLE);
						iv.setContentDescription("1");
					} else {
						ImageView iv4 = (ImageView) findViewById(R.id.add_pic_button3);
						if (iv4.getContentDescription().toString().equals("0")) {
							iv4.setImageBitmap(bm);
							iv4.setVisibility(View.VISIBLE);
							iv4.setContentDescription("1");
						} else {
							ImageView iv5 = (ImageView) findViewById(R.id.add_pic_button4);
							if (iv5.getContentDescription().toString().equals("0")) {
								iv5.setImageBitmap(bm);
								iv5.setVisibility(View.VISIBLE);
								iv5.setContentDescription("1");
							}
						}
					}
				}
				String myJpgPath1 = "/sdcard/albumtemp.jpg";
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				// The temp file is loaded again through ImageUtil.getimage for the upload copy,
				// separately from the preview bitmap.
				Bitmap bitmap = ImageUtil.getimage(myJpgPath1);
				try {
					File rootDir = getCacheDir(PersonalXActivity.this);
					// The copy is named by the current millisecond under images/ in the chosen
					// cache directory.
					String PHOTO_PATH = rootDir.getCanonicalPath() + "/images/" + System.currentTimeMillis() + ".jpg";
					fileName = PHOTO_PATH;
					File f = new File(PHOTO_PATH);
					// The images directory is created before the stream is opened on a file inside
					// it.
					if (f == null || !f.exists()) {
						// 确定存放地址
						f.getParentFile().mkdirs();
					}
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(PHOTO_PATH);
						if (fos != null) {
							// JPEG quality 50 keeps the uploaded file small.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							fos.flush();
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (!fileName.equals("")) {
					Utility.queueExecute(new Callable<Boolean>() {
						public Boolean call() throws Exception {
							// The file is posted raw as the request body to the server's
							// PictureServlet upload endpoint.
							String url = Connector.getInstance().getUrl() + "/PictureServlet?type=upload";
							HttpPost post = new HttpPost(url);
							File file = new File(fileName);
							FileEntity entity = new FileEntity(file, "binary/octet-stream");
							post.setEntity(entity);
							try {
								HttpResponse hr = Connector.getInstance().execute(post);
								// The new id comes from a single read of at most 32 bytes, and the
								// whole 32-byte buffer becomes the string.
								byte[] bytes = new byte[32];
								hr.getEntity().getContent().read(bytes, 0, 32);
								// The id fills the first empty entry, in the same 0, 1, 2 order
								// that the slot views are tried.
								if (pictureId[0].equals(""))
								{
									pictureId[0] = new String(bytes);
								}
								else if (pictureId[1].equals("")) {
									pictureId[1] = new String(bytes);
								}
								else if (pictureId[2].equals("")) {
									pictureId[2] = new String(bytes);
								}
								// Cleared only on success.
								fileName = "";
								return true;
							} catch (IOException e) {
								e.printStackTrace();
								// The picture went to the view of the first free slot, the one this
								// id would have filled.
								mHandler.sendMessage(mHandler.obtainMessage(4, Arrays.asList(pictureId).indexOf(""), 0));
								showToastInHandler("图片上传失败，请重新添加！");
							}
							return false;
						}
					});
				}
			}
			break;
		default:
			break;
		}
	};

	/**
	 * Sends the camera file to the system crop action; its result comes back under
	 * PHOTO_PICKED_WITH_DATA, and any failure only shows a toast.
	 */
	protected void doCropPhoto(File f) {
		try {
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "未发现文件", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Crops the given picture and writes the result to the same fixed temp file that the gallery
	 * intent uses.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		String IMAGE_FILE_LOCATION = "file:///sdcard/albumtemp.jpg";// temp
																			// file
		Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("output", imageUri);
		return intent;
	}

	/**
	 * View id of the slot long-pressed most recently; the confirm button reads it when tapped.
	 */
	private int deleteImageId;

	/**
	 * On confirm, resets the pressed slot to the placeholder drawable, marks it "0" so the next
	 * picture can use it, and clears the matching pictureId entry. The view stays visible, unlike
	 * the failed-upload path, which hides it.
	 */
	class longClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View arg0) {
			deleteImageId = arg0.getId();
			AlertDialog.Builder normalDia = new AlertDialog.Builder(PersonalXActivity.this);
			normalDia.setTitle("删除提示");
			normalDia.setMessage("确认删除图片？");
			normalDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ImageView iv = (ImageView) findViewById(deleteImageId);
					iv.setImageResource(R.drawable.u65);
					iv.setContentDescription("0");
					switch (deleteImageId) {
					case R.id.add_pic_button2:
						pictureId[0] = "";
						break;
					case R.id.add_pic_button3:
						pictureId[1] = "";
						break;
					case R.id.add_pic_button4:
						pictureId[2] = "";
						break;
					}
				}
			});
			normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog alertDialog = normalDia.create();
			alertDialog.show();
			// The window's layout params are set to 500 by 300 pixels after show().
			WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
			lp.width = 500; // 宽度
			lp.height = 300; // 高度
			alertDialog.getWindow().setAttributes(lp);
			// Returning true consumes the long press.
			return true;
		}
	}

}
