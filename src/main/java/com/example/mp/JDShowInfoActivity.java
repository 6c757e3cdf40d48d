/*
 * Shows the detail record for one item whose id arrives in the launching intent's "id" extra, with
 * follow and unfollow, two share buttons, an ad banner and up to five album photos. onCreate wires
 * the click listeners and then starts four threads, and each one queues a remote call through
 * Utility.queueExecute. Results come back as Message objects to two Handlers that update the
 * views: handler takes what codes 1, 3, 4 and 5, and attentionHandler takes codes 1 to 6 from the
 * follow and unfollow calls. The fields id, atts, album and picturename are shared by the
 * background callables, the handlers and the listeners, and no code here orders the replies of the
 * four threads against one another.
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
 * Holds no network code of its own; every remote call goes through
 * Connector.getInstance().remoteInvoke inside a Callable passed to Utility.queueExecute, and views
 * are touched only from the two Handlers or from click listeners.
 */
public class JDShowInfoActivity extends BaseActivity {

	/**
	 * Progress dialog shown at the end of creation setup; it is dismissed once the record is
	 * displayed, or when the getId or getAtt call fails.
	 */
	CustomProgressDialog dialog;
	/**
	 * Object id from the intent; every remote call and both share actions send it, so it must be
	 * set before the threads start.
	 */
	String id;
	/**
	 * Assigned by the getphoto callable and read by handler message 4; it stays null if that
	 * remote call fails or throws.
	 */
	JSONArray album;
	/**
	 * Attention count kept as a decimal string, because attentionHandler parses it with
	 * Integer.parseInt for each follow or unfollow.
	 */
	String atts = "0";
	private Animation animation;
	/**
	 * The field is declared as List but is created as an ArrayList, which is why the casts to
	 * ArrayList in the image listeners succeed.
	 */
	private List<String> picturename = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those calls return null.
		setContentView(R.layout.activity_jd_show_info);

		//加的动画，将+1的动画效果显示出
		animation = AnimationUtils.loadAnimation(this, R.anim.nn);
		
		dialog = new CustomProgressDialog(this, "", R.anim.loading);
		// The dialog stays up until handler message 1 or a failure path dismisses it.
		dialog.show();
		
		Bundle bundle = getIntent().getExtras();
		// getExtras() is dereferenced directly, so the activity must be started with an intent
		// that carries extras.
		id = bundle.getString("id");
		
		TextView headertitle = (TextView)findViewById(R.id.pub_header_title);
		headertitle.setText("无名氏-详细信息");
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		ImageView back_bt = (ImageView)findViewById(R.id.title_back);
		back_bt.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this activity is closed; whatever started it is left as it was.
				JDShowInfoActivity.this.finish();
			}
		});
		
		ImageView delx = (ImageView)findViewById(R.id.delx);
		delx.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the flad container for as long as this activity lives; no code here makes
				// it visible again.
				findViewById(R.id.flad).setVisibility(View.GONE);
			}
		});
		
		final TextView attstx = (TextView)findViewById(R.id.atts);
		final TextView attdtx = (TextView)findViewById(R.id.attd);
		final TextView tv_one = (TextView)findViewById(R.id.tv_one);
		
		//点关注
		attstx.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// An empty or null PubData.mobile counts as not logged in, and nothing is sent to
				// the server.
				if(StringUtil.isNullOrEmpty(PubData.mobile)){
					Toast.makeText(JDShowInfoActivity.this, "您没有登录，请登陆后再操作！",
							Toast.LENGTH_SHORT).show();
					return;
				}else{
					// The "+1" floats up straight away, before the server answers, so it appears
					// even when the server then reports that the user already follows.
					tv_one.setVisibility(View.VISIBLE);
					tv_one.setText("+1");
					tv_one.startAnimation(animation);
					// The Handler is created in the click callback, so the hide runs on the UI
					// thread 1000 ms later, once the animation has had time to play.
					new Handler().postDelayed(new Runnable(){
					    public void run() {
					    	tv_one.setVisibility(View.GONE);
					    }
					
					}, 1000);
					Utility.queueExecute(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							try{
								// Sends the user id, the object id and a fixed type string; the
								// three what codes tell attentionHandler whether the follow was
								// accepted (1), refused (2) or failed (3).
								InvokeResult ret = Connector.getInstance().remoteInvoke(
										"AdService", "addAtt", new String[]{PubData.userid,id,"anonymousperson"});
								// Only the exact string "true" counts as success; any other
								// result, even "TRUE", is reported as already followed.
								if(ret.getResult().toString().equals("true")){
									Message message = new Message();
									message.what =1;
									attentionHandler.sendMessage(message);
								}else{
									Message message = new Message();
									message.what =2;
									attentionHandler.sendMessage(message);
								}
							}catch(Exception e){
								Message message = new Message();
								message.what =3;
								attentionHandler.sendMessage(message);
							}
							return true;
						}
					});
				}
			}
		});	
		
		//取消关注
		attdtx.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(StringUtil.isNullOrEmpty(PubData.mobile)){
					Toast.makeText(JDShowInfoActivity.this, "您没有登录，请登陆后再操作！",
							Toast.LENGTH_SHORT).show();
					return;
				}else{
					tv_one.setVisibility(View.VISIBLE);
					tv_one.setText("-1");
					tv_one.startAnimation(animation);
					new Handler().postDelayed(new Runnable(){
					    public void run() {
					    	tv_one.setVisibility(View.GONE);
					    }
					
					}, 1000);
					Utility.queueExecute(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							try{
								// Mirrors the follow call through delAtt, with codes 4, 5 and 6 so
								// that attentionHandler can tell the two actions apart.
								InvokeResult ret = Connector.getInstance().remoteInvoke(
										"AdService", "delAtt", new String[]{PubData.userid,id,"anonymousperson"});
								if(ret.getResult().toString().equals("true")){
									Message message = new Message();
									message.what =4;
									attentionHandler.sendMessage(message);
								}else{
									Message message = new Message();
									message.what =5;
									attentionHandler.sendMessage(message);
								}
							}catch(Exception e){
								Message message = new Message();
								message.what =6;
								attentionHandler.sendMessage(message);
							}
							
							return true;
						}
					});
					
				}
			}
		});
		
		//分享到微信
		Button share_weixin_btn = (Button) findViewById(R.id.share_weixin_btn);
		 //分享到微信朋友圈
		Button share_timeline_btn = (Button) findViewById(R.id.share_timeline_btn);
		
		Drawable wdrawable = getResources().getDrawable(R.drawable.share_weixin_icon);
		Drawable tdrawable = getResources().getDrawable(R.drawable.share_timeline_icon);
		//这里一定要调用这个方法为drawable指定宽高，要不然按钮上的图片就不会显示
		wdrawable.setBounds(20, 0, 80, 60);
		tdrawable.setBounds(20, 0, 80, 60);
		share_weixin_btn.setCompoundDrawables(wdrawable, null, null, null);
		share_timeline_btn.setCompoundDrawables(tdrawable, null, null, null);
		
		share_weixin_btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both share buttons pass the same arguments except the channel key: "WEIXIN" here
				// and "WEIXINTimeLine" on the other button.
				ShareUtility.doShare(JDShowInfoActivity.this, "WEIXIN", "a", id,"千回","是我的，千里之外也要追回！");
			}
		});
		
		share_timeline_btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtility.doShare(JDShowInfoActivity.this, "WEIXINTimeLine", "a", id,"千回","是我的，千里之外也要追回！");
			}
		});
		ImageView img1 = (ImageView)findViewById(R.id.image1);
		img1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//把照片列表展开
				
				Intent i1 = new Intent(
						JDShowInfoActivity.this, 
						UserAlbumOpenActivity.class);
				// Passes the whole list of picture ids, and Itemindex tells the album screen which
				// photo was tapped, counted from 1 so that image1 maps to list position 0.
				i1.putStringArrayListExtra("picturename", (ArrayList<String>) picturename);  
				i1.putExtra("Itemindex", 1);
				JDShowInfoActivity.this.startActivity(i1);
			}
		});
		
		ImageView img2 = (ImageView)findViewById(R.id.image2);
		img2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i1 = new Intent(
						JDShowInfoActivity.this, 
						UserAlbumOpenActivity.class);
				i1.putStringArrayListExtra("picturename", (ArrayList<String>) picturename);  
				// The same as image1 except for the index; image3 to image5 below follow this
				// pattern with 3, 4 and 5.
				i1.putExtra("Itemindex", 2);
				JDShowInfoActivity.this.startActivity(i1);
			}
		});
		
		ImageView img3 = (ImageView)findViewById(R.id.image3);
		img3.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i1 = new Intent(
						JDShowInfoActivity.this, 
						UserAlbumOpenActivity.class);
				i1.putStringArrayListExtra("picturename", (ArrayList<String>) picturename);  
				i1.putExtra("Itemindex", 3);
				JDShowInfoActivity.this.startActivity(i1);
			}
		});
		
		ImageView img4 = (ImageView)findViewById(R.id.image4);
		img4.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i1 = new Intent(
						JDShowInfoActivity.this, 
						UserAlbumOpenActivity.class);
				i1.putStringArrayListExtra("picturename", (ArrayList<String>) picturename);  
				i1.putExtra("Itemindex", 4);
				JDShowInfoActivity.this.startActivity(i1);
			}
		});
		
		ImageView img5 = (ImageView)findViewById(R.id.image5);
		img5.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i1 = new Intent(
						JDShowInfoActivity.this, 
						UserAlbumOpenActivity.class);
				i1.putStringArrayListExtra("picturename", (ArrayList<String>) picturename);  
				i1.putExtra("Itemindex", 5);
				JDShowInfoActivity.this.startActivity(i1);
			}
		});
		// The four threads start only after every listener is in place, so a reply cannot reach a
		// view before its listener exists.
		new WorkThread().start();
		new WorkThread1().start();
		new getDownAD().start();
		new getphoto().start();
	}
	
	
	/**
	 * Loads the record for id and then records a read with addRead; addRead is sent whether or not
	 * the load succeeded.
	 */
	private class WorkThread extends Thread {
		@Override
		public void run() {
			Utility.queueExecute(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					try {
						InvokeResult ret = Connector.getInstance().remoteInvoke(
								"JDService", "getId", new String[]{id});
						// Only a non-null, unsuccessful result takes this branch; a successful
						// result is cast straight to JSONObject and sent to handler as message 1.
						if(ret!=null&&!ret.isSucceed()){
							dialog.dismiss();
							showToastInHandler("没有更多信息！");
						}else{
							JSONObject record = (JSONObject) ret.getResult();
							Message message = new Message();
							message.obj = record;
							message.what=1;
							handler.sendMessage(message);
						}
						
						// The addRead result is assigned but never checked; a throw from it still
						// reaches the catch, dismisses the dialog and shows an alert.
						ret = Connector.getInstance().remoteInvoke(
								"AdService", "addRead", new String[]{id,"anonymousperson"});
					} catch (Exception e) {
						dialog.dismiss();
						showAlert(e);
						return false;
					}
					return false;
				}
			});

		}
	}
	
	/**
	 * Asks whether the current user already follows this object, and turns the reply into message
	 * 5 for handler.
	 */
	private class WorkThread1 extends Thread {
		@Override
		public void run() {
			Utility.queueExecute(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					try {
						InvokeResult ret = Connector.getInstance().remoteInvoke(
								"AdService", "getAtt", new String[]{PubData.userid,id});
						if(ret!=null&&!ret.isSucceed()){
							dialog.dismiss();
							showToastInHandler("没有更多信息！");
							return false;
						}else{
							Message message = new Message();
							message.what = 5;
							// The trimmed reply "0" means not following; any other value,
							// including an empty one, is sent as "1" and shows the followed label.
							if("0".equals(ret.getResult().toString().trim())){
								message.obj = "0";
							}else{
								message.obj = "1";
							}
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						dialog.dismiss();
						showAlert(e);
						return false;
					}
					return false;
				}
			});

		}
	}
	
	
	/**
	 * Created as a field while the activity is constructed, so this Handler is bound to that
	 * thread's Looper and its updates run there.
	 */
	private Handler attentionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				// atts holds an integer string here: "0" until handler message 1 sets it from
				// attentionCount, then updated in this handler. Both labels get the new count, and the
				// followed label replaces the follow label.
				int count = Integer.parseInt(atts)+1;
				// For example, atts "3" becomes "4", both labels read "关注 4", and the followed
				// label takes the follow label's place.
				atts = String.valueOf(Integer.parseInt(atts)+1);
				TextView atttx = (TextView)findViewById(R.id.atts);
				atttx.setText("关注 " + String.valueOf(count));
				TextView attedtx = (TextView)findViewById(R.id.attd);
				attedtx.setText("关注 " + String.valueOf(count));
				attedtx.setVisibility(View.VISIBLE);
				atttx.setVisibility(View.GONE);
				
				Toast.makeText(JDShowInfoActivity.this, "关注成功！",
						Toast.LENGTH_SHORT).show();
			}else if(msg.what==2){
				
				Toast.makeText(JDShowInfoActivity.this, "您已关注过了！",
						Toast.LENGTH_SHORT).show();
			}else if(msg.what==3){
				
				Toast.makeText(JDShowInfoActivity.this, "系统繁忙，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}else if(msg.what==4){
				// For example, atts "4" goes back to "3" and the follow label is shown again;
				// nothing here stops the count from going below zero.
				int count = Integer.parseInt(atts)-1;
				atts = String.valueOf(Integer.parseInt(atts)-1);
				TextView atttx = (TextView)findViewById(R.id.atts);
				atttx.setText("关注 " + String.valueOf(count));
				TextView attedtx = (TextView)findViewById(R.id.attd);
				attedtx.setText("关注 " + String.valueOf(count));
				attedtx.setVisibility(View.GONE);
				atttx.setVisibility(View.VISIBLE);
				Toast.makeText(JDShowInfoActivity.this, "成功取消关注！",
						Toast.LENGTH_SHORT).show();
			}else if(msg.what==5){
				
				Toast.makeText(JDShowInfoActivity.this, "您已经取消关注了！",
						Toast.LENGTH_SHORT).show();
			}else if(msg.what==6){
				
				Toast.makeText(JDShowInfoActivity.this, "系统繁忙，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}
					
		}
	};
	
	
	/**
	 * Looks up all twelve views on every message, whatever its what code, and then branches on
	 * what.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TextView numbertx = (TextView)findViewById(R.id.numbertx);	
			TextView sextx = (TextView)findViewById(R.id.sextx);	
			TextView weixinidtx = (TextView)findViewById(R.id.weixinid);
			TextView nametx = (TextView)findViewById(R.id.nametx);
			TextView agetx = (TextView)findViewById(R.id.agetx);
			TextView heighttx = (TextView)findViewById(R.id.heighttx);
			TextView addresstx = (TextView)findViewById(R.id.addresstx);
			TextView finddatetx = (TextView)findViewById(R.id.finddatetx);
			TextView featurestx = (TextView)findViewById(R.id.featurestx);
			TextView phonenumber = (TextView)findViewById(R.id.phonenumber);
			TextView atts_tx = (TextView)findViewById(R.id.atts);
			TextView atts_ed_tx = (TextView)findViewById(R.id.attd);
			if(msg.what==1){
				JSONObject obj=(JSONObject) msg.obj;
				if(obj!=null){
					try {
						// Each getString throws JSONException when its key is missing; the catch
						// then skips every later field and the dialog.dismiss() at the end of the
						// block.
						numbertx.setText(obj.getString("number").toString());
						nametx.setText(obj.getString("name").toString());
						weixinidtx.setText(obj.getString("weixin").toString());
						sextx.setText(obj.getString("sex").toString());
						agetx.setText(obj.getString("age").toString()+" - "+obj.getString("age2").toString()+" 岁");
						heighttx.setText(obj.getString("height").toString()+" - "+obj.getString("height2").toString()+" CM");
						featurestx.setText(obj.getString("features").toString());
						finddatetx.setText(obj.getString("findDate").toString());
						addresstx.setText(obj.getString("foundAddress").toString());
						phonenumber.setText(obj.getString("telephone").toString());
						atts_tx.setText("关注 "+obj.getString("attentionCount").toString());
						// An empty attentionCount is stored as "0" so the parseInt calls in
						// attentionHandler get a number. The label set above still shows the raw value.
						if(StringUtil.isNullOrEmpty(obj.getString("attentionCount").toString())){
							atts = "0";
						}else{
							atts = obj.getString("attentionCount").toString();
						}
						dialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// A null record means there is nothing to show, so the screen closes after the
					// toast.
					showToastInHandler("没有找到相关信息！");
					JDShowInfoActivity.this.finish();
				}
			}
			if(msg.what==2){
				Bitmap obj=(Bitmap) msg.obj;
			}
			if(msg.what==3){
				if(msg.obj!=null){
					JSONArray adarr;
					try {
						// msg.obj is already a JSONArray from getDownAD, and it is re-read here
						// through its string form.
						adarr = new JSONArray(msg.obj.toString());
						
						if(adarr.length() > 0){
							JSONObject ad = adarr.getJSONObject(0);						
							String picurl = "http://" + ad.getString("picurl");
							final String openurl = ad.getString("url");
							final String title = ad.getString("title");
							
							ImageView down_ad = (ImageView)findViewById(R.id.down_ad);
							down_ad.setVisibility(View.VISIBLE);
							//下面引用开源框架
							FinalBitmap finalBitmap = FinalBitmap.create(JDShowInfoActivity.this);
					        // One load thread and a disk cache in the app's files directory capped
					        // at 1024 * 1024 * 10 = 10,485,760 bytes; the image loads on its own
					        // and does not block this handler.
					        finalBitmap.configBitmapLoadThreadSize(1);
					        finalBitmap.configDiskCachePath(JDShowInfoActivity.this.getApplicationContext().getFilesDir().toString());
					        finalBitmap.configDiskCacheSize(1024 * 1024 * 10);
					        finalBitmap.display(down_ad,picurl);
					        
					        down_ad.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent i = new Intent();
									i.setClass(JDShowInfoActivity.this,
											BaseWebActivity.class);
									i.putExtra("url", "http://" + openurl);
									JDShowInfoActivity.this.startActivity(i);
								}						
							});
						}					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if(msg.what==4){
				try
				{
					// "View_album" is the marker sent by getphoto once its downloads are done; if
					// album was never assigned, the length call throws and the outer catch leaves
					// all five images as they were.
					if(msg.obj.toString().equals("View_album")){
						//获取到这个照片包
						if(album.length()>0){
							ImageView iv1 = (ImageView)findViewById(R.id.image1);
							JSONObject ab = album.getJSONObject(0);
							//拼上照片名字
							String fileName = ImageUtil.getCacheDir(JDShowInfoActivity.this).getCanonicalPath() 
									+ "/images/" + ab.getString("pictureId").toString();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							// With inJustDecodeBounds set, decodeFile returns no bitmap and only
							// fills in the image's width and height for the sample-size step.
							opts.inJustDecodeBounds = true;
							Bitmap bmp = BitmapFactory.decodeFile(fileName,opts);
							
							// Passes -1 and a target of 128 * 128 = 16384 pixels; BitmapFactory
							// then keeps one pixel in every inSampleSize along each side.
							opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1,
								  128*128);
							opts.inJustDecodeBounds = false;
							try
							{
								// An OutOfMemoryError on a large photo leaves just this image
								// hidden, and the later photos are still tried.
								bmp = BitmapFactory.decodeFile(fileName,opts);
								iv1.setVisibility(View.VISIBLE);
								iv1.setImageBitmap(bmp);
							}
							catch (OutOfMemoryError e)
							{					
							}
						}
						// Slots two to five repeat slot one's steps with album indexes 1 to 4 and
						// views image2 to image5, so at most five photos are shown.
						if(album.length()>1){
							ImageView iv2 = (ImageView)findViewById(R.id.image2);
							JSONObject ab = album.getJSONObject(1);
							//拼上照片名字
							String fileName = ImageUtil.getCacheDir(JDShowInfoActivity.this).getCanonicalPath() 
									+ "/images/" + ab.getString("pictureId").toString();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							Bitmap bmp = BitmapFactory.decodeFile(fileName,opts);
							
							opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1,
								  128*128);
							opts.inJustDecodeBounds = false;
							try
							{
								bmp = BitmapFactory.decodeFile(fileName,opts);
								iv2.setVisibility(View.VISIBLE);
								iv2.setImageBitmap(bmp);
							}
							catch (OutOfMemoryError e)
							{					
							}
						}	
						if(album.length()>2){
							ImageView iv3 = (ImageView)findViewById(R.id.image3);
							JSONObject ab = album.getJSONObject(2);
							//拼上照片名字
							String fileName = ImageUtil.getCacheDir(JDShowInfoActivity.this).getCanonicalPath() 
									+ "/images/" + ab.getString("pictureId").toString();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							Bitmap bmp = BitmapFactory.decodeFile(fileName,opts);
							
							opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1,
								  128*128);
							opts.inJustDecodeBounds = false;
							try
							{
								bmp = BitmapFactory.decodeFile(fileName,opts);
								iv3.setVisibility(View.VISIBLE);
								iv3.setImageBitmap(bmp);
							}
							catch (OutOfMemoryError e)
							{					
							}
						}	
						if(album.length()>3){
							ImageView iv4 = (ImageView)findViewById(R.id.image4);
							JSONObject ab = album.getJSONObject(3);
							//拼上照片名字
							String fileName = ImageUtil.getCacheDir(JDShowInfoActivity.this).getCanonicalPath() 
									+ "/images/" + ab.getString("pictureId").toString();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							Bitmap bmp = BitmapFactory.decodeFile(fileName,opts);
							
							opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1,
								  128*128);
							opts.inJustDecodeBounds = false;
							try
							{
								bmp = BitmapFactory.decodeFile(fileName,opts);
								iv4.setVisibility(View.VISIBLE);
								iv4.setImageBitmap(bmp);
							}
							catch (OutOfMemoryError e)
							{					
							}
						}	
						if(album.length()>4){
							ImageView iv5 = (ImageView)findViewById(R.id.image5);
							JSONObject ab = album.getJSONObject(4);
							//拼上照片名字
							String fileName = ImageUtil.getCacheDir(JDShowInfoActivity.this).getCanonicalPath() 
									+ "/images/" + ab.getString("pictureId").toString();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							Bitmap bmp = BitmapFactory.decodeFile(fileName,opts);
							
							opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1,
								  128*128);
							opts.inJustDecodeBounds = false;
							try
							{
								bmp = BitmapFactory.decodeFile(fileName,opts);
								iv5.setVisibility(View.VISIBLE);
								iv5.setImageBitmap(bmp);
							}
							catch (OutOfMemoryError e)
							{					
							}
						}	
					}
				}
				catch (Exception e)
				{					
				}
			}
			if(msg.what==5){
				String obj = (String)msg.obj;
				// Both labels get the current atts; if this reply comes before message 1, atts is
				// still "0" at this point.
				atts_ed_tx.setText("关注 "+atts);
				atts_tx.setText("关注 "+atts);
				// Exactly one of the two labels is shown: attd when the user follows, atts
				// otherwise.
				if("1".equals(obj.toString().trim())){
					atts_tx.setVisibility(View.GONE);
					atts_ed_tx.setVisibility(View.VISIBLE);
				}else{
					atts_tx.setVisibility(View.VISIBLE);
					atts_ed_tx.setVisibility(View.GONE);
				}
			}
		}
		
	};
	
	/**
	 * Gives this thread its own Looper and runs it until the queued callable calls quit, so the
	 * thread lives until the ad request has finished.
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
						InvokeResult ret = Connector.getInstance().remoteInvoke(
								"AdService", "getHomeAD", new String[]{"5"});
						// A failed result sends nothing, and an empty array also sends nothing, so
						// the banner keeps its layout visibility.
						if(ret!=null&&!ret.isSucceed()){
						}else{
							JSONArray adarr = new JSONArray(ret.getResult().toString());									
							if(adarr.length() > 0){
								Message message = new Message();
								message.obj = adarr;
								message.what =3;
								handler.sendMessage(message);
							}
						}
					} catch (Exception e) {
						
					}
					// quit() makes the Looper.loop() call below return, which lets this thread
					// end; it runs on both the success path and the exception path.
					looper.quit();
					return false;
				}
			});
			
			// Blocks here until quit() is called from the callable.
			Looper.loop();
		}
	}
	
	/**
	 * Downloads up to five album photos into the image cache and records their ids in order, so
	 * that list position n - 1 matches Itemindex n.
	 */
	private class getphoto extends Thread {
		@Override
		public void run() {
			
			Utility.queueExecute(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					try {
						InvokeResult ret = Connector.getInstance().remoteInvoke(
								"PicService", "getByObjectID", new String[]{id});
						if(ret!=null&&!ret.isSucceed()){
							
						}else{
							// The result must be a JSONArray, or this cast throws and the catch
							// skips all downloads.
							album = (JSONArray) ret.getResult();
							
							if(album.length()>0){
								JSONObject ab = album.getJSONObject(0);
								ImageUtil.downloadImageToCache(
										JDShowInfoActivity.this, 
										ab.getString("pictureId").toString());
								
								String str = ab.getString("pictureId").toString();
								// An id is added only after its download call returns, so a throw
								// there stops both that photo and every later one.
								picturename.add(str);
							}
							if(album.length()>1){
								JSONObject ab = album.getJSONObject(1);
								ImageUtil.downloadImageToCache(
										JDShowInfoActivity.this, 
										ab.getString("pictureId").toString());
								
								String str = ab.getString("pictureId").toString();
								picturename.add(str);
								
							}	
							if(album.length()>2){
								JSONObject ab = album.getJSONObject(2);
								ImageUtil.downloadImageToCache(
										JDShowInfoActivity.this, 
										ab.getString("pictureId").toString());
								
								String str = ab.getString("pictureId").toString();
								picturename.add(str);
								
							}	
							if(album.length()>3){
								JSONObject ab = album.getJSONObject(3);
								ImageUtil.downloadImageToCache(
										JDShowInfoActivity.this, 
										ab.getString("pictureId").toString());
								
								String str = ab.getString("pictureId").toString();
								picturename.add(str);
								
							}	
							if(album.length()>4){
								JSONObject ab = album.getJSONObject(4);
								ImageUtil.downloadImageToCache(
										JDShowInfoActivity.this, 
										ab.getString("pictureId").toString());
								
								String str = ab.getString("pictureId").toString();
								picturename.add(str);
								
							}							
						}
					} catch (Exception e) {
						
					}
					//通知界面显示相册照片
					Message message = new Message();
					// Sent after the try block whether or not the downloads worked, so handler
					// always attempts to show whatever photos are in the cache.
					message.what =4;
					message.obj = "View_album";
					handler.sendMessage(message);
					return true;
				}
			});

		}
	}
}
