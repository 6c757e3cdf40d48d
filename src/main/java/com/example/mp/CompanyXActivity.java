/*
 * Lets the user edit one company record, named by the "id" intent extra, and up to three pictures
 * attached to it. onCreate wires the controls and starts three background loads. The record fields
 * go to handler as message 1, the picture list is downloaded to the cache and goes to handler as
 * message 7, and an advert goes to mHandler as message 3. Picture ids live in the three-slot
 * pictureId array, where "" marks a free slot, and each picture view's content description "0" or
 * "1" records whether it shows an image. Camera shots (after a crop step) and gallery picks both
 * end at one fixed file, which is previewed, recompressed, uploaded and given an id; the save
 * button sends the fields and the three slots to updateCompany.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mp.iosdialog.ActionSheetDialog;
import cn.com.mp.iosdialog.ActionSheetDialog.OnSheetItemClickListener;
import cn.com.mp.iosdialog.ActionSheetDialog.SheetItemColor;
import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.InvokeResult;
import cn.com.mp.rmi.Utility;
import cn.com.mp.util.BaseActivity;
import cn.com.mp.util.CustomProgressDialog;
import cn.com.mp.util.ImageUtil;
import cn.com.mp.util.MyRelativeLayout;
import cn.com.mp.util.MyRelativeLayout.OnResizeListener;
import cn.com.mp.util.SelectPicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * Inherits showToastInHandler and showAlert through BaseActivity; the background tasks below call
 * them.
 */
public class CompanyXActivity extends BaseActivity 
{
	/**
	 * Path of the recompressed picture waiting for upload, "" when none. The upload task reads
	 * this field when it runs and resets it to "" after a successful upload.
	 */
	private String fileName="";
	/**
	 * Returns the internal cache only when external storage is both not mounted and removable. In
	 * every other case, including unmounted but non-removable storage, it returns the external
	 * cache directory.
	 */
	public static File getCacheDir(Context context) //文件缓存路径
	{
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
				Environment.isExternalStorageRemovable()) 
		{
			return context.getCacheDir();
		}
		else
		{
			return context.getExternalCacheDir();
		}
	}
	/**
	 * Record id from the launching intent's extras; getExtras() must not be null or onCreate
	 * throws. It is sent to getId, getByObjectID, addRead and updateCompany.
	 */
	String id;
	/**
	 * Progress dialog shown while loading and while saving. The save click replaces it with a new
	 * one, and handler dismisses whichever is current after each message.
	 */
	CustomProgressDialog dialog;
	SelectPicPopupWindow menuWindow; // 弹出框
	private String name;
	private String amount;
	RadioButton tab_rb_a;
	RadioButton tab_rb_b;
	/**
	 * Ids of the pictures loaded from the server, in album order; only getphoto appends to it.
	 */
	private List<String> picturename = new ArrayList<String>(); 
	/**
	 * Picture list from getByObjectID. It stays null if that call fails, and then message 7 shows
	 * no pictures.
	 */
	JSONArray album;
	/**
	 * Three picture id slots matching the views add_pic_button2, 3 and 4 by index, with "" marking
	 * a free slot. They are filled by getphoto and by uploads, cleared by the delete dialog, and
	 * sent as the last three updateCompany arguments.
	 */
	private String[] pictureId={"","",""};
	/**
	 * View id of the last long-pressed picture; the confirm button reads it later, so it always
	 * names the view from the most recent long press.
	 */
	private int deleteImageId;
	
	/**
	 * Folder for full-size camera shots; doTakePhoto creates it if missing.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory()+"/DCIM/Camera");
	/**
	 * Request codes for startActivityForResult. The crop step also uses 3021, so camera and
	 * gallery results both end in the same onActivityResult branch.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;//剪切返回
	private static final int CAMERA_WITH_DATA = 3023;//照相机返回的
	/**
	 * Set by doTakePhoto before the camera starts, and read when its result arrives to hand the
	 * shot to the crop screen.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	private String legalPerson;
	private String address;
	private String thing;
	
	/**
	 * mHandler is created before the resize listener and the loader threads that post to it. The
	 * progress dialog shown here is dismissed by handler after the first record or album message.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_release_fragment);
		dialog = new CustomProgressDialog(CompanyXActivity.this, "", R.anim.loading);
		dialog.show();
		id=this.getIntent().getExtras().getString("id");
		TextView title = (TextView) this.findViewById(R.id.pub_header_title);
		title.setText("公司-发布");
		
		// Long-pressing any of the three picture views offers to delete that picture.
		ImageView iv = (ImageView) this.findViewById(R.id.add_pic_button2);
		iv.setOnLongClickListener(new longClickListener());
		ImageView iv4 = (ImageView) this.findViewById(R.id.add_pic_button3);
		iv4.setOnLongClickListener(new longClickListener());
		ImageView iv5 = (ImageView) this.findViewById(R.id.add_pic_button4);
		iv5.setOnLongClickListener(new longClickListener());
		
		ImageView add_pic_button=(ImageView) findViewById(R.id.add_pic_button);
		add_pic_button.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// All three slots are taken, so the add is refused until the user deletes one.
				if(!pictureId[0].equals("")&&!pictureId[1].equals("")&&!pictureId[2].equals(""))
				{
					showToastInHandler("目前只能上传3张图片，请长按图片先删除其中的图片再操作！");
				}
				else
				{
					// The first sheet item starts the camera and the second the gallery picker;
					// both results come back through onActivityResult.
					new ActionSheetDialog(CompanyXActivity.this)
					.builder()
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("用相机拍图", "", SheetItemColor.Blue,new OnSheetItemClickListener() 
					{
						public void onClick(int which, String item, String value) 
						{
							doTakePhoto();
						}
					})
					.addSheetItem("去相册选图", "",SheetItemColor.Blue,new OnSheetItemClickListener() 
					{
						public void onClick(int which, String item, String value) 
						{
							doPickPhotoFromGallery();
						}
					}).show();
				}
				
			}
		});

		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		ImageView back_bt = (ImageView) this.findViewById(R.id.title_back);
		back_bt.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		}); // 关闭按钮
		
		Button re_ok_btn = (Button) this.findViewById(R.id.re_ok_btn);
		re_ok_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) 
			{
				// Reads all five fields at click time. Only amount and company name must be
				// non-empty, checked in that order.
				TextView nametx=(TextView)findViewById(R.id.nametx);
				name= nametx.getText().toString();
				TextView amounttx=(TextView)findViewById(R.id.amount);
				amount=  amounttx.getText().toString();
				TextView addresstx=(TextView)findViewById(R.id.addresstx);
				address= addresstx.getText().toString();
				TextView thingtx=(TextView)findViewById(R.id.thingtx);
				thing=thingtx.getText().toString();
				TextView legalPersontx=(TextView)findViewById(R.id.legalPersontx);
				legalPerson=legalPersontx.getText().toString();
				if(amount.equals(""))
				{
					showToastInHandler("金额不能为空！");
				}
				else if(name.equals(""))
				{
					showToastInHandler("公司名称不能为空！");
				}
				else
				{
					dialog = new CustomProgressDialog(CompanyXActivity.this, "", R.anim.loading);
					dialog.show();
					// The update runs on Utility's queue and returns true on every path, and every
					// path dismisses the dialog. Arguments go as id, name, legal person, amount,
					// address, thing, then the three picture slots, so empty slots are sent as "".
					Utility.queueExecute(new Callable<Boolean>() 
					{
						public Boolean call() throws Exception 
						{
							try
							{
							    InvokeResult ret=Connector.getInstance().remoteInvoke("CompanyService","updateCompany",new String[]{id, name,legalPerson,amount,address,thing,pictureId[0],pictureId[1],pictureId[2]});
							    // Only a result whose text is exactly "true" counts as success;
							    // anything else shows the busy message.
							    if(ret.getResult().toString().equals("true"))
							    { 
								    showToastInHandler("修改成功！");
								    finish();
								    dialog.dismiss();
							    }
							    else 
								{
					        	    showToastInHandler("系统繁忙，请稍后重试！");
					        	    dialog.dismiss();
								}
							}
							catch(Exception e)
							{
								showToastInHandler("异常，操作失败！");
								dialog.dismiss();
							}
							return true;
						}
					});
				}
			}
		});
		
		ImageView delx = (ImageView) this.findViewById(R.id.delx);
		delx.setOnClickListener(new OnClickListener() 
		{

			public void onClick(View v) 
			{
				// Hides the rlfoot view; nothing in this class shows it again.
				CompanyXActivity.this.findViewById(R.id.rlfoot).setVisibility(View.GONE);
			}
		});
		
		// Created on the main thread, so its messages are handled there; it acts only on message
		// 3, the advert list posted by getDownAD.
		mHandler = new Handler() 
		 { 
		     @Override 
		     public void handleMessage(Message msg) 
		     { 
                  super.handleMessage(msg); 
                 
                 if(msg.what==3)
                 {
                	 if(msg.obj!=null)
                	 {
      					try {
      					     //解析返回数据
                            JSONArray adarr = new JSONArray(msg.obj.toString());
                            if(adarr.length()>0)
                            {
                            	JSONObject ad = adarr.getJSONObject(0);
                            	String picurl="http://"+ad.getString("picurl");
                            	final String openurl=ad.getString("url");
        						ad.getString("title");
                            	
                    			ImageView down_ad = (ImageView) findViewById(R.id.down_ad);
                    			down_ad.setVisibility(View.VISIBLE);
                    			// Loads with one thread and a disk cache of 1024*1024*10 =
                    			// 10,485,760 bytes in the app's files directory.
                    			FinalBitmap finalBitmap = FinalBitmap.create(CompanyXActivity.this);
                                //设置加载图片线程数
                    			finalBitmap.configBitmapLoadThreadSize(1);
                                //设置磁盘缓存路径  
                    			finalBitmap.configDiskCachePath(getApplicationContext().getFilesDir().toString());
                                //设置磁盘缓存大小  
                    			finalBitmap.configDiskCacheSize(1024*1024*10);
                    			finalBitmap.display(down_ad,picurl);
                    			// Tapping the advert opens BaseWebActivity on its url.
                    			down_ad.setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {
                                    	   Intent i = new Intent();  
                           				   i.setClass(CompanyXActivity.this,BaseWebActivity.class);  
                           				   i.putExtra("url","http://"+openurl);    
                           				   CompanyXActivity.this.startActivity(i);
            								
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
		  
		// rerl reports size changes: a smaller new height posts 1 to mHandler, and anything else
		// posts 2.
		MyRelativeLayout layout=(MyRelativeLayout)this.findViewById(R.id.rerl);
		 layout.setOnResizeListener(new OnResizeListener()
		 {  
            @Override  
            public void OnResize(int w, int h, int oldw, int oldh)
            { 
          	    Message message=new Message();
          	    if(h<oldh)
		   	    {
		   		    message.what=1; 
                 }else{
	     		    message.what=2; 
			     }
          	   mHandler.sendMessage(message); 
            }  
         }); 
		 // The three loads run independently, so their messages can arrive in any order.
		 new WorkThread().start(); 
		 new getphoto().start();
		 new getDownAD().start(); 
	}
	
	private Handler mHandler;
	
	/**
	 * Fetches adverts with the argument "3" and posts a non-empty list to mHandler as message 3. A
	 * failure or an empty list shows nothing.
	 */
	private class getDownAD extends Thread 
	{
  		@Override
		 public void run() 
  		{
  			// The thread gets its own Looper, and loop() keeps it running until the call below
  			// quits that looper when it is done.
  			Looper.prepare();
  			final Looper looper = Looper.myLooper();
  			Utility.queueExecute(new Callable<Boolean>() 
  			  {
  				public Boolean call() 
  				{
					try
				    {
			    		InvokeResult ret = Connector.getInstance().remoteInvoke("AdService","getHomeAD", new String[]{"3"});
	    		    	if(ret != null && ret.isSucceed())
	    		    	{
	    		    		JSONArray adarr = new JSONArray(ret.getResult().toString());
	    		    		if(adarr.length()>0)
	    		    		{
	                        	 Message message=new Message(); 
	                        	 message.obj=adarr; 
	                        	 message.what=3; 
	                        	 mHandler.sendMessage(message);
	                         }
	                	}
	    		    	
				    } 
				   catch (Exception e)
				   {
				   }				
				   // Reached after success or any caught exception, so the Looper.loop() below
				   // returns and the thread can end.
				   looper.quit();
			    	return false;
  				}
  			  });
			 Looper.loop();
		}
	  }
	 
  /**
   * Loads the record with getId. A non-null unsuccessful result dismisses the dialog and reports
   * no data; otherwise the JSONObject result goes to handler as message 1.
   */
  private class WorkThread extends Thread
  {
	  @Override
	  public void run() 
	  {
		  Utility.queueExecute(new Callable<Boolean>() 
		  {
			public Boolean call() 
			{
				try
			    {
		    		InvokeResult ret = Connector.getInstance().remoteInvoke("CompanyService","getId", new String[]{id});
		    		if(ret != null && ret.isSucceed()==false)
		    		{
		    			dialog.dismiss();
		    			showToastInHandler("没有更多信息！");
		    		}
		    		else
		    		{
		    			JSONObject record = (JSONObject)ret.getResult();
			    		Message message=new Message(); 
			    		message.obj=record;
			    		message.what=1; 
			    		handler.sendMessage(message);
		    		}
		    		//加记录
		    		Connector.getInstance().remoteInvoke("AdService","addRead",new String[]{id, "companyarrears"});
		    		
			    } 
				catch (Exception e)
				{
					dialog.dismiss();
					showAlert(e);
				}				
		    	return false;
			}
		  });
	  }
  }
  
  /**
   * Created at construction on the main thread. Message 1 fills the five text fields, message 7
   * shows the downloaded pictures, and every message ends by dismissing the progress dialog.
   */
  private Handler handler = new Handler()
  {
	  @Override
	  public void handleMessage(Message msg) 
	  {
		  if(msg.what==1)
		  {
		      JSONObject obj=(JSONObject)msg.obj;
		      final TextView nametx=(TextView)CompanyXActivity.this.findViewById(R.id.nametx);
			  final TextView amounttx=(TextView)CompanyXActivity.this.findViewById(R.id.amount);
			  final TextView legalPersontx=(TextView)CompanyXActivity.this.findViewById(R.id.legalPersontx);
			  final TextView addresstx=(TextView)CompanyXActivity.this.findViewById(R.id.addresstx);
			  final TextView thingtx=(TextView)CompanyXActivity.this.findViewById(R.id.thingtx);
			  try 
			  {
				  // A missing key throws JSONException and stops filling at that field, leaving
				  // the later fields unchanged.
				  nametx.setText(obj.getString("name").toString());
				  amounttx.setText(obj.getString("amount").toString());
				  legalPersontx.setText(obj.getString("legalPerson").toString());
				  addresstx.setText(obj.getString("address").toString());
				  thingtx.setText(obj.getString("thing").toString());
			  } 
			  catch (JSONException e) 
			  {
					e.printStackTrace();
			  }
		  }
		  if(msg.what==7)
		  {
			  try
			  {
				  if(msg.obj.toString().equals("View_album"))
				  {
					  // Each of the first three album entries goes through the same steps. The
					  // file named by its pictureId in the cache's images folder is measured, then
					  // decoded at reduced size into the matching view, which is marked "1".
					  if(album.length()>0)
					  {
						  ImageView iv1 = (ImageView) CompanyXActivity.this.findViewById(R.id.add_pic_button2);
						  JSONObject ab = album.getJSONObject(0);
						  String fileName=ImageUtil.getCacheDir(CompanyXActivity.this).getCanonicalPath()+"/images/"+ab.getString("pictureId").toString();
							// 计算图片缩放比例
						  final BitmapFactory.Options opts = new BitmapFactory.Options();
						  // The first decode only reads the bounds. computeSampleSize gets a limit
						  // of 128*128 = 16,384 pixels, and its result sets the subsampling for
						  // the real decode.
						  opts.inJustDecodeBounds = true;
						  BitmapFactory.decodeFile(fileName, opts);
						  opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1, 128 * 128);
						  opts.inJustDecodeBounds = false;
						  try 
						  {
							  // An OutOfMemoryError leaves this view unchanged. Any other
							  // exception, such as album still null, ends the whole block and
							  // skips the remaining pictures.
							  Bitmap bmp = BitmapFactory.decodeFile(fileName, opts);
							  iv1.setVisibility(View.VISIBLE);
							  iv1.setImageBitmap(bmp);
							  iv1.setContentDescription("1");
						  } 
						  catch (OutOfMemoryError err)
						  {
						  }
					  }
					  if(album.length()>1)
					  {
						  ImageView iv2 = (ImageView) CompanyXActivity.this.findViewById(R.id.add_pic_button3);
						  JSONObject ab = album.getJSONObject(1);
						  String fileName=ImageUtil.getCacheDir(CompanyXActivity.this).getCanonicalPath()+"/images/"+ab.getString("pictureId").toString();
						// 计算图片缩放比例
						  final BitmapFactory.Options opts = new BitmapFactory.Options();
						  opts.inJustDecodeBounds = true;
						  BitmapFactory.decodeFile(fileName, opts);
						  opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1, 128 * 128);
						  opts.inJustDecodeBounds = false;
						  try 
						  {
							  Bitmap bmp = BitmapFactory.decodeFile(fileName, opts);
							  iv2.setVisibility(View.VISIBLE);
							  iv2.setImageBitmap(bmp);
							  iv2.setContentDescription("1");
						  } 
						  catch (OutOfMemoryError err)
						  {
						  }
					  }
					  if(album.length()>2)
					  {
						  ImageView iv3 = (ImageView) CompanyXActivity.this.findViewById(R.id.add_pic_button4);
						  JSONObject ab = album.getJSONObject(2);
						  String fileName=ImageUtil.getCacheDir(CompanyXActivity.this).getCanonicalPath()+"/images/"+ab.getString("pictureId").toString();
						// 计算图片缩放比例
						  final BitmapFactory.Options opts = new BitmapFactory.Options();
						  opts.inJustDecodeBounds = true;
						  BitmapFactory.decodeFile(fileName, opts);
						  opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1, 128 * 128);
						  opts.inJustDecodeBounds = false;
						  try 
						  {
							  Bitmap bmp = BitmapFactory.decodeFile(fileName, opts);
							  iv3.setVisibility(View.VISIBLE);
							  iv3.setImageBitmap(bmp);
							  iv3.setContentDescription("1");
						  } 
						  catch (OutOfMemoryError err)
						  {
						  }
					  }
				  }
			  }catch(Exception e)
			  {
				  
			  }
		  }
		  // Runs for both message 1 and message 7, so the dialog closes after whichever arrives
		  // first.
		  dialog.dismiss();
	  }
  };
  
  
  /**
   * Loads the picture list. For each of the first three entries it downloads the image into the
   * cache and fills the matching pictureId slot before handler displays them.
   */
  private class getphoto  extends Thread 
	{
		@Override
		public void run() 
		{
			Utility.queueExecute(new Callable<Boolean>()
			{
				public Boolean call() 
				{
					try 
					{
							
						InvokeResult ret = Connector.getInstance().remoteInvoke("PicService", "getByObjectID",new String[] { id });
						if (ret != null && ret.isSucceed()) 
						{
							album = (JSONArray) ret.getResult();
							if (album.length() > 0) 
							{
								JSONObject ab = album.getJSONObject(0);
								ImageUtil.downloadImageToCache(CompanyXActivity.this,ab.getString("pictureId").toString());
								String str = ab.getString("pictureId").toString();
								picturename.add(str);
								pictureId[0]=str;
							}
							if (album.length() > 1) 
							{
								JSONObject ab = album.getJSONObject(1);
								ImageUtil.downloadImageToCache(CompanyXActivity.this,ab.getString("pictureId").toString());
								String str = ab.getString("pictureId").toString();
								picturename.add(str);
								pictureId[1]=str;
							}
							if (album.length() > 2) 
							{
								JSONObject ab = album.getJSONObject(2);
								ImageUtil.downloadImageToCache(CompanyXActivity.this,ab.getString("pictureId").toString());
								String str = ab.getString("pictureId").toString();
								picturename.add(str);
								pictureId[2]=str;
							}
						}
					}
					catch (Exception e) 
					{
						
					}
					// Sent even after a failure, so handler still dismisses the dialog.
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
   * Confirms deletion of a long-pressed picture. On OK the view returns to the u65 placeholder and
   * is marked "0", and its slot is emptied so the add button and onActivityResult can reuse it.
   */
  class longClickListener implements View.OnLongClickListener 
	{
		@Override
		public boolean onLongClick(View v) 
		{
			deleteImageId = v.getId();
			
			AlertDialog.Builder normalDia = new AlertDialog.Builder(
					CompanyXActivity.this);
			normalDia.setTitle("删除提示");
			normalDia.setMessage("确认删除图片？");
			normalDia.setPositiveButton("确定",
					new DialogInterface.OnClickListener() 
			{
						public void onClick(DialogInterface dialog,int which) 
						{
							ImageView iv = (ImageView) CompanyXActivity.this.findViewById(deleteImageId);
							
							iv.setImageResource(R.drawable.u65);
							iv.setContentDescription("0");
							switch (deleteImageId)
							{
								case R.id.add_pic_button2:
									pictureId[0]="";
									break;
								case R.id.add_pic_button3:
									pictureId[1]="";
									break;
								case R.id.add_pic_button4:
									pictureId[2]="";
									break;
							}
						}
					});
			normalDia.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

						}
					});
			AlertDialog alertDialog = normalDia.create();
			alertDialog.show();
			// 改变Dialog大小
			WindowManager.LayoutParams lp = alertDialog.getWindow()
					.getAttributes();
			// The dialog window is set to 500 by 300 pixels after show().
			lp.width = 500;
			lp.height = 300;
			alertDialog.getWindow().setAttributes(lp);
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	}
  
  	 /**
	   * 照相功能
	   */
	protected void doTakePhoto() 
	{
		try 
		{
			// 启动照相程序
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			// The camera writes the full-size shot to this file through EXTRA_OUTPUT, and its
			// result then goes to doCropPhoto.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);

		} catch (ActivityNotFoundException e) 
		{
			// Shown when no app handles the capture intent.
			Toast.makeText(this, "未发现文件", Toast.LENGTH_LONG).show();

		}
	}
	/**
	 * Builds a capture intent that asks the camera to save into f.
	 */
	public static Intent getTakePickIntent(File f) 
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	   * 用当前时间给取得的图片命名
	   */
	private String getPhotoFileName()
	{
		// Names the shot with the pattern yyyyMMdd_HHmmss plus ".jpg", giving 19-character names
		// that sort by time.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return dateFormat.format(date)+ ".jpg";
	}
	
	protected void doPickPhotoFromGallery() 
	{
		try {
			// 从相册取图片
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "未发现文件", Toast.LENGTH_LONG).show();

		}

	}
	/**
	 * Gallery picker asking for a cropped image with its output at the fixed albumtemp file that
	 * onActivityResult reads.
	 */
	public static Intent getPhotoPickIntent() 
	{
		String IMAGE_FILE_LOCATION = "file:///sdcard/albumtemp.jpg";
		Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("output", imageUri);
		return intent;

	}

	
	/**
	   * 处理拍照和选图返回的结果
	   */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled camera, gallery or crop screen changes nothing.
		if (resultCode == Activity.RESULT_OK) 
		{
			// A camera result goes to the crop screen first; the crop and gallery results both
			// land in the PHOTO_PICKED_WITH_DATA branch.
			switch (requestCode) 
			{
			    case PHOTO_PICKED_WITH_DATA:// 调用Gallery返回的
			    	String myJpgPath = "/sdcard/albumtemp.jpg";
		            BitmapFactory.Options options = new BitmapFactory.Options();
		            // Sample size 2 halves width and height for the preview, so a 2000×1500 image
		            // decodes as 1000×750.
		            options.inSampleSize = 2;
		            final Bitmap bm = BitmapFactory.decodeFile(myJpgPath,options);
			    	// Previews in the first view marked "0", trying 2, 3 and then 4. When all
			    	// three are marked "1" no preview is shown, but the save and upload below
			    	// still run.
			    	ImageView iv = (ImageView) findViewById(R.id.add_pic_button2);
			    	if(iv.getContentDescription().toString().equals("0"))
			    	{
			    		iv.setImageBitmap(bm);
			    		iv.setVisibility(View.VISIBLE);
			    		iv.setContentDescription("1");
			    	}
					else
					{
						iv = (ImageView) findViewById(R.id.add_pic_button3);
						if(iv.getContentDescription().toString().equals("0"))
						{
							iv.setImageBitmap(bm);
				    		iv.setVisibility(View.VISIBLE);
				    		iv.setContentDescription("1");
						}
						else
						{
							iv = (ImageView) findViewById(R.id.add_pic_button4);
							if(iv.getContentDescription().toString().equals("0"))
							{
								iv.setImageBitmap(bm);
					    		iv.setVisibility(View.VISIBLE);
					    		iv.setContentDescription("1");
							}
						}

					}
		            // A separate bitmap from ImageUtil.getimage is saved as JPEG at quality 50
		            // under the cache's images folder, named by the current milliseconds. Its path
		            // is kept in fileName for the upload.
		            Bitmap bitmap = ImageUtil.getimage(myJpgPath);
		            OutputStream outputStream = null;
		            try 
		            {
						File dir = getCacheDir(CompanyXActivity.this);
						String timeString=String.valueOf(System.currentTimeMillis());
						fileName=dir.getCanonicalPath()+"/images/"+timeString+".jpg";
						File f=new File(fileName);
						// Creates the images folder if it is missing.
						f.getParentFile().mkdirs();
						try 
						{
							outputStream = new FileOutputStream(fileName);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 50,outputStream);
						} 
						catch (FileNotFoundException e) 
						{
							e.printStackTrace();
						} 
						finally
						{
							try 
							{
								outputStream.flush();
								outputStream.close();
							} 
							catch (IOException e) 
							{
								e.printStackTrace();
							}
						}
					} 
					 catch (Exception e) 
					 {
						e.printStackTrace();
					 }
					
					if(!fileName.equals("")){
						// Posts the file's raw bytes to PictureServlet and takes the first 32
						// bytes of the reply as the new picture id. The id goes into the first
						// free slot and is dropped if none is free.
						Utility.queueExecute(new Callable<Boolean>()
						{
						  public Boolean call() throws Exception
						  {
							try
							{
								String url = Connector.getInstance().getUrl();
						      	url += "/PictureServlet?type=upload";
						      	HttpPost httppost = new HttpPost(url);
								File file=new File(fileName);
								FileEntity fileEntity = new  FileEntity(file, "binary/octet-stream");
						
						      	httppost.setEntity(fileEntity);
						
						      	HttpResponse hr;
							    hr = Connector.getInstance().execute(httppost);
								byte b[] = new byte[32];
								hr.getEntity().getContent().read(b, 0, 32);
								if(pictureId[0].equals(""))
								{
									pictureId[0]=new String(b);
								}
								else if(pictureId[1].equals(""))
								{
									pictureId[1]=new String(b);
								}
								else if(pictureId[2].equals(""))
								{
									pictureId[2]=new String(b);
								}
								// Cleared only after success, so the next pick writes a new path.
								fileName="";
								return true;
							} 
							catch (IOException e)
							{
								e.printStackTrace();
								// On an IO failure the slot array goes to
								// CompanyReleaseFragmentActivity.freeFailedSlot, and the user is
								// asked to add the picture again.
								CompanyReleaseFragmentActivity.freeFailedSlot(CompanyXActivity.this, pictureId);
								showToastInHandler("图片上传失败，请重新添加！");
							}
							return false;
						  }
						});
					  }				
			       break;
			    case CAMERA_WITH_DATA:// 照相机程序返回的,再次调用图片剪辑程序去修剪照片
			    	doCropPhoto(mCurrentPhotoFile);
			        break;
			}
		
		}

	}
	
	
	 /**
	  * Sends the camera shot to the system crop screen under request code 3021, so the cropped
	  * result is handled like a gallery pick; any exception shows a toast.
	  */
	 protected void doCropPhoto(File f) 
	 {
		try {
			// 启动gallery去剪辑这个照片
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e)
		{
			Toast.makeText(this, "未发现文件", Toast.LENGTH_LONG).show();
		}
	}
	 /**
	  * Crop intent for photoUri that writes its result to the fixed albumtemp file read by
	  * onActivityResult.
	  */
	 public static Intent getCropImageIntent(Uri photoUri) 
	 {
		 String IMAGE_FILE_LOCATION = "file:///sdcard/albumtemp.jpg";
			Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(photoUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("output", imageUri);
			return intent;
		}
}
