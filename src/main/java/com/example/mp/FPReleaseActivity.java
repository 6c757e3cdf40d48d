/*
 * A release form that collects a person's details, attaches up to five photos and submits
 * everything through the remote call "FPService"/"addFP". Wheel-picker dialogs fill the age,
 * height, date, region and blood-type fields. Age and height are held as "low-high" strings and
 * split when the form is submitted. A chosen photo is cropped to a temporary JPEG under /sdcard
 * and shown in the first free thumbnail. It is then recompressed into the cache directory and
 * uploaded on a background queue, and the returned id goes into pictureId. A background thread
 * fetches an ad, and the main-thread Handler shows it and toggles the footer on layout resizes.
 */
package com.example.mp;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mp.iosdialog.AbstractWheelTextAdapter;
import cn.com.mp.iosdialog.ActionSheetDialog;
import cn.com.mp.iosdialog.ActionSheetDialog.OnSheetItemClickListener;
import cn.com.mp.iosdialog.ActionSheetDialog.SheetItemColor;
import cn.com.mp.iosdialog.AddressData;
import cn.com.mp.iosdialog.ArrayWheelAdapter;
import cn.com.mp.iosdialog.MyAlertDialog;
import cn.com.mp.iosdialog.OnWheelChangedListener;
import cn.com.mp.iosdialog.WheelView;
import cn.com.mp.iosdialog.date.ScreenInfo;
import cn.com.mp.iosdialog.date.WheelA1;
import cn.com.mp.iosdialog.date.WheelB;
import cn.com.mp.iosdialog.date.WheelMain;
import cn.com.mp.iosdialog.date.WheelW1;
import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.InvokeResult;
import cn.com.mp.rmi.Utility;
import cn.com.mp.util.BaseActivity;
import cn.com.mp.util.CustomProgressDialog;
import cn.com.mp.util.IDCard;
import cn.com.mp.util.ImageUtil;
import cn.com.mp.util.MyRelativeLayout;
import cn.com.mp.util.PubData;
import cn.com.mp.util.SelectPicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.Callable;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FPReleaseActivity extends BaseActivity {

	/**
	 * Request code for the camera intent; onActivityResult matches it and passes the shot on to
	 * cropping.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Request code shared by gallery picks and by the crop started from doCropPhoto, so both kinds
	 * of photo end in the same branch of onActivityResult.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;

	/**
	 * Target directory for camera shots; doTakePhoto creates it before each capture.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Set in doTakePhoto and read when the camera result arrives, so the same file is handed to
	 * the crop step.
	 */
	private File mCurrentPhotoFile;

	private String name = "";
	private String weixin = "";
	private String blood = "";
	private String sex = "";
	/**
	 * Filled only by the age picker dialog, never read back from a TextView; submit expects the
	 * "low-high" form and splits it at the first '-'.
	 */
	private String missingAge = "";
	/**
	 * Filled only by the height picker dialog, in the same "low-high" form that submit splits.
	 */
	private String missingHeight = "";
	private String birthDate = "";
	private String missingDate = "";
	private String certno = "";
	private String missingAddress = "";
	private String features = "";
	private String thing = "";
	private String houseRegister = "";
	/**
	 * Path of the recompressed upload copy, set in onActivityResult; an empty value means there is
	 * nothing to upload.
	 */
	private String fileName = "";
	/**
	 * Five upload ids, where "" marks a free slot; entry i is cleared by a long press on thumbnail
	 * add_pic_button(i+2), and all five go to addFP as its last arguments, empty ones included.
	 */
	private String pictureId[] = { "", "", "", "", "" };
	SelectPicPopupWindow menuWindow;

	CustomProgressDialog dialog;
	WheelMain wheelMain;
	WheelA1 wheelA1;
	WheelB wheelB;
	WheelW1 wheelW1;
	RadioButton tab_rb_a;
	RadioButton tab_rb_b;
	/**
	 * Static, because the static intent builders set it to a fresh UUID; onActivityResult rebuilds
	 * /sdcard/<temppicname>.jpg from it, so only the most recently built intent's file can be read
	 * back.
	 */
	private static String temppicname = "";
	/**
	 * Holds the id of the long-pressed thumbnail, because the delete confirmation runs later in a
	 * dialog callback that has no view argument.
	 */
	private int deleteImageId;

	/**
	 * Created in onCreate; message what 1 hides the footer, 2 shows it, 3 carries the ad JSON
	 * array from getDownAD.
	 */
	private Handler mHandler;

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {

			default:
				break;
			}

		}
	};

	/**
	 * Wires every view listener, builds mHandler, and only then starts the ad thread, so any
	 * message that thread posts finds a handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fp_release);

		TextView textView = (TextView) findViewById(R.id.pub_header_title);
		textView.setText("寻人-发布");

		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		ImageView back_bt = (ImageView) findViewById(R.id.title_back);
		back_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView add_pic_button = (ImageView) findViewById(R.id.add_pic_button);
		add_pic_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The five-picture limit is judged from pictureId, which fills only after an
				// upload returns, not from the thumbnails' content descriptions.
				if (!pictureId[0].equals("") && !pictureId[1].equals("")
						&& !pictureId[2].equals("") && !pictureId[3].equals("")
						&& !pictureId[4].equals("")) {
					showToastInHandler("目前只能上传5张图片，请长按图片先删除其中的图片再操作！");
				} else {
					new ActionSheetDialog(FPReleaseActivity.this).builder()
							.setCancelable(true).setCanceledOnTouchOutside(true)
							.addSheetItem("用相机拍图", "",
									SheetItemColor.Blue,
									new OnSheetItemClickListener() {
										@Override
										public void onClick(int which, String key, String value) {
											doTakePhoto();
										}
									})
							.addSheetItem("去相册选图", "",
									SheetItemColor.Blue,
									new OnSheetItemClickListener() {
										@Override
										public void onClick(int which, String key, String value) {
											doPickPhotoFromGallery();
										}
									}).show();
				}

			}
		});

		// Each of the five thumbnails shares the same long-press delete behaviour, which is keyed
		// by view id.
		ImageView iv = (ImageView) findViewById(R.id.add_pic_button2);
		iv.setOnLongClickListener(new longClickListener());
		ImageView iv1 = (ImageView) findViewById(R.id.add_pic_button3);
		iv1.setOnLongClickListener(new longClickListener());
		ImageView iv2 = (ImageView) findViewById(R.id.add_pic_button4);
		iv2.setOnLongClickListener(new longClickListener());
		ImageView iv3 = (ImageView) findViewById(R.id.add_pic_button5);
		iv3.setOnLongClickListener(new longClickListener());
		ImageView iv4 = (ImageView) findViewById(R.id.add_pic_button6);
		iv4.setOnLongClickListener(new longClickListener());

		Button re_ok_btn = (Button) findViewById(R.id.re_ok_btn);
		re_ok_btn.setOnClickListener(new OnClickListener() {

			// Copies the text fields into the member strings, then checks them in order: name,
			// birth date, missing date, age, height. The ID number is validated only when it is
			// non-empty, and the address is required on both branches. The first failing check
			// shows its toast and stops.
			public void onClick(final View arg0) {
				TextView tv = (TextView) findViewById(R.id.nametx);
				name = tv.getText().toString();
				TextView tv1 = (TextView) findViewById(R.id.weixintx);
				weixin = tv1.getText().toString();
				TextView tv2 = (TextView) findViewById(R.id.bloodtx);
				blood = tv2.getText().toString();
				TextView tv3 = (TextView) findViewById(R.id.cardidtx);
				certno = tv3.getText().toString();
				TextView tv4 = (TextView) findViewById(R.id.birthdaytx);
				birthDate = tv4.getText().toString();
				TextView tv5 = (TextView) findViewById(R.id.messdatetx);
				missingDate = tv5.getText().toString();
				TextView tv6 = (TextView) findViewById(R.id.addresstx);
				missingAddress = tv6.getText().toString();
				TextView tv7 = (TextView) findViewById(R.id.featurestx);
				features = tv7.getText().toString();
				TextView tv8 = (TextView) findViewById(R.id.thingtx);
				thing = tv8.getText().toString();
				TextView tv9 = (TextView) findViewById(R.id.houseregister);
				houseRegister = tv9.getText().toString();

				// Sex is taken from the label of whichever radio button in the group is checked.
				RadioGroup rg = (RadioGroup) findViewById(R.id.sexselect);
				RadioButton rb = (RadioButton) findViewById(rg
						.getCheckedRadioButtonId());
				sex = rb.getText().toString();

				if (name.equals("")) {
					showToastInHandler("姓名不能为空！");
				} else if (birthDate.equals("")) {
					showToastInHandler("出生日期不能为空！");
				} else if (missingDate.equals("")) {
					showToastInHandler("失踪日期不能为空！");
				} else if (missingAge.equals("")) {
					showToastInHandler("失踪时年龄不能为空！");
				} else if (missingHeight.equals("")) {
					showToastInHandler("失踪时身高不能为空！");
				} else if (!certno.equals("")) {
					TextView cardidtx = (TextView) findViewById(R.id.cardidtx);
					String idCardError = "";
					try {
						idCardError = IDCard.IDCardValidate(cardidtx.getText()
								.toString().trim());
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					if (!"".equals(idCardError)) {
						showToastInHandler(idCardError);
					} else {
						if (missingAddress.equals("")) {
							showToastInHandler("失踪地址不能为空！");
						} else {
							// The progress dialog is shown before queueing, and every path through
							// the callable dismisses it.
							dialog = new CustomProgressDialog(
									FPReleaseActivity.this, "", R.anim.loading);
							dialog.show();
							Utility.queueExecute(new Callable<Boolean>() {
								public Boolean call() throws Exception {
									try {
										// Splits at the first '-': "20-30" gives age1 "20" and
										// age2 "30". A value with no '-' makes indexOf return -1,
										// and substring then throws, which ends in the
										// busy-network toast below.
										String age1 = missingAge
												.substring(
														0,
														missingAge
																.indexOf("-"));
										String age2 = missingAge
												.substring(missingAge
														.indexOf("-") + 1);
										String height1 = missingHeight
												.substring(
														0,
														missingHeight
																.indexOf("-"));
										String height2 = missingHeight
												.substring(missingHeight
														.indexOf("-") + 1);
										// Positional arguments: user id, certno, name, weixin,
										// houseRegister, sex, blood, birthDate, the two age
										// bounds, the two height bounds, missingDate,
										// missingAddress, features, thing, then the five picture
										// ids.
										InvokeResult ret = Connector
												.getInstance()
												.remoteInvoke(
														"FPService",
														"addFP",
														new String[] {
																PubData.userid,
																certno,
																name,
																weixin,
																houseRegister,
																sex,
																blood,
																birthDate,
																age1,
																age2,
																height1,
																height2,
																missingDate,
																missingAddress,
																features,
																thing,
																pictureId[0],
																pictureId[1],
																pictureId[2],
																pictureId[3],
																pictureId[4] });
										// A non-empty result is read as "number:id". For "123:abc"
										// the toast shows 123 and FPShowInfoActivity gets id
										// "abc". A result with no ':' makes [1] throw, which is
										// caught as the generic failure below.
										if (!ret.getResult().toString()
												.equals("")) {
											showToastInHandler("发布成功！编号：！"
													+ ret.getResult().toString()
															.split(":")[0]);
											Intent intent = new Intent();
											intent.setClass(
													FPReleaseActivity.this,
													FPShowInfoActivity.class);
											intent.putExtra("id", ret
													.getResult().toString()
													.split(":")[1]);
											// The result code 2 and this intent are set before
											// finish(), so the caller of this screen receives
											// them.
											setResult(2, intent);

											startActivityForResult(intent, 0);
											finish();
											dialog.dismiss();
										} else {
											showToastInHandler("异常，操作失败！");
											dialog.dismiss();
										}
									} catch (Exception e) {
										showToastInHandler("网络繁忙，请稍后重试！");
										dialog.dismiss();
									}
									// Returns true whatever happened; success and failure are
									// reported only through toasts.
									return true;
								}
							});
						}
					}
				} else {
					// Branch for an empty ID number. It skips IDCard validation but otherwise
					// submits exactly as the branch above, with the same argument order and result
					// handling.
					if (missingAddress.equals("")) {
						showToastInHandler("失踪地址不能为空！");
					} else {
						dialog = new CustomProgressDialog(
								FPReleaseActivity.this, "", R.anim.loading);
						dialog.show();
						Utility.queueExecute(new Callable<Boolean>() {
							public Boolean call() throws Exception {
								try {
									// Same "low-high" split as above; input without '-' throws and
									// is reported as a busy network.
									String age1 = missingAge.substring(0,
											missingAge.indexOf("-"));
									String age2 = missingAge
											.substring(missingAge
													.indexOf("-") + 1);
									String height1 = missingHeight.substring(0,
											missingHeight.indexOf("-"));
									String height2 = missingHeight
											.substring(missingHeight
													.indexOf("-") + 1);
									InvokeResult ret = Connector
											.getInstance()
											.remoteInvoke(
													"FPService",
													"addFP",
													new String[] {
															PubData.userid,
															certno,
															name,
															weixin,
															houseRegister,
															sex,
															blood,
															birthDate, age1,
															age2, height1,
															height2,
															missingDate,
															missingAddress,
															features, thing,
															pictureId[0],
															pictureId[1],
															pictureId[2],
															pictureId[3],
															pictureId[4] });
									// Same "number:id" reading of the result as the ID-number
									// branch.
									if (!ret.getResult().toString().equals("")) {
										showToastInHandler("发布成功！编号：！"
												+ ret.getResult().toString()
														.split(":")[0]);
										Intent intent = new Intent();
										intent.setClass(FPReleaseActivity.this,
												FPShowInfoActivity.class);
										intent.putExtra("id", ret.getResult()
												.toString().split(":")[1]);
										setResult(2, intent);

										startActivityForResult(intent, 0);
										finish();
										dialog.dismiss();

									} else {
										showToastInHandler("异常，操作失败！");
										dialog.dismiss();
									}
								} catch (Exception e) {
									showToastInHandler("网络繁忙，请稍后重试！");
									dialog.dismiss();
								}
								return true;
							}
						});
					}
				}
			}
		});

		// The close icon hides the footer directly, without going through mHandler.
		ImageView delx = (ImageView) findViewById(R.id.delx);
		delx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.rlfoot).setVisibility(View.GONE);

			}
		});

		// Built with no explicit Looper inside onCreate, so it binds to the main thread; view
		// changes posted from the resize listener and the ad thread therefore run on the UI
		// thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 1) {
					findViewById(R.id.rlfoot).setVisibility(View.GONE);
				} else if (msg.what == 2) {
					findViewById(R.id.rlfoot).setVisibility(View.VISIBLE);
				} else if (msg.what == 3) {
					if (msg.obj != null) {
						JSONArray adarr = null;
						try {
							// getDownAD posts a JSONArray, and its toString() is parsed here
							// again. A parse failure drops the message.
							adarr = new JSONArray(msg.obj.toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
							return;
						}
						if (adarr.length() > 0) {
							try {
								JSONObject ad = adarr.getJSONObject(0);
								String picurl = "http://"
										+ ad.getString("picurl");
								final String openurl = ad.getString("url");
								String linktitle = ad.getString("title");
								ImageView down_ad = (ImageView) findViewById(R.id.down_ad);
								down_ad.setVisibility(View.VISIBLE);
								// FinalBitmap is set up with one loader thread and a 10 MB disk
								// cache under the app's internal files directory before the image
								// is loaded into down_ad.
								FinalBitmap finalBitmap = FinalBitmap
										.create(FPReleaseActivity.this);

								finalBitmap.configBitmapLoadThreadSize(1);
								finalBitmap
										.configDiskCachePath(getApplicationContext()
												.getFilesDir().toString());
								finalBitmap
										.configDiskCacheSize(10 * 1024 * 1024); // 缓存10M

								finalBitmap.display(down_ad, picurl);

								down_ad.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent i = new Intent();
										i.setClass(FPReleaseActivity.this,BaseWebActivity.class);
										i.putExtra("url", "http://" + openurl);
										startActivity(i);
									}
								});

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}
				}
			}
		};

		// A height smaller than the previous one posts what 1 to hide the footer; an equal or
		// larger height posts what 2 to show it.
		MyRelativeLayout layout = (MyRelativeLayout) this
				.findViewById(R.id.rerl);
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

		// Height picker: WheelW1 is initialized with today's year, month and day. On confirm its
		// getTime() text becomes missingHeight and is shown in heighttx.
		RelativeLayout fpheight = (RelativeLayout) findViewById(R.id.fpheight);
		fpheight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				LayoutInflater inflater = LayoutInflater
						.from(FPReleaseActivity.this);
				final View timepickerview1 = inflater.inflate(
						R.layout.hawheel, null);
				ScreenInfo screenInfo1 = new ScreenInfo(FPReleaseActivity.this);
				wheelW1 = new WheelW1(timepickerview1);
				wheelW1.screenheight = screenInfo1.getHeight();
				Calendar calendar1 = Calendar.getInstance();
				int year1 = calendar1.get(Calendar.YEAR);
				int month1 = calendar1.get(Calendar.MONTH);
				int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
				wheelW1.initDateTimePicker(year1, month1, day1);
				MyAlertDialog dialog = new MyAlertDialog(FPReleaseActivity.this)
						.builder().setTitle("选择身高").setView(timepickerview1)
						.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				dialog.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only this confirm button sets missingHeight; cancelling leaves any
						// earlier value in place.
						missingHeight = wheelW1.getTime();
						Toast.makeText(getApplicationContext(),
								wheelW1.getTime(), Toast.LENGTH_LONG).show();
						TextView fpheighttx = (TextView) findViewById(R.id.heighttx);
						fpheighttx.setText(missingHeight);
					}
				});
				dialog.show();
			}
		});

		// Region picker: on confirm, the " | "-joined cityTxt has every '|' and "未设定" removed
		// before it is written to houseregister. For "A | B | C" that gives "A  B  C", with the
		// spaces kept.
		RelativeLayout select_pro = (RelativeLayout) findViewById(R.id.select_pro);
		select_pro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = regionPicker();
				MyAlertDialog dialog1 = new MyAlertDialog(FPReleaseActivity.this)
						.builder().setTitle("选择地区").setView(view)
						.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				dialog1.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The toast appears only when something other than spaces remains after
						// the removal. The TextView below is set either way.
						if (cityTxt.replace("|", "").replace("未设定", "").trim()
								.length() > 0) {
							Toast.makeText(
									getApplicationContext(),
									cityTxt.replace("|", "").replace("未设定",
											""), Toast.LENGTH_LONG).show();

						}
						TextView houseregister = (TextView) findViewById(R.id.houseregister);
						houseregister.setText(cityTxt.replace("|", "").replace(
								"未设定", ""));
					}
				});
				dialog1.show();
			}
		});

		// Birth-date picker, starting at today's date; the chosen text goes only into birthdaytx,
		// and submit reads it back from there.
		RelativeLayout select_birthday = (RelativeLayout) findViewById(R.id.select_birthday);
		select_birthday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater
						.from(FPReleaseActivity.this);
				final View timepickerview1 = inflater.inflate(
						R.layout.timepicker, null);
				ScreenInfo screenInfo1 = new ScreenInfo(FPReleaseActivity.this);
				wheelMain = new WheelMain(timepickerview1);
				wheelMain.screenheight = screenInfo1.getHeight();
				Calendar calendar1 = Calendar.getInstance();
				int year1 = calendar1.get(Calendar.YEAR);
				int month1 = calendar1.get(Calendar.MONTH);
				int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
				wheelMain.initDateTimePicker(year1, month1, day1);
				MyAlertDialog dialog = new MyAlertDialog(FPReleaseActivity.this)
						.builder().setTitle("选择出生日期")
						.setView(timepickerview1)
						.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				dialog.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(getApplicationContext(),
								wheelMain.getTime(), Toast.LENGTH_LONG).show();
						TextView birthdaytx = (TextView) findViewById(R.id.birthdaytx);
						birthdaytx.setText(wheelMain.getTime());
					}
				});
				dialog.show();
			}
		});

		// Missing-date picker. It shares the wheelMain field with the birth-date dialog, and each
		// dialog replaces it when it opens. The result goes to messdatetx.
		RelativeLayout messdate = (RelativeLayout) findViewById(R.id.messdate);
		messdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater
						.from(FPReleaseActivity.this);
				final View timepickerview1 = inflater.inflate(
						R.layout.timepicker, null);
				ScreenInfo screenInfo1 = new ScreenInfo(FPReleaseActivity.this);
				wheelMain = new WheelMain(timepickerview1);
				wheelMain.screenheight = screenInfo1.getHeight();
				Calendar calendar1 = Calendar.getInstance();
				int year1 = calendar1.get(Calendar.YEAR);
				int month1 = calendar1.get(Calendar.MONTH);
				int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
				wheelMain.initDateTimePicker(year1, month1, day1);
				MyAlertDialog dialog = new MyAlertDialog(FPReleaseActivity.this)
						.builder().setTitle("选择失踪日期")
						.setView(timepickerview1)
						.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				dialog.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(getApplicationContext(),
								wheelMain.getTime(), Toast.LENGTH_LONG).show();
						TextView messdatetx = (TextView) findViewById(R.id.messdatetx);
						messdatetx.setText(wheelMain.getTime());

					}
				});
				dialog.show();

			}
		});

        // Age picker: WheelA1 starts at (0, 0, 0), and its getTime() text becomes missingAge,
        // which submit splits at '-'.
        RelativeLayout select_age = (RelativeLayout) findViewById(R.id.select_age);
		select_age.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater
						.from(FPReleaseActivity.this);
				final View timepickerview1 = inflater.inflate(
						R.layout.hawheel, null);
				ScreenInfo screenInfo1 = new ScreenInfo(FPReleaseActivity.this);
				wheelA1 = new WheelA1(timepickerview1);
				wheelA1.screenheight = screenInfo1.getHeight();
				wheelA1.initDateTimePicker(0, 0, 0);
				MyAlertDialog dialog = new MyAlertDialog(FPReleaseActivity.this)
						.builder().setTitle("选择年龄").setView(timepickerview1)
						.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				dialog.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(getApplicationContext(),
								wheelA1.getTime(), Toast.LENGTH_LONG).show();
						missingAge = wheelA1.getTime();

						// AgeTx
						TextView tv = (TextView) findViewById(R.id.agetx);
						tv.setText(missingAge);
					}
				});
				dialog.show();
			}
		});

        // Blood-type picker: "保存" copies bloodTxt into bloodtx. bloodTxt changes only when the
        // wheel is turned, so saving without turning keeps its earlier value, null on first use.
        RelativeLayout bloodrl = (RelativeLayout) findViewById(R.id.bloodrl);
		bloodrl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = bloodPicker();
				MyAlertDialog dialog1 = new MyAlertDialog(FPReleaseActivity.this)
						.builder().setTitle("选择血型").setView(view)
						.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				dialog1.setPositiveButton("保存", new OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView bloodtx = (TextView) findViewById(R.id.bloodtx);
						bloodtx.setText(bloodTxt);
					}
				});
				dialog1.show();
			}
		});
		// Started last, after mHandler exists, because the thread posts its result to mHandler.
		new getDownAD().start();
	}

	/**
	 * Wheel position i shows BLOOD[i], and the change listener reads the same index back into
	 * bloodTxt.
	 */
	public static final String BLOOD[] = { "未知血型", "A型血", "B型血", "O型血", "AB型血",
			"其他血型" };
	private String bloodTxt;

	/**
	 * Builds the blood wheel with three visible rows; every change stores the current entry of
	 * BLOOD in bloodTxt for the save button.
	 */
	private View bloodPicker() {
		LayoutInflater inflater = LayoutInflater
				.from(FPReleaseActivity.this);
		View contentView = inflater.inflate(R.layout.wheel_blood_layout,
				null);
		final WheelView bloodWheel = (WheelView) contentView
				.findViewById(R.id.wheelcity_country);
		bloodWheel.setVisibleItems(3);
		bloodWheel.setViewAdapter(new BloodAdapter(this));
		OnWheelChangedListener wheelListenerBlood = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				bloodTxt = BLOOD[bloodWheel.getCurrentItem()];
			}
		};
		bloodWheel.addChangingListener(wheelListenerBlood);
		return contentView;
	}

	/**
	 * Wheel adapter that takes its item count and its texts from BLOOD.
	 */
	private class BloodAdapter extends AbstractWheelTextAdapter {
		private String bloodTypes[] = BLOOD;
		protected BloodAdapter(Context context) {
			super(context, R.layout.wheel_blood_text_layout,
					NO_RESOURCE);

			setItemTextResource(R.id.wheelcity_country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return bloodTypes.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return bloodTypes[index];
		}
	}

	/**
	 * Uses the external cache when external storage is mounted or not removable, and the internal
	 * cache otherwise.
	 */
	public static File getCacheDir(final Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			return context.getExternalCacheDir();
		}
		return context.getCacheDir();

	}

	/**
	 * Creates the camera directory, names a timestamped file and asks the camera app to write
	 * there. The result comes back under CAMERA_WITH_DATA, and a missing camera app shows a toast.
	 */
	protected void doTakePhoto() {
		try {
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "未发现文件", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * MediaStore.EXTRA_OUTPUT makes the camera app write the full image to f instead of returning
	 * a thumbnail.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * Names the shot by the current time in the pattern yyyyMMdd_HHmmss plus ".jpg", so two shots
	 * in the same second share a name.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Opens the image picker built by getPhotoPickIntent; the result comes back under
	 * PHOTO_PICKED_WITH_DATA.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "未发现文件", Toast.LENGTH_LONG).show();
		}
	}

	@SuppressWarnings("deprecation")
	public static Intent getPhotoPickIntent() {
		File filepath = new File("//sdcard/temp");
		if (!filepath.exists()) {
			filepath.mkdir();
		}
		temppicname = UUID.randomUUID().toString();
		String IMAGE_FILE_LOCATION = "file:///sdcard/" + temppicname + ".jpg";
		Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

		Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("output", imageUri);
		return intent;
	}

	@SuppressLint("ShowToast")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case CAMERA_WITH_DATA:
			doCropPhoto(mCurrentPhotoFile);
			break;
		case PHOTO_PICKED_WITH_DATA:
			String myJpgPath = "/sdcard/" + temppicname + ".jpg";
			// A gallery that skips the crop leaves that file unwritten and hands back the picture's URI.
			copyPickedPicture(data, myJpgPath);
			// inSampleSize 2 decodes at half width and half height, a quarter of the pixels, which
			// is enough for the thumbnail.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap bm = BitmapFactory.decodeFile(myJpgPath, options);
			// The first thumbnail whose content description is "0" gets the bitmap and is marked
			// "1". When all five are marked, nothing is shown, but the upload below still runs.
			ImageView iv = (ImageView) findViewById(R.id.add_pic_button2);
			if (iv.getContentDescription().toString().equals("0")) {
				iv.setImageBitmap(bm);
				iv.setVisibility(View.VISIBLE);
				iv.setContentDescription("1");
			} else {
				ImageView iv1 = (ImageView) findViewById(R.id.add_pic_button3);
				if (iv1.getContentDescription().toString().equals("0")) {
					iv1.setImageBitmap(bm);
					iv1.setVisibility(View.VISIBLE);
					iv1.setContentDescription("1");
				} else {
					ImageView iv2 = (ImageView) findViewById(R.id.add_pic_button4);
					if (iv2.getContentDescription().toString().equals("0")) {
						iv2.setImageBitmap(bm);
						iv2.setVisibility(View.VISIBLE);
						iv2.setContentDescription("1");
					} else {
						ImageView iv3 = (ImageView) findViewById(R.id.add_pic_button5);
						if (iv3.getContentDescription().toString().equals("0")) {
							iv3.setImageBitmap(bm);
							iv3.setVisibility(View.VISIBLE);
							iv3.setContentDescription("1");
						} else {
							ImageView iv4 = (ImageView) findViewById(R.id.add_pic_button6);
							if (iv4.getContentDescription().toString()
									.equals("0")) {
								iv4.setImageBitmap(bm);
								iv4.setVisibility(View.VISIBLE);
								iv4.setContentDescription("1");
							}
						}
					}
				}
			}

			String myJpgPath1 = "/sdcard/" + temppicname + ".jpg";
			BitmapFactory.Options options1 = new BitmapFactory.Options();
			options1.inSampleSize = 2;
			// A second decode of the same temp file, done through ImageUtil.getimage, feeds the
			// upload copy.
			Bitmap bitmap = ImageUtil.getimage(myJpgPath1);

			FileOutputStream fos = null;
			try {
				// The upload copy is written as JPEG at quality 50 to <cache>/images/<current
				// millis>.jpg, and the images directory is created first.
				File dir = getCacheDir(FPReleaseActivity.this);
				String timeString = System.currentTimeMillis() + "";
				fileName = dir.getCanonicalPath() + "/images/" + timeString
						+ ".jpg";

				File f = new File(fileName);
				f.getParentFile().mkdirs();
				try {
					fos = new FileOutputStream(fileName);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					// The stream is flushed and closed in finally, so the file is complete before
					// the upload reads it.
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs only when a path was produced above; an exception before fileName was assigned
			// leaves it "", and then nothing is uploaded.
			if (!fileName.equals("")) {
				// the next pick sets fileName again, maybe before this upload runs
				final File file = new File(fileName);
				fileName = "";
				Utility.queueExecute(new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						// The JPEG is posted as a raw binary body to PictureServlet with
						// type=upload.
						String url = Connector.getInstance().getUrl()
								+ "/PictureServlet?type=upload";
						HttpPost hp = new HttpPost(url);
						FileEntity fileEntity = new FileEntity(file,
								"binary/octet-stream");
						hp.setEntity(fileEntity);
						try {
							HttpResponse hr = Connector.getInstance()
									.execute(hp);

							// the server answers with a 32-byte picture id
							byte[] buf = new byte[32];
							hr.getEntity().getContent().read(buf, 0, 32);
							// The id goes into the first empty pictureId entry, chosen
							// independently of which thumbnail was filled above; when all five
							// entries are full the id is discarded.
							if (pictureId[0].equals("")) {
								pictureId[0] = new String(buf);
							} else if (pictureId[1].equals("")) {
								pictureId[1] = new String(buf);
							} else if (pictureId[2].equals("")) {
								pictureId[2] = new String(buf);
							} else if (pictureId[3].equals("")) {
								pictureId[3] = new String(buf);
							} else if (pictureId[4].equals("")) {
								pictureId[4] = new String(buf);
							}
							// Returns true once the response has been read; an IOException from
							// execute or read returns false, and pictureId is left unchanged.
							return true;
						} catch (IOException e) {
							e.printStackTrace();
						}
						return false;
					}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Crops the camera shot. The crop result uses PHOTO_PICKED_WITH_DATA, so camera photos go
	 * through the same display-and-upload path as gallery photos.
	 */
	protected void doCropPhoto(File f) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {

			Toast.makeText(this, "未发现文件", Toast.LENGTH_LONG).show();
		}
	}

	@SuppressWarnings("deprecation")
	public static Intent getCropImageIntent(Uri photoUri) {
		File filepath = new File("//sdcard/temp");
		if (!filepath.exists()) {
			filepath.mkdir();
		}
		temppicname = UUID.randomUUID().toString();
		String IMAGE_FILE_LOCATION = "file:///sdcard/" + temppicname + ".jpg";
		Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("output", imageUri);

		return intent;
	}

	/**
	 * Rebuilt by all three region-wheel listeners as "province | city | county"; null until one of
	 * the wheels changes.
	 */
	private String cityTxt;

	/**
	 * Three linked wheels. A province change reloads the city list and selects its first entry,
	 * and a city change reloads the county list. Every change rebuilds cityTxt from the current
	 * index of all three wheels.
	 */
	private View regionPicker() {
		LayoutInflater inflater = LayoutInflater
				.from(FPReleaseActivity.this);
		View contentView = inflater.inflate(
				R.layout.wheelcity_cities_layout, null);
		final WheelView country = (WheelView) contentView
				.findViewById(R.id.wheelcity_country);
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryAdapter(this));
		final String cities[][] = AddressData.CITIES;
		final String ccities[][][] = AddressData.COUNTIES;
		final WheelView city = (WheelView) contentView
				.findViewById(R.id.wheelcity_city);
		city.setVisibleItems(0);
		final WheelView ccity = (WheelView) contentView
				.findViewById(R.id.wheelcity_ccity);
		ccity.setVisibleItems(0);

		OnWheelChangedListener wheelListenerCountry = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The city adapter is reset to index 0 before cityTxt is built, so the city part
				// is always the first city of the new province.
				updateCities(city, cities, newValue);
				cityTxt = AddressData.PROVINCES[country.getCurrentItem()]
						+ " | "
						+ AddressData.CITIES[country.getCurrentItem()][city
								.getCurrentItem()]
						+ " | "
						+ AddressData.COUNTIES[country.getCurrentItem()][city
								.getCurrentItem()][ccity.getCurrentItem()];
			}
		};
		country.addChangingListener(wheelListenerCountry);

		OnWheelChangedListener wheelListenerCity = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The province index is taken from the country wheel, and the new city index comes
				// from newValue.
				updatecCities(ccity, ccities, country.getCurrentItem(),
						newValue);
				cityTxt = AddressData.PROVINCES[country.getCurrentItem()]
						+ " | "
						+ AddressData.CITIES[country.getCurrentItem()][city
								.getCurrentItem()]
						+ " | "
						+ AddressData.COUNTIES[country.getCurrentItem()][city
								.getCurrentItem()][ccity.getCurrentItem()];
			}
		};
		city.addChangingListener(wheelListenerCity);

		OnWheelChangedListener wheelListenerCCity = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				cityTxt = AddressData.PROVINCES[country.getCurrentItem()]
						+ " | "
						+ AddressData.CITIES[country.getCurrentItem()][city
								.getCurrentItem()]
						+ " | "
						+ AddressData.COUNTIES[country.getCurrentItem()][city
								.getCurrentItem()][ccity.getCurrentItem()];
			}
		};
		ccity.addChangingListener(wheelListenerCCity);

		// Each wheel starts at index 1, not 0.
		country.setCurrentItem(1);
		city.setCurrentItem(1);
		ccity.setCurrentItem(1);

		return contentView;
	}

	/**
	 * Wheel adapter whose item count and texts come from AddressData.PROVINCES.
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
	 * Replaces the city wheel's adapter with the province's city array at text size 18 and selects
	 * the first city.
	 */
	private void updateCities(WheelView city, String cities[][], int index) {

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				cities[index]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
	}

	/**
	 * Replaces the county wheel's adapter with ccities[index][index2] at text size 18 and selects
	 * the first county.
	 */
	private void updatecCities(WheelView city, String ccities[][][], int index,
			int index2) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				ccities[index][index2]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
	}

	/**
	 * On confirm, the pressed thumbnail gets the placeholder image and content description "0",
	 * which frees it for the next photo, and the matching pictureId entry is cleared.
	 */
	class longClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			deleteImageId = v.getId();
			AlertDialog.Builder normalDia = new AlertDialog.Builder(
					FPReleaseActivity.this);
			normalDia.setTitle("删除提示");
			normalDia.setMessage("确认删除图片？");
			normalDia.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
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
							case R.id.add_pic_button5:
								pictureId[3] = "";
								break;
							case R.id.add_pic_button6:
								pictureId[4] = "";
								break;
							}

						}
					});
			normalDia.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog alertDialog = normalDia.create();
			alertDialog.show();

			WindowManager.LayoutParams lp = alertDialog.getWindow()
					.getAttributes();
			// Dialog size in pixels, applied to the window after show().
			lp.width = 500;
			lp.height = 300;
			alertDialog.getWindow().setAttributes(lp);

			return true;
		}
	}

	/**
	 * The thread prepares its own Looper and queues "AdService"/"getHomeAD" with argument "4". A
	 * non-empty result array is posted to mHandler as what 3. The callable then quits the looper,
	 * which lets Looper.loop() return and the thread end.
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
						InvokeResult ret = Connector
								.getInstance().remoteInvoke("AdService",
										"getHomeAD", new String[] { "4" });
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
					// Placed after the try/catch, so the looper quits whether the call succeeds,
					// returns nothing or throws.
					looper.quit();
					return false;
				}
			});

			Looper.loop();
		}
	}
}
