/*
 * Loads one missing-person record, chosen by the "id" extra of the launching intent, into an
 * editable form, and sends the edited values back through the remote call FPService.updateFP.
 * onCreate starts three loaders on Utility's queue: the record and the photo album post to handler
 * (message 1 fills the form, message 7 shows cached thumbnails), and a banner posts to mHandler
 * (message 3). Photos from the camera or the gallery end in onActivityResult. There the picture is
 * shown in the first free thumbnail, a compressed copy is written to the cache and uploaded, and
 * the returned id goes into the first empty pictureId slot. pictureId is shared by album loading,
 * uploads, long-press deletion and the save call. missingAge and missingHeight must hold
 * "low-high" text before saving, because the save job splits them at the dash.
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
import cn.com.mp.util.SelectPicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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

public class FPXActivity extends BaseActivity {
	/**
	 * Request code for the camera capture. Its result starts a crop that uses
	 * PHOTO_PICKED_WITH_DATA, so camera and gallery pictures both end in the same onActivityResult
	 * branch.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Folder where the camera writes the full-size shot; doTakePhoto calls mkdirs on it before
	 * every capture.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * getphoto appends each album picture id here, in album order.
	 */
	private List<String> picturename = new ArrayList<String>();	

	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * These strings are copied from the views when the save button is pressed. missingAge and
	 * missingHeight are not read from views: the record handler and the age and height pickers set
	 * them, and the save job later splits them at the first '-'.
	 */
	private String name = "";
	private String weixin="";
	private String blood="";
	private String sex="";	
	private String missingAge="";
	private String missingHeight="";
	private String birthDate="";
	private String missingDate="";
	private String certno="";
	private String missingAddress="";
	private String features="";
	private String thing="";
	private String houseRegister="";
	/**
	 * Path of the compressed cache copy written in onActivityResult. It is reset to "" once its
	 * upload is queued.
	 */
	private String fileName="";
	/**
	 * View id of the thumbnail last long-pressed. The delete confirmation reads it later, so a
	 * second long press before confirming changes which slot is cleared.
	 */
	private int deleteImageId;
	/**
	 * Server picture ids for the five thumbnail slots add_pic_button2 to add_pic_button6, in that
	 * order; "" marks a free slot. All five are sent positionally on save, and empty ones go as
	 * "".
	 */
	private String[] pictureId={"","","","",""};
	/**
	 * "province | city | county" text rebuilt by each of regionPicker's wheel listeners and read
	 * by that dialog's confirm button.
	 */
	private String cityTxt;
	/**
	 * Blood type label chosen on the blood wheel; the picker's save button copies it into bloodtx.
	 */
	private String bloodTxt;
	/**
	 * Picture records returned by getphoto's remote call. handler reads it when message 7 arrives,
	 * which getphoto posts after setting it.
	 */
	JSONArray album;
	/**
	 * Picker helpers, rebuilt each time a picker dialog opens. wheelMain is shared by the
	 * birth-date and missing-date pickers, so each confirm reads the one created last.
	 */
	WheelA1 wheelA1;
	WheelB wheelB;
	WheelW1 wheelW1;
    WheelMain wheelMain;
    SelectPicPopupWindow menuWindow;
    /**
     * Progress spinner. onCreate creates one for loading and the save button replaces it with a
     * new one. handler dismisses it after every message, and the loaders' error paths dismiss it
     * too.
     */
    CustomProgressDialog dialog;
    /**
     * Record id from the intent extra "id", passed to the record, album, read-count and save
     * calls.
     */
    String id;
    RadioButton tab_rb_a, tab_rb_b;
    /**
     * Created in onCreate. It hides or shows the footer on keyboard resizes (messages 1 and 2) and
     * shows the banner (message 3).
     */
    private Handler mHandler;
    
    /**
     * Wheel labels for the blood picker. BloodAdapter lists them in this order, so a wheel index
     * is an index into this array.
     */
    public static final String[] BLOOD = { "未知血型", "A型血", "B型血", "O型血", "AB型血", "其他血型" };
    
	/**
	 * Bound to the looper of the thread that constructs the activity, so the loaders can post here
	 * from their queue threads. Message 1 fills the form and message 7 shows album thumbnails.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				JSONObject obj = (JSONObject) msg.obj;
				EditText nametx = (EditText) findViewById(R.id.nametx);	
				EditText weixintx = (EditText) findViewById(R.id.weixintx);
				TextView houseregistertx = (TextView) findViewById(R.id.houseregister);
				TextView bloodtx = (TextView)findViewById(R.id.bloodtx);
				TextView agetx = (TextView) findViewById(R.id.agetx);
				TextView heighttx = (TextView) findViewById(R.id.heighttx);
				TextView birthdaytx = (TextView) findViewById(R.id.birthdaytx);
				TextView messdatetx = (TextView) findViewById(R.id.messdatetx);
				EditText cardidtx = (EditText) findViewById(R.id.cardidtx);
				EditText addresstx = (EditText)findViewById(R.id.addresstx);
				EditText featurestx = (EditText) findViewById(R.id.featurestx);
				EditText thingtx = (EditText)findViewById(R.id.thingtx);
				RadioButton manrb = (RadioButton)findViewById(R.id.man);
				RadioButton womanrb = (RadioButton)findViewById(R.id.woman);
				// getString throws JSONException on a missing key, so every view after the first
				// missing key keeps its previous text.
				try {
					nametx.setText(obj.getString("name").toString());
					addresstx.setText(obj.getString("missingAddress").toString());
					thingtx.setText(obj.getString("thing").toString());
					weixintx.setText(obj.getString("weixin").toString());	
					houseregistertx.setText(obj.getString("houseRegister").toString());
					bloodtx.setText(obj.getString("bloodType").toString());
					// For example, missingAge "3" and missingAge2 "5" give "3-5": that text is
					// shown and kept in the field, and the save job splits it back into "3" and
					// "5".
					agetx.setText(obj.getString("missingAge").toString()+"-"+obj.getString("missingAge2").toString());
					missingAge=obj.getString("missingAge").toString()+"-"+obj.getString("missingAge2").toString();
					heighttx.setText(obj.getString("missingHeight").toString()+"-"+obj.getString("missingHeight2").toString());
					missingHeight=obj.getString("missingHeight").toString()+"-"+obj.getString("missingHeight2").toString();
					birthdaytx.setText(obj.getString("birthDate").toString());
					messdatetx.setText(obj.getString("missingDate").toString());
					cardidtx.setText(obj.getString("certNo").toString());
					featurestx.setText(obj.getString("features").toString());
					// Only the exact value "女" checks the woman button; any other sex value, empty
					// included, checks the man button.
					if("女".equals(obj.getString("sex").toString())){
						womanrb.setChecked(true);
					}else{
						manrb.setChecked(true);
					}				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// getphoto posts this after its download attempts, even when fetching the album
			// failed.
			if (msg.what == 7) {
				try {
					// Each of the five blocks below maps album entry i to thumbnail slot i. It
					// reads the cached file named after that entry's pictureId under the cache's
					// "/images/" folder.
					if (msg.obj.toString().equals("View_album")) {
						if(album.length()>0){
							ImageView pic1=(ImageView) findViewById(R.id.add_pic_button2);
							JSONObject ab = album.getJSONObject(0);
							String picPath = ImageUtil.getCacheDir(FPXActivity.this).getCanonicalPath()+ "/images/"+ ab.getString("pictureId").toString();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							// The first decode only fills in the image bounds. computeSampleSize
							// turns those bounds into inSampleSize with a limit of 128*128 =
							// 16384, then the second decode loads the reduced bitmap.
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(picPath, opts);
							opts.inSampleSize = ImageUtil.computeSampleSize(opts,  -1, 128 * 128);
							opts.inJustDecodeBounds = false;
							try {
								// An OutOfMemoryError here is swallowed and leaves this slot
								// hidden. Any other exception, such as a JSON or path error, falls
								// to the outer catch and skips the remaining slots.
								Bitmap bmp = BitmapFactory.decodeFile(picPath, opts);
								pic1.setVisibility(View.VISIBLE);
								pic1.setImageBitmap(bmp);
								// A content description of "1" marks the slot as taken.
								// onActivityResult looks for "0" to find a free slot, and a
								// confirmed delete sets it back to "0".
								pic1.setContentDescription("1");
							} catch (OutOfMemoryError err) {}
						}
						// Same steps for album entry 1, shown in add_pic_button3.
						if(album.length()>1){
							ImageView pic2=(ImageView) findViewById(R.id.add_pic_button3);
							JSONObject ab = album.getJSONObject(1);
							String picPath = ImageUtil.getCacheDir(FPXActivity.this).getCanonicalPath()+ "/images/"+ ab.getString("pictureId").toString();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(picPath, opts);
							opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1, 128 * 128);
							opts.inJustDecodeBounds = false;
							try {
								Bitmap bmp = BitmapFactory.decodeFile(picPath, opts);
								pic2.setVisibility(View.VISIBLE);
								pic2.setImageBitmap(bmp);
								pic2.setContentDescription("1");
							} catch (OutOfMemoryError err) {}
						}
						// Same steps for album entry 2, shown in add_pic_button4.
						if(album.length()>2){
							ImageView pic3=(ImageView) findViewById(R.id.add_pic_button4);
							JSONObject ab = album.getJSONObject(2);
							String picPath = ImageUtil.getCacheDir(FPXActivity.this).getCanonicalPath()+ "/images/"+ ab.getString("pictureId").toString();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(picPath, opts);
							opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1, 128 * 128);
							opts.inJustDecodeBounds = false;
							try {
								Bitmap bmp = BitmapFactory.decodeFile(picPath, opts);
								pic3.setVisibility(View.VISIBLE);
								pic3.setImageBitmap(bmp);
								pic3.setContentDescription("1");
							} catch (OutOfMemoryError err) {}
						}
						// Same steps for album entry 3, shown in add_pic_button5.
						if(album.length()>3){
							ImageView pic4=(ImageView) findViewById(R.id.add_pic_button5);
							JSONObject ab = album.getJSONObject(3);
							String picPath = ImageUtil.getCacheDir(FPXActivity.this).getCanonicalPath()+ "/images/"+ ab.getString("pictureId").toString();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(picPath, opts);
							opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1, 128 * 128);
							opts.inJustDecodeBounds = false;
							try {
								Bitmap bmp = BitmapFactory.decodeFile(picPath, opts);
								pic4.setVisibility(View.VISIBLE);
								pic4.setImageBitmap(bmp);
								pic4.setContentDescription("1");
							} catch (OutOfMemoryError err) {}
						}
						// Same steps for album entry 4, shown in add_pic_button6. Entries past the
						// fifth are never shown.
						if(album.length()>4){
							ImageView pic5=(ImageView) findViewById(R.id.add_pic_button6);
							JSONObject ab = album.getJSONObject(4);
							String picPath = ImageUtil.getCacheDir(FPXActivity.this).getCanonicalPath()+ "/images/"+ ab.getString("pictureId").toString();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(picPath, opts);
							opts.inSampleSize = ImageUtil.computeSampleSize(opts,  -1, 128 * 128);
							opts.inJustDecodeBounds = false;
							try {
								Bitmap bmp = BitmapFactory.decodeFile(picPath, opts);
								pic5.setVisibility(View.VISIBLE);
								pic5.setImageBitmap(bmp);
								pic5.setContentDescription("1");
							} catch (OutOfMemoryError err) {}
						}
					}
				} catch (Exception err) {}
			}
			// Runs for every message, whatever its what value, so the record message and the album
			// message each dismiss the current spinner.
			dialog.dismiss();
		}
	};

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
		}
	};

	/**
	 * The spinner is shown before any wiring so it covers the three loaders started at the end.
	 * The launching intent must carry extras with an "id" entry.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fp_release);		
		dialog = new CustomProgressDialog(this, "",
				R.anim.loading);
		dialog.show();
		Bundle bundle = getIntent().getExtras();
		id = bundle.getString("id");
		TextView headertitle=(TextView)findViewById(R.id.pub_header_title);
	    headertitle.setText("寻人-发布");
	    findViewById(R.id.title_back).setVisibility(View.VISIBLE);
	    ImageView back_bt=(ImageView)findViewById(R.id.title_back);
	    back_bt.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v) { 
	        	finish();
	        }  
	    });		
		ImageView add_pic_button = (ImageView) findViewById(R.id.add_pic_button);
		add_pic_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { 
				// Goes on only when at least one pictureId is "". When all five hold ids, it shows
				// the five-picture limit and returns. The check uses pictureId, while the picture
				// is later placed using the views' content descriptions.
				if(!(pictureId[0].equals("")||pictureId[1].equals("")||pictureId[2].equals("")||pictureId[3].equals("")||pictureId[4].equals(""))){
					showToastInHandler("目前只能上传5张图片，请长按图片先删除其中的图片再操作！");
					return;
				}
				// Action sheet with two entries: take a picture with the camera or pick one from
				// the gallery. Both end in onActivityResult.
				new ActionSheetDialog(FPXActivity.this)
		    		.builder()
		    		.setCancelable(true)
		    		.setCanceledOnTouchOutside(true)
		    		.addSheetItem("用相机拍图", "",
		    				ActionSheetDialog.SheetItemColor.Blue,
		    				new ActionSheetDialog.OnSheetItemClickListener() {
		    					@Override
		    					public void onClick(int which,String item,String value) {
		    						doTakePhoto();
		    					}
		    				}).addSheetItem("去相册选图", "",
		    				ActionSheetDialog.SheetItemColor.Blue,
		    				new ActionSheetDialog.OnSheetItemClickListener() {
		    					@Override
		    					public void onClick(int which,String item,String value) {
		    						doPickPhotoFromGallery();
		    					}
		    				}).show();
			}
		}); 
		// Each thumbnail gets its own listener instance, but they all share deleteImageId.
		ImageView pic1=(ImageView) findViewById(R.id.add_pic_button2);
		pic1.setOnLongClickListener(new longClickListener());
		ImageView pic2=(ImageView) findViewById(R.id.add_pic_button3);
		pic2.setOnLongClickListener(new longClickListener());
		ImageView pic3=(ImageView) findViewById(R.id.add_pic_button4);
		pic3.setOnLongClickListener(new longClickListener());
		ImageView pic4=(ImageView) findViewById(R.id.add_pic_button5);
		pic4.setOnLongClickListener(new longClickListener());
		ImageView pic5=(ImageView) findViewById(R.id.add_pic_button6);
		pic5.setOnLongClickListener(new longClickListener());
		
        // On save, every form view is read into the fields, then validated in this order: name,
        // birth date, missing date, age, height, the ID number when one is given, and address. The
        // first failure shows a toast and stops.
        Button re_ok_btn = (Button) findViewById(R.id.re_ok_btn);
        re_ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv = (TextView) findViewById(R.id.nametx);
				name = tv.getText().toString();
				TextView tv1 = (TextView) findViewById(R.id.weixintx);
				weixin= tv1.getText().toString();
				TextView tv2=(TextView)findViewById(R.id.bloodtx);
				blood= tv2.getText().toString();
				TextView tv3 = (TextView) findViewById(R.id.cardidtx);
				certno= tv3.getText().toString();
				TextView tv4 = (TextView) findViewById(R.id.birthdaytx);
				birthDate= tv4.getText().toString();
				TextView tv5 = (TextView) findViewById(R.id.messdatetx);
				missingDate= tv5.getText().toString();
				TextView tv6=(TextView)findViewById(R.id.addresstx);
				missingAddress= tv6.getText().toString();
				TextView tv7 = (TextView) findViewById(R.id.featurestx);
				features= tv7.getText().toString();
				TextView tv8=(TextView)findViewById(R.id.thingtx);
				thing= tv8.getText().toString();
				TextView tv9 = (TextView) findViewById(R.id.houseregister);
				houseRegister= tv9.getText().toString();
				
				RadioGroup rg=(RadioGroup)findViewById(R.id.sexselect);
				RadioButton rb=(RadioButton)findViewById(rg.getCheckedRadioButtonId());
				// The label text of the checked radio button is what is sent as sex.
				sex=rb.getText().toString();
				
				if (name.equals("")) {
					showToastInHandler("姓名不能为空！");
					return;
				} 
				else if (birthDate.equals("")) {
					showToastInHandler("出生日期不能为空！");
					return;
				} 
				else if (missingDate.equals("")) {
					showToastInHandler("失踪日期不能为空！");
					return;
				} 
				else if (missingAge.equals("")) {
					showToastInHandler("失踪时年龄不能为空！");
					return;
				} 
				else if (missingHeight.equals("")) {
					showToastInHandler("失踪时身高不能为空！");
					return;
				} 
				else {
					// An empty ID number is allowed; only a typed one goes through IDCard
					// validation.
					if (!certno.equals("")) {
						TextView cardidtx = (TextView) findViewById(R.id.cardidtx);
						String idCardError ="";
						try {
							// IDCardValidate yields "" for a valid number, otherwise a message to
							// show. A ParseException leaves idCardError as "", so the number passes.
							idCardError = IDCard.IDCardValidate(cardidtx.getText().toString().trim());
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						if (!"".equals(idCardError)) {
							showToastInHandler(idCardError);
							return;
						}
					}					
					
					if(missingAddress.equals("")){
						showToastInHandler("失踪地址不能为空！");
						return;
					}
					
					// A new spinner for the save; the field now points to it, so the background
					// job dismisses this one.
					dialog = new CustomProgressDialog(FPXActivity.this, "",
							R.anim.loading);
					dialog.show();
					// The save runs on Utility's queue, off the UI thread.
					Utility.queueExecute(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							try {
								// Splits at the first '-'. For example "3-5" gives "3" and "5",
								// and "150-160" gives "150" and "160". Text without a dash makes
								// substring(0, -1) throw, and the catch below reports a failed
								// operation.
								String age1=missingAge.substring(0, missingAge.indexOf("-"));
								String age2=missingAge.substring(missingAge.indexOf("-")+1);
								String height1=missingHeight.substring(0, missingHeight.indexOf("-"));
								String height2=missingHeight.substring(missingHeight.indexOf("-")+1);
							    // The 21 arguments are positional: id, certno, name, weixin,
							    // houseRegister, sex, blood, birthDate, age1, age2, height1,
							    // height2, missingDate, missingAddress, features, thing, then the
							    // five picture ids in slot order.
							    InvokeResult ret = Connector.getInstance().remoteInvoke("FPService","updateFP",
										new String[] { id, certno, name,weixin,
										houseRegister,sex,blood,birthDate,age1,age2,height1,height2,
										missingDate,missingAddress,features,thing,pictureId[0],pictureId[1],pictureId[2],pictureId[3],pictureId[4]});
								// Success counts only when the result's text is exactly "true".
								// The screen then closes; any other result keeps the form open.
								if (ret.getResult().toString().equals("true")) {
									showToastInHandler("修改成功！");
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
        // The close icon hides the footer bar rlfoot.
        ImageView delx = (ImageView) findViewById(R.id.delx);
        delx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.rlfoot).setVisibility(View.GONE);
			}
		});
        //尺寸改变时引起的键盘字符的响应事件
        mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 1 (layout shrank) hides the footer and message 2 shows it again;
				// onCreate's resize listener sends these.
				if (msg.what == 1) {
					findViewById(R.id.rlfoot).setVisibility(View.GONE);
				} else if (msg.what == 2) {
					findViewById(R.id.rlfoot).setVisibility(View.VISIBLE);
				} else if (msg.what == 3) {		
					// Message 3 comes from getDownAD carrying a JSONArray, which is turned to text
					// and parsed again here.
					if (msg.obj == null) {
						return;
					}
					try {	
						JSONArray adarr = new JSONArray(msg.obj.toString());
						if (adarr.length() > 0) {
							JSONObject ad = adarr.getJSONObject(0);
							final String picurl = "http://"+ad.getString("picurl"); 
							final String openurl =ad.getString("url");
							// The value is discarded, but an entry without "title" throws here and
							// no banner is shown.
							ad.getString("title");
							final ImageView down_ad=(ImageView) findViewById(R.id.down_ad);
							down_ad.setVisibility(View.VISIBLE);
							// The banner image loads on one thread with a disk cache in the app's
							// files folder, capped at 10*1024*1024 = 10485760 bytes.
							FinalBitmap finalBitmap = FinalBitmap.create(FPXActivity.this);
							finalBitmap.configBitmapLoadThreadSize(1);
							finalBitmap.configDiskCachePath(getApplicationContext().getFilesDir().toString());
							finalBitmap.configDiskCacheSize(10*1024*1024);
							finalBitmap.display(down_ad, picurl);
							down_ad.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Tapping the banner opens BaseWebActivity with the link in
									// the "url" extra.
									Intent i=new Intent();
									i.setClass(FPXActivity.this, BaseWebActivity.class);
									i.putExtra("url", "http://"+openurl);
									startActivity(i);
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}									
					return;
				}
			}
		};
		// A smaller new height, for example 1200 to 700 when the soft keyboard opens, sends
		// message 1. Equal or larger heights send message 2.
		MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.rerl);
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
		
		// Height picker: each tap builds a new WheelW1 on a freshly inflated hawheel layout and
		// passes today's year, month and day to its init.
		RelativeLayout fpheight = (RelativeLayout) findViewById(R.id.fpheight);
		fpheight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 View timepickerview1 = LayoutInflater.from(FPXActivity.this)
						  .inflate(R.layout.hawheel, null);

		           ScreenInfo screenInfo1 = new ScreenInfo(FPXActivity.this);
		           wheelW1 =new  WheelW1(timepickerview1);
		           wheelW1.screenheight= screenInfo1.getHeight();
		           final Calendar calendar1 = Calendar.getInstance();
		           int year1 = calendar1.get(Calendar.YEAR );
		           int month1 = calendar1.get(Calendar.MONTH);
		           int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
		        
		           wheelW1.initDateTimePicker( year1, month1, day1);
		           final MyAlertDialog dialog = new MyAlertDialog(FPXActivity.this)
		                    .builder()
		                    .setTitle("选择身高")
		                    .setView(timepickerview1)
		                    .setNegativeButton("取消", new View.OnClickListener() {
		                        @Override
		                        public void onClick(View v) {
		
		                        }
		                    });
		            dialog.setPositiveButton("确定", new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {                     
		                    	// getTime's text is stored unchanged in missingHeight, so it must
		                    	// contain the '-' that the save job splits on.
		                    	missingHeight=wheelW1.getTime();
		                        Toast.makeText(getApplicationContext(), 
		                        		wheelW1.getTime(), Toast.LENGTH_LONG).show();
		        				TextView fpheighttx = (TextView) findViewById(R.id.heighttx);
		        				fpheighttx.setText(missingHeight);
		                }
		            });
		            dialog.show();
			}
		});
		// Region picker for the household-register field, built by regionPicker.
		RelativeLayout select_pro=(RelativeLayout)findViewById(R.id.select_pro);
		select_pro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	  View view = regionPicker();
                  final MyAlertDialog dialog1 = new MyAlertDialog(FPXActivity.this)
                          .builder()
                          .setTitle("选择地区")
                          .setView(view)
                          .setNegativeButton("取消", new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {

                              }
                          });
                  dialog1.setPositiveButton("确定", new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                    	  // Strips the bars and the "未设定" placeholder. For example "A | B | C"
                    	  // becomes "A  B  C" with doubled spaces. The toast appears only when
                    	  // something other than spaces remains, but the field is set either way.
                    	  if (cityTxt.replace("|", "").replace("未设定", "").trim().length() > 0) {
      						  Toast.makeText(getApplicationContext(),
      							cityTxt.replace("|", "").replace("未设定",
      								""), Toast.LENGTH_LONG).show();
      					  }
                    	  TextView houseregister = (TextView) findViewById(R.id.houseregister);
      					  houseregister.setText(cityTxt.replace("|", "").replace("未设定", ""));
                      }
                  });
                  dialog1.show();
            }
        });
		// Birth-date picker: the confirm writes getTime into birthdaytx, and birthDate is read
		// from that view when saving.
		RelativeLayout select_birthday=(RelativeLayout)findViewById(R.id.select_birthday);
		select_birthday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View timepickerview1 = LayoutInflater.from(FPXActivity.this)
                        .inflate(R.layout.timepicker, null);

                ScreenInfo screenInfo1 = new ScreenInfo(FPXActivity.this);
                wheelMain =new  WheelMain(timepickerview1);
                wheelMain.screenheight= screenInfo1.getHeight();
                final Calendar calendar1 = Calendar.getInstance();
                int year1 = calendar1.get(Calendar.YEAR );
                int month1 = calendar1.get(Calendar.MONTH);
                int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
             
                wheelMain.initDateTimePicker( year1, month1, day1);
                
                final MyAlertDialog dialog = new MyAlertDialog(FPXActivity.this)
                         .builder()
                         .setTitle("选择出生日期")
                         .setView(timepickerview1)
                         .setNegativeButton("取消", new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {
     
                             }
                         });
                 dialog.setPositiveButton("确定", new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {                     
                         Toast.makeText(getApplicationContext(), wheelMain.getTime(), Toast.LENGTH_LONG).show();
                         TextView birthdaytx = (TextView) findViewById(R.id.birthdaytx);
         				 birthdaytx.setText(wheelMain.getTime());
                     }
                 });
                 dialog.show();
            }
        });
		// Missing-date picker, built the same way as the birth-date picker; it writes into
		// messdatetx.
		RelativeLayout messdate=(RelativeLayout)findViewById(R.id.messdate);
		messdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View timepickerview1 = LayoutInflater.from(FPXActivity.this)
                        .inflate(R.layout.timepicker, null);

                ScreenInfo screenInfo1 = new ScreenInfo(FPXActivity.this);
                wheelMain =new  WheelMain(timepickerview1);
                wheelMain.screenheight= screenInfo1.getHeight();
                final Calendar calendar1 = Calendar.getInstance();
                int year1 = calendar1.get(Calendar.YEAR );
                int month1 = calendar1.get(Calendar.MONTH);
                int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
             
                wheelMain.initDateTimePicker( year1, month1, day1);
                
                final MyAlertDialog dialog = new MyAlertDialog(FPXActivity.this)
                         .builder()
                         .setTitle("选择失踪日期")
                         .setView(timepickerview1)
                         .setNegativeButton("取消", new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {
     
                             }
                         });
                 dialog.setPositiveButton("确定", new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {                     
                         Toast.makeText(getApplicationContext(), wheelMain.getTime(), Toast.LENGTH_LONG).show();
                         TextView messdatetx = (TextView) findViewById(R.id.messdatetx);
         				 messdatetx.setText(wheelMain.getTime());
                     }
                 });
                 dialog.show();
            }
        });
		// Age picker: WheelA1 is started with 0, 0, 0, and the confirm stores getTime in
		// missingAge, which the save job splits at '-'.
		RelativeLayout select_age=(RelativeLayout)findViewById(R.id.select_age);
		select_age.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	 View timepickerview1 = LayoutInflater.from(FPXActivity.this)
						  .inflate(R.layout.hawheel, null);

		           ScreenInfo screenInfo1 = new ScreenInfo(FPXActivity.this);
		           wheelA1 =new  WheelA1(timepickerview1);
		           wheelA1.screenheight= screenInfo1.getHeight();
		           wheelA1.initDateTimePicker( 0, 0, 0);
		           final MyAlertDialog dialog = new MyAlertDialog(FPXActivity.this)
		                    .builder()
		                    .setTitle("选择年龄")
		                    .setView(timepickerview1)
		                    .setNegativeButton("取消", new View.OnClickListener() {
		                        @Override
		                        public void onClick(View v) {
		
		                        }
		                    });
		            dialog.setPositiveButton("确定", new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {                     
		                    Toast.makeText(getApplicationContext(), 
		                    		wheelA1.getTime(), Toast.LENGTH_LONG).show();
		            			missingAge=wheelA1.getTime();
		        				TextView tv = (TextView) findViewById(R.id.agetx);
		        				tv.setText(missingAge);
		                }
		            });
		            dialog.show();
            }
        });
		// Blood-type picker: the save button copies bloodTxt into bloodtx.
		RelativeLayout bloodrl=(RelativeLayout)findViewById(R.id.bloodrl);
		bloodrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	  View view = bloodPicker();
                  final MyAlertDialog dialog1 = new MyAlertDialog(FPXActivity.this)
                          .builder()
                          .setTitle("选择血型")
                          .setView(view)
                          .setNegativeButton("取消", new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                              }
                          });
                  dialog1.setPositiveButton("保存", new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                      	TextView bloodtx = (TextView) findViewById(R.id.bloodtx);
  						bloodtx.setText(bloodTxt);
                      }
                  });
                  dialog1.show();
            }
        });
		 // WorkThread and getphoto end as soon as they queue their work, while getDownAD keeps its
		 // thread in a looper until its call finishes. No order between the three results is set.
		 new WorkThread().start();
		 new getphoto().start();
		 new getDownAD().start();
	}	
    /**
     * Builds a three-row wheel of the BLOOD labels and keeps bloodTxt in step with it.
     */
    private View bloodPicker() {
        View contentView = LayoutInflater.from(FPXActivity.this)
                .inflate(R.layout.wheel_blood_layout, null);
        final WheelView bloodWheel = (WheelView) contentView
                .findViewById(R.id.wheelcity_country);
        bloodWheel.setVisibleItems(3);
        bloodWheel.setViewAdapter(new BloodAdapter(FPXActivity.this));
        bloodWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            	// bloodTxt follows the wheel position through BLOOD whenever the wheel changes.
            	bloodTxt=BLOOD[bloodWheel.getCurrentItem()];
            }
        });             
        // Opens at the blood type shown, so saving the wheel unturned keeps it.
        bloodTxt=((TextView) findViewById(R.id.bloodtx)).getText().toString();
        // indexOf gives -1 when bloodtx holds text that is not one of the BLOOD labels, such as
        // empty text before the record loads.
        bloodWheel.setCurrentItem(Arrays.asList(BLOOD).indexOf(bloodTxt));
        return contentView;
    }
	/**
	 * Uses the external cache when storage is mounted or not removable, otherwise the internal
	 * cache. onActivityResult writes upload copies under it.
	 */
	public static File getCacheDir(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					|| !Environment.isExternalStorageRemovable()) {
			return context.getExternalCacheDir();
		}
		return context.getCacheDir();
	}
	/**
	 * The camera is asked to write to PHOTO_DIR/<timestamp>.jpg. That file is remembered in
	 * mCurrentPhotoFile so the camera result can be cropped. With no camera app, a toast is shown.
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

	/**
	 * Names the photo with the pattern yyyyMMdd_HHmmss plus ".jpg", so two shots within the same
	 * second get the same name.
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
	 * Gallery picker asking for a crop written to /sdcard/albumtemp.jpg, the file onActivityResult
	 * reads. Only aspectX is set among the crop extras.
	 */
	public static Intent getPhotoPickIntent() {
		String IMAGE_FILE_LOCATION = "file:///sdcard/albumtemp.jpg";// temp file
		Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);//The Uri to store the big bitmap
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("output", imageUri);
		return intent;
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results are ignored, so no slot or upload changes.
        if (resultCode != RESULT_OK)return;
        switch (requestCode) {
            case PHOTO_PICKED_WITH_DATA:
            	String myJpgPath = "/sdcard/albumtemp.jpg";
            	// A gallery that skips the crop leaves that file as it was and hands back the picture's URI.
            	copyPickedPicture(intent, myJpgPath);
            	BitmapFactory.Options options = new BitmapFactory.Options();
            	// inSampleSize 2 halves each side, giving a quarter of the pixels, for the
            	// on-screen thumbnail.
            	options.inSampleSize = 2;
    			Bitmap bm = BitmapFactory.decodeFile(myJpgPath, options);
    			// The first of the five views whose description is "0" gets the bitmap and is
    			// marked "1". When all five are "1", nothing is shown, but the copy and upload
    			// below still run.
    			ImageView pic1=(ImageView) findViewById(R.id.add_pic_button2);
    			if(pic1.getContentDescription().toString().equals("0")){
    				pic1.setImageBitmap(bm);
    				pic1.setVisibility(View.VISIBLE);
    				pic1.setContentDescription("1");
    			}else{
    				ImageView pic2=(ImageView) findViewById(R.id.add_pic_button3);
    				if(pic2.getContentDescription().toString().equals("0")){
    					pic2.setImageBitmap(bm);
    					pic2.setVisibility(View.VISIBLE);
    					pic2.setContentDescription("1");
    				}else{
    					ImageView pic3=(ImageView) findViewById(R.id.add_pic_button4);
    					if(pic3.getContentDescription().toString().equals("0")){
    						pic3.setImageBitmap(bm);
    						pic3.setVisibility(View.VISIBLE);
    						pic3.setContentDescription("1");
    					}else{
    						ImageView pic4=(ImageView) findViewById(R.id.add_pic_button5);
    						if(pic4.getContentDescription().toString().equals("0")){
    							pic4.setImageBitmap(bm);
    							pic4.setVisibility(View.VISIBLE);
    							pic4.setContentDescription("1");
    						}else{
    							ImageView pic5=(ImageView) findViewById(R.id.add_pic_button6);
    							if(pic5.getContentDescription().toString().equals("0")){
    								pic5.setImageBitmap(bm);
    								pic5.setVisibility(View.VISIBLE);
    								pic5.setContentDescription("1");
    							}
    						}
    					}
    				}
    			}
    			String myJpgPath1 = "/sdcard/albumtemp.jpg";
            	BitmapFactory.Options options1 = new BitmapFactory.Options();
            	options1.inSampleSize = 2;
            	// The upload copy is loaded from the same temp file through ImageUtil.getimage,
            	// separately from the thumbnail bitmap.
            	Bitmap bitmap=ImageUtil.getimage(myJpgPath1);
            	try {
					// Copy path: <cache>/images/<current millis>.jpg, with the parent folders
					// created first. compress writes it as JPEG at quality 50 of 100.
					File dir=getCacheDir(FPXActivity.this);
					String timeString = System.currentTimeMillis() + "";
					fileName = dir.getCanonicalPath() + "/images/"+ timeString + ".jpg";
					File cacheImage = new File(fileName);
					cacheImage.getParentFile().mkdirs();
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(fileName);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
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
				} catch (Exception e) {
					e.printStackTrace();
				}
				// fileName keeps its previous value, "" after the last upload was queued, when the
				// cache path cannot be resolved; in that case nothing is uploaded.
				if(!fileName.equals("")){
					// The view slot was chosen above by content description, and the id slot is
					// chosen here as the first empty pictureId entry. The two line up only while
					// both mark the same slots as free.
					// The next pick sets fileName again, maybe before this upload runs.
					final File file = new File(fileName);
					fileName="";
					Utility.queueExecute(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							// The file is sent as the raw body of a POST to
							// PictureServlet?type=upload, on the connector's base URL.
							String url = Connector.getInstance().getUrl()+ "/PictureServlet?type=upload";
							HttpPost post = new HttpPost(url);
							FileEntity entity = new FileEntity(file,"binary/octet-stream");
							post.setEntity(entity);
							try {
								HttpResponse hr = Connector.getInstance().execute(post);
								// One read of at most 32 bytes. The id string is built from the
								// whole 32-byte buffer, whatever count the read returns.
								byte[] data = new byte[32];
								hr.getEntity().getContent().read(data, 0, data.length);
								// The id goes into the first empty slot, checked from 0 to 4. If
								// all five are taken, it is dropped.
								if (pictureId[0].equals("")) {
									pictureId[0] = new String(data);
								} else {
									if (pictureId[1].equals("")) {
										pictureId[1] = new String(data);
									}else{
										if (pictureId[2].equals("")) {
											pictureId[2] = new String(data);
										}else{
											if (pictureId[3].equals("")) {
												pictureId[3] = new String(data);
											}else{
												if (pictureId[4].equals("")) {
													pictureId[4] = new String(data);
												}
											}
										}
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
								return false;
							}
							return true;
						}
					});
				}
                break;
            // The camera result is not shown directly. It is cropped first, and the crop's result
            // comes back as PHOTO_PICKED_WITH_DATA.
            case CAMERA_WITH_DATA:
                doCropPhoto(mCurrentPhotoFile);
                break;
        }
    }
	/**
	 * Set by doTakePhoto and read when the camera result arrives.
	 */
	private File mCurrentPhotoFile;
	/**
	 * The crop reuses PHOTO_PICKED_WITH_DATA, so its output goes through the gallery branch and
	 * the same temp file. Any failure to start it shows a toast.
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
	 * Intent for the system crop action on the photo, with the output set to
	 * /sdcard/albumtemp.jpg, the file the gallery branch reads.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		String IMAGE_FILE_LOCATION = "file:///sdcard/albumtemp.jpg";// temp File
		Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);// The Uri to store the big bitmap
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("output", imageUri);
		return intent;
	}
	/**
	 * A confirmed delete puts back the u65 placeholder, sets the description to "0" and clears the
	 * matching pictureId slot: add_pic_button2 maps to 0, and so on up to add_pic_button6 mapping
	 * to 4. Returning true stops a plain click from also firing.
	 */
	class longClickListener implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View view) {
			deleteImageId=view.getId();
			AlertDialog.Builder normalDia = new AlertDialog.Builder(FPXActivity.this);   
	        normalDia.setTitle("删除提示");
	        normalDia.setMessage("确认删除图片？");   
	        normalDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	ImageView iv=(ImageView) findViewById(deleteImageId);
	            	iv.setImageResource(R.drawable.u65);
	    			iv.setContentDescription("0");
	            	switch(deleteImageId){
	            		case R.id.add_pic_button2: pictureId[0]="";break;
	            		case R.id.add_pic_button3: pictureId[1]="";break;
	            		case R.id.add_pic_button4: pictureId[2]="";break;
	            		case R.id.add_pic_button5: pictureId[3]="";break;
	            		case R.id.add_pic_button6: pictureId[4]="";break;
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
	        // The window size is changed after show, to 500 by 300 pixels.
	        WindowManager.LayoutParams lp=alertDialog.getWindow().getAttributes();

            lp.width=500;

            lp.height=300;

            alertDialog.getWindow().setAttributes(lp);


	        return true;  
		}
	}
    /**
     * Fetches the record with FPService.getId. A failed result dismisses the spinner and shows a
     * toast; otherwise the record is posted to handler as message 1. The AddRead call with id and
     * "missingperson" runs after either branch unless an exception came first.
     */
    private class WorkThread extends Thread {
        public void run() {
            Utility.queueExecute(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    try {                    
                        InvokeResult ret = Connector.getInstance().remoteInvoke(
                                "FPService", "getId",new String[] {id});
                        // A null result takes the else branch, where calling getResult on it
                        // throws and lands in the catch, which dismisses the spinner and shows the
                        // alert.
                        if (ret != null && !ret.isSucceed()) {                    	
                        	dialog.dismiss();
                        	showToastInHandler("没有更多信息！");
                        } else {
                        	JSONObject record = (JSONObject) ret.getResult();
    						Message message = new Message();
    						message.obj = record;
    						message.what = 1;
    						handler.sendMessage(message);
                        }
                        Connector.getInstance().remoteInvoke(
                                "AdService", "addRead", new String[] { id,"missingperson"});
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
	 * Fetches the record's picture list. For each of the first five entries it downloads the
	 * picture into the cache and fills the matching pictureId slot before handler is told to show
	 * them.
	 */
	private class getphoto extends Thread {
		public void run() {
			Utility.queueExecute(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					try {
						InvokeResult ret = Connector.getInstance().remoteInvoke(
								"PicService", "getByObjectID",new String[] { id });
						if (ret != null && !ret.isSucceed()) {
							
						} else {
							album = (JSONArray) ret.getResult();
							if (album.length() > 0) {
								JSONObject ab = album.getJSONObject(0);
								ImageUtil.downloadImageToCache(FPXActivity.this, ab.getString("pictureId").toString());
								String str=ab.getString("pictureId").toString();
								picturename.add(str);
								pictureId[0]=str;
							}
							if (album.length() > 1) {
								JSONObject ab = album.getJSONObject(1);
								ImageUtil.downloadImageToCache(FPXActivity.this, ab.getString("pictureId").toString());
								String str=ab.getString("pictureId").toString();
								picturename.add(str);
								pictureId[1]=str;
							}
							if (album.length() > 2) {
								JSONObject ab = album.getJSONObject(2);
								ImageUtil.downloadImageToCache(FPXActivity.this, ab.getString("pictureId").toString());
								String str=ab.getString("pictureId").toString();
								picturename.add(str);
								pictureId[2]=str;
							}
							if (album.length() > 3) {
								JSONObject ab = album.getJSONObject(3);
								ImageUtil.downloadImageToCache(FPXActivity.this, ab.getString("pictureId").toString());
								String str=ab.getString("pictureId").toString();
								picturename.add(str);
								pictureId[3]=str;
							}
							if (album.length() > 4) {
								JSONObject ab = album.getJSONObject(4);
								ImageUtil.downloadImageToCache(FPXActivity.this, ab.getString("pictureId").toString());
								String str=ab.getString("pictureId").toString();
								picturename.add(str);
								pictureId[4]=str;
							}
						}
					} catch (Exception e) {
					}
					// Posted on every path, failures included, so the album message always reaches
					// handler and dismisses the spinner.
					Message message = new Message();
					message.what = 7;
					message.obj = "View_album";
					handler.sendMessage(message);
					return true;
				}
			});
		}
	}
	/**
	 * Asks AdService.getHomeAD for banners with the argument "4" and posts them to mHandler as
	 * message 3, but only when the array is non-empty.
	 */
	private class getDownAD extends Thread {
		public void run() {
			// Gives this thread a looper. Looper.loop() then blocks it until the call quits it.
			Looper.prepare();
			final Looper looper = Looper.myLooper();
			Utility.queueExecute(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					try {
						InvokeResult ret = Connector.getInstance().remoteInvoke(
								"AdService", "getHomeAD",new String[] { "4" });
						if (ret != null && !ret.isSucceed()) {
							
						} else {
							JSONArray adarr = new JSONArray(ret.getResult().toString());
							if(adarr.length()>0){								
								Message message = new Message();
								message.obj = adarr;
								message.what = 3;
								mHandler.sendMessage(message);
							}
						}
					} catch (Exception e) {
					}
					// Quitting lets Looper.loop below return so the thread ends. This runs on
					// every path, because the try above catches all exceptions.
					looper.quit();
			return false;
		}
	});
	Looper.loop();
	}
 }
	/**
	 * Three linked wheels of AddressData: province, city and county. Changing the province reloads
	 * the city list, and changing the city reloads the county list. Each change rebuilds cityTxt
	 * from the three current positions.
	 */
	private View regionPicker() {
		View contentView = LayoutInflater.from(FPXActivity.this).inflate(
				R.layout.wheelcity_cities_layout, null);
		final WheelView country = (WheelView) contentView
				.findViewById(R.id.wheelcity_country);
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryAdapter(FPXActivity.this));

		final String cities[][] = AddressData.CITIES;
		final String ccities[][][] = AddressData.COUNTIES;
		final WheelView city = (WheelView) contentView.findViewById(R.id.wheelcity_city);
		city.setVisibleItems(0);
		final WheelView ccity = (WheelView) contentView.findViewById(R.id.wheelcity_ccity);
		ccity.setVisibleItems(0);
		country.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities(city, cities, newValue);
				// For example, positions 2, 0, 1 give PROVINCES[2] + " | " + CITIES[2][0] + " | "
				// + COUNTIES[2][0][1]. This listener does not reload the county wheel, so the
				// county position is read against the new city's list.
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
				updatecCities(ccity, ccities, country.getCurrentItem(),newValue);				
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
		
		// The province wheel is set first, so its listener loads the city list before the city
		// wheel is moved.
		country.setCurrentItem(1);
		city.setCurrentItem(1);
		ccity.setCurrentItem(1);
		return contentView;
	}
	/**
	 * Replaces the city wheel's items with the chosen province's cities, at text size 18, and
	 * moves it back to the first entry.
	 */
	private void updateCities(final WheelView city, String cities[][], int index) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, cities[index]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
	}
	/**
	 * index picks the province and yindex the city. The county wheel gets that city's counties and
	 * moves back to the first entry.
	 */
	private void updatecCities(final WheelView city,String ccities[][][], int index,int yindex) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,ccities[index][yindex]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
	}
	/**
	 * Supplies the AddressData.PROVINCES names as items of the province wheel.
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

    //血型
	private class BloodAdapter extends AbstractWheelTextAdapter {
		/**
		 * Items in BLOOD order, so a wheel position is also an index into BLOOD, which bloodPicker
		 * relies on in both directions.
		 */
		private String bloodTypes[] = BLOOD;
		protected BloodAdapter(Context context) {
			super(context, R.layout.wheel_blood_text_layout, NO_RESOURCE);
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
}
