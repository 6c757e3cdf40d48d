/*
 * Collects a company listing (name, amount, address, thing, legal person) plus up to three
 * pictures, and submits it through the remote "CompanyService" "addCompany" call. A picture comes
 * from the camera (then cropped) or from a gallery pick with cropping. onActivityResult previews
 * the crop output in the first free slot, writes a compressed copy to the cache dir and posts it
 * to PictureServlet, storing the returned id in the first empty pictureId entry. Long-pressing a
 * slot clears its image and id. A separate thread fetches an ad and hands it to mHandler with what
 * 3, which shows it in down_ad.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mp.iosdialog.ActionSheetDialog;
import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.InvokeResult;
import cn.com.mp.rmi.Utility;
import cn.com.mp.util.BaseActivity;
import cn.com.mp.util.CustomProgressDialog;
import cn.com.mp.util.ImageUtil;
import cn.com.mp.util.MyRelativeLayout;
import cn.com.mp.util.PubData;
import cn.com.mp.util.SelectPicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.UUID;
import java.util.concurrent.Callable;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyReleaseFragmentActivity extends BaseActivity {
	RadioButton tab_rb_a;
	RadioButton tab_rb_b;
	SelectPicPopupWindow menuWindow;
	CustomProgressDialog dialog;
	/**
	 * Written by getPhotoPickIntent and getCropImageIntent and read by onActivityResult to find
	 * "/sdcard/<uuid>.jpg", the file the crop wrote. Being static, each new request overwrites it,
	 * so only the latest request's file is found.
	 */
	private static String temppicname="";
	private String name;
	private String amount;
	private String address;;
	private String thing;
	private String legalPerson;
	/**
	 * Set by the long-click listener and read later by the dialog's confirm button, which runs
	 * after onLongClick has returned.
	 */
	private int deleteImageId;
	private Handler mHandler;
	/**
	 * Both camera and gallery paths end under this code, because the camera result launches a crop
	 * that reuses it.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	private File mCurrentPhotoFile;
	/**
	 * Path of the compressed copy awaiting upload; empty means nothing to upload, and it is reset
	 * to "" after a successful upload.
	 */
	private String fileName ="";
	/**
	 * Server ids of the three pictures, with "" meaning free; index 0, 1 and 2 match
	 * add_pic_button2, 3 and 4 in the delete switch.
	 */
	private String[] pictureId = {"","",""};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_release_fragment);
		TextView title = (TextView)findViewById(R.id.pub_header_title);
		title.setText("公司-发布");
		ImageView iv = (ImageView)findViewById(R.id.add_pic_button2);
		iv.setOnLongClickListener(new longClickListener());
		ImageView iv1 = (ImageView)findViewById(R.id.add_pic_button3);
		iv1.setOnLongClickListener(new longClickListener());
		ImageView iv2 = (ImageView)findViewById(R.id.add_pic_button4);
		iv2.setOnLongClickListener(new longClickListener());

		ImageView add_pic_button = (ImageView)findViewById(R.id.add_pic_button);
		add_pic_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker opens only while at least one id is empty; with all three filled, a
				// toast asks the user to delete a picture first.
				if(pictureId[0].equals("") || pictureId[1].equals("") || pictureId[2].equals("")){
					new ActionSheetDialog(CompanyReleaseFragmentActivity.this)
					.builder()
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("用相机拍图", "",
				            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				              @Override
				              public void onClick(int which,String item,String value) {
				            	  doTakePhoto();
				              }
				            })
				   .addSheetItem("去相册选图", "",
				          ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				            @Override
				            public void onClick(int which,String item,String value) {
				            	doPickPhotoFromGallery();
				            }
				          }).show();
				}else{
					showToastInHandler("目前只能上传3张图片，请长按图片先删除其中的图片再操作！");
				}
			}
		});
		
		
		View btn_back = findViewById(R.id.title_back);
		btn_back.setVisibility(View.VISIBLE);
		ImageView back_bt = (ImageView)findViewById(R.id.title_back);
		back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button re_ok_btn = (Button)findViewById(R.id.re_ok_btn);
		re_ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView nametx = (TextView)(findViewById(R.id.nametx));
				name = nametx.getText().toString();
				TextView amounttx = (TextView)(findViewById(R.id.amount));
				amount = amounttx.getText().toString();
				TextView addresstx = (TextView)(findViewById(R.id.addresstx));
				address = addresstx.getText().toString();
				TextView thingtx = (TextView)(findViewById(R.id.thingtx));
				thing = thingtx.getText().toString();
				TextView legalPersontx = (TextView)(findViewById(R.id.legalPersontx));
				legalPerson = legalPersontx.getText().toString();
				// Only amount and name are required, and amount is checked first, so if both are
				// empty only the amount message shows.
				if(amount.equals(""))
					showToastInHandler("金额不能为空！");
				else if(name.equals(""))
					showToastInHandler("公司名称不能为空！");
				else{
					dialog = new CustomProgressDialog(CompanyReleaseFragmentActivity.this, "",
		                      R.anim.loading);
					dialog.show();
					Utility.queueExecute(
		                new Callable<Boolean>(){
		                    @Override
		                    public Boolean call() throws Exception {
		                    	try {
		                    		// Argument order is user id, name, legal person, amount,
		                    		// address, thing, then the three picture ids; unused slots are
		                    		// sent as "".
		                    		InvokeResult ret = Connector.getInstance().remoteInvoke("CompanyService", "addCompany",
		                    				new String[]{PubData.userid, name, legalPerson, amount, address,
		                    				thing, pictureId[0], pictureId[1], pictureId[2]});
		                    		// A non-empty result is read as "number:id": for "17:abc" the
		                    		// toast shows 17 and "abc" is passed as the "id" extra.
		                    		if(!ret.getResult().toString().equals("")){
		                    			showToastInHandler("发布成功！编号：！"+ret.getResult().toString().split(":")[0]);
		                    			Intent intent = new Intent();
		        					    intent.setClass(CompanyReleaseFragmentActivity.this, CompanyShowInfoActivity.class);
		        					    intent.putExtra("id", ret.getResult().toString().split(":")[1]);
		        					    // Sets result code 2 with the id for this screen's caller,
		        					    // then opens CompanyShowInfoActivity and closes this one.
		        					    setResult(2, intent);
		        						startActivityForResult(intent,2);
		        						finish();
		        					    dialog.dismiss();
		                    		}else{
		                    			showToastInHandler("异常，操作失败！");
										dialog.dismiss();
		                    		}
								} catch (Exception e) {
									showToastInHandler("异常，操作失败！");
									dialog.dismiss();
								}
		                		
		                    	// Returns true whatever happened; the outcome reaches the user
		                    	// only through the toasts above.
		                    	return true;
		                    }
		                }
		                );
					
				}
			}
		});
		ImageView delx = (ImageView)findViewById(R.id.delx);
		delx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close icon hides the rlfoot footer that holds the ad image.
				findViewById(R.id.rlfoot).setVisibility(View.GONE);				
			}
		});
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
			    super.handleMessage(msg);
			      // Only what 3, the ad from getDownAD, is acted on; the 1 and 2 sent by the
			      // resize listener fall through with no effect.
			      switch(msg.what){
				      case 3:
				        if (msg.obj != null)
						  try {
							JSONArray adarr = new JSONArray(msg.obj.toString());
					    	if(adarr.length()> 0){
					    		JSONObject ad = adarr.getJSONObject(0);
				    			String picurl = "http://" + ad.getString("picurl");
				    			final String openurl = ad.getString("url");
				    			ad.getString("title");
				    			ImageView down_ad = (ImageView)findViewById(R.id.down_ad);
				    			down_ad.setVisibility(View.VISIBLE);
				    			FinalBitmap finalBitmap = FinalBitmap.create(CompanyReleaseFragmentActivity.this);
				    			// One loading thread, a disk cache in the app files dir, and a cap
				    			// of 1024*1024*10 = 10,485,760 bytes.
				    			finalBitmap.configBitmapLoadThreadSize(1);
				         	    //设置磁盘存储路径
				    			finalBitmap.configDiskCachePath(getApplicationContext().getFilesDir().toString());
				         	    //设置磁盘存储大小
				         	    finalBitmap.configDiskCacheSize(1024*1024*10);
				         	    finalBitmap.display(down_ad, picurl);
				         	    down_ad.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View view) {
										Intent i = new Intent();
						    			i.setClass(CompanyReleaseFragmentActivity.this, BaseWebActivity.class);
						    			i.putExtra("url", "http://"+openurl);
						    			startActivity(i);
									}
								});
					    	}
						  } catch (JSONException e) {
							e.printStackTrace();
						  }
				      break;
		      		}
			      }
			};
		MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.rerl);
		layout.setOnResizeListener(new MyRelativeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				Message message = new Message();
				// A shrinking height, as when the soft keyboard opens, sends 1; any other resize
				// sends 2.
				if (h < oldh) {
					message.what = 1;
				} else {
					message.what = 2;
				}
				mHandler.sendMessage(message);							}
		});    
		// Started last, after mHandler is assigned, because the fetch posts its result to
		// mHandler.
		new getDownAD().start();
	}
	
	/**
	 * Gives itself a Looper, queues the ad call, then blocks in Looper.loop() until the Callable
	 * quits that looper.
	 */
	private class getDownAD extends Thread{
		public void run() {
			Looper.prepare();
			// Kept so the Callable can quit this thread's loop, letting run() return and the
			// thread end.
			final Looper looper = Looper.myLooper();
			Utility.queueExecute(
				     	  new Callable<Boolean>(){
				  	        @Override
				  	        public Boolean call() throws Exception{
				  	      	  try {
					  	        	InvokeResult ret = Connector.getInstance().remoteInvoke("AdService", "getHomeAD",
				  		                    new String[]{"3"});
					  	        	// A message is sent only for a successful call with a
					  	        	// non-empty array; errors are swallowed silently.
					  	        	if(ret != null && ret.isSucceed()){
					  	        		JSONArray adarr = new JSONArray(ret.getResult().toString()); 
						    	        if(adarr.length()> 0){
						    	        	Message message = new Message();
						            		message.obj = adarr;
						            		message.what = 3;
						            		mHandler.sendMessage(message);
						    	        }
					  	        	}
			  				  } catch (Exception e) {
			  				  }
				  	          // Reached on every path after the try, so the loop in run() always
				  	          // ends once the call completes.
				  	          looper.quit();
				  	          return false;
				  	        }
				  	    }
					);
			Looper.loop();
		}
	}
	
		/**
		 * The captured file is kept in mCurrentPhotoFile so the CAMERA_WITH_DATA case can pass it
		 * to the crop.
		 */
		protected void doTakePhoto() {
			try {
				// Launch camera to take photo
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
			// EXTRA_OUTPUT makes the camera write the full image to f, so the result Intent's data
			// is not needed.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			return intent;
		}
		/**
		 * The yyyyMMdd_HHmmss stamp has one-second resolution, so two shots in the same second get
		 * the same name.
		 */
		private String getPhotoFileName() {
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMdd_HHmmss");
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
		 * Builds an image GET_CONTENT request with crop extras whose output is /sdcard/<uuid>.jpg;
		 * the uuid is kept in temppicname for onActivityResult.
		 */
		public static Intent getPhotoPickIntent() {
				File filepath = new File("//sdcard/temp");
			 	if(!filepath.exists()) filepath.mkdir();
				temppicname = UUID.randomUUID().toString();
			 	String IMAGE_FILE_LOCATION = "file:///sdcard/"+temppicname+".jpg";//temp file
			 	Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);//The Uri to store the big bitmap
			 	Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
			 	intent.setType("image/*");
			 	intent.putExtra("crop", "true");
			 	intent.putExtra("aspectX", 1);
			 	intent.putExtra("output", imageUri);
			return intent;
			}
		
	
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Cancelled or failed results are ignored, leaving slots and ids unchanged.
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case PHOTO_PICKED_WITH_DATA:
					String myJpgPath = "/sdcard/"+temppicname+".jpg";
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 2 halves each dimension: a 1000x800 crop decodes to 500x400, a
					// quarter of the pixels, for the preview only.
					options.inSampleSize = 2;
					Bitmap bm = BitmapFactory.decodeFile(myJpgPath,options);
					ImageView iv = (ImageView)findViewById(R.id.add_pic_button2);
					// Slots are tried in order 2, 3, 4, taking the first whose content description
					// is "0". If all three read "1", no preview is shown, but the upload below
					// still runs.
					if (iv.getContentDescription().toString().equals("0")) {
						iv.setImageBitmap(bm);
						iv.setVisibility(View.VISIBLE);
						iv.setContentDescription("1");
					}
					else {
						ImageView iv1 = (ImageView)findViewById(R.id.add_pic_button3);
						if (iv1.getContentDescription().toString().equals("0")) {
							iv1.setImageBitmap(bm);
							iv1.setVisibility(View.VISIBLE);
							iv1.setContentDescription("1");
						}
						else {
							ImageView iv2 = (ImageView)findViewById(R.id.add_pic_button4);
							if (iv2.getContentDescription().toString().equals("0")){
								iv2.setImageBitmap(bm);
								iv2.setVisibility(View.VISIBLE);
								iv2.setContentDescription("1");
							}
						}
					}
					
					// The upload uses this second copy, loaded through ImageUtil.getimage, not the
					// downsampled preview.
					Bitmap bitmap = ImageUtil.getimage(myJpgPath);
					FileOutputStream out = null;  
					try {  
						File dir = getCacheDir(CompanyReleaseFragmentActivity.this);
						String timeString = String.valueOf(System.currentTimeMillis());  
						// The copy goes to <cache dir>/images/<millis>.jpg, and mkdirs creates the
						// images folder if it is absent.
						fileName = dir.getCanonicalPath() + "/images/" + timeString + ".jpg";  
						File file = new File(fileName);  
						file.getParentFile().mkdirs();  
						try {  
							out = new FileOutputStream(fileName);
							// JPEG at quality 50 keeps the uploaded file small.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);  
						} catch (FileNotFoundException e) {  
							e.printStackTrace();  
						} finally {  
							try{
								out.flush(); 
								out.close(); 
							}catch(IOException io){  
								io.printStackTrace(); 
							} 
						}
					} catch (Exception e) {  
						e.printStackTrace();  
					} 
					
					
					// Upload only when a path was produced above; if building it threw, fileName
					// keeps its previous value.
					if(!fileName.equals("")){
						Utility.queueExecute(
							     	  new Callable<Boolean>(){
							  	        @Override
							  	        public Boolean call() throws Exception{
											// POSTs the file's raw bytes as the request body to
											// the Connector base URL plus
											// "/PictureServlet?type=upload".
											String url = Connector.getInstance().getUrl() + "/PictureServlet?type=upload";
											HttpPost post;
											post = new HttpPost(url);
											FileEntity entity;
											File file = new File(fileName);
											entity = new FileEntity(file, "binary/octet-stream");
											post.setEntity(entity);
											try {
												HttpResponse hr;
					  				            hr = Connector.getInstance().execute(post); 
					  				            // At most the first 32 bytes of the response are
					  				            // read, and the whole 32-byte buffer becomes the id
					  				            // string.
					  				            byte[] data = new byte[32];
					  				            InputStream is = hr.getEntity().getContent();
					  	                        is.read(data, 0, 32);
					  	                        // The id fills the first empty entry, the same
					  	                        // first-free order used for the preview slots, so
					  	                        // index and view line up.
					  	                        if(pictureId[0].equals(""))
					  	                        	pictureId[0] = new String(data);
					  	                        else if(pictureId[1].equals(""))
					  	                        	pictureId[1] = new String(data);
					  	                        else if(pictureId[2].equals(""))
					  	                        	pictureId[2] = new String(data);
					  	                        
					  	                        fileName = "";
												return true;
											} catch (IOException e) {
					  				            e.printStackTrace();
					  				            // On failure, freeFailedSlot hides the view of the
					  				            // first empty id and the user is asked to add the
					  				            // picture again.
					  				            freeFailedSlot(CompanyReleaseFragmentActivity.this, pictureId);
					  				            showToastInHandler("图片上传失败，请重新添加！");
					  				        }
											return false;
							  	        }
							             }
									);
					}
	                        
					
					break;
				case CAMERA_WITH_DATA:
					// 照相后裁剪相片
					doCropPhoto(mCurrentPhotoFile);
					break;
				}
			}

		}
		protected void doCropPhoto(File f) {
			try {
				// Launch gallery to crop the photo
				final Intent intent = getCropImageIntent(Uri.fromFile(f));
				// Reuses PHOTO_PICKED_WITH_DATA so the cropped camera photo follows the gallery
				// path.
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
				
			} catch (Exception e) {
				Toast.makeText(this, "未发现文件", Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Same output scheme as getPhotoPickIntent with a fresh uuid, so onActivityResult finds
		 * the crop at /sdcard/<temppicname>.jpg.
		 */
		public static Intent getCropImageIntent(Uri photoUri) {
			File filepath = new File("//sdcard/temp");
		 	if(!filepath.exists()) filepath.mkdir();
		 	temppicname = UUID.randomUUID().toString();
		 	String IMAGE_FILE_LOCATION = "file:///sdcard/"+temppicname+".jpg";//temp file
		 	Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);//The Uri to store the big bitmap
		 	Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(photoUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("output", imageUri);
			return intent;
		}
		
		public static File getCacheDir(Context context) {  
			// Prefers the external cache when storage is mounted or non-removable, and falls back
			// to the internal cache otherwise.
			if (Environment.MEDIA_MOUNTED.equals(Environment  
					.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {  
				return context.getExternalCacheDir();
			} else {  
				return context.getCacheDir();  
			}  
		}
		
		/**
		 * One listener class for all three slots; it records the pressed view's id, then asks for
		 * confirmation.
		 */
		class longClickListener implements View.OnLongClickListener {
			@Override
			public boolean onLongClick(View view) {
				deleteImageId = view.getId();
		    	final AlertDialog.Builder normalDia = new AlertDialog.Builder(CompanyReleaseFragmentActivity.this);    //创建AlertDialog.Builder对象
		        normalDia.setTitle("删除提示");             //设置对话框的显示Title
		        normalDia.setMessage("确认删除图片？");             //设置对话框的想要显示的Message
		        normalDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {//设置Button左边的OK按钮的文本以及相应操作
		            public void onClick(DialogInterface dialog, int which) {
		            	ImageView iv = (ImageView)findViewById(deleteImageId);
						// Restores the u65 placeholder and marks the slot free with "0", so the
						// next pick can fill it; the switch frees the matching id.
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
						default:
							break;
						}
		            } 
		        });
		        normalDia.setNegativeButton("取消",new DialogInterface.OnClickListener() {//设置Button中间的Cancel按钮的文本以及相应操作
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            }
		          });
		  		
		        //创建AlertDialog对象
		        AlertDialog alertDialog = normalDia.create();
		        //显示对话框，需要注意的是normalDia.show()调用可以产生同样的结果，但是就不能设置Dialog的大小了
		        alertDialog.show();
		        // Attributes are changed after show() so the window exists; the size is fixed at
		        // 500 by 300 pixels.
		        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		        lp.width = 500; // 宽度
		        lp.height = 300; // 高度
		        alertDialog.getWindow().setAttributes(lp);
				// Returning true consumes the long press so no normal click follows it.
				return true;
			}
		}

	/** A picture whose upload failed is not added: the slot it shows in, the one its id would have filled, is freed. */
	static void freeFailedSlot(final Activity screen, String[] pictureId) {
		// Picks the view whose id is still empty, in slot order: for ids {"x", "", ""} the target
		// is add_pic_button3.
		final int slot = pictureId[0].equals("") ? R.id.add_pic_button2 : pictureId[1].equals("") ? R.id.add_pic_button3 : R.id.add_pic_button4;
		// The view changes are posted with runOnUiThread, so callers need not be on the UI thread.
		screen.runOnUiThread(new Runnable() {
			public void run() {
				screen.findViewById(slot).setVisibility(View.GONE);
				screen.findViewById(slot).setContentDescription("0");
			}
		});
	}
	}
