/*
 * Edits an existing published record: it loads the record and its pictures by the id in the
 * launching intent, fills the form, lets the user change fields and up to five pictures, and sends
 * everything back with JDService.updateJD. onCreate wires the listeners and starts three threads
 * that queue remote calls through Utility.queueExecute. One loads the record and posts message 1
 * to handler, one loads the picture list into album and pictureId and posts message 7, and one
 * loads an ad and posts message 3 to mHandler. The five-element pictureId array is the state
 * shared by loading, uploading, deleting and submitting, while each preview ImageView marks itself
 * filled or empty through its content description, "1" or "0". New pictures come from the camera
 * (then cropped) or the gallery through one fixed temp file, are recompressed into the cache and
 * uploaded, and the server's reply becomes a slot's id.
 */
package com.example.mp;

import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mp.iosdialog.ActionSheetDialog;
import cn.com.mp.iosdialog.MyAlertDialog;
import cn.com.mp.iosdialog.date.ScreenInfo;
import cn.com.mp.iosdialog.date.WheelA1;
import cn.com.mp.iosdialog.date.WheelMain;
import cn.com.mp.iosdialog.date.WheelW1;
import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.InvokeResult;
import cn.com.mp.rmi.Utility;
import cn.com.mp.util.BaseActivity;
import cn.com.mp.util.CustomProgressDialog;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * showToastInHandler and showAlert come from BaseActivity and are called both on the UI thread and
 * from queued background callables.
 */
public class JDXActivity extends BaseActivity {
	/**
	 * Form values copied from the views when the publish button is pressed, so the queued updateJD
	 * call can read them off the UI thread; age2 and height2 hold the upper end of each low-high
	 * range.
	 */
	private String sex, weixin, name, age, height, finddate, address, features,
			telphone,age2,height2;
	
	private String userid;
	/**
	 * View id of the picture last long-pressed, kept in a field so the confirm dialog's OK
	 * callback knows which slot to clear.
	 */
	private int deleteImageId;
	/**
	 * Record id from the launching intent's extras; all three loader threads and updateJD send it.
	 */
	String id;
	private Handler mHandler;
	/**
	 * Picture ids collected while loading the album; entries are only appended.
	 */
	private List<String> picturename = new ArrayList<String>();
	/**
	 * Request code for the gallery pick and also for the crop step after a camera shot, so both
	 * end in the same onActivityResult branch.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021; // 图库取
	private static final int CAMERA_WITH_DATA = 3023; // 照相机取
	/**
	 * Folder where camera shots are written before cropping; doTakePhoto creates it on demand.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Path of the compressed picture waiting to upload; set on the UI thread in onActivityResult,
	 * read by the upload callable when it runs rather than when it was queued, and reset to empty
	 * after a successful upload.
	 */
	private String fileName = "";
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	/**
	 * Picture list from PicService.getByObjectID, written by getphoto and read by handler message
	 * 7.
	 */
	JSONArray album;
	/**** 弹框 *****/
	WheelW1 wheelW1; // 弹出框 身高
	/**
	 * Each picker is recreated on every tap and stored here so its dialog's OK callback reads the
	 * wheel the user just turned.
	 */
	WheelA1 wheelA1; // 弹出框 年龄
	WheelMain wheelMain; // 时间选择
	/**
	 * Loading spinner shown during the initial load and again on each submit; submit replaces the
	 * field, so later dismiss calls close the newest one.
	 */
	CustomProgressDialog dialog;
	/**
	 * Server ids of the five picture slots, empty string meaning free. getphoto fills index i for
	 * album entry i, whose picture goes to add_pic_button(i+2); long-press delete clears the index
	 * of the pressed view; an upload stores its id in the lowest empty index.
	 */
	private String[] pictureId = new String[] { "", "", "", "", "" };

	/**
	 * Handles the two results of the initial load on the main thread: what 1 fills the form from
	 * the record, what 7 shows cached album pictures. Whatever the code, the method ends by
	 * dismissing the progress dialog, so each of the two messages dismisses it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
	

				JSONObject obj = (JSONObject) msg.obj;
				// 填充数据；
				EditText nametx = (EditText) findViewById(R.id.nametx);
				EditText weixintx = (EditText) findViewById(R.id.weixintx);
				TextView agetx = (TextView) findViewById(R.id.agetx);
				TextView heighttx = (TextView) findViewById(R.id.heighttx);
				TextView finddatetx = (TextView) findViewById(R.id.finddatetx);
				EditText findaddresstx = (EditText) findViewById(R.id.findaddresstx);
				EditText featurestx = (EditText) findViewById(R.id.featurestx);
				EditText telphonetx = (EditText) findViewById(R.id.telphonetx);
				RadioButton manrb = (RadioButton)findViewById(R.id.man);
				RadioButton womanrb = (RadioButton)findViewById(R.id.woman);
				try {
					nametx.setText(obj.getString("name").toString());
					weixintx.setText(obj.getString("weixin").toString());
					// Age and height are shown as low-high, e.g. age 20 and age2 30 give "20-30";
					// the submit handler splits the label text back on the dash.
					agetx.setText(obj.getString("age").toString()+"-"+obj.getString("age2").toString());
					heighttx.setText(obj.getString("height").toString() + "-"
							+ obj.getString("height2").toString());
					finddatetx.setText(obj.getString("findDate").toString());
					findaddresstx.setText(obj.getString("foundAddress")
							.toString());
					featurestx.setText(obj.getString("features").toString());
					telphonetx.setText(obj.getString("telephone").toString());
					// Only the exact female label checks the woman button; any other stored value,
					// empty included, checks the man button.
					if("女".equals(obj.getString("sex").toString())){
						womanrb.setChecked(true);
					}
					else{
						manrb.setChecked(true);
					}
				} catch (JSONException e) {
					// A missing key makes getString throw, so filling stops at that field while
					// earlier fields keep their new text.
					e.printStackTrace();
				}

			}
			if (msg.what == 7) {
				try {
					// Each of the five blocks below handles one album index, 0 to 4, showing it in
					// add_pic_button2 to add_pic_button6; album entries past the fifth are not
					// shown.
					if (msg.obj.toString().equals("View_album")) {
						if (album.length() > 0) {

							ImageView iv1 = (ImageView) findViewById(R.id.add_pic_button2);

							JSONObject ab;
							ab = album.getJSONObject(0);
							// Reads the picture from the images folder of ImageUtil's cache
							// directory under its picture id, which getphoto passed to
							// ImageUtil.downloadImageToCache.
							String fileName = ImageUtil.getCacheDir(
									JDXActivity.this).getCanonicalPath()
									+ "/images/"
									+ ab.getString("pictureId").toString();
							// Two-pass decode: with inJustDecodeBounds set, decodeFile only reads
							// the dimensions into opts and returns null; the sample size is then
							// chosen for about 128*128 = 16384 pixels and the second pass decodes
							// the reduced bitmap.
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							Bitmap bitmap = BitmapFactory.decodeFile(fileName,
									opts);

							opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1,
									128 * 128);
							opts.inJustDecodeBounds = false;
							try {
								bitmap = BitmapFactory.decodeFile(fileName,
										opts);
								iv1.setVisibility(View.VISIBLE);
								iv1.setImageBitmap(bitmap);
								// Marks the slot as filled, so onActivityResult skips it when
								// placing a new picture.
								iv1.setContentDescription("1");

							} catch (OutOfMemoryError err) {
								// Running out of memory leaves this slot as it was and the next
								// index is still tried.
								bitmap = null;
							}
						}
						// Same steps for album index 1 into add_pic_button3.
						if (album.length() > 1) {

							ImageView iv2 = (ImageView) findViewById(R.id.add_pic_button3);

							JSONObject ab;
							ab = album.getJSONObject(1);
							String fileName = ImageUtil.getCacheDir(
									JDXActivity.this).getCanonicalPath()
									+ "/images/"
									+ ab.getString("pictureId").toString();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							Bitmap bitmap = BitmapFactory.decodeFile(fileName,
									opts);

							opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1,
									128 * 128);
							opts.inJustDecodeBounds = false;
							try {
								bitmap = BitmapFactory.decodeFile(fileName,
										opts);
								iv2.setVisibility(View.VISIBLE);
								iv2.setImageBitmap(bitmap);
								iv2.setContentDescription("1");

							} catch (OutOfMemoryError err) {
								bitmap = null;
							}
						}
						// Same steps for album index 2 into add_pic_button4.
						if (album.length() > 2) {

							ImageView iv3 = (ImageView) findViewById(R.id.add_pic_button4);

							JSONObject ab;
							ab = album.getJSONObject(2);
							String fileName = ImageUtil.getCacheDir(
									JDXActivity.this).getCanonicalPath()
									+ "/images/"
									+ ab.getString("pictureId").toString();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							Bitmap bitmap = BitmapFactory.decodeFile(fileName,
									opts);

							opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1,
									128 * 128);
							opts.inJustDecodeBounds = false;
							try {
								bitmap = BitmapFactory.decodeFile(fileName,
										opts);
								iv3.setVisibility(View.VISIBLE);
								iv3.setImageBitmap(bitmap);
								iv3.setContentDescription("1");

							} catch (OutOfMemoryError err) {
								bitmap = null;
							}
						}
						// Same steps for album index 3 into add_pic_button5.
						if (album.length() > 3) {

							ImageView iv4 = (ImageView) findViewById(R.id.add_pic_button5);

							JSONObject ab;
							ab = album.getJSONObject(3);
							String fileName = ImageUtil.getCacheDir(
									JDXActivity.this).getCanonicalPath()
									+ "/images/"
									+ ab.getString("pictureId").toString();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							Bitmap bitmap = BitmapFactory.decodeFile(fileName,
									opts);

							opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1,
									128 * 128);
							opts.inJustDecodeBounds = false;
							try {
								bitmap = BitmapFactory.decodeFile(fileName,
										opts);
								iv4.setVisibility(View.VISIBLE);
								iv4.setImageBitmap(bitmap);
								iv4.setContentDescription("1");

							} catch (OutOfMemoryError err) {
								bitmap = null;
							}
						}
						// Same steps for album index 4 into add_pic_button6.
						if (album.length() > 4) {

							ImageView iv5 = (ImageView) findViewById(R.id.add_pic_button6);

							JSONObject ab;
							ab = album.getJSONObject(4);
							String fileName = ImageUtil.getCacheDir(
									JDXActivity.this).getCanonicalPath()
									+ "/images/"
									+ ab.getString("pictureId").toString();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							Bitmap bitmap = BitmapFactory.decodeFile(fileName,
									opts);

							opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1,
									128 * 128);
							opts.inJustDecodeBounds = false;
							try {
								bitmap = BitmapFactory.decodeFile(fileName,
										opts);
								iv5.setVisibility(View.VISIBLE);
								iv5.setImageBitmap(bitmap);
								iv5.setContentDescription("1");

							} catch (OutOfMemoryError err) {
								bitmap = null;
							}
						}
					}
				} catch (Exception err) {
				}
			}
			// Reached for every message code, also after a JSON or IO error has skipped the
			// remaining slots, so the spinner closes once loading results arrive.
			dialog.dismiss();// 关闭ProgressDialog

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The launching intent must carry extras with an "id" string, read here before any loader
		// thread starts since all of them send it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jd_releasen);
		userid = PubData.userid;
		// Closed by handler messages 1 and 7 or by the WorkThread error paths.
		dialog = new CustomProgressDialog(this, "", R.anim.loading);
		dialog.show(); 
		id =this.getIntent().getExtras().getString("id");
		
		// 目前只能上传5张图片；
		final ImageView add_pic_button = (ImageView) findViewById(R.id.add_pic_button);
		// Adding is refused only when all five pictureId entries are non-empty; otherwise an
		// action sheet offers the camera path (doTakePhoto) or the gallery path
		// (doPickPhotoFromGallery).
		add_pic_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!pictureId[0].equals("") && !pictureId[1].equals("")
						&& !pictureId[2].equals("") && !pictureId[3].equals("")
						&& !pictureId[4].equals("")) {
					showToastInHandler("目前只能上传5张图片，请长按图片先删除其中的图片再操作！");
				} else {
					new ActionSheetDialog(JDXActivity.this).builder()
							.setCancelable(true).setCanceledOnTouchOutside(true)
							.addSheetItem("用相机拍图", "",
									ActionSheetDialog.SheetItemColor.Blue,
									new ActionSheetDialog.OnSheetItemClickListener() {
										public void onClick(int which,
												String name, String value) {
											doTakePhoto();
										}
									})
							.addSheetItem("去相册选图", "",
									ActionSheetDialog.SheetItemColor.Blue,
									new ActionSheetDialog.OnSheetItemClickListener() {
										public void onClick(int which,
												String name, String value) {
											doPickPhotoFromGallery();
										}
									}).show();
				}

			}
		});

		
		TextView head_title = (TextView) findViewById(R.id.pub_header_title);

		head_title.setText("无名氏-发布");

		findViewById(R.id.title_back).setVisibility(View.VISIBLE);

		ImageView back_bt = (ImageView) findViewById(R.id.title_back);
		back_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
		

			}
		});
	
		//上传图片长按时间绑定
		ImageView iv = (ImageView) findViewById(R.id.add_pic_button2);
		// Each preview slot gets its own long-press listener, which asks for confirmation and then
		// frees the slot.
		iv.setOnLongClickListener(new longClickListener());
		ImageView iv6 = (ImageView) findViewById(R.id.add_pic_button3);
		iv6.setOnLongClickListener(new longClickListener());
		ImageView iv7 = (ImageView) findViewById(R.id.add_pic_button4);
		iv7.setOnLongClickListener(new longClickListener());
		ImageView iv8 = (ImageView) findViewById(R.id.add_pic_button5);
		iv8.setOnLongClickListener(new longClickListener());
		ImageView iv9 = (ImageView) findViewById(R.id.add_pic_button6);
		iv9.setOnLongClickListener(new longClickListener());

		// 发布按钮
		Button re_ok_btn = (Button) findViewById(R.id.re_ok_btn);
		// Publishing: shows a fresh spinner, copies every form value into the fields, checks
		// required inputs, then queues updateJD.
		re_ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog = new CustomProgressDialog(JDXActivity.this, "", R.anim.loading);
				dialog.show(); 
				// 填充数据；
				RadioGroup rg = (RadioGroup) findViewById(R.id.sexselect);
				RadioButton rb = (RadioButton) findViewById(rg
						.getCheckedRadioButtonId());
				// The sex sent is the checked radio button's label text.
				sex = rb.getText().toString();
				EditText wxtv = (EditText) findViewById(R.id.weixintx);
				weixin = wxtv.getText().toString();
				EditText nametv = (EditText) findViewById(R.id.nametx);
				name = nametv.getText().toString();
				TextView agetv=(TextView) findViewById(R.id.agetx);
				age=agetv.getText().toString();
				// A range label such as "20-30" splits into age "20" and age2 "30"; with limit -1
				// a trailing empty part is kept, so "20-" gives age2 "". An empty label leaves age
				// empty and age2 at its previous value.
				if(!StringUtil.isNullOrEmpty(age)){
					age2=age.split("-", -1)[1];
					age=age.split("-", -1)[0];
				}
				TextView heighttx = (TextView) findViewById(R.id.heighttx);
				height = heighttx.getText().toString();
				// Height uses the same low-high split as age.
				if(!StringUtil.isNullOrEmpty(height)){
					height2=height.split("-", -1)[1];
					height=height.split("-", -1)[0];
				}
				TextView finddatetv = (TextView) findViewById(R.id.finddatetx);
				finddate = finddatetv.getText().toString();
				EditText findaddtx = (EditText) findViewById(R.id.findaddresstx);
				address = findaddtx.getText().toString();
				EditText featurestx = (EditText) findViewById(R.id.featurestx);
				features = featurestx.getText().toString();
				EditText telphonetx = (EditText) findViewById(R.id.telphonetx);
				telphone = telphonetx.getText().toString();
                // Required fields are checked in the order find date, address, telephone; the
                // first empty one shows its message, closes the spinner and stops the submit.
                if(finddate.equals("")){
					showToastInHandler("请选择发现日期！"); dialog.dismiss();
				}
                else if(address.equals("")){
                	showToastInHandler("请输入发现地址！"); dialog.dismiss();
                }
                else if(telphone.equals("")){
                	showToastInHandler("请输入联系电话！"); dialog.dismiss();
                }
                else{
				// 调用服务端接口；
				Utility.queueExecute(new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						try {
							// The 17 arguments are positional: the record id, the eleven form
							// values, then the five picture ids, empty for free slots. Changing
							// their order changes what the server receives.
							InvokeResult ret = Connector.getInstance()
									.remoteInvoke(
											"JDService",
											"updateJD",
											new String[] {id,weixin,name, sex, age,age2,
													height,height2, finddate, address, features,
													telphone, pictureId[0], pictureId[1],pictureId[2],pictureId[3], pictureId[4] });

							// Success is only a result whose text is exactly "true"; finish() then
							// closes the screen after the toast.
							if (ret.getResult().toString().equals("true")) {
								showToastInHandler("修改成功！");
								finish();
								dialog.dismiss();
							} else {
								showToastInHandler("异常，操作失败！");
								dialog.dismiss();
							}

						} catch (Exception e) {
							// Any exception from the call, including one from reading a null
							// result, is reported as a busy-network failure.
							showToastInHandler("失败！网络繁忙，请稍后重试！");
							dialog.dismiss();
						}

						return true;
					}
				});
                }
			}
		});

		// 选择身高
		RelativeLayout selectheight = (RelativeLayout) findViewById(R.id.select_height);
		// Height picker: inflates the wheel layout, sizes it by screen height and, on OK, stores
		// the wheel's text in height and shows it in the height label; cancel does nothing.
		selectheight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View timepickerview1 = LayoutInflater.from(
						JDXActivity.this).inflate(R.layout.hawheel,
						null);
				ScreenInfo screenInfo1 = new ScreenInfo(
						JDXActivity.this);
				wheelW1 = new WheelW1(timepickerview1);
				wheelW1.screenheight = screenInfo1.getHeight();

				Calendar calendar1 = Calendar.getInstance();
				int year1 = calendar1.get(Calendar.YEAR);
				int month1 = calendar1.get(Calendar.MONTH);
				int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
				// The wheel starts from today's year, zero-based month from Calendar, and day.
				wheelW1.initDateTimePicker(year1, month1, day1);

				MyAlertDialog dialog = new MyAlertDialog(
						JDXActivity.this)
						.builder()
						.setTitle("选择身高")
						.setView(
								timepickerview1)
						.setNegativeButton(
								"取消",
								new View.OnClickListener() {

									@Override
									public void onClick(
											View v) {

									}
								});
				
				dialog.setPositiveButton(
						"确定",
						new View.OnClickListener() {

							@Override
							public void onClick(
									View v) {
								// What matters for submit is the label text, since the submit
								// handler rereads and splits it and overwrites this field.
								height = wheelW1.getTime();
								Toast.makeText(
										getApplicationContext(),
										wheelW1.getTime(), Toast.LENGTH_LONG)
										.show();
								TextView heighttx = (TextView) findViewById(R.id.heighttx);
								heighttx.setText(wheelW1
										.getTime());
							}
						});
				
				dialog.show();

			}
		});

		// 选择年龄
		RelativeLayout select_age = (RelativeLayout) findViewById(R.id.select_age);
		// Age picker, same pattern as the height picker, with WheelA1 initialised with zeros.
		select_age.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View timepickerview1 = LayoutInflater.from(
						JDXActivity.this).inflate(R.layout.hawheel,
						null);
				ScreenInfo screenInfo1 = new ScreenInfo(
						JDXActivity.this);
				wheelA1 = new WheelA1(timepickerview1);
				wheelA1.screenheight = screenInfo1.getHeight();

				wheelA1.initDateTimePicker(0, 0, 0);

				MyAlertDialog dialog = new MyAlertDialog(
						JDXActivity.this)
						.builder()
						.setTitle("选择大约年龄")
						.setMsg("这里输入提示文本")
						.setView(
								timepickerview1)
						.setNegativeButton(
								"取消",
								new View.OnClickListener() {

									@Override
									public void onClick(
											View v) {

									}
								});
				
				dialog.setPositiveButton(
						"确定",
						new View.OnClickListener() {

							@Override
							public void onClick(
									View v) {

								Toast.makeText(
										getApplicationContext(),
										wheelA1.getTime(), Toast.LENGTH_LONG)
										.show();
								// As with height, this field is overwritten from the label on
								// submit.
								age=wheelA1.getTime();
								TextView agetx=(TextView) findViewById(R.id.agetx);
								agetx.setText(age);
							}
						});
				
				dialog.show();

			}
		});

		// 选择时间
		RelativeLayout messdate = (RelativeLayout) findViewById(R.id.select_finddate);
		// Find-date picker; its label is the only place the choice is kept, and an empty label
		// blocks submit.
		messdate.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				View timepickerview1 = LayoutInflater.from(
						JDXActivity.this).inflate(R.layout.timepicker,
						null);

				ScreenInfo screenInfo1 = new ScreenInfo(
						JDXActivity.this);
				wheelMain = new WheelMain(timepickerview1);
				wheelMain.screenheight = screenInfo1.getHeight();
				Calendar calendar1 = Calendar.getInstance();
				int year1 = calendar1.get(Calendar.YEAR);
				int month1 = calendar1.get(Calendar.MONTH);
				int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
				wheelMain.initDateTimePicker(year1, month1, day1);

				MyAlertDialog dialog = new MyAlertDialog(
						JDXActivity.this)
						.builder()
						.setTitle("选择发现日期")
						.setView(
								timepickerview1)
						.setNegativeButton(
								"取消",
								new View.OnClickListener() {

									@Override
									public void onClick(
											View v) {

									}
								});
				
				 
				dialog.setPositiveButton(
						"确定",
						new View.OnClickListener() {

							@Override
							public void onClick(
									View v) {

								TextView finddatetx = (TextView) findViewById(R.id.finddatetx);
								// Nothing else stores the date; submit reads it back from this
								// label.
								finddatetx.setText(wheelMain.getTime());
							             
							}
						});
				dialog.show();
				
			}
		});
		
		ImageView delx=(ImageView) findViewById(R.id.delx);
		// The close icon hides the footer area rlfoot, the same effect as resize message 1.
		delx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				findViewById(R.id.rlfoot).setVisibility(View.GONE);
			}
		});
		
		
		// 1 hides the footer, 2 is ignored, 3 carries the ad list as a JSONArray, and 4 the preview
		// of a picture whose upload failed.
		mHandler = new Handler() {

			public void handleMessage(Message msg) {    
		         super.handleMessage(msg);
		         if (msg.what == 1) {
		        	 findViewById(R.id.rlfoot).setVisibility(View.GONE);
		         }  
		         else if (msg.what == 2) {

		         }  
		         else if (msg.what == 4) {
		        	 if (msg.obj != null) {
		        		 ((ImageView) msg.obj).setImageResource(R.drawable.u65);
		        		 ((ImageView) msg.obj).setContentDescription("0");
		        	 }
		        	 Toast.makeText(JDXActivity.this, "图片上传失败，请重新添加！", Toast.LENGTH_LONG).show();
		         }
		         else if (msg.what == 3) {
		        	 if (msg.obj != null) { 
		        		 try {
		 					// The payload is rebuilt from its text; only the first ad entry is
		 					// used, and both its picture address and target address get the http
		 					// scheme prepended.
		 					JSONArray adarr = new JSONArray(msg.obj.toString());
		 					if (adarr.length() > 0) {
		 						JSONObject ad = adarr.getJSONObject(0);
		 						final String picurl = "http://" + ad.getString("picurl");
		 						final String openurl = "" + ad.getString("url");
		 						ad.getString("title");
		 						ImageView down_ad=(ImageView)findViewById(R.id.down_ad);
		 						down_ad.setVisibility(View.VISIBLE);
		 						// FinalBitmap loads the ad picture on one loader thread with a
		 						// disk cache of 1024*1024*10 = 10485760 bytes in the app's files
		 						// directory.
		 						FinalBitmap finalBitmap = FinalBitmap.create(JDXActivity.this);
		 						finalBitmap.configBitmapLoadThreadSize(1);
		 						finalBitmap.configDiskCachePath(getApplicationContext().getFilesDir().toString());
		 						finalBitmap.configDiskCacheSize(1024 * 1024 * 10);
		 						finalBitmap.display(down_ad, picurl);
		 						// Tapping the ad opens BaseWebActivity with the ad's url in the
		 						// "url" extra.
		 						down_ad.setOnClickListener(
			 	                new View.OnClickListener() {
			 						@Override
			 						public void onClick(View arg0) {
			 							Intent i = new Intent();
			 							i.setClass(JDXActivity.this,BaseWebActivity.class);
							  			i.putExtra("url","http://"+openurl);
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
		
		MyRelativeLayout layout=(MyRelativeLayout)findViewById(R.id.rerl);
		// A resize that makes the layout shorter posts message 1 and hides the footer; any other
		// resize posts 2, which is ignored.
		layout.setOnResizeListener(new MyRelativeLayout.OnResizeListener(){
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				 Message message=new Message();
			     if(h<oldh){
			    	    message.what=1;

					}
			    else
				    {
						 message.what=2;
				    }
			     mHandler.sendMessage(message);	
		}

			}); 

		
		
		// The three loaders run independently; message 7 comes only after getphoto has finished
		// its downloads, and handler dismisses the spinner on each of messages 1 and 7.
		new WorkThread().start();
		new getphoto().start();
		new getDownAD().start();
	}
	
	/**
	 * 获取保存图片的目录
	 */
	public static File getCacheDir(Context context) {
		// Uses the external app cache when external storage is mounted or not removable, otherwise
		// the internal cache. Pictures picked on this screen are written under this directory,
		// while album previews read from ImageUtil.getCacheDir.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			return context.getExternalCacheDir();
		}
		return context.getCacheDir();
	}


	/**
	 * Camera path: names a new file in PHOTO_DIR, asks the camera app to write the shot there, and
	 * keeps the file in mCurrentPhotoFile for the crop step after CAMERA_WITH_DATA returns.
	 */
	protected void doTakePhoto() {
		try {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);

		} catch (ActivityNotFoundException e) {
			// Without a matching camera app the user gets a toast and nothing else changes.
			Toast.makeText(this, "未发现文件", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 用当前时间给取得的图片命名
	 */
	private String getPhotoFileName() {
		// The pattern yyyyMMdd_HHmmss gives a 15-character stamp plus .jpg, so two shots within
		// one second get the same name and the second overwrites the first.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// EXTRA_OUTPUT makes the camera write to the given file rather than return a thumbnail in
		// the result data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "未发现文件", Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getPhotoPickIntent() {
		// The picked and cropped image goes to this fixed temp file, which onActivityResult
		// decodes instead of reading the returned intent data.
		final String IMAGE_FILE_LOCATION = "file:///sdcard/albumtemp.jpg";
		Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Reached both after a gallery pick and after cropping a camera shot, since
			// doCropPhoto reuses this request code; both write the same temp file.
			case PHOTO_PICKED_WITH_DATA:
				final String myJpgPath = "/sdcard/albumtemp.jpg";
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The preview is decoded at half width and height, a quarter of the pixels.
				options.inSampleSize = 2;
				Bitmap bm = BitmapFactory.decodeFile(myJpgPath, options);
				ImageView iv = (ImageView) findViewById(R.id.add_pic_button2);
				ImageView shown = null;
				// Fills the first slot, in order add_pic_button2 to add_pic_button6, whose
				// description is "0"; if none is free, shown stays null and nothing is previewed,
				// but the picture is still saved and queued for upload below.
				if (iv.getContentDescription().toString().equals("0")) {
					iv.setImageBitmap(bm);
					iv.setVisibility(View.VISIBLE);
					iv.setContentDescription("1");
					shown = iv;
				} else {
					ImageView iv6 = (ImageView) findViewById(R.id.add_pic_button3);
					if (iv6.getContentDescription().toString().equals("0")) {
						iv6.setImageBitmap(bm);
						iv6.setVisibility(View.VISIBLE);
						iv6.setContentDescription("1");
						shown = iv6;
					} else {
						ImageView iv7 = (ImageView) findViewById(R.id.add_pic_button4);
						if (iv7.getContentDescription().toString().equals("0")) {
							iv7.setImageBitmap(bm);
							iv7.setVisibility(View.VISIBLE);
							iv7.setContentDescription("1");
							shown = iv7;
						} else {
							ImageView iv8 = (ImageView) findViewById(R.id.add_pic_button5);
							if (iv8.getContentDescription().toString()
									.equals("0")) {
								iv8.setImageBitmap(bm);
								iv8.setVisibility(View.VISIBLE);
								iv8.setContentDescription("1");
								shown = iv8;
							} else {
								ImageView iv9 = (ImageView) findViewById(R.id.add_pic_button6);
								if (iv9.getContentDescription().toString()
										.equals("0")) {
									iv9.setImageBitmap(bm);
									iv9.setVisibility(View.VISIBLE);
									iv9.setContentDescription("1");
									shown = iv9;
								}
							}
						}
					}
				}
				final String myJpgPath1 = "/sdcard/albumtemp.jpg";
				BitmapFactory.Options options1 = new BitmapFactory.Options();
				options1.inSampleSize = 2;
				// The upload copy is loaded separately from the same temp file through
				// ImageUtil.getimage.
				Bitmap bitmap = ImageUtil.getimage(myJpgPath1);
				try {

					File dir = getCacheDir(this);
					// 文件名
					String timeString = System.currentTimeMillis() + "";
					// Names the cached copy after the current milliseconds, giving
					// images/<millis>.jpg under the cache directory.
					fileName = dir.getCanonicalPath() + "/images/" + timeString
							+ ".jpg";
					// 文件夹
					File file = new File(fileName);
					// Creates the images folder on first use.
					file.getParentFile().mkdirs();
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(fileName);
						// Re-encoding as JPEG at quality 50 shrinks the file before upload.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos); // 把位图输出到指定的文件中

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
				} catch (Exception err) {
					err.printStackTrace();
				}
				// Captured so the upload callable can hand this preview to mHandler if the upload
				// fails.
				final ImageView preview = shown;
				// The upload is queued whenever fileName holds a path.
				if (!fileName.equals("")) {
					Utility.queueExecute(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							HttpResponse hr = null;
							// Posts the raw file bytes to PictureServlet with type=upload on the
							// connector's base URL.
							String url = Connector.getInstance().getUrl()
									+ "/PictureServlet?type=upload";
							HttpPost httpPost = new HttpPost(url);
							// 调用本地文件
							File file = new File(fileName);
							// 通过FileEntity类访问要上传的本地文件
							httpPost.setEntity(new FileEntity(file,
									"binary/octet-stream"));

							try {
								hr = Connector.getInstance()
										.execute(httpPost);
								// The reply's first 32 bytes, as a String, become the picture id,
								// stored in the lowest empty pictureId index; with all five
								// indexes taken the id is dropped.
								byte[] b = new byte[32];
								hr.getEntity().getContent().read(b, 0, 32);
								if (pictureId[0].equals("")) {
									pictureId[0] = new String(b);
								} else if (pictureId[1].equals("")) {
									pictureId[1] = new String(b);
								} else if (pictureId[2].equals("")) {
									pictureId[2] = new String(b);
								} else if (pictureId[3].equals("")) {
									pictureId[3] = new String(b);
								} else if (pictureId[4].equals("")) {
									pictureId[4] = new String(b);
								}
								// Clears the pending path after success; an IOException leaves it
								// set.
								fileName = "";
								return true;
							} catch (IOException e) {
								e.printStackTrace();
								// The picture is not added: message 4 takes its preview back and tells the user.
								mHandler.sendMessage(mHandler.obtainMessage(4, preview));

							}
							return false;
						}
					});

				}

				break;
			case CAMERA_WITH_DATA:// 去相机拍照
				// A camera shot goes straight to cropping; the crop result returns as
				// PHOTO_PICKED_WITH_DATA.
				doCropPhoto(mCurrentPhotoFile);

				break;
			default:
				break;
			}

		}
	}

	/**
	 * Starts the system crop action on the shot, writing the cropped image to the shared temp
	 * file; any failure only shows a toast.
	 */
	protected void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);

		} catch (Exception e) {
			Toast.makeText(this, "未发现文件", Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getCropImageIntent(Uri photoUri) {
		final String IMAGE_FILE_LOCATION = "file:///sdcard/albumtemp.jpg";
		Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		return intent;
	}

	/**
	 * 调用后台接口方法；
	 * 
	 */
	private class WorkThread extends Thread {// 第一次加载数据
		public WorkThread() {
		}

		/**
		 * The thread only queues the callable and ends; the remote calls run wherever
		 * Utility.queueExecute runs them.
		 */
		public void run() {
			Utility.queueExecute(new Callable<Boolean>() {
				@SuppressWarnings("rawtypes")
				@Override
				public Boolean call() throws Exception {
					try {
						InvokeResult ret = Connector.getInstance()
								.remoteInvoke(
										"JDService",
										"getId",
										new String[] { id });

						// A result that exists but reports failure closes the spinner and shows a
						// no-more-information toast; otherwise the result is taken as the record's
						// JSONObject and sent to handler as message 1.
						if (ret != null && !ret.isSucceed()) {
							dialog.dismiss();// 关闭ProgressDialog
							showToastInHandler("没有更多信息！");
						} else {

							JSONObject record = (JSONObject) ret.getResult();

							Message message = new Message();
							message.obj = record;
							message.what = 1;
							handler.sendMessage(message);
						}
						// addRead is called after either branch, with the record id and a fixed
						// second argument; its result is ignored.
						Connector.getInstance().remoteInvoke(
								"AdService",
								"addRead",
								new String[] { id, "anonymousperson" });

					} catch (Exception e) {

						// Any exception closes the spinner and goes to showAlert; if it came
						// before addRead, addRead is skipped.
						dialog.dismiss();// 关闭ProgressDialog
						showAlert(e);
					}

					return false;
				}
			});

		}
	}
			/**
			 * Runs its own Looper so the thread stays alive until the queued ad request finishes:
			 * the callable calls looper.quit() when done, which lets Looper.loop() return and the
			 * thread end.
			 */
			private class getDownAD extends Thread {
				@Override
		         public void run() {
		                 Looper.prepare();
		                 final Looper looper = Looper.myLooper();
		                 Utility.queueExecute(new Callable<Boolean>() {
		                         @SuppressWarnings("rawtypes")
		                         @Override
		                         public Boolean call() throws Exception {
		                                 try {
		                                         InvokeResult ret = Connector.getInstance().remoteInvoke("AdService", "getHomeAD",
		                                                         new String[] { "5" });
		                                         // Only a succeeded, non-empty ad list reaches
		                                         // mHandler as message 3; errors are swallowed and no
		                                         // ad is shown.
		                                         if (ret != null && ret.isSucceed()) {
		                                                 JSONArray adarr = new JSONArray(ret.getResult().toString());
		                        
		                                                 if (adarr.length() > 0) {
		                                                         Message message = new Message();
		                                                         message.obj = adarr;
		                                                         message.what = 3;
		                                                         mHandler.sendMessage(message);
		                                                 
		                                                 }
		                                         }
		                                   
		                                 } catch (Exception err) {
		                               
		                                 }
		                                 // Reached after the try whether it succeeded or its
		                                 // exception was caught, so loop() returns in both cases.
		                                 looper.quit();
		                                 return false;
		                         }
		                 });
		                 Looper.loop();
		         }
		 }
			
	 private class getphoto extends Thread {// 第一次加载数据

			@SuppressWarnings("unused")
			public void run() {
				// Album entry i is downloaded to the cache and its id stored in pictureId[i] and
				// picturename, for i from 0 to 4; later entries are ignored.
				Utility.queueExecute(new Callable<Boolean>() {
					@SuppressWarnings("rawtypes")
					@Override
					public Boolean call() throws Exception {
						try {
							InvokeResult ret = Connector.getInstance()
									.remoteInvoke("PicService",
											"getByObjectID",new String[]{ id});
							// On a null or failed result album is not assigned, and message 7 then
							// shows no pictures because its catch swallows the error.
							if (ret != null && ret.isSucceed()) {

								album = (JSONArray) ret.getResult();
								if (album.length() > 0) {
									JSONObject ab;
									ab = album.getJSONObject(0);
									ImageUtil.downloadImageToCache(JDXActivity.this, ab.getString("pictureId").toString());
									String str = ab.getString("pictureId")
											.toString();
									picturename.add(str);
									pictureId[0] = str;
								}
								if (album.length() > 1) {
									JSONObject ab;
									ab = album.getJSONObject(1);
									ImageUtil.downloadImageToCache(JDXActivity.this, ab.getString("pictureId").toString());
									String str = ab.getString("pictureId")
											.toString();
									picturename.add(str);
									pictureId[1] = str;
								}
								if (album.length() > 2) {
									JSONObject ab;
									ab = album.getJSONObject(2);
									ImageUtil.downloadImageToCache(JDXActivity.this, ab.getString("pictureId").toString());
									String str = ab.getString("pictureId")
											.toString();
									picturename.add(str);
									pictureId[2] = str;
								}
								if (album.length() > 3) {
									JSONObject ab;
									ab = album.getJSONObject(3);
									ImageUtil.downloadImageToCache(JDXActivity.this, ab.getString("pictureId").toString());
									String str = ab.getString("pictureId")
											.toString();
									picturename.add(str);
									pictureId[3] = str;
								}
								if(album.length()>4){
									JSONObject ab;
									ab=album.getJSONObject(4);
									ImageUtil.downloadImageToCache(JDXActivity.this, ab.getString("pictureId").toString());
									String str=ab.getString("pictureId").toString();
									picturename.add(str);
									pictureId[4]=str;
								}
							}

						} catch (Exception e) {

						}
						// Message 7 is posted even after an error, so handler still dismisses the
						// spinner.
						Message message = new Message();
						message.what = 7;
						message.obj = "View_album";
						handler.sendMessage(message);
						return true;
					}
				});

			}
		}

	
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			Intent i = new Intent();
			switch (v.getId()) {

			}
		}
	};
	SelectPicPopupWindow menuWindow;

	/**
	 * One instance per preview slot; the pressed view's id goes to deleteImageId before the dialog
	 * opens, and the dialog's OK reads it back.
	 */
	class longClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View arg0) {
			deleteImageId = arg0.getId();
			AlertDialog.Builder normalDia = new AlertDialog.Builder(
					JDXActivity.this); 
			normalDia.setTitle("删除提示");
			normalDia.setMessage("确认删除图片？"); 
			normalDia.setPositiveButton("确定",
					new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) {

							ImageView iv = (ImageView) findViewById(deleteImageId);
							// Resetting to placeholder u65 and description "0" lets the next
							// picked picture reuse this slot.
							iv.setImageResource(R.drawable.u65);
							iv.setContentDescription("0");
							// Each of the five views clears its own pictureId index,
							// add_pic_button2 to add_pic_button6 mapping to 0 to 4, so submit
							// sends an empty id for that slot.
							switch (deleteImageId) {
							case R.id.add_pic_button2:
								pictureId[0] = "";
								break;
							case R.id.add_pic_button3:
								pictureId[1]="";
								break;
							case R.id.add_pic_button4:
								pictureId[2]="";
								break;
							case R.id.add_pic_button5:
								pictureId[3] = "";
								break;
							case R.id.add_pic_button6:
								pictureId[4]="";
								break;
							}
						}
					});
			normalDia.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog alertDialog = normalDia.create();
			alertDialog.show();
			 // Set after show() so the dialog window exists; its current attributes are read and
			 // given a 500 by 600 pixel size.
			 WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();  
	            lp.width = 500;  //设置宽度  
	            lp.height = 600;  //设置高度  
	            alertDialog.getWindow().setAttributes(lp); 
			// Returning true consumes the long press so no click follows it.
			return true;
		}
	}
	
}
