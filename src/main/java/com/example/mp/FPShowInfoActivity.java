/*
 * Shows the detail page of one missing-person record, chosen by the "id" extra of the launching
 * intent, and lets a logged-in user follow or unfollow it, share it and open its photos. onCreate
 * wires the click handlers and then starts four threads. Each thread queues one remote call
 * through Utility.queueExecute: the record details, the user's follow state, a banner ad, and the
 * photo album. Results come back as Message objects to one of two Handlers, which fill the views
 * on the main thread. The fields atts, album and picturename are written by these callbacks and
 * read later by click handlers and by the other handler branches.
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FPShowInfoActivity extends BaseActivity{
	/**
	 * id is the record key, sent with every remote call. atts is the follow count kept as a
	 * decimal string; it starts at "0" and is replaced when the detail message arrives.
	 */
	String id,atts="0";
	CustomProgressDialog dialog;
	/**
	 * Filled by the photo thread, then read by the handler's album branch. It stays null if the
	 * photo request fails.
	 */
	JSONArray album;
	/**
	 * Picture ids in album order, at most five. The thumbnail clicks pass this list to the album
	 * viewer.
	 */
	private List<String> picturename = new ArrayList<String>();
	private Animation animation;

	// Results of the follow / unfollow requests
	private Handler attentionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1–3 answer the follow request (success, already following, error); codes 4–6
			// answer the unfollow request the same way. Only 1 and 4 change the count: for example
			// atts "5" becomes "6" on code 1, both labels read "关注 6", and the "followed" label
			// replaces the "follow" label.
			if (msg.what==1) {
				// atts holds a decimal number: "0" until the detail message arrives, which sets
				// it, falling back to "0" when attentionCount is empty. The new count is
				// written back as a string so later clicks build on it.
				int count=Integer.parseInt(atts)+1;
				atts=String.valueOf(Integer.parseInt(atts)+1);
				TextView atttx=(TextView)findViewById(R.id.atts);
				atttx.setText("关注 "+String.valueOf(count));
				TextView attedtx=(TextView)findViewById(R.id.attd);
				attedtx.setText("关注 "+String.valueOf(count));
				attedtx.setVisibility(View.VISIBLE);
				atttx.setVisibility(View.GONE);
				Toast.makeText(FPShowInfoActivity.this,"关注成功！",Toast.LENGTH_SHORT).show();
			}else if (msg.what==2) {
				Toast.makeText(FPShowInfoActivity.this,"您已关注过了！",Toast.LENGTH_SHORT).show();
			}else if (msg.what==3) {
				Toast.makeText(FPShowInfoActivity.this,"系统繁忙，请稍后再试！",Toast.LENGTH_SHORT).show();
			}else if (msg.what==4) {
				// This mirrors code 1: for example "6" drops back to "5", and the "follow" label
				// is shown again in place of the "followed" label.
				int count=Integer.parseInt(atts)-1;
				atts=String.valueOf(Integer.parseInt(atts)-1);
				TextView atttx=(TextView)findViewById(R.id.atts);
				atttx.setText("关注 "+String.valueOf(count));
				TextView attedtx=(TextView)findViewById(R.id.attd);
				attedtx.setText("关注 "+String.valueOf(count));
				attedtx.setVisibility(View.GONE);
				atttx.setVisibility(View.VISIBLE);
				Toast.makeText(FPShowInfoActivity.this,"成功取消关注！",Toast.LENGTH_SHORT).show();
			}else if (msg.what==5) {
				Toast.makeText(FPShowInfoActivity.this,"您已经取消关注了！",Toast.LENGTH_SHORT).show();
			}else if (msg.what==6) {
				Toast.makeText(FPShowInfoActivity.this,"系统繁忙，请稍后再试！",Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * All remote work starts at the end of this method, after every listener is attached. A result
	 * that arrives early therefore finds its views and handlers already in place. The loading
	 * dialog shown here is dismissed by the detail handler on success, or by a thread on failure.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fp_show_info);
		animation = AnimationUtils.loadAnimation(this,R.anim.nn);
        dialog = new CustomProgressDialog(this,"", R.anim.loading);
		dialog.show();
		// getExtras() and the "id" string are used without a null check, so the launching intent
		// must carry an "id" extra.
		Bundle bundle = getIntent().getExtras();
		id=bundle.getString("id");
		TextView headertitle =(TextView) findViewById(R.id.pub_header_title);
		headertitle.setText("寻人-详细资料");
		this.findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		ImageView back_bt = (ImageView)this.findViewById(R.id.title_back);
		back_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FPShowInfoActivity.this.finish();
			}
		});
		ImageView delx= (ImageView)this.findViewById(R.id.delx);
		delx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FPShowInfoActivity.this.findViewById(R.id.flad).setVisibility(View.GONE);
			}
		});
		TextView attstx=(TextView)this.findViewById(R.id.atts);
		TextView attdtx=(TextView)this.findViewById(R.id.attd);
		final TextView tv_one=(TextView)this.findViewById(R.id.tv_one);
		// Tapping the "follow" label needs a non-empty PubData.mobile as the logged-in check.
		// Otherwise only a toast is shown and no request is sent.
		attstx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtil.isNullOrEmpty(PubData.mobile)) {
					Toast.makeText(FPShowInfoActivity.this,"您没有登录，请登陆后再操作！",Toast.LENGTH_SHORT).show();
				}else {
					tv_one.setVisibility(View.VISIBLE);
					tv_one.setText("+1");
					tv_one.startAnimation(animation);
					// The "+1" floats for 1000 ms and is then hidden. It plays whatever the server
					// later answers; the real count changes only in attentionHandler.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							tv_one.setVisibility(View.GONE);
						}
					}, 1000);
				    // The request sends the user id, the record id and the type tag
				    // "missingperson". The string "true" maps to code 1 and any other result to
				    // code 2. Any exception, including a null result, maps to code 3.
				    Utility.queueExecute(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							try {
								InvokeResult ret = Connector.getInstance().remoteInvoke("AdService", "addAtt", new String[] {PubData.userid,id,"missingperson"});
								if (ret.getResult().toString().equals("true")) {
									Message message = new Message();
									message.what=1;
									attentionHandler.sendMessage(message);
								}else {
									Message message = new Message();
									message.what=2;
									attentionHandler.sendMessage(message);
								}
							} catch (Exception e) {
								 Message message = new Message();
								 message.what=3;
								 attentionHandler.sendMessage(message);
							 }
							return true;
						}
				    	
				    });
				}
			}
		});
		// The same flow, in reverse, for the "followed" label. It shows "-1", calls delAtt, and
		// maps the outcomes to codes 4, 5 and 6.
		attdtx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtil.isNullOrEmpty(PubData.mobile)) {
					Toast.makeText(FPShowInfoActivity.this,"您没有登录，请登陆后再操作！",Toast.LENGTH_SHORT).show();
				}else {
					tv_one.setVisibility(View.VISIBLE);
					tv_one.setText("-1");
					tv_one.startAnimation(animation);
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							tv_one.setVisibility(View.GONE);
						}
					}, 1000);
				    Utility.queueExecute(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							try {
								InvokeResult ret = Connector.getInstance().remoteInvoke("AdService", "delAtt", new String[] {PubData.userid,id,"missingperson"});
								if (ret.getResult().toString().equals("true")) {
									Message message = new Message();
									message.what=4;
									attentionHandler.sendMessage(message);
								}else {
									Message message = new Message();
									message.what=5;
									attentionHandler.sendMessage(message);
								}
							} catch (Exception e) {
								 Message message = new Message();
								 message.what=6;
								 attentionHandler.sendMessage(message);
							 }
							return true;
						}
				    	
				    });
				}
				
			}
		});
		Button share_weixin_btn=(Button)findViewById(R.id.share_weixin_btn);
		Button share_timeline_btn=(Button)findViewById(R.id.share_timeline_btn);

		Drawable wdrawable = getResources().getDrawable(R.drawable.share_weixin_icon);
		Drawable tdrawable = getResources().getDrawable(R.drawable.share_timeline_icon);
		// setCompoundDrawables draws nothing unless the drawable has bounds. These bounds make a
		// 60×60 icon that starts 20 px from the left edge of the button.
		wdrawable.setBounds(20, 0, 80, 60);
		tdrawable.setBounds(20, 0, 80, 60);
		share_weixin_btn.setCompoundDrawables(wdrawable, null, null, null);
		share_timeline_btn.setCompoundDrawables(tdrawable, null, null, null);
		// Both share buttons pass the record id with the same title and text. Only the first
		// argument differs, which selects the share target.
		share_weixin_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtility.doShare(FPShowInfoActivity.this, "WEIXIN", "m",id, "咚咚信息", "是我的，千里之外也要追回！");
			}
		});
		share_timeline_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtility.doShare(FPShowInfoActivity.this, "WEIXINTimeLine", "m",id, "咚咚信息", "是我的，千里之外也要追回！");
			}
		});
		 
		// Each thumbnail opens the album viewer at a 1-based position: image1 passes 1 and image5
		// passes 5. picturename is read when the tap happens, so the list holds whatever the photo
		// thread has added by then.
		ImageView img1=(ImageView)this.findViewById(R.id.image1);
		img1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i1 = new Intent(FPShowInfoActivity.this,UserAlbumOpenActivity.class);
				i1.putStringArrayListExtra("picturename", (ArrayList<String>) picturename);
				i1.putExtra("Itemindex", 1);
				FPShowInfoActivity.this.startActivity(i1);
			}
		});
		ImageView img2=(ImageView)this.findViewById(R.id.image2);
		img2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i1 = new Intent(FPShowInfoActivity.this,UserAlbumOpenActivity.class);
				i1.putStringArrayListExtra("picturename", (ArrayList<String>) picturename);
				i1.putExtra("Itemindex", 2);
				FPShowInfoActivity.this.startActivity(i1);
				
			}
		});
		ImageView img3=(ImageView)this.findViewById(R.id.image3);
		img3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i1 = new Intent(FPShowInfoActivity.this,UserAlbumOpenActivity.class);
				i1.putStringArrayListExtra("picturename", (ArrayList<String>) picturename);
				i1.putExtra("Itemindex", 3);
				FPShowInfoActivity.this.startActivity(i1);
				
				
			}
		});
		ImageView img4=(ImageView)this.findViewById(R.id.image4);
		img4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i1 = new Intent(FPShowInfoActivity.this,UserAlbumOpenActivity.class);
				i1.putStringArrayListExtra("picturename", (ArrayList<String>) picturename);
				i1.putExtra("Itemindex", 4);
				FPShowInfoActivity.this.startActivity(i1);
				
				
			}
		});
		ImageView img5=(ImageView)this.findViewById(R.id.image5);
		img5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i1 = new Intent(FPShowInfoActivity.this,UserAlbumOpenActivity.class);
				i1.putStringArrayListExtra("picturename", (ArrayList<String>) picturename);
				i1.putExtra("Itemindex", 5);
				FPShowInfoActivity.this.startActivity(i1);
				
			}
		});
		// These four threads run in parallel. Nothing here orders their replies, so each handler
		// branch must work no matter which message arrives first.
		new WorkThread().start();
		new getatt().start();
		new getDownAD().start();
		new getphoto().start();
	}

	/**
	 * Loads the record details. On success it hands the JSON object to handler with code 1.
	 * Otherwise it closes the dialog and shows a toast.
	 */
	private class WorkThread extends Thread {
		@Override
		public void run() {
			 Utility.queueExecute(new Callable<Boolean>() {
	 			@Override
	 			public Boolean call() throws Exception {
	                try {
	             	    // The result is cast straight to JSONObject, so a succeeded call must
	             	    // return an object. Any exception is reported through showAlert after the
	             	    // dialog is closed.
	             	    InvokeResult ret =  Connector.getInstance().remoteInvoke("FPService", "getId", new String[] {id});
	                    if (ret!=null && ret.isSucceed() ){
	                    	JSONObject record = (JSONObject)ret.getResult();
	                        Message message = new Message();
	                        message.obj=record;
	                        message.what=1;
	                        handler.sendMessage(message);
		                }else {
		                	dialog.dismiss();
		                	showToastInHandler("没有更多信息！");
		                }
	                    // The read is recorded whether or not the details came back. It is skipped
	                    // only when an earlier call in this try throws.
	                    Connector.getInstance().remoteInvoke("AdService", "addRead", new String[] {id,"missingperson"});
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
	 * Receives the results of all four threads: 1 for the details, 3 for the ad array, 4 when the
	 * album is ready, and 5 for the follow state. All views are looked up again on every message,
	 * whatever its code.
	 */
	private Handler handler = new Handler() {
        @Override
		public void handleMessage(Message msg) {            
        TextView numbertx =(TextView)FPShowInfoActivity.this.findViewById(R.id.numbertx);
 	    TextView nametx =(TextView)FPShowInfoActivity.this.findViewById(R.id.nametx);
        TextView weixinidtx =(TextView)FPShowInfoActivity.this.findViewById(R.id.weixinidtx);
	    TextView sextx =(TextView)FPShowInfoActivity.this.findViewById(R.id.sextx);
	    final TextView atts_tx=(TextView)FPShowInfoActivity.this.findViewById(R.id.atts);
	    final TextView atts_ed_tx=(TextView)FPShowInfoActivity.this.findViewById(R.id.attd);
	    TextView thingtx =(TextView)FPShowInfoActivity.this.findViewById(R.id.thingtx);
	    TextView missingaddresstx =(TextView)FPShowInfoActivity.this.findViewById(R.id.missingaddresstx);
	    TextView featurestx =(TextView)FPShowInfoActivity.this.findViewById(R.id.featurestx);
	    TextView agetx=(TextView)FPShowInfoActivity.this.findViewById(R.id.agetx);
	    TextView heighttx =(TextView)FPShowInfoActivity.this.findViewById(R.id.heithttx);
	    TextView certnotx=(TextView)FPShowInfoActivity.this.findViewById(R.id.certnotx);
	    TextView birthdatetx=(TextView)FPShowInfoActivity.this.findViewById(R.id.birthdatetx);
	    TextView bloodtypetx=(TextView)FPShowInfoActivity.this.findViewById(R.id.bloodtypetx);
	    TextView missingdatetx=(TextView)FPShowInfoActivity.this.findViewById(R.id.missingdatetx);
	    TextView houseregister=(TextView)FPShowInfoActivity.this.findViewById(R.id.houseregister);
        // Every field is read with getString, so a missing key throws JSONException. The catch
        // below only prints the trace; any fields set before that point stay on screen, and the
        // dialog stays open.
        if(msg.what==1)
        {  
         JSONObject obj= (JSONObject) msg.obj;
         try {
         String shownThing="";
         final String fullThing;
         if(true){
        	// Age and height are shown as ranges built from two fields each. For example 10 and 12
        	// give "10 - 12 岁".
        	atts=obj.getString("attentionCount").toString();
         	numbertx.setText(obj.getString("number").toString());
         	nametx.setText(obj.getString("name").toString());
         	weixinidtx.setText(obj.getString("weixin").toString());
         	sextx.setText(obj.getString("sex").toString());
         	agetx.setText(obj.getString("missingAge").toString()+" - "+obj.getString("missingAge2").toString()+" 岁");
         	heighttx.setText(obj.getString("missingHeight").toString()+" - "+obj.getString("missingHeight2").toString()+" CM");
         	// Pad the ID number and mask its middle digits
         	certnotx.setText((obj.getString("certNo").toString()+"000000000000000000").subSequence(0,10)+"****"+(obj.getString("certNo").toString()+"000000000000000000").subSequence(14,18));
         	// For the certNo mask above, a short value is padded with zeros first. For example
         	// "123456" gives "1234560000****0000". An 18-character value keeps characters 0–9 and
         	// 14–17.
         	houseregister.setText(obj.getString("houseRegister").toString());
         	missingaddresstx.setText(obj.getString("missingAddress").toString());
         	featurestx.setText(obj.getString("features").toString());
         	shownThing=obj.getString("thing").toString();
         	fullThing=obj.getString("thing").toString();
         	// Text longer than 50 characters is cut to its first 47 plus "...", so the label never
         	// exceeds 50. A 60-character text shows 47 characters and the dots. The click handler
         	// below passes the full text, fullThing.
         	if(shownThing.length()>50){
         		shownThing=shownThing.subSequence(0, 47)+"...";
         	}
         	thingtx.setText(shownThing);
         	// startActivityForResult is given request code 0. The full text, not the cut one, goes
         	// to the text viewer, together with a fixed title and "aboutid".
         	thingtx.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(FPShowInfoActivity.this,ShowTextActivity.class);
		        	intent.putExtra("title", "事情经过");
		        	intent.putExtra("text", fullThing);
		        	intent.putExtra("aboutid", "1");
		        	startActivityForResult(intent, 0);
				}
			});
         	// Both follow labels show the raw count from the server. The follow-state thread, with
         	// code 5, decides which of the two labels is visible.
         	atts_tx.setText("关注 "+obj.getString("attentionCount").toString());
         	atts_ed_tx.setText("关注 "+obj.getString("attentionCount").toString());
         	birthdatetx.setText(obj.getString("birthDate").toString());
         	bloodtypetx.setText(obj.getString("bloodType").toString());
         	missingdatetx.setText(obj.getString("missingDate").toString());
         	// An empty attentionCount becomes "0", so the +1/-1 arithmetic in attentionHandler can parse
         	// it.
         	if(  StringUtil.isNullOrEmpty(obj.getString("attentionCount").toString())   ){
         		atts="0";
         	}else {
         		atts=obj.getString("attentionCount").toString();
         	}
         	dialog.dismiss();
         }
          } catch (JSONException e) {
			e.printStackTrace();
          }
	                              
        }
        if(msg.what==2)
        { 
        	Bitmap obj = (Bitmap) msg.obj;
        }
        // Only the first ad in the array is used. The thread sends a JSONArray, and it is parsed
        // again here from its string form. Both the image address and the click target get an http
        // scheme prefix.
        if(msg.what==3&&  msg.obj!=null){
        	try {
				JSONArray adarr =new JSONArray(msg.obj.toString());
			    if(adarr.length()>0){
			    	JSONObject ad=adarr.getJSONObject(0);
			    	String picurl="http://"+ad.getString("picurl");
			    	final String openurl=ad.getString("url");
			    	ad.getString("title");
			    	ImageView down_ad=(ImageView)FPShowInfoActivity.this.findViewById(R.id.down_ad);
			    	down_ad.setVisibility(View.VISIBLE);
			    	// FinalBitmap is set to one loader thread and a disk cache under the app's
			    	// files directory. The cache size is 1024*1024*10 = 10,485,760 bytes. display
			    	// then loads picurl into the banner.
			    	FinalBitmap finalBitmap = FinalBitmap.create(FPShowInfoActivity.this);
					finalBitmap.configBitmapLoadThreadSize(1);
					finalBitmap.configDiskCachePath(getApplicationContext().getFilesDir().toString());
					finalBitmap.configDiskCacheSize(1024*1024*10);
			        finalBitmap.display(down_ad, picurl);
					down_ad.setOnClickListener(new OnClickListener() {	
						@Override
						public void onClick(View arg0) {
							Intent i = new Intent();
							i.setClass(FPShowInfoActivity.this, BaseWebActivity.class);
							i.putExtra("url", "http://"+openurl);
			    			FPShowInfoActivity.this.startActivity(i);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 
        }
        
        if(msg.what==4){
        	//相册
        	try {
               // Runs only after the photo thread has finished, whether it succeeded or not. If
               // album is still null, the exception goes to the outer catch and no thumbnail is
               // made visible.
               if(msg.obj.toString().equals("View_album")){
            	   	// Each of the five blocks reads a cached file named after its pictureId. Each
            	   	// one runs only when the album has more entries than its index, so a 3-entry
            	   	// album fills image1 to image3.
            	   	if (album.length() > 0) {
						final ImageView iv1 = (ImageView) findViewById(R.id.image1);
						JSONObject ab = album.getJSONObject(0);
						String fileName=ImageUtil.getCacheDir(FPShowInfoActivity.this).getCanonicalPath() +"/images/"+ ab.getString("pictureId").toString();
						// The first decode uses inJustDecodeBounds, so it only fills opts with the
						// image size and returns no bitmap. computeSampleSize turns that size and
						// the 128*128 argument into inSampleSize, and the second decode loads the
						// scaled bitmap.
						BitmapFactory.Options opts=new BitmapFactory.Options();  
						opts.inJustDecodeBounds=true;  
						Bitmap bmp=BitmapFactory.decodeFile(fileName,opts);  
					    opts.inSampleSize=ImageUtil.computeSampleSize(opts, -1, 128*128);  
					    opts.inJustDecodeBounds=false;
					    try {
						    bmp=BitmapFactory.decodeFile(fileName, opts);    
						    iv1.setVisibility(View.VISIBLE);
						    iv1.setImageBitmap(bmp);
					    } catch (OutOfMemoryError e) {
						}	
					}
					if (album.length() > 1) {
						final ImageView iv2 = (ImageView) findViewById(R.id.image2);
						JSONObject ab = album.getJSONObject(1);
						String fileName=ImageUtil.getCacheDir(FPShowInfoActivity.this).getCanonicalPath() + "/images/"+ ab.getString("pictureId").toString();
						BitmapFactory.Options opts=new BitmapFactory.Options();  
						opts.inJustDecodeBounds=true;  
						Bitmap bmp=BitmapFactory.decodeFile(fileName,opts);  
					    opts.inSampleSize=ImageUtil.computeSampleSize(opts, -1, 128*128);  
					    opts.inJustDecodeBounds=false;
					    try {
							 bmp=BitmapFactory.decodeFile(fileName, opts);    
							 iv2.setVisibility(View.VISIBLE);
							 iv2.setImageBitmap(bmp);
						}catch (OutOfMemoryError e) {
						}	
					}
					if (album.length() > 2) {
						final ImageView iv3 = (ImageView) findViewById(R.id.image3);
						JSONObject ab = album.getJSONObject(2);
						String fileName=ImageUtil.getCacheDir(FPShowInfoActivity.this).getCanonicalPath() + "/images/"+ ab.getString("pictureId").toString();
						BitmapFactory.Options opts=new BitmapFactory.Options();  
						opts.inJustDecodeBounds=true;  
						Bitmap bmp=BitmapFactory.decodeFile(fileName,opts);  
					    opts.inSampleSize=ImageUtil.computeSampleSize(opts, -1, 128*128);  
					    opts.inJustDecodeBounds=false;
					    try {
						    bmp=BitmapFactory.decodeFile(fileName, opts);
						    iv3.setVisibility(View.VISIBLE);
						    iv3.setImageBitmap(bmp);
						}catch (OutOfMemoryError e) {
						}	
					}
					if (album.length() > 3) {
						final ImageView iv4 = (ImageView) findViewById(R.id.image4);
						JSONObject ab = album.getJSONObject(3);
						String fileName=ImageUtil.getCacheDir(FPShowInfoActivity.this).getCanonicalPath() + "/images/"+ ab.getString("pictureId").toString();
						BitmapFactory.Options opts=new BitmapFactory.Options();  
						opts.inJustDecodeBounds=true;  
						Bitmap bmp=BitmapFactory.decodeFile(fileName,opts);  
					    opts.inSampleSize=ImageUtil.computeSampleSize(opts, -1, 128*128);  
					    opts.inJustDecodeBounds=false;
					    try {
						    bmp=BitmapFactory.decodeFile(fileName, opts);
						    iv4.setVisibility(View.VISIBLE);
						    iv4.setImageBitmap(bmp);
						} catch (OutOfMemoryError e) {
						}	
						
					}
					if (album.length() > 4) {
						//image5
						final ImageView iv5 = (ImageView) findViewById(R.id.image5);
						JSONObject ab = album.getJSONObject(4);
						String fileName=ImageUtil.getCacheDir(FPShowInfoActivity.this).getCanonicalPath() + "/images/"+ ab.getString("pictureId").toString();
						BitmapFactory.Options opts=new BitmapFactory.Options();  
						opts.inJustDecodeBounds=true;  
						Bitmap bmp=BitmapFactory.decodeFile(fileName,opts);  
					    opts.inSampleSize=ImageUtil.computeSampleSize(opts, -1, 128*128);  
					    opts.inJustDecodeBounds=false;
					    try {
						    bmp=BitmapFactory.decodeFile(fileName, opts);
						    iv5.setVisibility(View.VISIBLE);
						    iv5.setImageBitmap(bmp);
					    } catch (OutOfMemoryError e) {
						}
					}   
               }
          } catch (Exception e) {
		   }
         }
         // "1" means the user already follows the record, so the "followed" label is shown. Any
         // other value shows the "follow" label.
         if (msg.what==5) {
        	if ("1".equals(msg.obj.toString().trim())) {
 				atts_tx.setVisibility(View.GONE);
 				atts_ed_tx.setVisibility(View.VISIBLE);
			}else {
				atts_tx.setVisibility(View.VISIBLE);
				atts_ed_tx.setVisibility(View.GONE);
			}
         }
	 }
	};
	
	/**
	 * Fetches the banner ad and sends it as code 3, but only when the array is non-empty. This
	 * thread prepares its own Looper and runs it until the queued call quits it.
	 */
	private class getDownAD extends Thread {
     	@Override
    	public void run() {
     	    // Looper.loop() does not return until the looper quits, so this thread stays alive
     	    // until the queued request has run.
     	    Looper.prepare();
     	    // The looper is captured here so that the callable, which runs elsewhere, can quit the
     	    // loop of this thread.
     	    final Looper looper = Looper.myLooper();
     	    Utility.queueExecute(new Callable<Boolean>() {
     			@Override
     			public Boolean call() throws Exception {
                    try {
                 	    // The argument "4" is passed as it stands. The result is parsed from its
                 	    // string form into a JSONArray.
                 	    InvokeResult ret =  Connector.getInstance().remoteInvoke("AdService", "getHomeAD", new String[] {"4"});
                    	if (ret!=null && ret.isSucceed() ){
	            			 JSONArray adarr =new JSONArray(ret.getResult().toString());
	            			 if(adarr.length()>0){
	            				 Message message = new Message();
	                             message.obj=adarr;
	                             message.what=3;
	                             handler.sendMessage(message);
	            			 }
                        }
                  } catch (Exception e) {
                  }
                  // The catch above swallows every failure, so the quit is always reached and
                  // Looper.loop() returns.
                  looper.quit();
                  return false;
             }
         });
     	    // This blocks until the quit above, and the thread then ends.
     	    Looper.loop();
     	}
     	
  	}
  	
	/**
	 * Asks whether the current user follows this record. Any result other than "0" becomes "1"
	 * before it is sent as code 5. A failed call closes the dialog and shows a toast, and an
	 * exception goes to showAlert.
	 */
	private class getatt extends Thread {
     	@Override
    	public void run() {
     	    Utility.queueExecute(new Callable<Boolean>() {
     			@Override
     			public Boolean call() throws Exception {
                    try {
                 	    InvokeResult ret =  Connector.getInstance().remoteInvoke("AdService", "getAtt", new String[] {PubData.userid,id});
                        if (ret!=null && ret.isSucceed() ){
                        	 Message message = new Message();
                        	 message.what=5;
                        	 if ("0".equals(ret.getResult().toString().trim())) {
								message.obj="0";
							}else {
								message.obj="1";
							}
                             handler.sendMessage(message);
	                	}else {
	                	    dialog.dismiss();
	                        showToastInHandler("没有更多信息！");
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
  	 * Downloads up to five album pictures into the image cache. It records their ids in
  	 * picturename and then signals code 4.
  	 */
  	private class getphoto extends Thread {
     	@Override
    	public void run() {
     	    Utility.queueExecute(new Callable<Boolean>() {
     			@Override
     			public Boolean call() throws Exception {
                    try {
                    	 // The result is cast straight to JSONArray and stored in the shared album
                    	 // field. The handler reads this field when it gets code 4.
                    	 InvokeResult ret = Connector.getInstance().remoteInvoke("PicService", "getByObjectID", new String[] { id });
                         if (ret!=null && ret.isSucceed() ){
                        	    album = (JSONArray) ret.getResult();
    						// The five blocks are the same except for the index. Each one
    						// downloads first and only then adds the id, so picturename lists only
    						// ids whose download call returned. A 7-entry album still gets only
    						// five pictures.
    						if (album.length() > 0) {
    							JSONObject ab = album.getJSONObject(0);
    							ImageUtil.downloadImageToCache(FPShowInfoActivity.this,ab.getString("pictureId").toString());
    							String str= ab.getString("pictureId").toString();
    							picturename.add(str);
    						}
    						if (album.length() > 1) {
    							JSONObject ab = album.getJSONObject(1);
    							ImageUtil.downloadImageToCache(FPShowInfoActivity.this,ab.getString("pictureId").toString());
    							String str= ab.getString("pictureId").toString();
    							picturename.add(str);
    						}
    						if (album.length() > 2) {
    							JSONObject ab = album.getJSONObject(2);
    							ImageUtil.downloadImageToCache(FPShowInfoActivity.this,ab.getString("pictureId").toString());
    							String str= ab.getString("pictureId").toString();
    							picturename.add(str);
    						}
    						if (album.length() > 3) {
    							JSONObject ab = album.getJSONObject(3);
    							ImageUtil.downloadImageToCache(FPShowInfoActivity.this,ab.getString("pictureId").toString());
    							String str= ab.getString("pictureId").toString();
    							picturename.add(str);
    						}
    						if (album.length() > 4) {
    							JSONObject ab = album.getJSONObject(4);
    							ImageUtil.downloadImageToCache(FPShowInfoActivity.this,ab.getString("pictureId").toString());
    							String str= ab.getString("pictureId").toString();
    							picturename.add(str);
    						}
	                	}
	                   } catch (Exception e) {
	                   }
    				   // This is sent outside the try, so code 4 goes out even when the request or
    				   // a download fails. The handler then draws whatever the cache holds.
    				   Message message = new Message();
    				   message.what=4;
    				   message.obj="View_album";
    				   handler.sendMessage(message);
	                   return true;
             }
         });
     	    
     	}
  	}

}
