/*
 * Collects a personal-release form (name, amount, ID number, address, text, sex, age and height
 * ranges, region, up to three pictures) and submits it through Connector's remote
 * "PersonalService"/"addPersonal" call on the Utility queue. Pictures come from the camera, which
 * then goes through a crop activity, or from the gallery. onActivityResult shows each picture in
 * the first free preview view, writes a compressed JPEG copy to the cache directory and uploads
 * it, storing the returned id in pictureId. Age, height and region are chosen in wheel dialogs
 * that fill the fields read on submit. mHandler, created on the UI thread, takes messages from the
 * resize listener, the ad thread and failed uploads.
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
import cn.com.mp.util.PubData;
import cn.com.mp.util.SelectPicPopupWindow;
import cn.com.mp.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalReleaseFragment extends BaseActivity {

	/**
	 * Form values, copied from the views on submit or set by the picker dialogs; all start empty
	 * so the empty-field checks on submit work before any input.
	 */
	private String name = "";
	private String amount = "";
	private String sex = "";
	/**
	 * age and height hold the picker's range text and are split at the first '-' on submit, so
	 * "20-30" gives "20" and "30"; text without '-' makes substring throw, and the catch shows the
	 * generic failure toast.
	 */
	private String age = "";
	private String height = "";
	private String province = "";
	private String city0 = "";
	private String town = "";
	private String certno = "";
	private String address = "";
	private String features = "";
	private String thing = "";

	/**
	 * Path of the compressed JPEG waiting for upload; an upload is queued only while it is
	 * non-empty, and a successful upload sets it back to "".
	 */
	private String fileName = "";
	SelectPicPopupWindow menuWindow;
	/**
	 * Request codes for startActivityForResult. The camera result is sent on to the crop activity,
	 * which returns under PHOTO_PICKED_WITH_DATA, so both sources end in the same branch of
	 * onActivityResult.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3022 + 1;
	/**
	 * Static, and set to a fresh UUID by getPhotoPickIntent and getCropImageIntent;
	 * onActivityResult rebuilds the /sdcard/temp path from it, so it must not change between
	 * launching the picker and receiving its result.
	 */
	private static String temppicname = "";
	/**
	 * Output file handed to the camera, read again when CAMERA_WITH_DATA returns so it can be
	 * cropped.
	 */
	private File mCurrentPhotoFile;
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	RadioButton tab_rb_a, tab_rb_b;
	WheelA wheelA;
	WheelW wheelW;

	private Handler mHandler; // handler for the main(UI) event loop
	CustomProgressDialog dialog;

	/**
	 * Holds "province | city | county" built from the three wheels' current indices; the region
	 * dialog's confirm button splits it on '|'.
	 */
	private String cityTxt;

	/**
	 * Three upload slots in preview-view order; "" marks a free slot. Uploads fill the first free
	 * one, a confirmed long-press delete clears the slot of that view, and submit sends all three.
	 */
	private String[] pictureId = { "", "", "" };
	/**
	 * Id of the long-pressed picture view, kept in a field because the delete dialog's confirm
	 * callback runs later.
	 */
	private int deleteImageId;

	/**
	 * Shows the chosen value with "岁" appended in a short toast.
	 */
	private ActionSheetDialog.OnSheetItemClickListener selage = new ActionSheetDialog.OnSheetItemClickListener() {
		@Override
		public void onClick(int which, String item, String value) {
			Toast.makeText(PersonalReleaseFragment.this, value + "岁",
					Toast.LENGTH_SHORT).show();
		}
	};

	private ActionSheetDialog.OnSheetItemClickListener selheight = new ActionSheetDialog.OnSheetItemClickListener() {
		@Override
		public void onClick(int which, String item, String value) {
		}
	};

	// 弹出菜单的点击处理
	private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			Intent intent = new Intent();
			switch (v.getId()) {
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_release_fragment);

		TextView title = (TextView) findViewById(R.id.pub_header_title);
		title.setText("个人-发布");
		ImageView add_pic_button = (ImageView) findViewById(R.id.add_pic_button);
		add_pic_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The limit counts pictureId slots, not previews, so a picture whose upload has
				// not yet returned does not count toward the three.
				if (!pictureId[0].equals("") && !pictureId[1].equals("")
						&& !pictureId[2].equals("")) {
					showToastInHandler("目前只能上传3张图片，请长按图片先删除其中的图片再操作！");
				} else {
					new ActionSheetDialog(PersonalReleaseFragment.this)
							.builder()
							.setCancelable(true)
							.setCanceledOnTouchOutside(true)
							.addSheetItem("用相机拍图", "",
									SheetItemColor.Blue,
									new OnSheetItemClickListener() {
										@Override
										public void onClick(int which,
												String item, String value) {
											doTakePhoto();
										}
									})
							.addSheetItem("去相册选图", "",
									SheetItemColor.Blue,
									new OnSheetItemClickListener() {
										@Override
										public void onClick(int which,
												String item, String value) {
											doPickPhotoFromGallery();
										}
									}).show();
				}
			}
		});
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		ImageView back_bt = (ImageView) findViewById(R.id.title_back);
		back_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalReleaseFragment.this.finish();
			}
		});
		ImageView iv = (ImageView) findViewById(R.id.add_pic_button2);
		iv.setOnLongClickListener(new longClickListener());
		ImageView iv1 = (ImageView) findViewById(R.id.add_pic_button3);
		iv1.setOnLongClickListener(new longClickListener());
		ImageView iv2 = (ImageView) findViewById(R.id.add_pic_button4);
		iv2.setOnLongClickListener(new longClickListener());
		Button re_ok_btn = (Button) findViewById(R.id.re_ok_btn);
		re_ok_btn.setOnClickListener(new OnClickListener() {
			// Reads all text fields and the checked sex button, validates, then runs the remote
			// call off the UI thread.
			public void onClick(View v) {
				// 姓名赋值
				TextView tv = (TextView) findViewById(R.id.nametx);
				name = tv.getText().toString();
				// 金额
				TextView tv1 = (TextView) findViewById(R.id.amounttx);
				amount = tv1.getText().toString();
				TextView tv2 = (TextView) findViewById(R.id.cardidtx);
				// 身份证号
				certno = tv2.getText().toString();
				// 单位地址
				TextView tv3 = (TextView) findViewById(R.id.addresstx);
				address = tv3.getText().toString();
				TextView tv4 = (TextView) findViewById(R.id.thingtx);
				thing = tv4.getText().toString();
				// 性别
				RadioGroup rg = (RadioGroup) findViewById(R.id.sexselect);
				RadioButton rb = (RadioButton) findViewById(rg
						.getCheckedRadioButtonId());
				sex = rb.getText().toString();
				// 身份证验证
				if (!certno.equals("")) {
					TextView cardidtx_text = (TextView) findViewById(R.id.cardidtx);
					String idCardError = "";
					try {
						idCardError = IDCard.IDCardValidate(cardidtx_text.getText()
								.toString().trim());
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					if (!"".equals(idCardError)) {
						showToastInHandler(idCardError);
						return;
					}
				}
				// Checked in the order amount, name, age, and only the first missing one is
				// reported; height and region are optional and go out as "" when unset.
				if (amount.equals(""))
					showToastInHandler("金额不能为空！");
				else if (name.equals(""))
					showToastInHandler("姓名不能为空！");
				else if (age.equals(""))
					showToastInHandler("年龄不能为空！");
				else {
					// Shown here and dismissed by the background task on each of its paths:
					// success, empty result and exception.
					dialog = new CustomProgressDialog(
							PersonalReleaseFragment.this, "", R.anim.loading);
					dialog.show();
					Utility.queueExecute(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							try {
								String age1 = "";
								String age2 = "";
								String height1 = "";
								String height2 = "";
								if (!StringUtil.isNullOrEmpty(age)) {
									age1 = age.substring(0, age.indexOf("-"));
									age2 = age.substring(age.indexOf("-") + 1);
								}
								if (!StringUtil.isNullOrEmpty(height)) {
									height1 = height.substring(0,
											height.indexOf("-"));
									height2 = height.substring(height
											.indexOf("-") + 1);
								}
								// The arguments are positional: user id, ID number, name, amount,
								// sex, age low/high, height low/high, province, city, town,
								// address, text, then the three picture ids.
								InvokeResult ret = Connector
										.getInstance()
										.remoteInvoke(
												"PersonalService",
												"addPersonal",
												new String[] { PubData.userid,
														certno, name, amount,
														sex, age1, age2,
														height1, height2,
														province, city0, town,
														address, thing,
														pictureId[0],
														pictureId[1],
														pictureId[2], });
								// A non-empty result counts as success and is read as "number:id".
								// For "A12:345" the toast shows "A12" and "345" goes to
								// PersonalShowInfoActivity as "id"; a result without ':' makes
								// index 1 throw and lands in the catch.
								if (!ret.getResult().toString().equals("")) {
									showToastInHandler("发布成功！编号：！"
											+ ret.getResult().toString()
													.split(":")[0]);
									Intent intent = new Intent();
									intent.setClass(
											PersonalReleaseFragment.this,
											PersonalShowInfoActivity.class);
									intent.putExtra("id", ret.getResult()
											.toString().split(":")[1]);
									// The same intent is returned to the caller as result code 2
									// before this activity finishes.
									setResult(2, intent);
									startActivityForResult(intent, 0);
									finish();
									dialog.dismiss();
								} else {
									showToastInHandler("网络繁忙，请稍后重试！");
									dialog.dismiss();
								}
							} catch (Exception e) {
								showToastInHandler("异常，操作失败！");
								dialog.dismiss();
							}
							return true;
						}

					});
				}
			}
		});
		// The close icon hides the footer area rlfoot directly.
		ImageView delx = (ImageView) findViewById(R.id.delx);
		delx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.rlfoot).setVisibility(View.GONE);
			}
		});
		// Created in onCreate, so messages run on the UI thread. 1 hides the footer, 2 shows it,
		// 3 carries the ad JSONArray from getDownAD, and 4 the slot of a failed upload in arg1.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					findViewById(R.id.rlfoot).setVisibility(View.GONE);
				} else if (msg.what == 2) {
					findViewById(R.id.rlfoot).setVisibility(View.VISIBLE);
				} else if (msg.what == 4 && msg.arg1 >= 0) {
					// The view that showed the picture is free and hidden again.
					View iv = findViewById(new int[] { R.id.add_pic_button2, R.id.add_pic_button3, R.id.add_pic_button4 }[msg.arg1]);
					iv.setContentDescription("0");
					iv.setVisibility(View.GONE);
				}
				if (msg.what == 3) {
					if (msg.obj != null) {
						try {
							JSONArray adarr = new JSONArray(msg.obj.toString());
							if (adarr.length() > 0) {
								JSONObject ad = adarr.getJSONObject(0);
								final String picurl = "http://"
										+ ad.getString("picurl");
								final String openurl = ad.getString("url");
								String title = ad.getString("title");

								ImageView down_ad = (ImageView) findViewById(R.id.down_ad);
								down_ad.setVisibility(View.VISIBLE);
								// The image loader uses one download thread and a 10 MB disk cache
								// in the app's files directory, and loads picurl into down_ad,
								// which has just been made visible.
								FinalBitmap finalBitmap = FinalBitmap
										.create(PersonalReleaseFragment.this); // 初始化FinalBitmap模块
								finalBitmap.configBitmapLoadThreadSize(1); // 设置同时下载个数
								// 设置下载图片的缓存路径
								finalBitmap.configDiskCachePath(getApplicationContext()
										.getFilesDir().toString());
								finalBitmap.configDiskCacheSize(1024 * 1024 * 10); // 设置下载文件占用磁盘空间最大值，10M.
								finalBitmap.display(down_ad, picurl);

								// Tapping the ad opens BaseWebActivity with the ad's url as the
								// "url" extra.
								down_ad.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										Intent i = new Intent();
										i.setClass(
												PersonalReleaseFragment.this,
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
		// A shrinking layout height, say 800 to 500, posts 1 to hide the footer; any other resize
		// posts 2 to show it. The change goes through mHandler so it runs in the UI message loop.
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
		RelativeLayout select_pro = (RelativeLayout) findViewById(R.id.select_pro);
		select_pro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each open inflates new wheels; the confirm button reads the cityTxt those wheels
				// last built.
				final View view = regionPicker();
				final MyAlertDialog dialog = new MyAlertDialog(
				PersonalReleaseFragment.this)
						.builder()
						.setTitle("选择地区")
						.setView(view)
						.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						});
				dialog.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {

						// A toast appears only when something remains after removing '|' and
						// "未设定"; the region text view keeps the spaces around the former
						// separators.
						if (cityTxt.replace("|", "").replace("未设定", "").trim()
								.length() > 0) {
							Toast.makeText(
									getApplicationContext(),
									cityTxt.replace("|", "").replace("未设定",
											""), Toast.LENGTH_LONG).show();
						}

						TextView regiontv = (TextView) findViewById(R.id.regiontv);
						regiontv.setText(cityTxt.replace("|", "").replace(
								"未设定", ""));
						// Each of the three '|' parts loses spaces and "未设定", so "X | 未设定 | 未设定"
						// gives province "X" and an empty city0 and town.
						if (!StringUtil.isNullOrEmpty(cityTxt)) {
							province = cityTxt.split("\\|")[0]
									.replace("未设定", "").replace(" ", "");
							city0 = cityTxt.split("\\|")[1]
									.replace("未设定", "").replace(" ", "");
							town = cityTxt.split("\\|")[2]
									.replace("未设定", "").replace(" ", "");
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
		select_age.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new hawheel view and WheelA are built each time, with the screen height set
				// before initDateTimePicker. Confirm copies getTime() into age and agetv; cancel
				// leaves age unchanged.
				final View timepickerview1 = LayoutInflater.from(
				PersonalReleaseFragment.this).inflate(R.layout.hawheel, null);
				ScreenInfo screenInfo1 = new ScreenInfo(
				PersonalReleaseFragment.this);
				wheelA = new WheelA(timepickerview1);
				wheelA.screenheight = screenInfo1.getHeight();
				wheelA.initDateTimePicker(0, 0, 0);
				final MyAlertDialog dialog = new MyAlertDialog(
				PersonalReleaseFragment.this).builder().setTitle("选择年龄")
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
								wheelA.getTime(), Toast.LENGTH_LONG).show();
						age = wheelA.getTime();
						TextView tv = (TextView) findViewById(R.id.agetv);
						tv.setText(age);
					}
				});
				dialog.show();
			}
		});
		RelativeLayout select_height = (RelativeLayout) findViewById(R.id.select_height);
		select_height.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the age picker, using WheelW and writing height and heighttv.
				final View timepickerview1 = LayoutInflater.from(
				PersonalReleaseFragment.this).inflate(R.layout.hawheel, null);
				ScreenInfo screenInfo1 = new ScreenInfo(
				PersonalReleaseFragment.this);
				wheelW = new WheelW(timepickerview1);
				wheelW.screenheight = screenInfo1.getHeight();
				wheelW.initDateTimePicker(0, 0, 0);
				final MyAlertDialog dialog = new MyAlertDialog(
				PersonalReleaseFragment.this).builder().setTitle("选择身高")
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
								wheelW.getTime(), Toast.LENGTH_LONG).show();
						height = wheelW.getTime();
						TextView tv = (TextView) findViewById(R.id.heighttv);
						tv.setText(height);
					}
				});
				dialog.show();
			}
		});
		// Started after mHandler exists because the thread posts its result to it.
		new getDownAD().start();
	}

	// 弹窗province
	private View regionPicker() {
		View contentView = LayoutInflater.from(PersonalReleaseFragment.this)
				.inflate(R.layout.wheelcity_cities_layout, null);

		// 取得省份的wheel
		final WheelView country = (WheelView) contentView
				.findViewById(R.id.wheelcity_country);
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryAdapter(PersonalReleaseFragment.this));

		// 取得城市的wheel
		final String cities[][] = AddressData.CITIES;
		final String ccities[][][] = AddressData.COUNTIES;
		final WheelView city = (WheelView) contentView
				.findViewById(R.id.wheelcity_city);
		// The city and county wheels get their adapters only from the change listeners below.
		city.setVisibleItems(0);

		final WheelView ccity = (WheelView) contentView
				.findViewById(R.id.wheelcity_ccity);
		ccity.setVisibleItems(0);
		// A province change rebuilds the city wheel and the county wheel (the city wheel's own
		// listener does not run when it already sits at item 0). cityTxt is then rebuilt from all
		// three current indices.
		country.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities(city, cities, newValue);
				updatecCities(ccity, ccities, newValue, city.getCurrentItem());
				cityTxt = AddressData.PROVINCES[country.getCurrentItem()]
						+ " | "
						+ AddressData.CITIES[country.getCurrentItem()][city
								.getCurrentItem()]
						+ " | "
						+ AddressData.COUNTIES[country.getCurrentItem()][city
								.getCurrentItem()][ccity.getCurrentItem()];

			}
		});

		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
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
		});
		ccity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				cityTxt = AddressData.PROVINCES[country.getCurrentItem()]
						+ " | "
						+ AddressData.CITIES[country.getCurrentItem()][city
								.getCurrentItem()]
						+ " | "
						+ AddressData.COUNTIES[country.getCurrentItem()][city
								.getCurrentItem()][ccity.getCurrentItem()];

			}
		});

		// The selection is set after the listeners are attached, so a province change can fill the
		// dependent wheels and cityTxt; the city and county are then moved off the index 0 that
		// the listeners reset them to.
		country.setCurrentItem(1);
		city.setCurrentItem(1);
		ccity.setCurrentItem(1);

		return contentView;
	}

	/**
	 * Replaces the city adapter with the chosen province's list and resets the selection to 0, so
	 * a city index from the previous province never indexes the new array.
	 */
	private void updateCities(WheelView city, String cities[][], int index) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				cities[index]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
	}

	/**
	 * Same for counties, using the [province][city] list.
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
	 * Feeds the province wheel from AddressData.PROVINCES, putting each name into
	 * wheelcity_country_name of the row layout.
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		// Countries names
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
	 * Own Looper thread. The ad request is queued via Utility.queueExecute, and Looper.loop() then
	 * keeps this thread in its message loop until the request quits it.
	 */
	private class getDownAD extends Thread {
		/**
		 * Runs its own Looper so the queued task can end the thread by quitting it once the
		 * request finishes.
		 */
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
										new String[] { "2" });
						// Only a successful call with a non-empty array posts message 3; in every
						// other case the ad view stays hidden.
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
					// Runs after both success and a swallowed exception, so loop() always returns
					// and the thread ends.
					looper.quit();
					return false;
				}
			});
			Looper.loop();
		}
	};

	// 获取缓存路径
	public static File getCacheDir(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable() ? context
				.getExternalCacheDir() : context.getCacheDir();
	}
	
	/**
	 * The capture intent names an output file, so the full image is written to PHOTO_DIR and the
	 * result returns as CAMERA_WITH_DATA; without a camera app a toast is shown.
	 */
	protected void doTakePhoto() {
		try {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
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

	/**
	 * Names are second-resolution timestamps, so two photos taken in the same second get the same
	 * file name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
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
	 * Makes sure /sdcard/temp exists, stores a new UUID in temppicname and asks for an image with
	 * cropping and EXTRA_OUTPUT set to that temp file, which onActivityResult reads back by the
	 * same name.
	 */
	public static Intent getPhotoPickIntent() {
		File depath = new File("//sdcard/temp");
		if (!depath.exists()) {
			depath.mkdir();
		}
		temppicname = UUID.randomUUID().toString();
		String IMAGE_FILE_LOCATION = "file:///sdcard/temp/" + temppicname
				+ ".jpg";// temp file
		Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		return intent;
	}

	/**
	 * 处理拍照、选图的返回结果，显示并上传图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or failed capture, pick or crop changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			// The camera photo is not shown directly; it is cropped first, and that result comes
			// back as PHOTO_PICKED_WITH_DATA.
			doCropPhoto(mCurrentPhotoFile);
			break;
		case PHOTO_PICKED_WITH_DATA:// 拍照,选图
			String myJpgPath = "/sdcard/temp/" + temppicname + ".jpg";
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The preview is decoded at half width and height.
			options.inSampleSize = 2;
			Bitmap bm = BitmapFactory.decodeFile(myJpgPath, options);
			// The first preview whose contentDescription is "0" takes the bitmap and is marked
			// "1"; if all three are marked, nothing is shown here.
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
					}
				}
			}
			String myJpgPath1 = "/sdcard/temp/" + temppicname + ".jpg";
			BitmapFactory.Options options1 = new BitmapFactory.Options();
			options1.inSampleSize = 2;
			// The upload copy is decoded separately through ImageUtil.getimage and saved as JPEG
			// quality 50 under cache/images/<millis>.jpg, with the directories created first.
			Bitmap bitmap = ImageUtil.getimage(myJpgPath1);
			try {
				File dir = getCacheDir(this);
				String timeString = System.currentTimeMillis() + "";
				fileName = dir.getCanonicalPath() + "/images/" + timeString
						+ ".jpg";
				File f = new File(fileName);
				f.getParentFile().mkdirs();
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(fileName);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!fileName.equals("")) {
				Utility.queueExecute(new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						String url = Connector.getInstance().getUrl()
								+ "/PictureServlet?type=upload";
						HttpPost post = new HttpPost(url);
						File file = new File(fileName);
						FileEntity fileEntity = new FileEntity(file,
								"binary/octet-stream");
						post.setEntity(fileEntity);
						try {
							HttpResponse hr = Connector.getInstance().execute(
									post);
							// The first 32 bytes of the response body are taken as the picture id
							// and stored in the first free slot, matching the preview order.
							byte[] buffer = new byte[32];
							hr.getEntity().getContent().read(buffer, 0, 32);
							if (pictureId[0].equals("")) {
								pictureId[0] = new String(buffer);
							} else if (pictureId[1].equals("")) {
								pictureId[1] = new String(buffer);
							} else if (pictureId[2].equals("")) {
								pictureId[2] = new String(buffer);
							}
							// Cleared only on success; a failed upload keeps fileName, frees the
							// preview and returns false.
							fileName = "";
							return true;
						} catch (IOException e) {
							e.printStackTrace();
							// The picture went to the view of the first free slot, the one this id
							// would have filled.
							mHandler.sendMessage(mHandler.obtainMessage(4, Arrays.asList(pictureId).indexOf(""), 0));
							showToastInHandler("图片上传失败，请重新添加！");
						}
						return false;
					}
				});
			}
			break;
		}
	}

	/**
	 * Crops the captured file; the result returns under PHOTO_PICKED_WITH_DATA and is read from
	 * the temp file named by temppicname.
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
	 * Same temp-file setup as getPhotoPickIntent, but it uses the crop action with the captured
	 * photo as data.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		File depath = new File("//sdcard/temp");
		if (!depath.exists()) {
			depath.mkdir();
		}
		temppicname = UUID.randomUUID().toString();
		String IMAGE_FILE_LOCATION = "file:///sdcard/temp/" + temppicname
				+ ".jpg";// temp file
		Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		return intent;
	}

	/**
	 * After a confirmed delete, the view shows the placeholder drawable, is marked free with "0"
	 * and has its pictureId slot cleared, so the add button accepts another picture. It stays
	 * visible, and cancel does nothing.
	 */
	class longClickListener implements OnLongClickListener {
		@Override
		public boolean onLongClick(View arg0) {
			deleteImageId = arg0.getId();
			AlertDialog.Builder normalDia = new AlertDialog.Builder(PersonalReleaseFragment.this);
			normalDia.setTitle("删除提示");
			normalDia.setMessage("确认删除图片？");
			normalDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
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
					}
				}
			});
			normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog alertDialog = normalDia.create();
			alertDialog.show();

			// The size is applied after show(), so the dialog window is set to 500x300 pixels;
			// returning true consumes the long press.
			WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
			lp.width = 500; // 宽度
			lp.height = 300; // 高度
			alertDialog.getWindow().setAttributes(lp);
			return true;
		}
	}
}
