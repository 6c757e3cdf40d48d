/*
 * Shows the record fetched for the laolai_id extra. onCreate shows a progress dialog, reads the
 * laolai_id and id extras and starts WorkThread, whose run hands a Callable to
 * Utility.queueExecute. The Callable calls PersonalService getLaolaiById and posts the first JSON
 * record to handler, which fills the screen's text views and dismisses the dialog. After a
 * non-empty or failed fetch, the Callable also calls AdService addRead with id and
 * "personarrears"; an empty result shows a toast and finishes before that call.
 */
package com.example.mp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.InvokeResult;
import cn.com.mp.rmi.Utility;
import cn.com.mp.util.BaseActivity;
import cn.com.mp.util.CustomProgressDialog;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老赖详情
 *
 */
public class PersonalOpenLaolaiActivity extends BaseActivity {
	CustomProgressDialog dialog;
	String laolai_id;
	String id;
	String atts;
	String userid;
	private Animation animation;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_open_laolai);
		
		// The dialog is shown before the fetch starts. It is dismissed by handler or by the
		// failure and exception paths in the Callable.
		dialog = new CustomProgressDialog(this, "", R.anim.loading);
		dialog.show();
		
		Bundle bundle = getIntent().getExtras();
		laolai_id = bundle.getString("laolai_id");
		id = bundle.getString("id");
		
		TextView pub_header_title_tx = (TextView)findViewById(R.id.pub_header_title);
		pub_header_title_tx.setText("详细资料");
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		
		// 返回功能实现
		ImageView back_bt = (ImageView)findViewById(R.id.title_back);
		back_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		WorkThread workThread = new WorkThread();
		workThread.start();
	}
	
	
	/**
	 * run does nothing but pass the Callable to Utility.queueExecute.
	 */
	private class WorkThread extends Thread{
		@Override
		public void run() {
			Utility.queueExecute(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					
					try {
						InvokeResult ret = Connector.getInstance().remoteInvoke("PersonalService", "getLaolaiById", new String[]{laolai_id});
						// A null or failed result dismisses the dialog and shows a toast, then
						// still falls through to the addRead call below.
						if(null == ret || !ret.isSucceed()){
							dialog.dismiss();
							showToastInHandler("系统繁忙，稍后重试！");
						}else{
							JSONArray laolailist = new JSONArray(ret.getResult().toString());
						
							// An empty array means there is no record for this laolai_id. The
							// screen shows a toast, finishes and returns before addRead.
							if(laolailist.length()<1){
								showToastInHandler("系统中无此记录，请重新查询！");
								finish();
								return false;
							}else{
								JSONObject record = laolailist.getJSONObject(0);
								Message message = new Message();
								message.obj = record;
								message.what = 1;
								handler.sendMessage(message);
							}
						}
						
						Connector.getInstance().remoteInvoke("AdService", "addRead", new String[]{id,"personarrears"});
						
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
	 * This is created with the no-argument constructor while the activity is being constructed, so
	 * it is bound to the main thread's looper and may touch views. what=1 carries the JSONObject
	 * of one record.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			TextView xingmingtx = (TextView)findViewById(R.id.xingming_tx);
			TextView sfzhtx = (TextView)findViewById(R.id.sfzh_tx);
			TextView diqutx = (TextView)findViewById(R.id.diqu_tx);
			TextView zxfytx = (TextView)findViewById(R.id.zxfy_tx);
			TextView shengtx = (TextView)findViewById(R.id.sheng_tx);
			TextView zxyjtx = (TextView)findViewById(R.id.yujuhao_tx);
			TextView lasjtx = (TextView)findViewById(R.id.lasj_tx);
			TextView ajhtx = (TextView)findViewById(R.id.pjsh_tx);
			TextView flywtx = (TextView)findViewById(R.id.wsyw_tx);
			TextView zxqktx = (TextView)findViewById(R.id.lxqk_tx);
			TextView sxqktx = (TextView)findViewById(R.id.sxqx_tx);
			TextView fbsjtx = (TextView)findViewById(R.id.fbsj_tx);
			
			if(msg.what == 1){
					JSONObject obj = (JSONObject) msg.obj;
					try {
						String lasj = obj.getString("lasj").toString();
						String fbsj = obj.getString("fbsj").toString();
						// Values longer than 10 characters keep only characters 0 to 9.
						if(obj.getString("lasj").toString().length()>10){
							lasj = lasj.substring(0,10);
						}
						if(obj.getString("fbsj").toString().length()>10){
							fbsj = fbsj.substring(0,10);
						}
						
						xingmingtx.setText(obj.getString("xingming"));
						sfzhtx.setText(obj.getString("sfzh"));
						diqutx.setText(obj.getString("diqu"));
						zxfytx.setText(obj.getString("zxfy"));
						shengtx.setText(obj.getString("diqu"));
						zxyjtx.setText(obj.getString("yujuhao"));
						lasjtx.setText(lasj);
						ajhtx.setText(obj.getString("pjsh"));
						flywtx.setText(obj.getString("wsyw"));
						zxqktx.setText(obj.getString("zxqk"));
						sxqktx.setText(obj.getString("sxqx"));
						fbsjtx.setText(fbsj);
						
						id = obj.getString("id").toString();
						
						dialog.dismiss();
						
					} catch (JSONException e) {
						e.printStackTrace();
						dialog.dismiss();
						showToastInHandler("系统繁忙，请稍后再试！");
					}
				}
		}
	};
}
