/*
 * Lets the user fill in a record and submit it through the remote JDService.addJD call, with up to
 * five pictures. Camera shots are sent to a cropper and then, like gallery picks, come back to
 * onActivityResult under PHOTO_PICKED_WITH_DATA. That branch shows a preview in the first free
 * image slot and uploads a compressed copy on a background queue, storing the returned id in the
 * first empty pictureId entry. Long-pressing a preview removes it and clears its id. Picker
 * dialogs write age, height and date into text views that the submit handler reads back, validates
 * and splits. A separate thread fetches one ad and posts it to mHandler, which shows it on the UI
 * thread.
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
import cn.com.mp.iosdialog.ActionSheetDialog.OnSheetItemClickListener;
import cn.com.mp.iosdialog.ActionSheetDialog.SheetItemColor;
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

public class JDReleasenActivity extends BaseActivity{
	/**
	 * Path of the compressed copy waiting for upload. onActivityResult sets it, and the upload
	 * task on another thread reads it and resets it to empty after success.
	 */
	private String fileName="";
	/**
	 * Request codes for startActivityForResult. The crop step reuses PHOTO_PICKED_WITH_DATA, so
	 * camera and gallery pictures end in the same branch of onActivityResult.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Folder for full-size camera shots under the external storage root; doTakePhoto creates it
	 * before each capture.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera"); 
	private File mCurrentPhotoFile;
	/**
	 * Random base name of the picker or cropper output under /sdcard. The static intent builders
	 * set it before the picker starts and onActivityResult reads it back, which is why it is
	 * static.
	 */
	private static String temppicname="";
	/**
	 * Lower and upper height bounds, split from the height text at submit; age and age2 below work
	 * the same way.
	 */
	private String height;
	private String height2;
	private String age;
	private String age2;
	private String sex;
	
	private String weixin;
	private String name;
	
	
	private String finddate;
	private String address;
	private String telphone;
	private String features;
	/**
	 * Server ids of uploaded pictures, empty when unused. All five go to addJD, and the delete
	 * dialog maps add_pic_button2 to 6 onto indexes 0 to 4.
	 */
	private String[] pictureId={"","","","",""};
	/**
	 * Id of the long-pressed preview, kept in a field because the confirm callback runs later and
	 * reads it then.
	 */
	private int deleteImageId;
	WheelA1 wheelA1;
	WheelW1 wheelW1;
	CustomProgressDialog dialog;
	WheelMain wheelMain;
	
	private String userid;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jd_releasen);
		userid=PubData.userid;
		ImageView add_pic_button=(ImageView) findViewById(R.id.add_pic_button);
		add_pic_button.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Refuses only when all five ids are filled, so it counts only pictures whose
				// upload has already returned an id.
				if(!pictureId[0].equals("")&&!pictureId[1].equals("")&&!pictureId[2].equals("")&&!pictureId[3].equals("")&&!pictureId[4].equals("")){
	    		  showToastInHandler("目前只能上传5张图片，请长按图片先删除其中的图片再操作！");
	      	  }else{
					new ActionSheetDialog(JDReleasenActivity.this)
							.builder()
							.setCancelable(true)
							.setCanceledOnTouchOutside(true)
							.addSheetItem("用相机拍图", "", SheetItemColor.Blue,
									new OnSheetItemClickListener() {
										@Override
										public void onClick(int which,String item,String value) {
											doTakePhoto();
										}
									})
							.addSheetItem("去相册选图", "", SheetItemColor.Blue,
									new OnSheetItemClickListener() {
										@Override
										public void onClick(int which,String item,String value) {
											doPickPhotoFromGallery();
										}
									}).show();}
				
			}
		});
        TextView title = (TextView)findViewById(R.id.pub_header_title);
        title.setText("无名氏-发布");
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ImageView back_bt = (ImageView)findViewById(R.id.title_back);
        back_bt.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });  
        
   
  
        ImageView iv=(ImageView) findViewById(R.id.add_pic_button2);
        iv.setOnLongClickListener(new longClickListener());
        ImageView iv1=(ImageView) findViewById(R.id.add_pic_button3);
        iv1.setOnLongClickListener(new longClickListener());
        ImageView iv2=(ImageView) findViewById(R.id.add_pic_button4);
        iv2.setOnLongClickListener(new longClickListener());
        ImageView iv3=(ImageView) findViewById(R.id.add_pic_button5);
        iv3.setOnLongClickListener(new longClickListener());
        ImageView iv4=(ImageView) findViewById(R.id.add_pic_button6);
        iv4.setOnLongClickListener(new longClickListener());
        Button re_ok_btn=(Button) this.findViewById(R.id.re_ok_btn);
		re_ok_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				RadioGroup rg=(RadioGroup)findViewById(R.id.sexselect);
				RadioButton rb=(RadioButton)findViewById(rg.getCheckedRadioButtonId());
				sex=rb.getText().toString();
				
				EditText wxtv=(EditText) findViewById(R.id.weixintx);
				weixin=wxtv.getText().toString();

				EditText nametv=(EditText) findViewById(R.id.nametx);
				name=nametv.getText().toString();

				
				TextView agetv=(TextView) findViewById(R.id.agetx);
				age=agetv.getText().toString();
				// The text is expected as two values joined by a hyphen: for "20-30", age becomes
				// "20" and age2 becomes "30". An empty text leaves age empty and age2 at its
				// earlier value.
				if(!StringUtil.isNullOrEmpty(age)){
					age2=age.split("-")[1];
					age=age.split("-")[0];
				}

				
				TextView heighttv=(TextView) findViewById(R.id.heighttx);
				height=heighttv.getText().toString();
				// Same split as age: "150-160" gives height "150" and height2 "160".
				if(!StringUtil.isNullOrEmpty(height)){
					height2=height.split("-")[1];
					height=height.split("-")[0];
				}

				
				TextView finddatetv=(TextView) findViewById(R.id.finddatetx);
				finddate=finddatetv.getText().toString();
				
				

				EditText findaddtv=(EditText) findViewById(R.id.findaddresstx);
				address=findaddtv.getText().toString();
				
				EditText feat=(EditText) findViewById(R.id.featurestx);
				features=feat.getText().toString();
				
				EditText tp=(EditText) findViewById(R.id.telphonetx);
				telphone=tp.getText().toString();
				// Only date, address and phone are checked, in that order, and only the first
				// missing one is reported; the other fields may be empty.
				if(finddate.equals("")){
					showToastInHandler("请选择发现日期！");
				}else if(address.equals("")){
						showToastInHandler("请输入发现地址！");
				}else if(telphone.equals("")){
					showToastInHandler("请输入联系电话！");
				}else{
					dialog = new CustomProgressDialog(JDReleasenActivity.this, "", R.anim.loading); 
					dialog.show();
	
			        // The remote call runs on Utility's queue, off the UI thread. The array order
			        // is what addJD receives: userid, weixin, name, sex, the age and height
			        // bounds, finddate, address, features, telphone, then the five picture ids.
			        Utility.queueExecute(new Callable<Boolean>() {
	  					@Override
	  					public Boolean call() throws Exception {
	  						try{
	  					        InvokeResult ret = Connector.getInstance().remoteInvoke("JDService", "addJD", new String[] { userid,weixin,name, sex,age,age2,height,height2,finddate,address,features,telphone,pictureId[0],pictureId[1],pictureId[2],pictureId[3],pictureId[4] });
	  					        // A non-empty result is read as two parts split at ':'. For
	  					        // "17:abc" the toast shows 17 and "abc" goes to JDShowInfoActivity
	  					        // as the id extra.
	  					        if(!ret.getResult().toString().equals("")){
	  					        	showToastInHandler("发布成功！编号：！"+ret.getResult().toString().split(":")[0]);
	  								
	  								Intent intent = new Intent();  

	  					            intent.setClass(JDReleasenActivity.this, JDShowInfoActivity.class);
	  					          	intent.putExtra("id", ret.getResult().toString().split(":")[1]);  
	  					            // The same intent goes back to the caller through setResult,
	  					            // then the detail screen opens and this one finishes.
	  					            setResult(2, intent);  
	  					            startActivityForResult(intent, 0);   
	  								finish();
	  								dialog.dismiss();
	  					        }else{
	  					        		showToastInHandler("异常，操作失败！");
	  									dialog.dismiss();
	  					        	} 
	  					     
	  					    }catch(Exception e){
	  							// Any exception in the call or in reading the result ends here,
	  							// with a network-busy message and the progress dialog closed.
	  							showToastInHandler("失败！网络繁忙，请稍后重试！"); 
	  							dialog.dismiss();
	  						}
							return true;
	  				    }
	              });
				}
			}});
        
       // 选择身高
        RelativeLayout selectheight = (RelativeLayout) findViewById(R.id.select_height);
        selectheight.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
            	LayoutInflater inflater1 = LayoutInflater.from(JDReleasenActivity.this);
    			final View timepickerview1 =inflater1.inflate(R.layout.hawheel, null);
    			ScreenInfo screenInfo1 = new ScreenInfo(JDReleasenActivity.this);
    			// A new wheel is built on each click and kept in wheelW1 so that the positive
    			// button reads the same instance.
    			wheelW1 = new WheelW1(timepickerview1);
    			wheelW1.screenheight = screenInfo1.getHeight();
    			Calendar calendar1 = Calendar.getInstance();
    			int year1 = calendar1.get(Calendar.YEAR);
    			int month1 = calendar1.get(Calendar.MONTH);
    			int day1 = calendar1.get(Calendar.DATE);
    			// 年月日设置
    			wheelW1.initDateTimePicker(year1, month1, day1);
    			 final MyAlertDialog dialog1 = new MyAlertDialog(JDReleasenActivity.this).builder()
    				.setTitle("选择身高")
    				.setView(timepickerview1)
    				.setNegativeButton("取消", new OnClickListener() {
    					@Override
    					public void onClick(View v) {

    					}

    			});
    		dialog1.setPositiveButton("确定", new OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						// This sets height, but submit overwrites height from the heighttx
    						// text, so the text view holds the value that counts.
    						height=wheelW1.getTime();
                             
    						Toast.makeText(getApplicationContext(), wheelW1.getTime(), Toast.LENGTH_LONG).show();
							 TextView tv = (TextView) findViewById(R.id.heighttx);
			                 tv.setText(wheelW1.getTime()); 
    					}


    			});
    	     dialog1.show();
           	
            }});
        //结束       
        
 
        
       // 选择年龄
        RelativeLayout select_age = (RelativeLayout) findViewById(R.id.select_age);
        select_age.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
            	LayoutInflater inflater1 = LayoutInflater.from(JDReleasenActivity.this);
    			final View timepickerview1 =inflater1.inflate(R.layout.hawheel, null);
    			ScreenInfo screenInfo1 = new ScreenInfo(JDReleasenActivity.this);
    			wheelA1 = new WheelA1(timepickerview1);
    			wheelA1.screenheight = screenInfo1.getHeight();
    			// The age wheel starts from 0, 0, 0 rather than from today's date.
    			wheelA1.initDateTimePicker(0,0,0);
    			 final MyAlertDialog dialog1 = new MyAlertDialog(JDReleasenActivity.this).builder()
    				.setTitle("选择大约年龄")
    				.setMsg("这里输入提示文本")
    				.setView(timepickerview1)
    				.setNegativeButton("取消", new OnClickListener() {
    					@Override
    					public void onClick(View v) {

    					}

    			});
    		dialog1.setPositiveButton("确定", new OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						Toast.makeText(getApplicationContext(), wheelA1.getTime(), Toast.LENGTH_LONG).show();
    						// As with height, submit splits the text of agetx into the two age
    						// bounds, not this field.
    						age=wheelA1.getTime();
    						TextView tv = (TextView) findViewById(R.id.agetx);
    				        tv.setText(age);
    					}
    			});
    	     dialog1.show();
           	
            }});
        //结束    
        
        
        
        // 选择日期
        RelativeLayout messdate = (RelativeLayout) findViewById(R.id.select_finddate);
        messdate.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
    			LayoutInflater inflater1 = LayoutInflater.from(JDReleasenActivity.this);
    			final View timepickerview1 =inflater1.inflate(R.layout.timepicker, null);
    			ScreenInfo screenInfo1 = new ScreenInfo(JDReleasenActivity.this);
    			wheelMain = new WheelMain(timepickerview1);
    			wheelMain.screenheight = screenInfo1.getHeight();
    			Calendar calendar1 = Calendar.getInstance();
    			int year1 = calendar1.get(Calendar.YEAR);
    			int month1 = calendar1.get(Calendar.MONTH);
    			int day1 = calendar1.get(Calendar.DATE);
    			// 年月日设置
    			wheelMain.initDateTimePicker(year1, month1, day1);
    			 final MyAlertDialog dialog1 = new MyAlertDialog(JDReleasenActivity.this).builder()
    				.setTitle("选择发现日期")
    				.setView(timepickerview1)
    				.setNegativeButton("取消", new OnClickListener() {
    					@Override
    					public void onClick(View v) {

    					}

    			});
    		dialog1.setPositiveButton("确定", new OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						TextView tv = (TextView) findViewById(R.id.finddatetx);
					        // finddate is taken from this text at submit time; while it is empty,
					        // submission is blocked.
					        tv.setText(wheelMain.getTime());
    					}
    			});
    	     dialog1.show();
           	
            }});
        //结束        
        
        ImageView delx = (ImageView)findViewById(R.id.delx);
        delx.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
        		// Closing the footer hides it for the rest of this screen; message 1 hides the
        		// same view.
        		findViewById(R.id.rlfoot).setVisibility(View.GONE);
            }});
        
        // Message codes: 1 hides the footer when the layout shrinks, 2 does nothing, 3 carries
        // the ad list as a JSONArray, and 4 the preview of a picture whose upload failed.
        mHandler =new Handler(){
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			if (msg.what == 1) {
    		        findViewById(R.id.rlfoot).setVisibility(View.GONE);
    		
    		
    			} else if (msg.what == 4) {
    				// Hiding the preview and resetting its marker to "0" frees that slot for the
    				// next picture picked.
    				if (msg.obj != null) {
    					((View) msg.obj).setVisibility(View.GONE);
    					((View) msg.obj).setContentDescription("0");
    				}
    				Toast.makeText(JDReleasenActivity.this, "图片上传失败，请重新添加！", Toast.LENGTH_LONG).show();
    			} else if (msg.what == 2) {
    				
    			
    			} else if (msg.what == 3){
        			if(msg.obj!=null){
        			JSONArray adarr;
        			try {
        				// The JSONArray arrives as an object and is parsed again from its string
        				// form.
        				adarr = new JSONArray(msg.obj.toString());
        				if(adarr.length()>0){
        					JSONObject ad= adarr.getJSONObject(0);
        					// Only the first ad is shown. Its stored picture and link values carry
        					// no scheme, so an http prefix is added to each.
        					final String picurl="http://"+ad.getString("picurl");
        					final String openurl=ad.getString("url");
        					String title=ad.getString("title");
        				   
        					ImageView down_ad = (ImageView)findViewById(R.id.down_ad);
        					down_ad.setVisibility(View.VISIBLE);
        			 		// The loader uses one thread and a disk cache of 1024*1024*10 =
        			 		// 10,485,760 bytes in the app's internal files folder.
        			 		FinalBitmap finalBitmap = FinalBitmap.create(JDReleasenActivity.this);
        					finalBitmap.configBitmapLoadThreadSize(1);
        					
        					finalBitmap.configDiskCachePath(getApplicationContext().getFilesDir().toString()); 
        					finalBitmap.configDiskCacheSize(1024*1024*10);               
        			 		finalBitmap.display(down_ad, picurl);
        			 		down_ad.setOnClickListener(new OnClickListener(){
        			 			public void onClick(View arg0) {
        			 				Intent i=new Intent();  
        		 	   	 		  		i.setClass(JDReleasenActivity.this,BaseWebActivity.class);
        		 					   	i.putExtra("url","http://"+openurl);
        		 					   	startActivity(i);
        			 			
        							
        						}});
        					      
        					   }
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}     	  
        				
        		}}
    		}
    	};
        MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.rerl);
        layout.setOnResizeListener(new MyRelativeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
					Message message=new Message();
					// A drop in height sends 1 to hide the footer; any other resize sends 2, which
					// the handler ignores.
					if (h < oldh){
						message.what=1;
					}else{
						message.what=2;
						
					}
					mHandler.sendMessage(message);
				}

		});
        // Started last, so mHandler already exists when the ad result is posted.
        new getDownAD().start();
	}
	/**
	 * Prefers the app's external cache when external storage is mounted or built in, and the
	 * internal cache otherwise. The compressed upload copies go under it.
	 */
	public static File getCacheDir(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			return context.getExternalCacheDir();
		}
		return context.getCacheDir();
	}
	protected void doTakePhoto()
	{
	    try
	    {
	        PHOTO_DIR.mkdirs();// 创建照片的存储目录
	        // The time-based name keeps shots apart only down to the second.
	        mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
	        final Intent intent = getTakePickIntent(mCurrentPhotoFile);
	        // The camera writes into mCurrentPhotoFile, so the CAMERA_WITH_DATA branch works from
	        // that file and not from the returned intent.
	        startActivityForResult(intent, CAMERA_WITH_DATA);
	    }
	    catch (ActivityNotFoundException e)
	    {
	        Toast.makeText(this, "未发现文件", Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * EXTRA_OUTPUT asks the camera to save the full image at the given file instead of returning a
	 * thumbnail in the result.
	 */
	public static Intent getTakePickIntent(File f)
	{
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
	    return intent;
	}
	private String getPhotoFileName()
	{
	    Date date = new Date(System.currentTimeMillis());
	    SimpleDateFormat dateFormat = new SimpleDateFormat(
	            "yyyyMMdd_HHmmss");
	    // Formats the current time as yyyyMMdd_HHmmss and adds .jpg, so two shots in the same
	    // second get the same name.
	    return dateFormat.format(date) + ".jpg";
	}
	// 请求Gallery程序
	protected void doPickPhotoFromGallery()
	{
	    try
	    {
	        final Intent intent = getPhotoPickIntent();
	        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	    }
	    catch (ActivityNotFoundException e)
	    {
	        Toast.makeText(this, "未发现文件", Toast.LENGTH_LONG).show();
	    }
	}
	// 封装请求Gallery的intent
	public static Intent getPhotoPickIntent()
	{
		
		File filepath=new File("//sdcard/temp");
		if(!filepath.exists())
		filepath.mkdir();
	    // A new UUID on each call sends each pick to a new file. The crop extras ask the picker to
	    // crop and save to that file, which onActivityResult then reads.
	    temppicname = UUID.randomUUID().toString();
		String IMAGE_FILE_LOCATION = "file:///sdcard/" + temppicname + ".jpg";
		Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);//The Uri to store the big bitmap
	    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
	    intent.setType("image/*");
	    
	    intent.putExtra("crop", "true");  
	    intent.putExtra("aspectX", 1); 
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);	
	    return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Cancelled or failed results leave the previews and ids untouched.
	    if (resultCode != RESULT_OK)
	        return;
	    
	    switch (requestCode)
	    {
	    case PHOTO_PICKED_WITH_DATA:// 如果是调用相册
	        // 调用Gallery返回的
	    	String myJpgPath = "/sdcard/" + temppicname + ".jpg";
	    	BitmapFactory.Options options=new BitmapFactory.Options();
			// inSampleSize 2 decodes at half width and half height, a quarter of the pixels, which
			// is enough for a preview.
			options.inSampleSize = 2;
			Bitmap bm = BitmapFactory.decodeFile(myJpgPath, options);
			ImageView iv=(ImageView) findViewById(R.id.add_pic_button2);
			ImageView shown=null;
			// Previews use content description "0" for free and "1" for taken, and this cascade
			// fills the first free one of add_pic_button2 to 6 in order. If all are taken, shown
			// stays null and the upload below still runs.
			if(iv.getContentDescription().toString().equals("0")){
				iv.setImageBitmap(bm);
				iv.setVisibility(View.VISIBLE);
				iv.setContentDescription("1");
				shown=iv;
			}else{
				ImageView iv1=(ImageView) findViewById(R.id.add_pic_button3);
			if(iv1.getContentDescription().toString().equals("0")){
				iv1.setImageBitmap(bm);
				iv1.setVisibility(View.VISIBLE);
				iv1.setContentDescription("1");
				shown=iv1;
			}else{
				ImageView iv2=(ImageView) findViewById(R.id.add_pic_button4);
				if(iv2.getContentDescription().toString().equals("0")){
					iv2.setImageBitmap(bm);
					iv2.setVisibility(View.VISIBLE);
					iv2.setContentDescription("1");
					shown=iv2;
				}else{
					ImageView iv3=(ImageView) findViewById(R.id.add_pic_button5);
					if(iv3.getContentDescription().toString().equals("0")){
						iv3.setImageBitmap(bm);
						iv3.setVisibility(View.VISIBLE);
						iv3.setContentDescription("1");
						shown=iv3;
					}else{
						ImageView iv4=(ImageView) findViewById(R.id.add_pic_button6);
						if(iv4.getContentDescription().toString().equals("0")){
							iv4.setImageBitmap(bm);
							iv4.setVisibility(View.VISIBLE);
							iv4.setContentDescription("1");
							shown=iv4;
						}
					}
				}
			}}
	        
	        // 下面把图片压缩保存后跨线程上传，上传得到的id填入第一个空的pictureId
	    	
	    	String myJpgPath1 = "/sdcard/" + temppicname + ".jpg";
	    	BitmapFactory.Options options1=new BitmapFactory.Options();
	    	options1.inSampleSize = 2;
			// The upload copy is loaded separately through ImageUtil.getimage, not from the
			// preview bitmap.
			Bitmap bit = ImageUtil.getimage(myJpgPath1);
	        
	        
	    	
			try {
				File dir = getCacheDir(this);
		    	String timeString = String.valueOf(System.currentTimeMillis()); 
				// For a cache folder C and time T the path is C/images/T.jpg; the mkdirs call
				// below creates the images folder.
				fileName =dir.getCanonicalPath()+"/images/"+timeString+ ".jpg";
				
				File f = new File(fileName);
				f.getParentFile().mkdirs();
				FileOutputStream fos = null;  
				try { 
				    fos = new FileOutputStream(fileName);
				    // Saved as JPEG at quality 50 to cut upload size.
				    bit.compress(Bitmap.CompressFormat.JPEG, 50, fos);// 把数据写入文件  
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
	        
			// Held in a final variable so the background task can hand this preview back in
			// message 4.
			final ImageView preview=shown;
			// The upload starts only when a path has been set.
			if(!fileName.equals("")){
		        Utility.queueExecute(new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
                      		// The file body goes as binary/octet-stream to PictureServlet with
                      		// type=upload on Connector's base URL.
                      		String url= Connector.getInstance().getUrl() + "/PictureServlet?type=upload";
    						HttpPost post = new HttpPost(url);
    						File file = new File(fileName);
    						FileEntity reqEntity = new FileEntity(file,"binary/octet-stream");
    						post.setEntity(reqEntity);
							try {
								 HttpResponse hr = Connector.getInstance().execute(post);
								 byte[] buf = new byte[32];
								 // Up to 32 bytes of the reply are read. The whole 32-byte buffer
								 // becomes the id string, placed in the first empty pictureId
								 // entry.
								 hr.getEntity().getContent().read(buf, 0, 32);
								 //imgid
								 if(pictureId[0].equals("")){
									 pictureId[0]=new String(buf);
								 }else if(pictureId[1].equals("")){
									 pictureId[1]=new String(buf);
								 }else if(pictureId[2].equals("")){
									 pictureId[2]=new String(buf);
								 }else if(pictureId[3].equals("")){
									 pictureId[3]=new String(buf);
								 }else if(pictureId[4].equals("")){
									 pictureId[4]=new String(buf);
								 }
								 
							    // Cleared only after success, so the next pick starts from empty.
							    fileName="";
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
	    case CAMERA_WITH_DATA:// 调用照相机返回图像
	    	
	    	// The camera shot is sent to the cropper. Its result comes back under
	    	// PHOTO_PICKED_WITH_DATA and joins the gallery path.
	    	doCropPhoto(mCurrentPhotoFile);
	        break;
	    }
	}
	protected void doCropPhoto(File f)
	{
	    try
	    {
	        // 启动gallery去剪辑这个照片
	        final Intent intent = getCropImageIntent(Uri.fromFile(f));
	        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	    }
	    catch (Exception e)
	    {
	        Toast.makeText(this, "未发现文件", Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Like getPhotoPickIntent, it sets a new temppicname and points EXTRA_OUTPUT at
	 * /sdcard/<temppicname>.jpg, with the given photo URI as the source. If no activity handles
	 * the crop action, doCropPhoto's catch shows a toast.
	 */
	public static Intent getCropImageIntent(Uri photoUri)
	{
		File filepath=new File("//sdcard/temp");
		if(!filepath.exists())
		filepath.mkdir();
	    temppicname = UUID.randomUUID().toString();
	
		String IMAGE_FILE_LOCATION = "file:///sdcard/" + temppicname + ".jpg";
		Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);//The Uri to store the big bitmap
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(photoUri, "image/*");
	    intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", 1);
    
	    	intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);	
	    return intent;
	}
	
	/**
	 * Created in onCreate without a Looper argument, so it is bound to the UI thread; the upload
	 * and ad threads post to it.
	 */
	private Handler mHandler;
	SelectPicPopupWindow menuWindow;
	/**
	 * Dismisses menuWindow on any click; the switch has only a default branch.
	 */
	private OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			Intent i = new Intent();
			switch (v.getId()) {
			
			default:
				break;
			}

		}

	};
	
	/**
	 * One instance is attached to each preview. Returning true consumes the long press so no
	 * ordinary click follows.
	 */
	class longClickListener implements  View.OnLongClickListener{

		@Override
		public boolean onLongClick(View arg0) {
			deleteImageId=arg0.getId();
			AlertDialog.Builder normalDia = new AlertDialog.Builder(JDReleasenActivity.this);
			normalDia.setTitle("删除提示");
			normalDia.setMessage("确认删除图片？");
			normalDia.setPositiveButton("确定",
			    new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog,int which) {
			    	// Confirming hides the preview, marks it free with "0" and clears the id that
			    	// the fixed mapping ties to that view, so submit sends an empty string for it.
			    	ImageView v=(ImageView) findViewById(deleteImageId);
			    	v.setVisibility(View.GONE);
			    	v.setContentDescription("0");
			    	switch(deleteImageId){
			    	case R.id.add_pic_button2:pictureId[0]="";break;
			    	case R.id.add_pic_button3:pictureId[1]="";break;
			    	case R.id.add_pic_button4:pictureId[2]="";break;
			    	case R.id.add_pic_button5:pictureId[3]="";break;
			    	case R.id.add_pic_button6:pictureId[4]="";break;
			    	}
			    	
			    }
			});
			normalDia.setNegativeButton("取消",
			    new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog,int which) {
			    	//取消 
			    }
			});
			AlertDialog alertDialog = normalDia.create();
			alertDialog.show();
			
			WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes(); 
			  
		    // Size in pixels, applied to the window after show().
		    p.width = 500; 
		    p.height = 600;
		    alertDialog.getWindow().setAttributes(p);       //设置生效
			
			return true;
		}
		
	}	
	
	/**
	 * Runs the ad request on Utility's queue and delivers the result to mHandler as message 3.
	 * Nothing is posted when the call fails, returns no entries or throws.
	 */
	private class getDownAD extends Thread {

		@Override
		public void run() {
			// This thread gets its own Looper and stays in loop() until the queued ad request is done.
			Looper.prepare();
			final Looper looper = Looper.myLooper();
			 Utility.queueExecute(new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
					try {
						// Calls AdService.getHomeAD with the single argument "5".
						InvokeResult ret = Connector.getInstance().remoteInvoke("AdService", "getHomeAD", new String[] {"5"});
						if(ret!=null&&ret.isSucceed()){
							JSONArray adarr = new JSONArray(ret.getResult().toString());
							if(adarr.length()>0){
								Message message=new Message();
								message.obj=adarr;
					  		    message.what=3;
					  			mHandler.sendMessage(message);		
							}
						}
						}catch(Exception ex){
					
						}
					// Reached after success and after any caught exception, so Looper.loop() below
					// returns and the thread ends.
					looper.quit();
					return false;
				}});
			Looper.loop();
		}
	}
	
}
